// Stand-in for the maker's shared library annotation com.pelrovex.ml.core.excel.ExcelProperty: a field's column title in a sheet.
package com.pelrovex.ml.core.excel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcelProperty {

    String value();
}
