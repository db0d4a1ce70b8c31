package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.beans.PropertyEditor;

/**
 * Property showing the declared type of the filtered field. getValue returns the marker "illegal"
 * when that type names a class the model does not know.
 */
class FieldFilterNode$13 extends PersistenceFilterNode.ModelProp {

    private final MappingContext context;

    private final FieldFilterNode filterNode;

    FieldFilterNode$13(FieldFilterNode filterNode, String name, Class valueType, boolean readOnly, MappingContext mappingContext, MappingContext context) {
        super(name, valueType, readOnly, mappingContext);
        this.filterNode = filterNode;
        this.context = context;
    }

    public Object getValue() {
        String relatedClass = getRelatedClassValue();
        // A null or empty type skips the lookup and is returned unchanged.
        if (!StringHelper.isEmpty(relatedClass)) {
            Object testValue = context.getModel().getPersistenceClass(relatedClass);
            if (testValue == null) {
                // related class not loaded
                return "illegal";
            }
        }
        return relatedClass;
    }

    final String getRelatedClassValue() {
        return context.getModel().getFieldType(filterNode.getClassElementName(), filterNode.getFieldElementName());
    }

    public PropertyEditor getPropertyEditor() {
        return new FieldFilterNode$14(this);
    }
}
