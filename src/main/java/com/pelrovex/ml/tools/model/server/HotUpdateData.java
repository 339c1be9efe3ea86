package com.pelrovex.ml.tools.model.server;

import lombok.Data;

/**
 * 发布热更新包请求
 */
@Data
public class HotUpdateData {

    /** 热更新包名 */
    private String name;
}
