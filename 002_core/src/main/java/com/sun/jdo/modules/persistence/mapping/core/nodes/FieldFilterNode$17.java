package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.beans.PropertyEditor;

import org.openide.nodes.Node;

/**
 * Property for the inverse of a relationship field. Its value is a RelationshipElement, null when
 * there is none, or "illegal" when a named inverse cannot be resolved.
 */
class FieldFilterNode$17 extends PersistenceFilterNode.ModelProp {

    final MappingContext context;

    private final FieldFilterNode filterNode;

    FieldFilterNode$17(FieldFilterNode filterNode, String name, Class valueType, boolean readOnly, MappingContext mappingContext, MappingContext context) throws ModelException {
        super(name, valueType, readOnly, mappingContext);
        this.filterNode = filterNode;
        this.context = context;
    }

    public Object getValue() {
        RelationshipElement fieldElement = getRelationshipElement();
        Object value = null;
        if (fieldElement != null) {
            value = fieldElement.getInverseRelationship(context.getModel());
            // No inverse name means "none", which yields null rather than "illegal".
            if (value == null && fieldElement.getInverseRelationshipName() != null)
                // the named inverse relationship can't be resolved in the model
                value = "illegal";
        }
        return value;
    }

    public void setModelValue(Object value) throws ModelException {
        RelationshipElement fieldElement = getRelationshipElement();
        if (fieldElement != null) {
            // The old property sets are kept for the change event fired after the update.
            Node.PropertySet[] oldSet = filterNode.getPropertySets();
            FieldHolderState newState = new FieldHolderState(
                new ClassState(context.getModel().getMappingClass(filterNode.getClassElementName())));
            // The chosen inverse is recorded on the state before setupInverseMapping runs.
            newState.setCurrentRelatedField(fieldElement, (RelationshipElement) value);
            newState.setupInverseMapping(fieldElement);
            setStateValue(newState);
            filterNode.firePropertySetsChange(oldSet, filterNode.getPropertySets());
        }
    }

    final RelationshipElement getRelationshipElement() {
        PersistenceFieldElement fieldElement = filterNode.getPersistenceFieldElement();
        return fieldElement instanceof RelationshipElement?(RelationshipElement)fieldElement:null;
    }

    /**
     * Returns a fresh state on every call, or null when the field is not a relationship.
     */
    final FieldHolderState getStateValue() {
        RelationshipElement fieldElement = getRelationshipElement();
        if (fieldElement != null)
            return new FieldHolderState(
                    new ClassState(context.getModel().getMappingClass(filterNode.getClassElementName())));
        return null;
    }

    private void setStateValue(FieldHolderState holderState) throws ModelException {
        if (holderState != null) {
            RelationshipElement fieldElement = getRelationshipElement();
            RelationshipElement inverse = holderState.getCurrentRelatedField(fieldElement);
            RelationshipState old = holderState.getCurrentStateForField(fieldElement);
            boolean hasInverse = inverse != null;
            // With a complete mapping, the change goes through MappingStrategy so the mapping
            // follows it. Otherwise only the model link is set.
            if (hasInverse && old != null && old.getColumnPairState().hasCompleteRows()) {
                // This second state is built from the model and serves as the pre-change snapshot
                // for prepareAttach.
                FieldHolderState oldState = getStateValue();
                if (Util.checkForWarning(MappingStrategy.prepareAttach(oldState, holderState)))
                    MappingStrategy.attach(holderState);
            }else{
                Model model = context.getModel();
                if (hasInverse) {
                    String relatedClass = inverse.getElementClass();
                    // An inverse with no element class takes this class as its element class, but
                    // only when its field type is a collection. Single-valued inverses are left
                    // unchanged.
                    if (StringHelper.isEmpty(relatedClass)) {
                        String name = inverse.getName();
                        String declaringClass = inverse.getDeclaringClass().getName();
                        String fieldType = model.getFieldType(declaringClass, name);
                        if (model.isCollection(fieldType)) {
                            inverse.setElementClass(filterNode.getClassElementName());
                        }
                    }
                }
                // inverse may be null here, for example when "none" was chosen.
                fieldElement.setInverseRelationship(inverse, model);
            }
        }
    }

    public PropertyEditor getPropertyEditor() {
        return new FieldFilterNode$18(this);
    }
}
