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

    private List theList;
    private String[] keys;
    private Frame parent;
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
        return parent;
    }

    /**
     * @param parent the parent to set
     */
    public void setParent(Frame parent) {
        this.parent = parent;
    }

    public ExportToExcel(Frame parent, boolean modal, List<Map> theList) {
        super(parent);
        setParent(parent);
        // Keys are taken from the first map, so theList must not be empty.
        String[] ikeys = (String[]) theList.get(0).keySet().toArray(
                new String[theList.get(0).keySet().size()]);
        init(modal, theList, ikeys, null);
    }

    public ExportToExcel(Frame parent, boolean modal, List<Map> theList, String[] keys) {
        super(parent);
        setParent(parent);
        init(modal, theList, keys, null);
    }

    public ExportToExcel(Frame parent, boolean modal, List<Map> theList, String[] keys, String[] defaultKeysIndex) {
        super(parent);
        setParent(parent);
        init(modal, theList, keys, defaultKeysIndex);
    }

    private void init(boolean modal, List<Map> theList, String[] keys, String[] defaultKeysIndex) {
        // The dialog is always modal whatever the modal argument says, so callers block in
        // setVisible until dispose.
        setModal(true);
        this.theList = theList;
        this.keys = keys;
        // The list components are created in initComponents, so it must run before their models
        // are set.
        initComponents();
        lmode1 = new DefaultListModel();
        listAvailableFields.setModel(lmode1);

        lmode2 = new DefaultListModel();
        listSelectedFields.setModel(lmode2);

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            boolean isDefaultKey = false;
            if (defaultKeysIndex != null) {
                for (int j = 0; j < defaultKeysIndex.length; j++) {
                    // Keys named in defaultKeysIndex, compared ignoring case, start in Selected.
                    // All others start in Available, and duplicate keys are added once.
                    if (defaultKeysIndex[j].equalsIgnoreCase(keys[i])) {
                        isDefaultKey = true;
                        break;
                    }
                }
            }
            if (!isDefaultKey) {
                if (!lmode1.contains(key)) {
                    lmode1.addElement(key);
                }
            } else {
                if (!lmode2.contains(key)) {
                    lmode2.addElement(key);
                }
            }
        }
    }

    /**
     * Stays false unless an export succeeds, including when the dialog is just closed.
     */
    boolean result = false;

    /**
     * @return the result
     */
    public boolean getResult() {
        return result;
    }
    DefaultListModel lmode1;
    DefaultListModel lmode2;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        listAvailableFields = new JList<Object>();
        jButton1 = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        listSelectedFields = new JList<Object>();
        jPanel1 = new javax.swing.JPanel();
        jButton3 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(475, 249));

        listAvailableFields.setBorder(javax.swing.BorderFactory.createTitledBorder("Available Fields"));
        jScrollPane1.setViewportView(listAvailableFields);

        jButton1.setText("Export Now");
        jButton1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        listSelectedFields.setBorder(javax.swing.BorderFactory.createTitledBorder("Selected Fields"));
        jScrollPane2.setViewportView(listSelectedFields);

        jButton3.setText("<<");
        jButton3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton5.setText(">>");
        jButton5.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jButton4.setText(">");
        jButton4.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton2.setText("<");
        jButton2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButton4)
                    .addComponent(jButton5)
                    .addComponent(jButton2)
                    .addComponent(jButton3, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );

        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButton2, jButton3, jButton4, jButton5});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton3)
                .addContainerGap(75, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jButton1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addContainerGap())
        );

        pack();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            // The order of the Selected list becomes the column order of the file.
            String[] selectedKeys = new String[lmode2.getSize()];

            for (int i = 0; i < selectedKeys.length; i++) {
                selectedKeys[i] = lmode2.getElementAt(i).toString();
            }
            // Cancelling the file chooser leaves result false, so the error message is shown.
            result = CommonUtil.listResultMapToXLsWithDialog(selectedKeys, theList, parent);
            cancelled = !result;
        } catch (Exception ex) {
            Logger.getLogger(ExportToExcel.class.getName()).log(Level.SEVERE, null, ex);
        }
        JOptionPane.showMessageDialog(parent, (result) ? "File saved!" : "Error saving file", "Export to XLS", (result) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
        // Disposing releases the modal wait in the caller, after the message is closed.
        this.dispose();
    }

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        if (listSelectedFields.getSelectedIndex() < 0) {
            return;
        }
        // The selected value and index are read before removal, because removing first would
        // change or clear the selection.
        lmode1.addElement(listSelectedFields.getSelectedValue());
        lmode2.removeElementAt(listSelectedFields.getSelectedIndex());
    }

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        // Elements are moved in their listed order and appended after those already there.
        for (int i = 0; i < lmode2.getSize(); i++) {
            lmode1.addElement(lmode2.elementAt(i));
        }
        lmode2.clear();
    }

    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {
        // Elements are moved in their listed order and appended after those already there.
        for (int i = 0; i < lmode1.getSize(); i++) {
            lmode2.addElement(lmode1.elementAt(i));
        }
        lmode1.clear();
    }

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
        if (listAvailableFields.getSelectedIndex() < 0) {
            return;
        }
        lmode2.addElement(listAvailableFields.getSelectedValue());
        lmode1.removeElementAt(listAvailableFields.getSelectedIndex());
    }
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JList listAvailableFields;
    private javax.swing.JList listSelectedFields;
}
