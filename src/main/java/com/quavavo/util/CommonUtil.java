package com.quavavo.util;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONObject;

/**
 * This class encapsulates all common functions we need. We try to make all the
 * required methods as static so we don't need to instantiate it. This class
 * will be final, so we don't extends it. To extend will also need
 * instantiation.
 */
public final class CommonUtil {

    /**
     * This static method will set a bean property through it's setter using
     * java.lang.reflect pakage.
     *
     * @param obj object which property to be changed
     * @param propertyName property name
     * @param value value to be set
     * @throws java.lang.Exception
     */
    public static void setBeanPropertyValue(Object obj, String propertyName, Object value) throws Exception {

        // The setter name is the property name with its first character upper-cased, so "name"
        // calls "setName". An empty property name throws at charAt(0).
        BeansModelFactory.invokeMethod(obj, "set"
                + Character.toUpperCase(propertyName.charAt(0))
                + ((propertyName.length() > 1) ? propertyName.substring(1) : ""), value);

    }

    /**
     * This method will get a bean property value through it's getter 
     * using java.lang.reflect package.
     * 
     * @param obj
     * @param propertyName
     * @return
     * @throws java.lang.Exception
     */
    public static Object getBeanPropertyValue(Object obj, String propertyName) throws Exception {
        // Same naming rule as the setter: "age" reads through "getAge".
        return BeansModelFactory.invokeMethod(obj, "get"
                + Character.toUpperCase(propertyName.charAt(0))
                + ((propertyName.length() > 1) ? propertyName.substring(1) : ""));
    }

    /**
     * The dialog offers the keys of the first map, so fullList must hold at least one map. The
     * dialog is always modal, so setVisible blocks until it is disposed, and the result is read
     * only after that.
     */
    public static boolean showExportDialog(List fullList, Frame parent) {
        ExportToExcel dialog = new ExportToExcel(parent, true, fullList);
        dialog.setVisible(true);
        return dialog.getResult();
    }

    /**
     * Create an XLS file from given List of Map.
     * 
     * The method expects the map key to be a String
     * 
     * @param theList
     * @param parent
     * @throws java.lang.Exception
     */
    public static boolean listResultMapToXLsWithDialog(List<Map> theList, Component parent) throws Exception {
        return listResultMapToXLsWithDialog(null, theList, parent);
    }

    /**
     * Create an XLS file from given List of Map.
     * 
     * The method expects the map key to be a String
     * 
     * @param theList
     * @param parent
     * @throws java.lang.Exception
     */
    public static boolean listResultMapToXLsWithDialog(String[] keys, List<Map> theList, Component parent) throws Exception {
        boolean result = false;
        JFileChooser jfc = new JFileChooser();
        jfc.setMultiSelectionEnabled(false);
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().endsWith(".xls");
            }

            @Override
            public String getDescription() {
                return "Excel 2003 File";
            }
        });
        // A null selection leaves result false and writes nothing.
        jfc.showSaveDialog(parent);
        File f = jfc.getSelectedFile();
        if ((result = f != null)) {
            // A name without the extension gets it appended, so "report" becomes "report.xls".
            if (!f.getName().endsWith(".xls")) {
                f = new File(f.getAbsolutePath() + ".xls");
            }
            // Without keys, the columns and their order come from the first map's key set.
            result = keys == null ? listResultMapToXLs(theList, f) : listResultMapToXLS(keys, theList, f);
        }
        return result;
    }

    /**
     * Create an XLS file from given List of Map.
     * 
     * The method expects the map key to be a String
     * 
     * @param theList
     * @throws java.lang.Exception
     */
    public static boolean listResultMapToXLsWithDialog(List<Map> theList) throws Exception {
        return listResultMapToXLsWithDialog(theList, null);
    }

    /**
     * Create an XLS file from given List of Map.
     * 
     * The method expects the map key to be a String
     * 
     * @param theList
     * @param outputName
     * @throws java.lang.Exception
     */
    public static boolean listResultMapToXLs(List<Map> theList, File outputName) throws Exception {
        if (!outputName.exists()) {
            outputName.createNewFile();
        }
        // FileOutputStream truncates an existing file, so any earlier content is replaced.
        FileOutputStream out = new FileOutputStream(outputName);
        try {
            return listResultMapToXLs(theList, out);
        } finally {
            out.close();
        }
    }

    public static boolean listResultMapToXLs(List<Map> theList, OutputStream outputName) throws Exception {

        // Headers come from the first map only. Keys missing from it are never exported, and keys
        // that are not Strings fail in toArray. An empty list has no keys, and listMapToXLS
        // returns false for it.
        String[] keys = theList.isEmpty() ? new String[0] : (String[]) theList.get(0).keySet().toArray(new String[theList.get(0).keySet().size()]);

        return listMapToXLS(keys, theList, outputName);
    }

    /**
     * Create an XLS file from given List of Map.
     * 
     * The method expects the map key to be a String
     * 
     * @param theList
     * @param keys is the key string to be created
     * @param outputName is the output File
     * @throws java.lang.Exception
     */
    public static boolean listResultMapToXLS(String[] keys, List<Map> theList, File outputName) throws Exception {
        if (!outputName.exists()) {
            outputName.createNewFile();
        }

        FileOutputStream out = new FileOutputStream(outputName);
        try {
            return listMapToXLS(keys, theList, out);
        } finally {
            out.close();
        }
    }

    /**
     * Create an XLS file from given List of Map.
     * 
     * The method expects the map key to be a String
     * 
     * @param theList
     * @param keys is the key string to be created
     * @param outputStream is the output stream
     * @throws java.lang.Exception
     */
    public static boolean listMapToXLS(String[] keys, List<Map> theList, OutputStream outputStream) throws Exception {

        // An empty list returns false before the workbook is created, so nothing is written to the
        // stream.
        if (theList.size() < 1) {
            return false;
        }
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        WritableSheet sheet1 = null;
        WritableWorkbook workBook = null;
        try {
            workBook = Workbook.createWorkbook(outputStream, ws);
            workBook.createSheet("Sheet1", 0);
            sheet1 = workBook.getSheet(0);
            Label label;
            // Row 0 holds the key names as headers, and data starts at row 1.
            int row = 0;

            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                label = new Label(i, row, key);
                sheet1.addCell(label);
            }
            row++;

            Iterator<Map> dataRow = theList.iterator();
            while (dataRow.hasNext()) {
                Map data = dataRow.next();
                int totalData = keys.length;
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    //
                    //here we try to find out whether the data is a number so we can format it as a number
                    //
                    if (data.get(key) instanceof Number) {
                        sheet1.addCell(new jxl.write.Number(i, row, ((Number) data.get(key)).doubleValue()));
                    } else if (data.get(key) instanceof Date) {
                        sheet1.addCell(new DateTime(i, row, (Date) data.get(key)));
                    } else {
                        // A null value becomes an empty text cell, and any other type is written
                        // with its toString.
                        String value = "";
                        if (data.get(key) != null) {
                            value = data.get(key).toString();
                        }
                        label = new Label(i, row, value);
                        sheet1.addCell(label);
                    }

                    System.out.println("Processing " + i + " of " + totalData + " Data to Excel");
                }
                row++;
            }

        } catch (Exception e) {
            System.out.println("JXL Initialization Error!");
            throw e;
        } finally {
            try {
                workBook.write();
                workBook.close();
            } catch (Exception ex) {
                throw ex;
            }
        }
        return true;
    }

    /**
     * This method will URLEncode the given String. This base method will use UTF-8 encoding
     * as default.
     * @param value
     * @return
     * @throws java.io.UnsupportedEncodingException
     */
    public static String urlEncode(String value) throws UnsupportedEncodingException {
        // Uses form encoding, so a space becomes "+" and not "%20".
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * This method will URLDecode the given String. This base method will use UTF-8 encoding
     * as default.
     * @param value
     * @return
     * @throws java.io.UnsupportedEncodingException
     */
    public static String urlDecode(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }

    /*
     * This will concate two strings with spat empty character.
     * @param theString1
     * @param theString2
     * @return
     */
    public static String concate(String theString1, String theString2) {
        return baseConcateWithString("", theString1, theString2);
    }

    /*
     * This will concate two strings with spat character.
     * @param theString1
     * @param theString2
     * @return
     */
    public static String concateWithString(String s, String theString1, String theString2) {
        return baseConcateWithString(s, theString1, theString2);
    }

    /**
     * This is a base method for concating two strings with a spat character
     */
    public static String baseConcateWithString(String s, String... theString) {
        // The separator goes only between items: ("-", "a", "b", "c") gives "a-b-c". No items give
        // "", and a null item appears as "null".
        String string = "";
        for (int i = 0; i < theString.length; i++) {
            string += theString[i] + (((i + 1) < theString.length) ? s : "");
        }
        return string;
    }
    //json

    public static String jsonEncode(Object obj) {
        // JSONObject builds its keys from the object's public getters.
        return new JSONObject(obj).toString();
    }

    /**
     * Converts a lowercase hex string into its bytes, two characters per byte.
     */
    public static byte[] hexToBytes(String hex) {

        String HEXINDEX = "0123456789abcdef";
        int l = hex.length() / 2;
        byte[] data = new byte[l];
        int i, n, b;
        int j = 0;

        for (i = 0; i < l; i++) {
            char c = hex.charAt(j++);
            n = HEXINDEX.indexOf(c);
            b = ((n & 0xf) << 4);
            c = hex.charAt(j++);
            n = HEXINDEX.indexOf(c);
            b += (n & 0xf);
            data[i] = (byte) b;
        }
        return data;
    }

    /**
     * Pads the string with spaces up to the next multiple of 16 characters;
     * an already aligned string gets a full block of 16 spaces.
     */
    public static String padString(String source) {
        char paddingChar = ' ';
        int size = 16;
        int remainder = source.length() % size;
        // Length 5 gets 11 spaces to reach 16, and length 16 gets 16 more to reach 32.
        int padLength = size - remainder;

        for (int i = 0; i < padLength; i++) {
            source += paddingChar;
        }

        return source;
    }

    /**
     * Returns the value as an Integer, Long, Float or Double when it looks
     * numeric, otherwise the value itself.
     */
    public static Object getNumberOrString(String value, boolean forceDouble) {
        Object result = value;
        boolean seenDot = false;
        boolean seenExp = false;
        boolean justSeenExp = false;
        boolean seenDigit = false;
        // The scan only filters out input that cannot be a number. A bad sign, a second dot, a
        // second exponent or a letter clears seenDigit, but a later digit sets it again. The parse
        // in the try block makes the final decision.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                seenDigit = true;
            } else if (c == '-' || c == '+') {
                // A sign is allowed only at the start or right after the exponent, as in "-5" or
                // "1e-5".
                if (i != 0 && !justSeenExp) {
                    seenDigit = false;
                }
            } else if (c == '.' && !seenDot) {
                seenDot = true;
            } else {
                justSeenExp = false;
                if ((c == 'e' || c == 'E') && !seenExp) {
                    justSeenExp = seenExp = true;
                } else {
                    seenDigit = false;
                }
            }
        }
        if (seenDigit) {
            try {
                if (!forceDouble) {
                    if (!seenDot && !seenExp) {
                        // "42" gives an Integer. "3000000000" overflows Integer and gives a Long.
                        // Text that fails as a Long reaches the outer catch and is returned
                        // unchanged.
                        try {
                            result = new Integer(value);
                        } catch (Exception e) {
                            result = new Long(value);
                        }

                    } else {
                        //convert to float if possible
                        try {
                            // "1.5" and "1e5" give a Float unless forceDouble is set.
                            result = new Float(value);
                            // past the range of a Float: a Double instead
                            if (((Float) result).isInfinite()) throw new NumberFormatException(value);
                        } catch (Exception e) {
                            result = new Double(value);
                        }
                    }
                } else {
                    result = new Double(value);
                }
            } catch (NumberFormatException nfe) {
                // ourself will be returned
            }
        }
        return result;
    }

    /**
     * The count includes both ends, and the dates are swapped if start is after end. The do-while
     * counts the first step even when start equals end. Example: Monday to Friday of one week
     * gives 5 with weekends excluded, and Monday to Sunday gives 7 without.
     */
    private static long countInterval(int field, java.util.Date start, java.util.Date end, boolean excludeWeekends, List<Date> holidays) {
        Calendar cursor = Calendar.getInstance();
        Calendar limit = Calendar.getInstance();

        // The cursor keeps start's time of day, so the last day counts only if its time is not
        // before end. Monday 10:00 to Tuesday 09:00 gives 1.
        cursor.setTime(start);
        limit.setTime(end);
        long result = 0;

        if (cursor.after(limit)) {
            cursor.setTime(end);
            limit.setTime(start);
        }

        do {
            if (excludeWeekends) {
                switch (cursor.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                    case Calendar.SATURDAY:
                        break;
                    default:
                        boolean exist = false;
                        // Holidays are consulted only when weekends are excluded and the step is a
                        // day. A holiday matches only if it equals the cursor to the millisecond,
                        // time of day included.
                        if (field == Calendar.DATE && holidays != null) {
                            Date[] theHolidays = holidays.toArray(new Date[holidays.size()]);
                            for (Date d : theHolidays) {
                                if (d.compareTo(cursor.getTime()) == 0) {
                                    exist = true;
                                }
                            }
                        }
                        if (!exist) {
                            result++;
                        }
                }
            } else {
                result++;
            }

            cursor.add(field, 1);
        } while (cursor.compareTo(limit) <= 0);

        return result;

    }

    /**
     * Count the date interval inclusive with Holiday configuration
     * @param start
     * @param end
     * @return
     */
    public static long countDateIntervalExcludeHoliday(java.util.Date start, java.util.Date end) {
        return countInterval(Calendar.DATE, start, end, true, null);
    }

    public static long countDateIntervalExcludeHoliday(java.util.Date start, java.util.Date end, List holidays) {
        return countInterval(Calendar.DATE, start, end, true, holidays);
    }

    public static long countDateInterval(java.util.Date start, java.util.Date end) {
        return countInterval(Calendar.DATE, start, end, false, null);
    }

    public static long countDateInterval(java.util.Date start, java.util.Date end, List holidays) {
        return countInterval(Calendar.DATE, start, end, false, holidays);
    }

    public static long countMonthInterval(java.util.Date start, java.util.Date end) {
        return countInterval(Calendar.MONTH, start, end, false, null);
    }

    public static long countYearInterval(java.util.Date start, java.util.Date end) {
        return countInterval(Calendar.YEAR, start, end, false, null);
    }

    public static boolean wildCardMatch(String text, String pattern) {

        // Pieces between stars must appear in order, but the match is not anchored at either end.
        // So ("hello world", "he*wor") and ("xabcx", "b") are both true. split drops trailing
        // empty pieces, so "*" alone matches any text.
        String[] cards = pattern.split("\\*");

        for (String card : cards) {
            int idx = text.indexOf(card);

            if (idx == -1) {
                return false;
            }

            text = text.substring(idx + card.length());
        }

        return true;
    }
}
