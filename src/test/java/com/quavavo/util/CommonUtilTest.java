/*
 * Tests the general helpers in CommonUtil: spreadsheet export to a file or a stream, parsing text
 * into the narrowest number type, counting date intervals with weekends and holidays, string and
 * URL helpers, bean property access and JSON encoding. rows() builds two ordered maps, each with
 * an Integer id, a String name and a Date; ExportDialogTest and JTableHelperTest reuse it, and
 * Person serves as the bean here and in BeansModelFactoryTest. Each spreadsheet is read back with
 * the jxl Workbook API to check headers, cell types and row counts.
 */
package com.quavavo.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class Person {
        private String name;
        private Integer age;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
    }

    /**
     * Takes a one-based month and subtracts one, because GregorianCalendar counts months from
     * zero.
     */
    private static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    static List<Map> rows() {
        List<Map> rows = new ArrayList<Map>();
        // Row i gets id i, name "name" + i and day i of the month as born, so the tests can tell
        // the two rows apart by any column.
        for (int i = 1; i <= 2; i++) {
            // LinkedHashMap keeps the keys in the order id, name, born, which the exports use as
            // their column order.
            Map row = new LinkedHashMap();
            row.put("id", i);
            row.put("name", "name" + i);
            row.put("born", date(2000, 1, i));
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void exportsListOfMapsToXlsFile() throws Exception {
        File file = folder.newFile("rows.xls");
        assertTrue(CommonUtil.listResultMapToXLs(rows(), file));

        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // getCell takes the column first and the row second; row 0 is the header made from the map
        // keys.
        assertEquals("id", sheet.getCell(0, 0).getContents());
        assertEquals("born", sheet.getCell(2, 0).getContents());
        assertEquals(CellType.NUMBER, sheet.getCell(0, 2).getType());
        assertEquals(2.0, ((NumberCell) sheet.getCell(0, 2)).getValue(), 0);
        assertEquals("name2", sheet.getCell(1, 2).getContents());
        // The date cell is read in GMT and must still fall on day 1 for the first row.
        Calendar born = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        born.setTime(((DateCell) sheet.getCell(2, 1)).getDate());
        assertEquals(1, born.get(Calendar.DAY_OF_MONTH));
        // One header row plus one row per map.
        assertEquals(3, sheet.getRows());

        // Counts this process's open file descriptors through Linux /proc, then repeats both
        // export variants; an unchanged count shows the exports close the files they open.
        int open = new File("/proc/self/fd").list().length;
        CommonUtil.listResultMapToXLs(rows(), file);
        CommonUtil.listResultMapToXLS(new String[]{"id"}, rows(), file);
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void exportsChosenKeysInTheirOrderAndNothingForAnEmptyList() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(CommonUtil.listMapToXLS(new String[]{"name", "id"}, rows(), out));
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);
        assertEquals(2, sheet.getColumns());
        assertEquals("name", sheet.getCell(0, 0).getContents());
        assertEquals("name1", sheet.getCell(0, 1).getContents());
        assertEquals(1.0, ((NumberCell) sheet.getCell(1, 1)).getValue(), 0);

        ByteArrayOutputStream empty = new ByteArrayOutputStream();
        // An empty list writes nothing to the stream and returns false.
        assertFalse(CommonUtil.listMapToXLS(new String[]{"id"}, new ArrayList<Map>(), empty));
        assertEquals(0, empty.size());
    }

    @Test
    public void numberOrStringPicksTheNarrowestType() {
        // Returns an Integer when the value fits and a Long beyond the int range; decimals give a
        // Float unless the flag asks for a Double, and anything that is not a number, including
        // "1-2", comes back as the original String.
        assertEquals(42, CommonUtil.getNumberOrString("42", false));
        assertEquals(3000000000L, CommonUtil.getNumberOrString("3000000000", false));
        assertEquals(1.5f, CommonUtil.getNumberOrString("1.5", false));
        assertEquals(1.5d, CommonUtil.getNumberOrString("1.5", true));
        assertEquals("12ab", CommonUtil.getNumberOrString("12ab", false));
        assertEquals("1-2", CommonUtil.getNumberOrString("1-2", false));
    }

    @Test
    public void countsDaysMonthsWeekendsAndHolidays() {
        // Friday 4 December 2026 to Tuesday 8 December 2026
        Date friday = date(2026, 12, 4);
        Date tuesday = date(2026, 12, 8);
        // Counting includes both ends and ignores argument order: five calendar days in either
        // direction.
        assertEquals(5, CommonUtil.countDateInterval(friday, tuesday));
        assertEquals(5, CommonUtil.countDateInterval(tuesday, friday));
        // The Saturday and the Sunday drop out, leaving three working days; listing the Monday as
        // a holiday leaves two.
        assertEquals(3, CommonUtil.countDateIntervalExcludeHoliday(friday, tuesday));
        assertEquals(2, CommonUtil.countDateIntervalExcludeHoliday(friday, tuesday, Arrays.asList(date(2026, 12, 7))));
        // Month and year counts include both ends too: January to March gives 3, and two calendar
        // years give 2.
        assertEquals(3, CommonUtil.countMonthInterval(date(2026, 1, 15), date(2026, 3, 15)));
        assertEquals(2, CommonUtil.countYearInterval(date(2025, 6, 1), date(2026, 6, 1)));
    }

    @Test
    public void stringHelpers() throws Exception {
        // The parts around the wildcard must appear in the text in the pattern's order.
        assertTrue(CommonUtil.wildCardMatch("hello world", "he*wor"));
        assertFalse(CommonUtil.wildCardMatch("hello world", "wor*he"));
        // Pads to the next multiple of 16 and adds a whole block when the length already is one: 3
        // gives 16, and 16 gives 32.
        assertEquals(16, CommonUtil.padString("abc").length());
        assertEquals(32, CommonUtil.padString("0123456789abcdef").length());
        assertArrayEquals(new byte[]{10, (byte) 0xff}, CommonUtil.hexToBytes("0aff"));
        // Form encoding in UTF-8: the space becomes +, while & and é are percent-encoded;
        // urlDecode reverses it.
        assertEquals("a+b%26c%C3%A9", CommonUtil.urlEncode("a b&cé"));
        assertEquals("a b&cé", CommonUtil.urlDecode("a+b%26c%C3%A9"));
        assertEquals("a-b-c", CommonUtil.baseConcateWithString("-", "a", "b", "c"));
        assertEquals("ab", CommonUtil.concate("a", "b"));
    }

    @Test
    public void beanPropertiesAndJson() throws Exception {
        Person p = new Person();
        CommonUtil.setBeanPropertyValue(p, "name", "Ann");
        // The setter is found by the value's type: an Integer works for age, but a String finds no
        // setter and throws NoSuchMethodException.
        CommonUtil.setBeanPropertyValue(p, "age", 30);
        assertEquals("Ann", CommonUtil.getBeanPropertyValue(p, "name"));
        assertEquals(30, CommonUtil.getBeanPropertyValue(p, "age"));
        try {
            CommonUtil.setBeanPropertyValue(p, "age", "thirty");
            fail();
        } catch (NoSuchMethodException expected) {
        }

        // The jsonEncode output is parsed back with org.json to check the value from each getter.
        JSONObject json = new JSONObject(CommonUtil.jsonEncode(p));
        assertEquals("Ann", json.getString("name"));
        assertEquals(30, json.getInt("age"));
    }
}
