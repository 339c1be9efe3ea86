/*
 * Row bean mapping one background-image column, shared by several handlers' base sheets.
 */
package com.pelrovex.ml.tools.activity;

import com.pelrovex.ml.core.excel.ExcelProperty;
import lombok.Data;

@Data
public class Background {

    @ExcelProperty("背景图")
    private String backIcon;
}
