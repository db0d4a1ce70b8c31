package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.PersistenceClassSelectorPanel;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.awt.Component;
import java.text.MessageFormat;

import org.openide.ErrorManager;

/**
 * Editor for the element class. It accepts a class name typed as text or a choice made in a
 * selector panel.
 */
class FieldFilterNode$16 extends PersistenceFilterNode.InvalidMarkingPropertySupport {

    private final FieldFilterNode$15 parent;

    FieldFilterNode$16(FieldFilterNode$15 parent) {
        this.parent = parent;
    }

    /**
     * Returns the trimmed database root of the class mapping, or the empty string when the class,
     * its mapping or its root is absent.
     */
    private String getSchemaForClass(String className) {
        MappingClassElement mappingClass = className != null ?
                parent.context.getModel().getMappingClass(className) : null;
        String schema = mappingClass != null ? mappingClass.getDatabaseRoot() :
                null;
        return schema == null ? PersistenceFilterNode.EMPTY_STRING : schema.trim();
    }

    public String getAsText() {
        Object value = getValue();
        String text = null;
        // The identity comparison works because getValue returns the same interned literal. An
        // unresolved class is shown by its stored name.
        if (value == "illegal")
            text = parent.getRelationshipElement().getElementClass();
        else if (value instanceof PersistenceClassElement)
            text = ((PersistenceClassElement) value).getName();

        return text != null ? text : PersistenceFilterNode.EMPTY_STRING;
    }

    public void setAsText(String string) {
        // Null or empty text clears the element class.
        if (StringHelper.isEmpty(string)) {
            setValue(null);
        } else {
            String newName = string.trim();
            PersistenceClassElement newClass = parent.context.getModel().getPersistenceClass(newName);
            String errorMessage = null;
            if (newClass != null) {
                String mySchema = getSchemaForClass(parent.filterNode.getClassElementName());
                String testSchema = getSchemaForClass(newName);
                // A schema mismatch is an error only if both classes declare a nonempty schema, so
                // an unmapped side accepts any class.
                if (testSchema.length() > 0 && mySchema.length() > 0 &&
                        !testSchema.equals(mySchema))
                    errorMessage = new MessageFormat(parent.context.getString("MSG_Invalid_RelatedClass")).format(new Object[]{newName});
            } else
                errorMessage = new MessageFormat(parent.context.getString("MSG_RelatedClassNotFound")).format(new Object[]{string});
            if (errorMessage != null)
            {
                // The localized message travels with the exception through the ErrorManager
                // annotation.
                IllegalArgumentException iae = new IllegalArgumentException();
                ErrorManager.getDefault().annotate(iae, ErrorManager.ERROR, null,
                        errorMessage, null, null);
                throw iae;
            }

            setValue(newClass);
        }
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        // Create a pnl that allows to select a persistent class from the set of persistent elements
        PersistenceClassSelectorPanel elementClassPicker = 
            new PersistenceClassSelectorPanel(parent.context);
        String className = parent.filterNode.getClassElementName();
        registerListener(elementClassPicker);
        // The picker starts from this class's schema and the current value.
        elementClassPicker.setSchemaAndClass(getSchemaForClass(className), className);
        elementClassPicker.setInitialStateAndContext(getValue(),
            parent.filterNode.getDataObject().getFolder());
        return elementClassPicker;
    }
}
