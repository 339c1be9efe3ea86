// Stand-in for the maker's shared library class com.pelrovex.ml.core.excel.ExcelWriter: writes sheets headed by the @ExcelProperty columns of a class.
package com.pelrovex.ml.core.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWriter {

    private final XSSFWorkbook workbook = new XSSFWorkbook();

    public static ExcelWriter writer() {
        return new ExcelWriter();
    }

    public void writeSheet(String sheetName, Class<?> type) {
        Sheet sheet = workbook.createSheet(sheetName);
        Row header = sheet.createRow(0);
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            header.createCell(i).setCellValue(fields.get(i).getAnnotation(ExcelProperty.class).value());
            sheet.setColumnWidth(i, 20 * 256);
        }
    }

    public byte[] toBytes() {
        try (workbook; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            workbook.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(ExcelProperty.class)) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }
}
