package com.sun.jdo.modules.persistence.mapping.core.ui;

import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;

import java.awt.Component;

import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;

/**
 * The interface for the FieldMappingEditor
 *
 */

public interface IFieldMappingEditor extends EnhancedCustomPropertyEditor {

    /**
     * Return the component for this custom property editor.  This is the
     * very same object as that returned by getCustomEditor() of
     * PropertyEditor, but getCustomEditor() can't be called at this time;
     * we don't want to create the layout/editor until we're in the correct
     * thread, because if it's holding the tree lock and causes a repaint
     * to occur, we're in trouble.
     *
     * @return Component to be used as a custom property editor
     */
    Component getComponent();

    /**
     * Set the FieldHolderState, will be called in the current implementation
     * in a initialization step from the property sheet and every time when
     * the user selects a difference FieldName
     *
     */
    void setStateObject(FieldHolderState stateObject, PersistenceFieldElement fieldElement);

}
