package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.DBSchemaSelectorPanel;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.awt.Component;
import java.text.MessageFormat;

import org.openide.ErrorManager;

/**
 * Editor for the schema property. Its text form is the full schema name, or the localized
 * "unmapped" value when none is set.
 */
class SchemaPropertyEditor extends PersistenceFilterNode.InvalidMarkingPropertySupport {
    private final SchemaProperty property; // outer instance
    SchemaPropertyEditor(SchemaProperty property) {
        this.property = property;
    }

    /**
     * Returns a string representation of the database.
     *
     * @return the root database name; or "unmapped" if none set.
     */
    public String getAsText() {
        Object value = getValue(); // parent logic determine legality
        String text = null;

        // An illegal value shows the stored, unresolved name so the user can see what to change.
        if (value == "illegal")
            text = property.getStateValue().getCurrentSchemaName();
        else if (value instanceof SchemaElement)
            text = ((SchemaElement)value).getName().getFullName();

        return text != null && text.length() > 0 ? text :
            property.context.getString("VALUE_unmapped");
    }

    /**
     * Sets the root database. The input string is parsed as the name
     * of the database to set. If the string is empty or the "unmapped"
     * value, the schema is cleared. If the name can't be resolved to a
     * root database, an annotated IllegalArgumentException is thrown.
     *
     * @exception java.lang.IllegalArgumentException
     */
    public void setAsText(String string) {
        // could be an illegal setting.
        if (!StringHelper.isEmpty(string) &&
            !property.context.getString("VALUE_unmapped").equals(string)) {
            // The name is trimmed before lookup, so surrounding spaces are ignored.
            SchemaElement schema = SchemaElement.forName(string.trim());
            if (schema == null) {
                MessageFormat mf = new MessageFormat(property.context.
                    getString("MSG_SchemaNotFound"));
                // The model is left unchanged. The exception carries the localized not-found
                // message as an ErrorManager annotation.
                IllegalArgumentException iae =
                    new IllegalArgumentException();
                ErrorManager.getDefault().annotate(iae, ErrorManager.ERROR,
                    null, mf.format(new Object[] { string }), null, null);
                throw iae;
            }

            setValue(schema);
            // The resolved schema is remembered as the default for later pickers; the primary
            // table picker falls back to it.
            DBSchemaSelectorPanel.setDefaultValue(schema);
        }
        else
            // null value means empty schema (unmapped)
            setValue(null);
    }

    // if we support a custom editor, the property editor dialog
    // will add a "..." button to invoke the custom editor
    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        DBSchemaSelectorPanel schemaPicker =
            new DBSchemaSelectorPanel(property.context);
        registerListener(schemaPicker);
        // The picker starts from the current value, which may be null or "illegal", with the
        // node's folder as context.
        schemaPicker.setInitialStateAndContext(getValue(),
            property.node.getDataObject().getFolder());
        return schemaPicker;
    }
}
