/*
 * Shows a modal dialog in which the user picks which keys of a list of maps become spreadsheet
 * columns, then exports them. Each constructor stores the parent frame and hands the rows and
 * candidate keys to init, which builds the widgets and sorts each key into the available or the
 * selected list model. The four arrow buttons move keys between the two models. The export button
 * reads the selected model in order, passes it to CommonUtil.listResultMapToXLsWithDialog to
 * choose a file and write it, and stores the outcome in result. A caller such as
 * CommonUtil.showExportDialog calls setVisible(true), which blocks until dispose, then reads
 * getResult.
 */
package com.quavavo.util;

import java.awt.Frame;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class ExportToExcel extends javax.swing.JDialog {

    /**
     * The rows to export, kept by reference; the dialog only reads them.
     */
    private List theList;
    /**
     * Every candidate key passed in; the two list models are filled from it once, in init.
     */
    private String[] keys;
    /**
     * Owner frame, also used as the parent of the file chooser and of the result message box.
     */
    private Frame parent;
    /**
     * Starts true and becomes false only when an export returns true, so closing the window or a
     * failed export leaves it set.
     */
    private boolean cancelled = true;

    /**
     * @return the cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * @return the parent
     */
    @Override
    public Frame getParent() {
        // Overrides the component method to return the frame stored by setParent.
        return parent;
    }

    /**
     * @param parent the parent to set
     */
    public void setParent(Frame parent) {
        this.parent = parent;
    }

    /**
     * Takes the keys from the first map's key set, in that set's iteration order, and preselects
     * none. An empty list throws at get(0), and a key that is not a String makes toArray throw.
     */
    public ExportToExcel(Frame parent, boolean modal, List<Map> theList) {
        super(parent);
        setParent(parent);
        String[] ikeys = (String[]) theList.get(0).keySet().toArray(
                new String[theList.get(0).keySet().size()]);
        init(modal, theList, ikeys, null);
    }

    public ExportToExcel(Frame parent, boolean modal, List<Map> theList, String[] keys) {
        super(parent);
        setParent(parent);
        init(modal, theList, keys, null);
    }

    /**
     * defaultKeysIndex holds key names, not positions; keys equal to one of them, ignoring case,
     * start in the selected list.
     */
    public ExportToExcel(Frame parent, boolean modal, List<Map> theList, String[] keys, String[] defaultKeysIndex) {
        super(parent);
        setParent(parent);
        init(modal, theList, keys, defaultKeysIndex);
    }

    /**
     * initComponents must run before the models are attached, because the JList fields it creates
     * are null until then.
     */
    private void init(boolean modal, List<Map> theList, String[] keys, String[] defaultKeysIndex) {
        // Modal is set to true whatever the modal argument is, so setVisible(true) does not return
        // until the dialog is disposed.
        setModal(true);
        this.theList = theList;
        this.keys = keys;
        initComponents();
        availableModel = new DefaultListModel();
        listAvailableFields.setModel(availableModel);

        selectedModel = new DefaultListModel();
        listSelectedFields.setModel(selectedModel);

        // Each key goes to exactly one model, and a repeated key is added only once because of the
        // contains checks. For example keys {"id", "name", "id"} with defaults {"NAME"} give
        // available [id] and selected [name].
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            boolean isDefaultKey = false;
            if (defaultKeysIndex != null) {
                for (int j = 0; j < defaultKeysIndex.length; j++) {
                    if (defaultKeysIndex[j].equalsIgnoreCase(keys[i])) {
                        isDefaultKey = true;
                        break;
                    }
                }
            }
            if (!isDefaultKey) {
                if (!availableModel.contains(key)) {
                    availableModel.addElement(key);
                }
            } else {
                if (!selectedModel.contains(key)) {
                    selectedModel.addElement(key);
                }
            }
        }
    }

    /**
     * Outcome of the last export attempt; stays false if the user never exports or the export
     * fails.
     */
    boolean result = false;

    /**
     * @return the result
     */
    public boolean getResult() {
        return result;
    }
    /**
     * Backing models for the two lists; every move between the lists goes through these rather
     * than through the JList widgets.
     */
    DefaultListModel availableModel;
    DefaultListModel selectedModel;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        availableScrollPane = new javax.swing.JScrollPane();
        listAvailableFields = new JList<Object>();
        exportButton = new javax.swing.JButton();
        selectedScrollPane = new javax.swing.JScrollPane();
        listSelectedFields = new JList<Object>();
        buttonPanel = new javax.swing.JPanel();
        removeAllButton = new javax.swing.JButton();
        addAllButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();

        // Closing the window disposes it without touching result or cancelled, which callers see
        // as a cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(475, 249));

        listAvailableFields.setBorder(javax.swing.BorderFactory.createTitledBorder("Available Fields"));
        availableScrollPane.setViewportView(listAvailableFields);

        exportButton.setText("Export Now");
        exportButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });

        listSelectedFields.setBorder(javax.swing.BorderFactory.createTitledBorder("Selected Fields"));
        selectedScrollPane.setViewportView(listSelectedFields);

        removeAllButton.setText("<<");
        removeAllButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeAllButtonActionPerformed(evt);
            }
        });

        addAllButton.setText(">>");
        addAllButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addAllButtonActionPerformed(evt);
            }
        });

        addButton.setText(">");
        addButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("<");
        removeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(addButton)
                    .addComponent(addAllButton)
                    .addComponent(removeButton)
                    .addComponent(removeAllButton, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );

        // Gives the four arrow buttons one common width.
        buttonPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {removeButton, removeAllButton, addButton, addAllButton});

        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(addButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addAllButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeAllButton)
                .addContainerGap(75, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(exportButton)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(availableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(selectedScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(buttonPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(availableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                    .addComponent(selectedScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exportButton)
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout size, never below the minimum size set above.
        pack();
    }

    private void exportButtonActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            // Column order in the sheet follows the order of the selected list, not the original
            // key order.
            String[] selectedKeys = new String[selectedModel.getSize()];

            for (int i = 0; i < selectedKeys.length; i++) {
                selectedKeys[i] = selectedModel.getElementAt(i).toString();
            }
            // Also returns false when the user closes the file chooser without picking a file, so
            // that case shows the error message below.
            result = CommonUtil.listResultMapToXLsWithDialog(selectedKeys, theList, parent);
            cancelled = !result;
        } catch (Exception ex) {
            // An exception leaves result at its previous value, false on a first attempt, and
            // leaves cancelled unchanged.
            Logger.getLogger(ExportToExcel.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The message and dispose run after every attempt, so a failed export closes the dialog as
        // well and the user must reopen it to try again.
        JOptionPane.showMessageDialog(parent, (result) ? "File saved!" : "Error saving file", "Export to XLS", (result) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
        this.dispose();
    }

    /**
     * Moves only the entry at getSelectedIndex, the lowest selected index, to the end of the
     * available list; with nothing selected it does nothing.
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (listSelectedFields.getSelectedIndex() < 0) {
            return;
        }
        availableModel.addElement(listSelectedFields.getSelectedValue());
        // Reading the index again still points at the same entry, because adding to the other
        // model does not change this list's selection.
        selectedModel.removeElementAt(listSelectedFields.getSelectedIndex());
    }

    /**
     * Appends every selected key to the available list in its current order, then empties the
     * selected list; all reads happen before clear, so no entry is lost.
     */
    private void removeAllButtonActionPerformed(java.awt.event.ActionEvent evt) {
        for (int i = 0; i < selectedModel.getSize(); i++) {
            availableModel.addElement(selectedModel.elementAt(i));
        }
        selectedModel.clear();
    }

    /**
     * Mirror of the remove-all action: every available key moves to the end of the selected list,
     * keeping its order, before the available list is cleared.
     */
    private void addAllButtonActionPerformed(java.awt.event.ActionEvent evt) {
        for (int i = 0; i < availableModel.getSize(); i++) {
            selectedModel.addElement(availableModel.elementAt(i));
        }
        availableModel.clear();
    }

    /**
     * Moves the lowest selected available entry to the end of the selected list; ignored when
     * nothing is selected.
     */
    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (listAvailableFields.getSelectedIndex() < 0) {
            return;
        }
        selectedModel.addElement(listAvailableFields.getSelectedValue());
        availableModel.removeElementAt(listAvailableFields.getSelectedIndex());
    }
    private javax.swing.JButton exportButton;
    private javax.swing.JButton removeButton;
    private javax.swing.JButton removeAllButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton addAllButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane availableScrollPane;
    private javax.swing.JScrollPane selectedScrollPane;
    private javax.swing.JList listAvailableFields;
    private javax.swing.JList listSelectedFields;
}
