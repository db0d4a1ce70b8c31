/*
 * Edits a persistent field's mapping inside a property sheet. Relationship fields get an edit
 * button that opens the relationship mapping wizard, and other fields get a multi-select list of
 * the mapped tables' columns. setStateObject must be called before the panel is used: it swaps in
 * the matching component, loads the list and keeps the state and field that both listeners write
 * to. The list's selection listener writes each finished selection straight back into that state,
 * and getPropertyValue returns the same state.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.panels;

import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.modules.persistence.mapping.core.ui.IFieldMappingEditor;
import com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship.RelationshipMappingWizard;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Custom editor of a field's column mapping. A field's columns are picked from the columns of
 * the class's mapped tables; a relationship is mapped by the relationship mapping wizard.
 */
public class FieldMappingPanel extends MappingContextPanel implements IFieldMappingEditor {
    /**
     * Null while setStateObject reloads the list, so the selection events fired by the reload are
     * not written back over the field's stored columns.
     */
    private FieldHolderState _state;
    private PersistenceFieldElement _field;
    private final JList columnList = new JList();
    private final JScrollPane columnPane = new JScrollPane(columnList);
    private final JButton editButton = new JButton();

    public FieldMappingPanel(MappingContext context) {
        super(context);
        setLayout(new BorderLayout(0, 5));
        add(new JLabel(context.getString("PROP_mapping")), BorderLayout.NORTH);
        getAccessibleContext().setAccessibleDescription(context.getString("HINT_mapping"));
        columnList.addListSelectionListener(new ListSelectionListener() {
            // Events with getValueIsAdjusting true are skipped, so a drag selection is stored once
            // when it ends. The copy into an ArrayList gives the state a growable list rather than
            // the fixed-size view from Arrays.asList.
            public void valueChanged(ListSelectionEvent evt) {
                // the picked columns, in list order, become the field's columns
                if (_state != null && !evt.getValueIsAdjusting())
                    _state.setFieldColumns(_field,
                        new ArrayList(Arrays.asList(columnList.getSelectedValues())));
            }
        });
        editButton.setText(context.getString("CTL_EDIT"));
        editButton.setMnemonic(context.getMnemonic("CTL_Mnemonic_EDIT"));
        editButton.setToolTipText(context.getString("HINT_EDIT"));
        editButton.addActionListener(new ActionListener() {
            // The cast holds because setStateObject shows this button only for RelationshipElement
            // fields.
            public void actionPerformed(ActionEvent evt) {
                // the wizard edits the state in place and attaches it on Finish
                RelationshipMappingWizard.showWizard(_state, (RelationshipElement)_field,
                                                     getMappingContext());
            }
        });
    }

    /**
     * Both components are removed first, so moving between a relationship and a plain field leaves
     * only one of them in the centre.
     */
    public void setStateObject(FieldHolderState stateObject, PersistenceFieldElement fieldElement) {
        _state = null;
        _field = fieldElement;
        remove(columnPane);
        remove(editButton);
        if (fieldElement instanceof RelationshipElement) {
            add(editButton, BorderLayout.CENTER);
        } else {
            List columns = stateObject.getTableState().getMappedColumnNames();
            // Setting new list data starts the list with no selection, so only the field's stored
            // columns end up selected.
            columnList.setListData(columns.toArray());
            for (Iterator i = stateObject.getFieldColumns(fieldElement).iterator(); i.hasNext();) {
                // Stored columns that are not among the mapped column names are skipped. For
                // example, with columns [A, B, C] and stored columns [C, X], only index 2 is
                // selected.
                int index = columns.indexOf(i.next());
                if (index >= 0)
                    columnList.addSelectionInterval(index, index);
            }
            add(columnPane, BorderLayout.CENTER);
        }
        _state = stateObject;
    }

    public Component getComponent() {
        return this;
    }

    /**
     * This is the same state object that the listeners have changed in place.
     */
    public Object getPropertyValue() throws IllegalStateException {
        return _state;
    }
}
