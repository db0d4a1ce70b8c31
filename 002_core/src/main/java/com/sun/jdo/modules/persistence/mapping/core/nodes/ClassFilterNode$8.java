package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.forte4j.modules.dbmodel.util.NameUtil;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.DBSchemaSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.TableSelectorPanel;

import java.awt.Component;
import java.util.List;
import java.util.ListIterator;

/**
 * Editor for the primary table property. It offers the candidate tables of the current schema as
 * tags, plus a table picker.
 */
class PrimaryTablePropertyEditor extends PersistenceFilterNode.InvalidMarkingPropertySupport {
    private final PrimaryTableProperty property; // outer instance
    PrimaryTablePropertyEditor(PrimaryTableProperty property) {
        this.property = property;
    }

    /**
     * Returns a string representation of the table.
     *
     * @return the root table name after checking the model; if none set,
     * it returns "unmapped"
     */
    public String getAsText() {
        Object value = getValue(); // parent logic determine legality
        String text = null;
        // An illegal value shows the stored, unresolved table name rather than "unmapped".
        if (value == "illegal")
            text = property.getStateValue().getCurrentPrimaryTableName();
        else if (value instanceof TableElement)
            text = value.toString();

        return text != null && text.length() > 0 ? text :
            property.context.getString("VALUE_unmapped");
    }

    /**
     * Sets the primary table. The input string is parsed as the name of
     * the table to set, relative to the class's database root. If the
     * string is null, the "unmapped" value, or can't be resolved to a
     * table, setValue is called with null, resulting in "unmapped" display.
     */
    public void setAsText(String string) {
        TableElement newPrimary = null;
        MappingClassElement mappingClass =
            property.node.getMappingClassElement();
        // Null input, no mapping class, or the "unmapped" value all clear the primary table.
        if (string != null && mappingClass != null &&
            !property.context.getString("VALUE_unmapped").equals(string)) {
            // The name is made absolute against the class's database root before lookup, so a bare
            // table name resolves within that schema.
            String absoluteName = NameUtil.getAbsoluteTableName(
                mappingClass.getDatabaseRoot(), string.trim());
            newPrimary = TableElement.forName(absoluteName);
            // Only a resolved table updates the remembered default schema.
            if (newPrimary != null)
                DBSchemaSelectorPanel.setDefaultValue(newPrimary.getDeclaringSchema());
        }
        // An unresolved name clears the primary table.
        setValue(newPrimary);
   }

    /**
     * In place of using the setTags interface from the super class,
     * this method explicitly gets the model information to provide
     * string representations of the table names that can be the
     * primary table.
     * @return the set of table names as valid primary tables
     */
    public String [] getTags() {
       // Without a mapping class this returns null, which java.beans treats as having no fixed
       // list of choices.
       TableState value = property.getStateValue();
        if (value != null) {
            List candidateTables = TableState.getSortedPrimaryTableCandidates(
                value.getCurrentSchema());
            ListIterator iterator = null;
            for (iterator = candidateTables.listIterator();
                iterator.hasNext();) {
                TableElement nextCandidate = (TableElement)iterator.next();
                // Each TableElement is replaced in place by its toString form, the same text
                // getAsText shows for a table.
                iterator.set(nextCandidate.toString());
            }
            // Add "unmapped" as the first selection (meaning no primary table)
            candidateTables.add(0, property.context.getString("VALUE_unmapped"));

            // After the loop every element is a String, so converting to String[] cannot fail.
            return (String[]) candidateTables.toArray(
                new String[candidateTables.size()]);
        }
        else
            return null;
    }

    // if we support a custom editor, the property editor dialog
    // will add a "..." button to invoke the custom editor
    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        TableSelectorPanel primaryTablePicker =
            new TableSelectorPanel(property.context);
        Object value = getValue();
        Object initialContext = null; // schema element or folder
        registerListener(primaryTablePicker);

        // If the value is not yet set, or if the value is illegal,
        // try to set the primary table value to something most likely
        // for the user.
        if (value == null || !(value instanceof TableElement)) {
            TableState tableState = property.getStateValue();
            SchemaElement schema = tableState.getCurrentSchema();
            // If there is no current schema, try to set the current schema
            // to the last value for the DBSchemaSelectorPanel.
            if (schema == null) {
                // The default schema is set only on this local state, to guide the picker.
                schema = DBSchemaSelectorPanel.getDefaultSchemaValue();
                if (schema != null)
                    // this won't attach, it is just about the state
                    // and guiding some UI
                    tableState.setCurrentSchema(schema);
            }
            if (schema != null) {
                String className = property.node.getClassElementName();
                TableElement defaultTable = tableState.getDefaultTableMapping(className);
                // if defaultTable is null and the class name ends with the branding suffix, remove it
                if (defaultTable == null) {
                    String suffix = property.context.getBrandingSuffix();
                    if (suffix != null) {
                        // Example: class "EmpBean" with suffix "Bean" gives length 7 - 4 = 3 and
                        // testSuffix "Bean", so the lookup is retried with "Emp". A class named
                        // exactly "Bean" gives length 0 and is not stripped.
                        int length = className.length() - suffix.length();
                        String testSuffix = length > 0 ? className.substring(length) : null;
                        if (testSuffix != null && testSuffix.equalsIgnoreCase(suffix))
                            defaultTable = tableState.getDefaultTableMapping(className.substring(0, length));
                    }
                }
                // The default table is preselected only when nothing is set. An illegal value
                // instead opens the picker at the schema.
                if (defaultTable != null && value == null)
                    // set the default table as the value for the selector, but
                    // don't set the model
                    value = defaultTable;
                else
                    initialContext = schema;
            }
        }
        // With no schema context, the picker starts from the node's folder.
        primaryTablePicker.setInitialStateAndContext(value,
            initialContext != null ? initialContext :
            property.node.getDataObject().getFolder());
        return primaryTablePicker;
    }
}
