/*
 * Drives the ExportToExcel dialog and its file chooser from the test thread, finding components in
 * the live Swing window tree and acting on them through the event thread. The export entry points
 * return only after the user has answered, so each is started on its own thread as a FutureTask;
 * the test waits for the window, clicks and selects, answers the chooser and the result message,
 * and then reads the task's boolean. The saved workbook is then checked for column order and row
 * count.
 */
package com.quavavo.util;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the export dialog as a user would; needs a display (.ci/run runs the tests under
 * xvfb-run).
 */
public class ExportDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The first component of that type under root whose text or list title is the given one. */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        // Searches depth-first, so a match in an earlier branch wins over a later one; a null text
        // accepts any component of the type.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null
                    || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
                    || c instanceof JList && text.equals(((TitledBorder) ((JList) c).getBorder()).getTitle()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a shown window holding a component of that type. */
    private static <T extends Component> T shown(Class<T> type) throws InterruptedException {
        // Polls all windows every 100 ms for up to ten seconds, skipping hidden ones so that a
        // window closed in an earlier step is not picked.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type, null) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window with " + type.getSimpleName());
    }

    private static List<Object> items(Container dialog, String title) {
        ListModel model = find(dialog, JList.class, title).getModel();
        // Copies the list model into a List so that it compares by equals with Arrays.asList.
        Object[] items = new Object[model.getSize()];
        for (int i = 0; i < items.length; i++) {
            items[i] = model.getElementAt(i);
        }
        return Arrays.asList(items);
    }

    private static void click(Container dialog, String text) throws Exception {
        final AbstractButton button = find(dialog, AbstractButton.class, text);
        // invokeAndWait runs the click on the event thread and returns only after its handlers
        // finish, so the next assert sees the updated lists.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static void select(Container dialog, String title, int index) throws Exception {
        final JList list = find(dialog, JList.class, title);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
    }

    private static <T> FutureTask<T> start(Callable<T> call) {
        FutureTask<T> task = new FutureTask<T>(call);
        // The call runs on a new thread so the test thread stays free to drive the windows it
        // opens.
        new Thread(task).start();
        return task;
    }

    /** Answers the save chooser with a file name, or cancels it for null. */
    private static void choose(final File file) throws Exception {
        final JFileChooser chooser = shown(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    private static String closeMessage() throws Exception {
        JOptionPane pane = shown(JOptionPane.class);
        // The message is read before OK closes the pane.
        String message = (String) pane.getMessage();
        click(pane, "OK");
        return message;
    }

    private static List<String> columns(File file) throws Exception {
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        String[] names = new String[sheet.getColumns()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sheet.getCell(i, 0).getContents();
        }
        return Arrays.asList(names);
    }

    @Test
    public void exportDialogSavesTheSelectedFieldsInTheirOrder() throws Exception {
        final List<Map> rows = CommonUtilTest.rows();
        // With a null parent, the keys of the rows fill Available Fields in map order.
        FutureTask<Boolean> export = start(() -> CommonUtil.showExportDialog(rows, null));
        ExportToExcel dialog = (ExportToExcel) SwingUtilities.getWindowAncestor(shown(JList.class));
        assertEquals(Arrays.asList("id", "name", "born"), items(dialog, "Available Fields"));
        assertEquals(Arrays.asList(), items(dialog, "Selected Fields"));

        // >> moves every field to Selected Fields, < moves the selected one back, and << returns
        // them all.
        click(dialog, ">>");
        assertEquals(Arrays.asList("id", "name", "born"), items(dialog, "Selected Fields"));
        select(dialog, "Selected Fields", 0);
        click(dialog, "<");
        assertEquals(Arrays.asList("id"), items(dialog, "Available Fields"));
        click(dialog, "<<");
        assertEquals(Arrays.asList("id", "name", "born"), items(dialog, "Available Fields"));
        assertEquals(Arrays.asList(), items(dialog, "Selected Fields"));
        select(dialog, "Available Fields", 2);
        click(dialog, ">");
        select(dialog, "Available Fields", 0);
        click(dialog, ">");
        // Selected Fields keeps the order of the clicks, born before id, not the order of the
        // keys.
        assertEquals(Arrays.asList("born", "id"), items(dialog, "Selected Fields"));
        assertEquals(Arrays.asList("name"), items(dialog, "Available Fields"));

        // Queued with invokeLater so the test thread is not held while the click handler shows the
        // chooser.
        SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Export Now")::doClick);
        // The name has no extension; the test expects the file to be saved as report.xls.
        choose(new File(folder.getRoot(), "report"));
        assertEquals("File saved!", closeMessage());
        assertTrue(export.get(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("born", "id"), columns(new File(folder.getRoot(), "report.xls")));
        // One header row plus both data rows.
        assertEquals(3, Workbook.getWorkbook(new File(folder.getRoot(), "report.xls")).getSheet(0).getRows());

        export = start(() -> CommonUtil.showExportDialog(rows, null));
        dialog = (ExportToExcel) SwingUtilities.getWindowAncestor(shown(JList.class));
        click(dialog, ">>");
        SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Export Now")::doClick);
        // Cancelling the chooser gives an error message, a false result and no new file, so the
        // folder still holds only report.xls.
        choose(null);
        assertEquals("Error saving file", closeMessage());
        assertFalse(export.get(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("report.xls"), Arrays.asList(folder.getRoot().list()));
    }

    @Test
    public void defaultKeysStartSelectedOnce() throws Exception {
        // The key array repeats name and id, yet each field appears once; NAME and Born preselect
        // name and born regardless of case, leaving only id available.
        ExportToExcel dialog = new ExportToExcel(null, false, CommonUtilTest.rows(),
                new String[]{"id", "name", "born", "name", "id"}, new String[]{"NAME", "Born"});
        assertEquals(Arrays.asList("name", "born"), items(dialog, "Selected Fields"));
        assertEquals(Arrays.asList("id"), items(dialog, "Available Fields"));
        dialog.dispose();
    }

    @Test
    public void listToXlsWithDialogWritesTheChosenFile() throws Exception {
        FutureTask<Boolean> export = start(() -> CommonUtil.listResultMapToXLsWithDialog(new String[]{"name", "id"}, CommonUtilTest.rows(), null));
        File file = new File(folder.getRoot(), "chosen.xls");
        // The chooser must accept a directory so the user can browse into the folder.
        assertTrue(shown(JFileChooser.class).accept(folder.getRoot()));
        choose(file);
        assertTrue(export.get(10, TimeUnit.SECONDS));
        // The columns follow the given key array, name before id.
        assertEquals(Arrays.asList("name", "id"), columns(file));
    }
}
