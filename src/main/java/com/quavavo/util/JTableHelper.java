/*
 * Binds a JTable to a List by installing a TableObserver as the table's model. Columns come from a
 * TableHeader list, built by default from the keys of the first element when it is a Map, or a
 * single column otherwise. Cells are read from map rows by each header's field name and from other
 * rows through CommonUtil.getBeanPropertyValue. When the list is an ObservableList the model
 * listens to it and redraws the whole table on each change, and installing a new observer on a
 * table detaches the old one from its list.
 */
package com.quavavo.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.observablecollections.ObservableListListener;

@SuppressWarnings("unchecked")
public final class JTableHelper {

    /**
     * Column types come from the first map's values, with Object for a null value. An empty list
     * throws at get(0), which sits outside the try; an exception while reading the keys yields a
     * single nodata header instead.
     */
    private static List createHeaders(List o) {
        List<TableHeader> headers = new ArrayList<TableHeader>();
        if (o.get(0) instanceof Map) {
            try {
                Map data;
                Set key = (data = (Map) o.get(0)).keySet();
                Iterator it = key.iterator();
                while (it.hasNext()) {
                    Object s = it.next();
                    headers.add(new TableHeader(s.toString(), (data.get(s) == null) ? Object.class : data.get(s).getClass(), s.toString(), true));
                }
            } catch (Exception e) {
                headers.add(new TableHeader("nodata", String.class, "No Data", false));
            }
        } else {
            headers.add(new TableHeader("#indexed#", Object.class, "Item Data", false));
        }
        return headers;
    }

    /**
     * Headers are taken from the list's first element only, so keys that appear only in later rows
     * get no column.
     */
    public static void createTableBinding(JTable table, List data) {
        createTableBinding(table, data, createHeaders(data));
    }

    private static class TableObserver extends DefaultTableModel implements ObservableListListener {

        private List data;
        private List<TableHeader> headers;
        private JTable table;

        /**
         * @return the data
         */
        public List getData() {
            return data;
        }

        /**
         * @param data the data to set
         */
        public void setData(List data) {
            // The listener moves only when the list reference changes, so setting the same list
            // again does not register it twice; setData(null) just detaches.
            if (data != this.data) {
                if (this.data instanceof ObservableList) {
                    ((ObservableList) this.data).removeObservableListListener(this);
                }
                if (data instanceof ObservableList) {
                    ((ObservableList) data).addObservableListListener(this);
                }
            }
            this.data = data;
        }

        /**
         * @return the headers
         */
        public List<TableHeader> getHeaders() {
            return headers;
        }

        /**
         * @param headers the headers to set
         */
        public void setHeaders(List<TableHeader> headers) {
            this.headers = headers;
        }

        /**
         * @return the table
         */
        public JTable getTable() {
            return table;
        }

        /**
         * @param table the table to set
         */
        public void setTable(JTable table) {
            this.table = table;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return headers.get(columnIndex).getColumnClass();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return headers.get(column).isEditable();
        }

        @Override
        public String getColumnName(int column) {
            return headers.get(column).getColumnName();
        }

        @Override
        public int getColumnCount() {
            return headers.size();
        }

        /**
         * Setting the old observer's data to null removes its listener, so the old list no longer
         * fires into a model the table has dropped.
         */
        final void setTableModel(JTable table) {
            // the model this one replaces stops listening to its list
            if (table.getModel() instanceof TableObserver) {
                ((TableObserver) table.getModel()).setData(null);
            }
            table.setModel(this);
        }

        private TableObserver(JTable table, List data, List<TableHeader> pheaders) {
            this.table = table;
            this.headers = pheaders;
            // Must run before the column widths are set, since the table builds its columns from
            // this model when it is installed.
            setTableModel(table);
            for (int i = 0; i < headers.size(); i++) {
                TableHeader head = headers.get(i);
                // A header size below zero keeps the table's default width for that column.
                if (head.getHeaderSize() > -1) {
                    table.getColumnModel().getColumn(i).setPreferredWidth(head.getHeaderSize());
                }
            }
            // Data is assigned only after setModel; until then any call to getRowCount sees null
            // and reports zero rows.
            this.data = data;

            processObservableList(data);
        }

        final void processObservableList(List data) {
            if (data instanceof ObservableList) {
                ((ObservableList) data).addObservableListListener(this);
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object returned = null;
            if (headers.size() == 1 && headers.get(0).equals("#indexed#")) {
                returned = data.get(row);
            } else if (data.get(row) instanceof Map) {
                // Map rows are read by the column's field name; other rows go through the bean
                // getter, and any failure there shows N/A instead of throwing.
                returned = ((Map) data.get(row)).get(headers.get(column).getFieldName());
            } else {
                try {
                    returned = CommonUtil.getBeanPropertyValue(data.get(row), headers.get(column).getFieldName());
                } catch (Exception ex) {
                    returned = "N/A";
                }
            }
            return returned;
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            if (headers.size() == 1 && headers.get(0).equals("#indexed#")) {
                data.set(row, aValue);
            } else {
                ((Map) data.get(row)).put(headers.get(column).getFieldName(), aValue);
            }
        }

        @Override
        public int getRowCount() {
            // A null list, as after setData(null) or before the constructor assigns data, throws
            // here and counts as zero rows.
            try {
                return data.size();
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Every list change, whatever its index or length, refires the whole table rather than
         * only the affected rows.
         */
        @Override
        public void listElementsAdded(ObservableList list, int index, int length) {
            fireTableDataChanged();
        }

        @Override
        public void listElementsRemoved(ObservableList list, int index, List oldElements) {
            fireTableDataChanged();
        }

        @Override
        public void listElementReplaced(ObservableList list, int index, Object oldElement) {
            fireTableDataChanged();
        }

        @Override
        public void listElementPropertyChanged(ObservableList list, int index) {
            fireTableDataChanged();
        }

        @Override
        protected void finalize() throws Throwable {
            data = null;
            headers = null;
            table = null;
            super.finalize();
        }
    }

    /**
     * The new observer is referenced only as the table's model, so it lives as long as the table
     * keeps using it.
     */
    public static void createTableBinding(JTable table, List data, List<TableHeader> headers) {
        // the observer installs itself as the table's model
        new TableObserver(table, data, headers);
    }
}
