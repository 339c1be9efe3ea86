/*
 * Holds an innerIp and pwd pair, with Lombok-generated constructor and getters.
 */
package com.pelrovex.ml.tools.misc;

import lombok.Data;

/**
 * 处理命令的信息
 */
@Data
public class ProcessCommanderInfo {


    private final String innerIp;

    private final String pwd;

}
