package com.pelrovex.ml.tools.entiry;

import lombok.Data;

/**
 * 应用信息
 */
@Data
public class Application {

    /** 应用编号, 见 App */
    private int number;

    private String name;
}
