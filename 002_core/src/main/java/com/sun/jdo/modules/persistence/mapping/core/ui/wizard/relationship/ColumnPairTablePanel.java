/*
 * Shows the pairs of a pair state as rows of a two-column Swing table and writes every row change
 * back into that state. populate loads the rows with the loading flag set, so the model listener
 * does not write them straight back. After loading, each model change (a cell edit, Add or Remove)
 * runs storeRows, which rebuilds the pair state from all rows and then calls pairsChanged. The
 * pair state and the column names offered in each column come from the abstract methods, and
 * updateCellEditors must run again whenever those names change.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship;

import com.sun.jdo.api.persistence.mapping.core.PairState;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * A table of column pairs with Add and Remove buttons. Each of its two columns offers the
 * column names of its header; every change of the rows is written back into the pair state.
 */
public abstract class ColumnPairTablePanel extends JPanel {

    /**
     * The header pairs; headerRow picks the pair used as the table's column names and as the keys
     * for looking up each column's choices.
     */
    private final String[][] columnHeader;
    private final int headerRow;
    final DefaultTableModel model;
    final JTable table;
    final JButton addButton = new JButton();
    final JButton removeButton = new JButton();
    /**
     * True only while populate fills the model, so model events caused by loading skip storeRows.
     */
    private boolean loading = false;
    /**
     * Last value given to setButtonStates; the selection listener and populate reuse it, so a
     * selection change cannot re-enable a disabled table.
     */
    private boolean editable = true;

    /**
     * Creates the panel; its table shows the header pair of the given row.
     */
    public ColumnPairTablePanel(MappingContext context, String[][] columnHeader, int headerRow) {
        this.columnHeader = columnHeader;
        this.headerRow = headerRow;
        model = new DefaultTableModel(columnHeader[headerRow], 0);
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Writing back during populate would clear the pair state while its rows are still
                // being read into the model.
                if (!loading) {
                    storeRows();
                }
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                setButtonStates(editable);
            }
        });

        addButton.setText(context.getString("CTL_ADD"));
        addButton.setMnemonic(context.getMnemonic("CTL_Mnemonic_ADD"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The new row has two null cells, and the model event it fires stores it at once
                // as a pair of nulls.
                model.addRow(new Object[2]);
                table.getSelectionModel().setSelectionInterval(model.getRowCount() - 1,
                                                               model.getRowCount() - 1);
            }
        });
        removeButton.setText(context.getString("CTL_REMOVE"));
        removeButton.setMnemonic(context.getMnemonic("CTL_Mnemonic_REMOVE"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancelling the edit first keeps the editor from writing its value into a row
                // that the removal deletes or shifts.
                if (table.isEditing()) {
                    table.getCellEditor().cancelCellEditing();
                }
                int[] rows = table.getSelectedRows();
                // Rows are removed from the highest selected index down so the lower indices stay
                // valid: with rows 1 and 3 selected, row 3 goes first, whereas removing row 1
                // first would move old row 3 to index 2. Each removal fires its own model event,
                // so the pair state is rebuilt once per removed row.
                for (int i = rows.length - 1; i >= 0; i--) {
                    model.removeRow(rows[i]);
                }
            }
        });

        setLayout(new GridBagLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(400, 100));
        GridBagConstraints c = new GridBagConstraints();
        c.gridheight = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        add(scrollPane, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(0, 10, 5, 0);
        add(addButton, c);
        c.gridy = 1;
        c.weighty = 1.0;
        add(removeButton, c);
    }

    /** The column names offered in the table column of the given header. */
    protected abstract List getColumnsForHeader(String header);

    /** The pairs the rows are written into; null while there are none. */
    protected abstract PairState getPairState();

    /** Called after the rows were written into the pair state. */
    protected void pairsChanged() {
    }

    /** The header pairs: local/foreign, local/join and join/foreign. */
    public String[][] getColumnHeader() {
        return columnHeader;
    }

    /** Enables editing of the rows. */
    public void setButtonStates(boolean enable) {
        editable = enable;
        table.setEnabled(enable);
        addButton.setEnabled(enable);
        // Remove is enabled only while rows are selected, so a click always has rows to delete.
        removeButton.setEnabled(enable && table.getSelectedRowCount() > 0);
    }

    /** Refills the choices of both columns from their headers. */
    public void updateCellEditors() {
        for (int i = 0; i < 2; i++) {
            JComboBox combo = new JComboBox();
            // Column i offers the names for its own header, columnHeader[headerRow][i]; a null
            // list leaves that column's combo box empty.
            List columns = getColumnsForHeader(columnHeader[headerRow][i]);
            if (columns != null) {
                for (Iterator j = columns.iterator(); j.hasNext();) {
                    combo.addItem(j.next());
                }
            }
            table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(combo));
        }
    }

    /** Shows the rows of the pairs. */
    public void populate(PairState pairs) {
        loading = true;
        try {
            model.setRowCount(0);
            if (pairs != null) {
                for (Iterator i = pairs.getRows().iterator(); i.hasNext();) {
                    String[] row = (String[]) i.next();
                    model.addRow(new Object[] {row[0], row[1]});
                }
            }
        } finally {
            loading = false;
        }
        // The row count and selection have changed, so the buttons are recomputed with the stored
        // editable flag.
        setButtonStates(editable);
    }

    /** Writes the rows into the pair state. */
    private void storeRows() {
        PairState pairs = getPairState();
        // Without a pair state the rows are not stored, but pairsChanged still runs so listeners
        // can check the step again.
        if (pairs != null) {
            pairs.clearRows();
            for (int i = 0; i < model.getRowCount(); i++) {
                // The state is rewritten in table order, so the order of its pairs follows the
                // rows.
                pairs.addRow((String) model.getValueAt(i, 0), (String) model.getValueAt(i, 1));
            }
        }
        pairsChanged();
    }
}
