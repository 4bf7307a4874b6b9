/*
 * Checks that JTableHelper binds a JTable to three kinds of row lists: maps, whose keys become the
 * columns; plain items, shown in one read-only Item Data column; and beans, described by
 * TableHeader entries. With an observable list from ObservableCollections, rows added or removed
 * later change the table's row count without a new binding.
 */
package com.quavavo.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.jdesktop.observablecollections.ObservableCollections;
import org.junit.Test;

public class JTableHelperTest {

    @Test
    public void bindsMapsByKey() {
        JTable table = new JTable();
        JTableHelper.createTableBinding(table, CommonUtilTest.rows());
        assertEquals(3, table.getColumnCount());
        assertEquals("name", table.getColumnName(1));
        // The id column reports Integer, the type of the values it holds.
        assertEquals(Integer.class, table.getColumnClass(0));
        assertEquals("name2", table.getValueAt(1, 1));
        // Map cells are editable, and setValueAt writes through, since the next read returns the
        // new value.
        assertTrue(table.isCellEditable(0, 1));
        table.setValueAt("changed", 0, 1);
        assertEquals("changed", table.getValueAt(0, 1));
    }

    @Test
    public void bindsPlainItemsAndBeans() {
        JTable table = new JTable();
        JTableHelper.createTableBinding(table, Arrays.asList("a", "b"));
        assertEquals(1, table.getColumnCount());
        assertEquals("Item Data", table.getColumnName(0));
        assertEquals("b", table.getValueAt(1, 0));
        assertFalse(table.isCellEditable(0, 0));

        CommonUtilTest.Person p = new CommonUtilTest.Person();
        p.setName("Ann");
        // Only the property name and the header size are checked here: the cell reads getName, and
        // the column's preferred width becomes 120.
        TableHeader name = new TableHeader("name", String.class, "Name", false);
        name.setHeaderSize(120);
        JTableHelper.createTableBinding(table, Arrays.asList(p), Arrays.asList(name));
        assertEquals("Ann", table.getValueAt(0, 0));
        assertEquals(120, table.getColumnModel().getColumn(0).getPreferredWidth());
    }

    @Test
    public void observableListRowsReachTheTable() {
        List<Map> data = ObservableCollections.observableList(new ArrayList<Map>(CommonUtilTest.rows()));
        JTable table = new JTable();
        JTableHelper.createTableBinding(table, data);
        assertEquals(2, table.getRowCount());
        Map row = new LinkedHashMap();
        row.put("id", 3);
        // The added row has only an id, yet it still shows up in column 0.
        data.add(row);
        assertEquals(3, table.getRowCount());
        assertEquals(3, table.getValueAt(2, 0));
        data.remove(0);
        assertEquals(2, table.getRowCount());
    }
}
