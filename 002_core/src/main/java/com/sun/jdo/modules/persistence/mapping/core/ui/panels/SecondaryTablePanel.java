/*
 * A Swing editor panel that lists a class mapping's secondary tables and lets the user add, edit
 * and remove them. setStateObject or setTableState supplies the state, and loadSecondaryTableList
 * rebuilds a fresh list model from the state's sorted secondary-table names. Entries that resolve
 * in the schema become DBListElement, and those that don't become IconWrapper with the illegal
 * icon. The Add, Edit and Remove handlers pass any new TableState they obtain to setTableState,
 * which attaches it to the ClassState only when it differs and passes the prepareAttach warning
 * check, then reloads the list and fires a "valid" change. After reloading, each handler restores
 * a selection and scrolls it into view; setButtonStates reads tableStateObject, so a state must be
 * loaded before the list is used.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.panels;

import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.forte4j.modules.dbmodel.util.NameUtil;
import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.modules.persistence.mapping.core.util.DBListElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.ui.CustomListCellRenderer;
import com.sun.jdo.spi.persistence.utility.ui.IconWrapper;
import com.sun.jdo.spi.persistence.utility.ui.SwingUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.NotifyDescriptor;
import org.openide.TopManager;
import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;

/**
 *
 * Custom editor panel for list of secondary tables
 */
public class SecondaryTablePanel extends MappingContextPanel
    implements EnhancedCustomPropertyEditor {

    /** label for secondary table JList */
    String label;

    /**
     * Enabled only while the current table state has a primary table.
     */
    private JButton AddButton;
    /**
     * Enabled when a primary table exists and at least one entry is selected, resolved or not.
     */
    private JButton RemoveButton;
    /**
     * Holds DBListElement entries for tables found in the schema and IconWrapper entries for names
     * that could not be resolved.
     */
    private JList SecondaryTableList;
    /**
     * Enabled only for exactly one selected entry that resolves to a schema TableElement.
     */
    private JButton EditButton;
    private JScrollPane jScrollPane1;
    /** The object used to get and set the property value */
    private TableState tableStateObject;
    /** ListModel for SecondaryTableList */
    private DefaultListModel SecondaryTableListModel;

    /** Persistence capable class hosting this panel */
    private ClassState _classState;

    /** Construct the SecondaryTablePanel with given label */
    public SecondaryTablePanel(String label, MappingContext context) {
        // label must be assigned before initComponents, because initComponents copies it into the
        // list's JLabel.
        super(context);
        this.label = label;
        initComponents();
        initAccessibility();
    }

    /** Construct the SecondaryTablePanel */
    public SecondaryTablePanel(MappingContext context) {
        // Falls back to the context's default label text.
        this(context.getString("LBL_secondary_table_no_op"), context);
    }

    /** Initialize accessibility */
    private void initAccessibility() {
        this.getAccessibleContext().setAccessibleDescription(
            getMappingContext().getString("ACSD_Secondary_Table"));
    }

    /** Initialize the custom editor components */
    private void initComponents() {
        MappingContext context = getMappingContext();
        jScrollPane1 = new JScrollPane();
        SecondaryTableList = new JList();
        AddButton = new JButton();
        RemoveButton = new JButton();
        EditButton = new JButton();
        JLabel DatabaseSecondaryTableLabel = new JLabel();

        setLayout(new GridBagLayout());

        // Starting preferred size of the scrolled list; loadSecondaryTableList later calls
        // autosizeList on it.
        jScrollPane1.setPreferredSize(new Dimension(250, 125));

        SecondaryTableList.setCellRenderer(new CustomListCellRenderer());
        // Each selection change recomputes which buttons are enabled.
        SecondaryTableList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                SecondaryTableListValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(SecondaryTableList);

        GridBagConstraints gridBagConstraints;

        // Grid layout: the label spans row 0, the list fills column 0 across rows 1 to 3, and the
        // three buttons stack in column 1 on rows 1, 2 and 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0f;
        gridBagConstraints.weighty = 1.0f;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        add(jScrollPane1, gridBagConstraints);

        AddButton.setMnemonic(
            context.getMnemonic("CTL_Mnemonic_ADD"));
        AddButton.setText(
            context.getString("CTL_ADD"));
        AddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AddButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        add(AddButton, gridBagConstraints);

        RemoveButton.setMnemonic(
            context.getMnemonic("CTL_Mnemonic_REMOVE"));
        RemoveButton.setText(
            context.getString("CTL_REMOVE"));
        RemoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RemoveButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        add(RemoveButton, gridBagConstraints);

        EditButton.setToolTipText(context.getString("HINT_EDIT"));
        EditButton.setMnemonic(context.getMnemonic("CTL_Mnemonic_EDIT"));
        EditButton.setText(context.getString("CTL_EDIT"));
        EditButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EditButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        // Giving the last button the vertical weight makes it absorb spare height, so Add and
        // Remove stay packed at the top beside the list.
        gridBagConstraints.weighty = 1.0f;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        add(EditButton, gridBagConstraints);

        DatabaseSecondaryTableLabel.setText(label);
        DatabaseSecondaryTableLabel.setDisplayedMnemonic(context.getMnemonic(
                "LBL_Mnemonic_secondary_table"));
        // Ties the label's mnemonic to the list so the shortcut moves focus there.
        DatabaseSecondaryTableLabel.setLabelFor(SecondaryTableList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans both columns so the label sits above the list and the buttons.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        add(DatabaseSecondaryTableLabel, gridBagConstraints);
    }

    /**
     * Action that is triggered when selection of list changes. Enables/disables
     * mapping buttons as necessary
     */
    private void SecondaryTableListValueChanged(ListSelectionEvent evt) {
        setButtonStates();
    }

    /**
     * Action that edits the selected secondary table
     */
    private void EditButtonActionPerformed(ActionEvent evt) {
        // Only entries that resolve to a schema table can be edited; an IconWrapper entry gives
        // null and nothing happens.
        TableElement lTable = getSelectedTableElement();

        if (lTable != null) {
            // A null result leaves the current state and list untouched.
            TableState lNewState = SecondaryTableSelectorPanel.launchWindow(tableStateObject, 
                    lTable, getMappingContext());

            if (lNewState != null) {
                this.setTableState(lNewState);
            }
            // Reselects by the edited table's string form because setTableState rebuilds the
            // model, which resets the selection to the first entry.
            selectEditedSecondaryTable(lTable);
            SwingUtils.scrollSelectedToVisible(this.SecondaryTableList);
        }
    }

    /* Action that removes the selected secondary tables */
    private void RemoveButtonActionPerformed(ActionEvent evt) {
        int[] selectionIndex = SecondaryTableList.getSelectedIndices();
        // Zero selected entries leaves the clone unchanged and skips setTableState.
        int lLength = selectionIndex != null ? selectionIndex.length : 0;

        // Changes go into a clone so tableStateObject stays as it was unless setTableState accepts
        // the result after comparing it with equals.
        TableState lNewState = (TableState)tableStateObject.clone();

        for (int i = lLength - 1; i >= 0; i--) {
            Object lValue =
                SecondaryTableListModel.getElementAt(selectionIndex[i]);
            String tableToRemove = null;

            // A resolved entry is removed by its table's short name, and an unresolved IconWrapper
            // entry by its string form.
            if (lValue instanceof DBListElement) {
                // first element - table 
                TableElement lTable = (TableElement) ((DBListElement) lValue).
                    getFirstElement();

                if (lTable != null) {
                    tableToRemove = lTable.getName().getName();
                }
            } else if (lValue instanceof IconWrapper) {
                tableToRemove = lValue.toString();
            }

            if (tableToRemove != null) {
                lNewState.removeSecondaryTable(tableToRemove);
            }
        }

        if (lLength > 0 && lNewState != null) {
            setTableState(lNewState);
        }

        if (selectionIndex != null && selectionIndex.length > 0) {
            // JList returns selected indices in ascending order, so the lowest removed row anchors
            // the new selection in the rebuilt list.
            SwingUtils.selectNearestRow(SecondaryTableList, selectionIndex[0]);
            SwingUtils.scrollSelectedToVisible(this.SecondaryTableList);
        }
    }

    /** Launches a table window to select a new secondary table */
    private void AddButtonActionPerformed(ActionEvent evt) {
        // When the schema has no unused tables left (null or empty list), an information message
        // is shown instead of the selector dialog.
        List lList = tableStateObject.getSortedUnusedSchemaTables();

        if (lList == null || lList.size() == 0) {
            NotifyDescriptor.Message nd =
                new NotifyDescriptor.Message(getMappingContext().getString(
                        "MSG_No_Secondary_Tables"), NotifyDescriptor.INFORMATION_MESSAGE);
            TopManager.getDefault().notify(nd);
        } else {
            TableState lNewState = SecondaryTableSelectorPanel.launchWindow(tableStateObject, null, 
                    getMappingContext());
            // The old model must be captured before setTableState, because loadSecondaryTableList
            // replaces SecondaryTableListModel with a new instance; comparing the two locates the
            // added entry.
            DefaultListModel old_model = this.SecondaryTableListModel;

            if (lNewState != null) {
                this.setTableState(lNewState);
            }
            selectAddedSecondaryTable(old_model);
            SwingUtils.scrollSelectedToVisible(this.SecondaryTableList);
        }
    }

    public void requestFocus() {
        // Sends focus to the Add button, the first control that can act on an empty list.
        this.AddButton.requestFocus();
    }

    /**
     * Loads the secondary table list with the current set of used schema
     * secondary tables
     */
    private void loadSecondaryTableList() {
        // With no state yet, the list keeps whatever model it had.
        if (tableStateObject != null) {
            Iterator lIterator =
                tableStateObject.getSortedSecondaryTables().iterator();
            // A new model is built on every reload instead of clearing the old one, which
            // selectAddedSecondaryTable relies on to compare before and after.
            SecondaryTableListModel = new DefaultListModel();
            while (lIterator.hasNext()) {
                String tableName = (String) lIterator.next();
                // Stored names are relative to the current schema and are made absolute before
                // lookup; a name that forName cannot find still appears, wrapped with the illegal
                // icon, so it can be seen and removed.
                String absoluteTableName = NameUtil.getAbsoluteTableName(
                        tableStateObject.getCurrentSchemaName(), tableName);
                TableElement table =
                    TableElement.forName(absoluteTableName);
                Object objectToAdd = null;
                if (table != null) {
                    objectToAdd =
                        new DBListElement(table,
                                     getMappingContext().getString(
                                         "VALUE_unmapped"));
                } else {
                    objectToAdd = new IconWrapper(tableName,
                                                  Util.getIllegalIcon());
                }
                SecondaryTableListModel.addElement(objectToAdd);
            }
            SecondaryTableList.setModel(SecondaryTableListModel);
            // Defaults the selection to the first entry; the Add, Edit and Remove handlers
            // override it afterwards.
            setListSelection();
            setButtonStates();
            SwingUtils.autosizeList(SecondaryTableList, jScrollPane1);
        }
    }

    /** Selects the first element in the list */
    private void setListSelection() {
        if (SecondaryTableList.getModel().getSize() > 0) {
            SecondaryTableList.setSelectedIndex(0);
        }
    }

    /** Sets button states based on selection */
    private void setButtonStates() {
        // Example: with no primary table, hasSelection and hasLegalSingeSelection are both false,
        // so all three buttons are disabled. With one resolved entry selected, all three are
        // enabled.
        boolean hasPrimary = tableStateObject.getCurrentPrimaryTable() != null;
        boolean hasSelection = hasPrimary
                && getSelectedTable() != null;
        boolean hasLegalSingeSelection = hasSelection
            && getSelectedTableElement() != null
            && SecondaryTableList.getSelectedIndices().length == 1;

        this.AddButton.setEnabled(hasPrimary);
        this.EditButton.setEnabled(hasLegalSingeSelection);
        this.RemoveButton.setEnabled(hasSelection);
    }

    /**
     * Programmatically set the value of the custom editor.
     */
    public void setTableState(TableState value) {
        // The first value is adopted without checks or attaching. Later values are attached only
        // when they differ and Util.checkForWarning approves the prepareAttach result; otherwise
        // the previous state is kept. This path dereferences _classState, so setStateObject must
        // have supplied one first.
        if (this.tableStateObject != null) {
            // Update the value of this property iff not same
            if (!(tableStateObject.equals(value))) {
                if (Util.checkForWarning(MappingStrategy.prepareAttach(
                                 _classState.getFieldHolderState(), value))) {
                    _classState.setTableState(value);
                    tableStateObject = value;
                }
            }
        } else {
            tableStateObject = value;
        }
        // Reloads even when the value was rejected, so the list always shows the state actually
        // kept.
        loadSecondaryTableList();

        // Passing null as the old value means the event is delivered on every call; the flag
        // reflects the kept state, not the argument.
        firePropertyChange("valid", null,
                           new Boolean(isValidMapping(tableStateObject)));
    }

    /**
     * Programmatically set the value of the custom editor.
     */
    public void setStateObject(ClassState value) {
        _classState = value;
        // A null ClassState clears _classState but keeps the previous table state.
        if (value != null) {
            tableStateObject = value.getTableState();
        }
        loadSecondaryTableList();
    }

    /**
     * A mapping is valid when every secondary table name resolves in its current schema. Null or
     * no secondary tables count as valid; for example, tables A and B where B is not found give
     * false.
     */
    private static boolean isValidMapping(TableState mapping) {
        if (mapping != null) {
            Iterator lIterator =
                mapping.getSortedSecondaryTables().iterator();
            while (lIterator.hasNext()) {
                String tableName = (String) lIterator.next();
                String absoluteTableName = NameUtil.getAbsoluteTableName(
                        mapping.getCurrentSchemaName(), tableName);
                TableElement table =
                    TableElement.forName(absoluteTableName);
                if (table == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Get the value of the property customized by this property editor.
     *
     * @return the value of the PropertyValue
     * @exception IllegalStateException The property value has not been
     *            initialized.
     */
    public Object getPropertyValue() throws IllegalStateException {
        // Returns the last accepted state, which stays null until a state has been set.
        return this.tableStateObject;
    }

    /** 
     * Obtain the string form of the selected JList element, or null if
     * nothing is selected.
     */
    private String getSelectedTable() {
        // Works for both entry kinds, which is why Remove can be enabled for unresolved names.
        Object lValue = SecondaryTableList.getSelectedValue();
        return lValue != null ? lValue.toString() : null;
    }

    /** 
     * Obtain the selected JList element, if present on a table that is
     * part of the schema design. As table element, otherwise return null.
     */
    private TableElement getSelectedTableElement() {
        Object lValue = SecondaryTableList.getSelectedValue();
        // IconWrapper entries are not schema tables and yield null.
        if (lValue != null && lValue instanceof DBListElement) {
            DBListElement lElement = (DBListElement) lValue;
            return lElement != null ? (TableElement) lElement.getFirstElement() :
                null;
        } else {
            return null;
        }
    }

    /**
     * Given a list model (old_model) and the new model (SecondaryTableListModel)
     * sets the selection interval for the JList to reflect only that the
     * first added element is selected for the new model
     */
    private final void selectAddedSecondaryTable(DefaultListModel old_model) {
        // Selects the first entry of the new model that equals no entry of the old one, using the
        // entries' equals. Example: old [A, C] and new [A, B, C] selects index 1. If nothing is
        // new, the selection stays as the reload left it.
        int n = SecondaryTableListModel.getSize();
        int m = old_model.getSize();
        for (int i = 0; i < n; i++) {
            Object elem = SecondaryTableListModel.getElementAt(i);
            boolean contains = false;
            for (int j = 0; j < m; j++) {
                if (elem.equals(old_model.getElementAt(j))) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                SecondaryTableList.setSelectionInterval(i, i);
                return;
            }
        }
    }

    /**
     * Given the previously selected table (selected)
     * selects the element in the list with the same name as selected */
    private final void selectEditedSecondaryTable(TableElement selected) {
        // Matches entries by string form, scanning from the end; with no match, the reload's
        // default selection remains.
        String old = selected.toString();
        for (int i = SecondaryTableListModel.getSize() - 1; i >= 0; i--) {
            if (old.equals(SecondaryTableListModel.elementAt(i).toString())) {
                SecondaryTableList.setSelectedIndex(i);
                return;
            }
        }
    }
}
