package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.beans.PropertyEditor;

import org.openide.nodes.Node;

/**
 * Property for the primary table. It uses the same warning-gated attach and property-set event as
 * the schema property.
 */
class PrimaryTableProperty extends PersistenceFilterNode.ModelProp {
    final MappingContext context;
    final ClassFilterNode node;

    /**
     * Creates a new instance of PrimaryTableProperty.
     * @param node the owner node
     * @param name the name for the property
     * @param type the return type of the property
     * @param writable whether this property can be modified
     * @param mappingContext the filtered model context
     * @param context the mapping context
     * @exception ModelException could be thrown by super class instantiation
     */
    PrimaryTableProperty(ClassFilterNode node, String name, Class type,
            boolean writable, MappingContext mappingContext,
            MappingContext context)
        throws ModelException {
        super(name, type, writable, mappingContext);
        this.node = node;
        this.context = context;
    }

    /**
     * Returns the primary table to display in the property window or
     * table cell. If no table is set, null is returned. If an invalid
     * value is set, "illegal" is returned.
     *
     * @return the primary table
     */
    public Object getValue() {
        TableState tableState = getStateValue();
        Object value = null;
        if (tableState != null) {
            value = tableState.getMappedPrimaryTable();
            // A stored table name that no longer resolves becomes "illegal". An empty name stays
            // null, meaning unmapped.
            if (value == null &&
                       !StringHelper.isEmpty(tableState.getMappedPrimaryTableName()))
                value = "illegal";
        }

        return value;
    }

    public void setModelValue(Object value) throws ModelException {
        MappingClassElement mappingClass = node.getMappingClassElement();
        if (mappingClass != null) {
            // The state is built from the current mapping, so only the primary table differs from
            // the model.
            TableState newState = new TableState(mappingClass);
            newState.setCurrentPrimaryTable((TableElement)value);
            setStateValue(newState);
        }
    }

    final TableState getStateValue() {
        MappingClassElement mappingClass = node.getMappingClassElement();
        // Returns null when the node has no mapping class, and getValue then returns null.
        return mappingClass != null ? new TableState(mappingClass) : null;
    }

    private void setStateValue(TableState newState) throws ModelException {
        MappingClassElement mappingClass = node.getMappingClassElement();
        if (mappingClass != null && newState != null) {
            // This method actually sets the new state iff the new state
            // passes the warning check
            TableState oldState = getStateValue();
            // If the warning check fails, nothing is attached and no event fires.
            if (Util.checkForWarning(
                    MappingStrategy.prepareAttach(
                        new FieldHolderState(
                            new ClassState(mappingClass, oldState)), newState))) {
                TableElement newValue = newState.getCurrentPrimaryTable();
                TableElement oldValue = oldState.getCurrentPrimaryTable();
                // The old property sets and the old table must be read before attach, which
                // updates the model.
                Node.PropertySet[] oldSet = node.getPropertySets();
                // Null-ness of the old table is taken from the stored name, so an unresolved name
                // still counts as set.
                boolean oldIsNull = StringHelper.isEmpty(oldState.getCurrentPrimaryTableName());
                boolean newIsNull = newValue == null;
                MappingStrategy.attach(newState);
                // If either the old table is null or the new table is null
                // and those aren't actually equal, or they are both non-null
                // and not equal, fire the property sets change.
                if (oldIsNull != newIsNull ||
                    (!newIsNull && !newValue.equals(oldValue)))
                    node.firePropertySetsChange(oldSet, node.getPropertySets());
            }
        }
    }

    /**
     * Creates a PropertyEditor bound to this property.
     * @return the resulting property editor
     */
    public PropertyEditor getPropertyEditor() {
        return new PrimaryTablePropertyEditor(this);
    }
}
