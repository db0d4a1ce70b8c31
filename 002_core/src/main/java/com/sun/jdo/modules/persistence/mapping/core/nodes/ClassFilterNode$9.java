package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.forte4j.modules.dbmodel.util.NameUtil;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.beans.PropertyEditor;
import java.util.Iterator;
import java.util.List;

import org.openide.nodes.Node;

/**
 * Property for the secondary tables. Its value is the whole TableState, which the editor turns
 * into a name list.
 */
class SecondaryTablesProperty extends PersistenceFilterNode.ModelProp {
    final MappingContext context;
    final ClassFilterNode node;

    /**
     * Creates a new instance of SecondaryTablesProperty.
     * @param node the owner node
     * @param name the name for the property
     * @param type the return type of the property
     * @param writable whether this property can be modified
     * @param mappingContext the mapping context for getting the filtered
     * set (or other) constants
     * @exception ModelException could be thrown by super class instantiation
     */
    SecondaryTablesProperty(ClassFilterNode node, String name, Class type,
            boolean writable, MappingContext mappingContext,
            MappingContext context)
        throws ModelException {
        super(name, type, writable, mappingContext);
        this.node = node;
        this.context = context;
    }

    /**
     * Returns the TableState of the mapping class, which the property
     * editor's getAsText() method converts to a list of secondary tables.
     * If any secondary table name in the model can't be resolved,
     * "illegal" is returned.
     *
     * @return the table state, or "illegal"
     */
    public Object getValue() {
        TableState tableState = getStateValue();
        // Each secondary table is resolved against the current schema name, and one unresolved
        // name makes the whole value "illegal". An empty list returns the state itself.
        Iterator iterator = tableState.getSortedSecondaryTables().iterator();
        String schemaName = tableState.getCurrentSchemaName();
        while (iterator.hasNext()) {
            String tableName = (String)iterator.next();
            String absoluteTableName = NameUtil.getAbsoluteTableName(schemaName,
                tableName);
            if (TableElement.forName(absoluteTableName) == null)
                return "illegal";
        }

        return tableState;
    }

    public void setModelValue(Object value) throws ModelException {
        TableState newState = (TableState)value;
        // The old lists and property sets must be read before attach, which updates the model.
        TableState oldState = getStateValue();
        List newValue = newState.getSortedSecondaryTables();
        List oldValue = oldState.getSortedSecondaryTables();
        Node.PropertySet[] oldSet = node.getPropertySets();
        boolean oldIsNull = oldValue.isEmpty();
        boolean newIsNull = newValue.isEmpty();
        // Unlike the schema and primary table properties, no warning check runs before attaching.
        MappingStrategy.attach((TableState)value);
        // If either the old list is empty and the new list is not empty
        // or vice versa, or if they are both non-empty and not identical,
        // fire the property sheet change so the property sheet shows the
        // new dynamic state of the mapping model.
        if (oldIsNull != newIsNull ||
            (!newIsNull && !newValue.equals(oldValue)))
            node.firePropertySetsChange(oldSet, node.getPropertySets());
    }

    final TableState getStateValue() {
        // Builds a new state from the mapping class on every call.
        return new TableState(node.getMappingClassElement());
    }

    /**
     * Creates a PropertyEditor for this property.
     * @return the resulting property editor
     */
    public PropertyEditor getPropertyEditor() {
        return new SecondaryTablesPropertyEditor(this);
    }
}
