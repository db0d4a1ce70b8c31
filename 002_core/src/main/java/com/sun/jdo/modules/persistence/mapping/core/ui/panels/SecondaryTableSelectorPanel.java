/*
 * Builds a dialog that adds a secondary table to a class, or edits an existing one, and returns
 * the result as a new TableState. The constructor works on a private PairState, either a clone of
 * the edited table's stored pairs or a new one, and the embedded pair table edits it directly.
 * Picking another table refills the pairs from any foreign key between the two tables.
 * launchWindow connects the dialog descriptor, and from then on each change re-checks whether OK
 * is allowed. On OK it clones the given state and adds the chosen table with the edited pairs.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.panels;

import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.mapping.core.PairState;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship.ColumnPairTablePanel;
import com.sun.jdo.modules.persistence.mapping.core.util.DBListElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;

/**
 * Dialog panel that adds one of the unused schema tables as a secondary table of a class, or
 * edits one, with the pairs of primary table columns and secondary table columns that join it.
 */
public class SecondaryTableSelectorPanel extends MappingContextPanel {

    /**
     * Supplies the columns for the primary header and is one side of every foreign-key fill.
     */
    private final TableElement primaryTable;
    private final JComboBox tableComboBox = new JComboBox();
    /**
     * A working copy, so pairs edited in a cancelled dialog never reach the caller's state.
     */
    private final PairState pairs;
    private final ColumnPairTablePanel pairPanel;
    /**
     * Stays null for the whole constructor, so updateValid does nothing until launchWindow sets
     * this field and calls it once itself.
     */
    private DialogDescriptor descriptor;

    private SecondaryTableSelectorPanel(TableState current, TableElement tableToEdit,
            MappingContext context) {
        super(context);
        primaryTable = current.getCurrentPrimaryTable();
        String unmapped = context.getString("VALUE_unmapped");
        final String primaryHeader = context.getString("LBL_Primary_Column");
        PairState editedPairs = (tableToEdit != null)
            ? current.getSecondaryTablePairs(tableToEdit.getName().getName()) : null;
        pairs = (editedPairs != null) ? (PairState) editedPairs.clone() : new PairState();

        pairPanel = new ColumnPairTablePanel(context, new String[][] {
                {primaryHeader, context.getString("LBL_Secondary_Column")}}, 0) {
            protected List getColumnsForHeader(String header) {
                // Any header other than the primary one lists the chosen table's columns.
                return TableState.getColumnNames(header.equals(primaryHeader) ? primaryTable : getSelectedTable());
            }
            protected PairState getPairState() {
                return pairs;
            }
            protected void pairsChanged() {
                updateValid();
            }
        };

        // When editing, the list holds only the edited table. When adding, it holds the sorted
        // unused schema tables.
        DBListElement[] tables = (tableToEdit != null)
            ? new DBListElement[] {new DBListElement(tableToEdit, unmapped)}
            : DBListElement.convertArray(current.getSortedUnusedSchemaTables(), unmapped, false);
        tableComboBox.setModel(new DefaultComboBoxModel(tables));
        // Disabled when editing, so the edited table cannot be swapped for another.
        tableComboBox.setEnabled(tableToEdit == null);
        tableComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A change of selection fires events for both the old and the new item, so the
                // pairs are rebuilt only on the SELECTED event.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    fillPairsFromForeignKey();
                    loadPairs();
                }
            }
        });
        // When editing, the stored pairs are kept rather than replaced by the foreign key. When
        // adding, the pairs start from the first listed table.
        if (tableToEdit == null) {
            fillPairsFromForeignKey();
        }
        loadPairs();

        JLabel label = new JLabel(context.getString("LBL_Secondary_Table"));
        label.setLabelFor(tableComboBox);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 10, 10);
        add(label, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        add(tableComboBox, c);
        c = new GridBagConstraints();
        c.gridy = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(0, 10, 10, 10);
        add(pairPanel, c);
    }

    /**
     * Shows the dialog; returns a copy of the current state with the chosen secondary table and
     * its key pairs, or null when cancelled.
     * @param tableToEdit the secondary table to edit, or null to add one
     */
    public static TableState launchWindow(TableState current, TableElement tableToEdit,
            MappingContext context) {
        SecondaryTableSelectorPanel panel =
            new SecondaryTableSelectorPanel(current, tableToEdit, context);
        DialogDescriptor descriptor =
            new DialogDescriptor(panel, context.getString("TITLE_Secondary_Table"));
        descriptor.setHelpCtx(HelpCtx.findHelp(panel));
        panel.descriptor = descriptor;
        panel.updateValid();
        TableElement table;
        // The short-circuit assigns table only after OK, and a null table means the list was
        // empty, so nothing is added.
        if ((DialogDisplayer.getDefault().notify(descriptor) != NotifyDescriptor.OK_OPTION)
                || ((table = panel.getSelectedTable()) == null)) {
            return null;
        }
        // The cloned state receives the change, so the caller's state is not altered by this call.
        TableState newState = (TableState) current.clone();
        newState.addSecondaryTable(table.getName().getName(), panel.pairs);
        return newState;
    }

    private TableElement getSelectedTable() {
        Object selected = tableComboBox.getSelectedItem();
        // Any selected item that is not a DBListElement counts as no table.
        return (selected instanceof DBListElement)
            ? (TableElement) ((DBListElement) selected).getFirstElement() : null;
    }

    /**
     * Sets the pairs from a foreign key between the primary and the chosen table, if there is
     * one; otherwise there are none.
     */
    private void fillPairsFromForeignKey() {
        // Clearing first stops pairs built for the previous table from mixing with the new table's
        // key pairs.
        pairs.clearRows();
        pairs.addKeyPairs(primaryTable, getSelectedTable());
    }

    private void loadPairs() {
        // The cell editors are refreshed before populating, so the rows offer the newly chosen
        // table's columns.
        pairPanel.updateCellEditors();
        pairPanel.populate(pairs);
        // The pair buttons are enabled only when a table is chosen, because no secondary columns
        // can be offered without one.
        pairPanel.setButtonStates(getSelectedTable() != null);
        updateValid();
    }

    /** OK is allowed once a table is chosen and every key pair is complete. */
    private void updateValid() {
        if (descriptor != null) {
            descriptor.setValid((getSelectedTable() != null) && pairs.hasCompleteRows());
        }
    }
}
