// Stand-in for the maker's shared library class com.pelrovex.ml.core.excel.ExcelReader: reads sheets of a workbook into objects by their @ExcelProperty columns.
package com.pelrovex.ml.core.excel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReader {

    private static final DataFormatter FORMATTER = new DataFormatter();

    private final Workbook workbook;

    private ExcelReader(Workbook workbook) {
        this.workbook = workbook;
    }

    public static ExcelReader fromXlsx(InputStream in) throws IOException {
        try (in) {
            return new ExcelReader(new XSSFWorkbook(in));
        }
    }

    public <T> List<T> readSheet(String sheetName, Class<T> type) {
        Sheet sheet = workbook.getSheet(sheetName);
        if (sheet == null || sheet.getRow(0) == null) {
            throw new IllegalArgumentException("缺少工作表: " + sheetName);
        }
        Map<String, Integer> columns = new HashMap<>();
        for (Cell cell : sheet.getRow(0)) {
            columns.put(FORMATTER.formatCellValue(cell).trim(), cell.getColumnIndex());
        }
        List<T> list = new ArrayList<>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null || isBlank(row)) {
                    continue;
                }
                T obj = constructor.newInstance();
                for (Field field : ExcelWriter.columns(type)) {
                    String title = field.getAnnotation(ExcelProperty.class).value();
                    Integer index = columns.get(title);
                    if (index == null) {
                        throw new IllegalArgumentException("工作表" + sheetName + "缺少列: " + title);
                    }
                    Cell cell = row.getCell(index);
                    if (cell != null && !FORMATTER.formatCellValue(cell).isBlank()) {
                        field.set(obj, value(cell, field.getType()));
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (list.isEmpty()) {
            throw new IllegalArgumentException("工作表" + sheetName + "没有数据");
        }
        return list;
    }

    private static boolean isBlank(Row row) {
        for (Cell cell : row) {
            if (!FORMATTER.formatCellValue(cell).isBlank()) {
                return false;
            }
        }
        return true;
    }

    private static Object value(Cell cell, Class<?> type) {
        CellType cellType = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        boolean numeric = cellType == CellType.NUMERIC;
        String text = FORMATTER.formatCellValue(cell).trim();
        if (type == String.class) {
            return text;
        }
        if (type == int.class || type == Integer.class) {
            return numeric ? (int) cell.getNumericCellValue() : Integer.parseInt(text);
        }
        if (type == long.class || type == Long.class) {
            return numeric ? (long) cell.getNumericCellValue() : Long.parseLong(text);
        }
        if (type == double.class || type == Double.class) {
            return numeric ? cell.getNumericCellValue() : Double.parseDouble(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (cellType == CellType.BOOLEAN) {
                return cell.getBooleanCellValue();
            }
            return numeric ? cell.getNumericCellValue() != 0 : List.of("true", "1", "是", "yes").contains(text.toLowerCase());
        }
        throw new IllegalArgumentException("不支持的列类型: " + type);
    }
}
