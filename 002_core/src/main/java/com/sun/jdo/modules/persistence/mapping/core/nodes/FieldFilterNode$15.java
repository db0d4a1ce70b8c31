package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;

import java.beans.PropertyEditor;

import org.openide.nodes.Node;

/**
 * Property for the element class of a relationship field. Its value is a PersistenceClassElement,
 * null when unset or when the field is not a relationship, or "illegal" when the class cannot be
 * resolved.
 */
class FieldFilterNode$15 extends PersistenceFilterNode.ModelProp {

    final MappingContext context;

    final FieldFilterNode filterNode;

    FieldFilterNode$15(FieldFilterNode filterNode, String name, Class valueType, boolean readOnly, MappingContext mappingContext, MappingContext context) throws ModelException {
        super(name, valueType, readOnly, mappingContext);
        this.filterNode = filterNode;
        this.context = context;
    }

    public Object getValue() {
        RelationshipElement fieldElement = getRelationshipElement();
        String elementClass = fieldElement != null?fieldElement.getElementClass():null;
        Object value = null;
        if (elementClass != null) {
            value = context.getModel().getPersistenceClass(elementClass);
            if (value == null)
                // the element class is not known to the model
                value = "illegal";
        }
        return value;
    }

    public void setModelValue(Object value) throws ModelException {
        RelationshipElement fieldElement = getRelationshipElement();
        PersistenceClassElement newValue = (PersistenceClassElement) value;
        // The identity test against getValue skips edits that change nothing.
        if (fieldElement != null && newValue != getValue()) {
            // The old property sets are captured before the change so listeners get both the old
            // and the new sets.
            Node.PropertySet[] oldSet = filterNode.getPropertySets();
            String otherClassName = null;
            if (newValue != null)
                otherClassName = newValue.getName();

            // The state is rebuilt from the current mapping class on each edit, not cached.
            FieldHolderState newState = new FieldHolderState(
                new ClassState(context.getModel().getMappingClass(filterNode.getClassElementName())));
            setStateValue(newState, otherClassName);
            filterNode.firePropertySetsChange(oldSet, filterNode.getPropertySets());
        }
    }

    final RelationshipElement getRelationshipElement() {
        PersistenceFieldElement fieldElement = filterNode.getPersistenceFieldElement();
        return fieldElement instanceof RelationshipElement?(RelationshipElement)fieldElement:null;
    }

    private FieldHolderState getStateValue() {
        RelationshipElement fieldElement = getRelationshipElement();
        if (fieldElement != null)
            return new FieldHolderState(
                    new ClassState(context.getModel().getMappingClass(filterNode.getClassElementName())));
        return null;
    }

    private void setStateValue(FieldHolderState holderState, String newClass) throws ModelException {
        if (holderState != null) {
            RelationshipElement fieldElement = getRelationshipElement();
            RelationshipElement inverse = holderState.getCurrentRelatedField(fieldElement);
            RelationshipState old = holderState.getCurrentStateForField(fieldElement);
            // A mapping counts only when its column pairs have complete rows.
            boolean hasMapping = old != null?old.getColumnPairState().hasCompleteRows():false;
            boolean hasInverse = inverse != null;
            // Without a complete mapping, only the inverse link is dropped. That happens when the
            // inverse would not fit the new class, or when the element class is cleared while a
            // related field is still named.
            if (!hasMapping) {
                if (hasInverse && !isLegalInverse(fieldElement, newClass, inverse)
                        || newClass == null && holderState.getCurrentRelatedFieldName(fieldElement) != null)
                    fieldElement.setInverseRelationship(null, context.getModel());
            }else{
                boolean isLegalInverse = !hasInverse || isLegalInverse(fieldElement, newClass, inverse);
                // an existing mapping that is still legal is left unchanged
                if (!holderState.isLegalMappingForRelatedClass(fieldElement, newClass) || !isLegalInverse) {
                    // This snapshot is taken before the related field and the mapping are cleared,
                    // so prepareAttach can compare the old and new states. attach runs only if
                    // checkForWarning accepts the result.
                    FieldHolderState oldState = getStateValue();
                    holderState.setCurrentRelatedField(fieldElement, null);
                    holderState.clearFieldMapping(fieldElement);
                    if (Util.checkForWarning(MappingStrategy.prepareAttach(oldState, holderState)))
                        MappingStrategy.attach(holderState);
                }
            }
            // This is set last. Until then, isLegalInverse still reads the old related class
            // through the model.
            fieldElement.setElementClass(newClass);
        }
    }

    /**
     * Tells whether the inverse stays valid once the element class becomes newClass. It is false
     * when either value is null. The inverse is looked up again by name in newClass, and it passes
     * if it already points back at fieldElement. Otherwise its inverse name must equal this
     * field's name, and its related class must be newClass, or the old class when that old class
     * has no mapping class.
     */
    private boolean isLegalInverse(RelationshipElement fieldElement, String newClass, RelationshipElement inverse) {
        Model model = context.getModel();
        if (inverse != null && newClass != null)
            inverse = model.getPersistenceClass(newClass).getRelationship(inverse.getName());
        if (inverse != null && newClass != null) {
            RelationshipElement inverseInverse = inverse.getInverseRelationship(model);
            if (inverseInverse != fieldElement) {
                String inverseName = inverse.getInverseRelationshipName();
                String inverseClass = model.getRelatedClass(inverse);
                String oldClass = model.getRelatedClass(fieldElement);
                MappingClassElement oldElement = model.getMappingClass(oldClass);
                boolean oldHasThisInverse = oldElement == null && inverseClass != null && inverseClass.equals(oldClass);
                return inverseName != null && inverseName.equals(fieldElement.getName()) && inverseClass != null
                        && (oldHasThisInverse || inverseClass.equals(newClass));
            }else
                return true;
        }else
            return false;
    }

    public PropertyEditor getPropertyEditor() {
        return new FieldFilterNode$16(this);
    }

}
