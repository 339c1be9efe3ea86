package com.pelrovex.ml.tools.model.activity;

import lombok.Data;

/**
 * 资源列表查询
 */
@Data
public class ResourcesQuery {

    /** 文件名包含的内容 */
    private String name;
}
