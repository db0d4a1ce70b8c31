package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.SecondaryTablePanel;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.awt.Component;

/**
 * Editor for the secondary tables property. It shows the sorted table names as one separated list
 * and edits them through SecondaryTablePanel.
 */
class SecondaryTablesPropertyEditor extends PersistenceFilterNode.InvalidMarkingPropertySupport {
    private final SecondaryTablesProperty property;

    SecondaryTablesPropertyEditor (SecondaryTablesProperty property) {
        this.property = property;
    }

    public String getAsText () {
        Object value = getValue ();
        TableState state = null;
        // The reference comparison works because the property returns the "illegal" literal
        // itself. An illegal value still shows the stored names, read from a fresh state.
        if (value == "illegal")
            state = property.getStateValue();
        else if (value instanceof TableState)
            state = (TableState) value;
        return StringHelper.arrayToSeparatedList(state == null ? null : state.getSortedSecondaryTables());
    }

    public void setAsText(String string) {
        // Only empty input is acted on, and it clears every secondary table. Any other text leaves
        // the model unchanged.
        if (StringHelper.isEmpty(string)) {
            TableState newState = property.getStateValue();
            newState.removeAllSecondaryTables();
            setValue(newState);
        }
    }

    // if we support a custom editor, the property editor dialog
    // will add a "..." button to invoke the custom editor
    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        SecondaryTablePanel secondaryTablePicker = new SecondaryTablePanel(property.context);
        registerListener(secondaryTablePicker);
        secondaryTablePicker.setStateObject(new ClassState(property.node.getMappingClassElement(),
                                                           property.getStateValue()));
        return secondaryTablePicker;
    }
}
