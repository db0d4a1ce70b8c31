package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.forte4j.modules.dbmodel.SchemaElement;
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
 * Property for the class's database root schema. Changes reach the model only through
 * MappingStrategy, after the warning check passes.
 */
class SchemaProperty extends PersistenceFilterNode.ModelProp {
    final MappingContext context;
    final ClassFilterNode node;

    /**
     * Creates a new instance of SchemaProperty.
     * @param node the owner node
     * @param name the name for the property
     * @param type the return type of the property
     * @param writable whether this property can be modified
     * @param mappingContext the mapping context for getting the filtered
     * set (or other) constants
     * @exception ModelException could be thrown by super class instantiation
     */
    SchemaProperty(ClassFilterNode node, String name, Class type,
            boolean writable, MappingContext mappingContext,
            MappingContext context)
        throws ModelException {
        super(name, type, writable, mappingContext);
        this.node = node;
        this.context = context;
    }

    /**
     * Returns a SchemaElement for the root database, "illegal" if the
     * root database name can't be resolved, or null if none is set.
     *
     * @return the root database wrapper
     */
    public Object getValue() {
        MappingClassElement mappingClass = node.getMappingClassElement();
        String schema = mappingClass != null ?
            mappingClass.getDatabaseRoot() : null;
        Object value = null;
        if (schema != null) {
            value = SchemaElement.forName(schema);
            // A schema name is set but cannot be resolved. The editor uses "illegal" to mark the
            // value and to show the stored name.
            if (value == null)
                value = "illegal";
        }
        return value;
    }

    public void setModelValue(Object value) throws ModelException {
        MappingClassElement mappingClass = node.getMappingClassElement();
        if (mappingClass != null) {
            // The state is built from the current mapping, so the schema is the only thing that
            // differs from the model.
            TableState newState = new TableState(mappingClass);
            newState.setCurrentSchema((SchemaElement)value);
            setStateValue(newState);
        }
    }

    final TableState getStateValue() {
        MappingClassElement mappingClass = node.getMappingClassElement();
        // Returns null when the node has no mapping class.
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
                SchemaElement newValue = newState.getCurrentSchema();
                SchemaElement oldValue = oldState.getCurrentSchema();
                // The old property sets and the old schema must be read before attach, which
                // updates the model.
                Node.PropertySet[] oldSet = node.getPropertySets();
                // Null-ness of the old schema is taken from the stored name, so a non-empty name
                // that cannot be resolved still counts as set.
                boolean oldIsNull = StringHelper.isEmpty(oldState.getCurrentSchemaName());
                boolean newIsNull = newValue == null;
                MappingStrategy.attach(newState);
                // If the schema went from unset to set or back, or both
                // are set but not equal, fire the property sets change.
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
        return new SchemaPropertyEditor(this);
    }
}
