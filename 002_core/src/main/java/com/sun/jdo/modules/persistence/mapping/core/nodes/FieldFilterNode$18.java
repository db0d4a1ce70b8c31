package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor for the inverse relationship. It offers the related field candidates, led by the
 * localized "none" entry.
 */
class FieldFilterNode$18 extends PersistenceFilterNode.InvalidMarkingPropertySupport {

    private final FieldFilterNode$17 parent;

    FieldFilterNode$18(FieldFilterNode$17 parent) {
        this.parent = parent;
    }

    public String getAsText() {
        Object value = getValue();
        String text = null;
        if (value == "illegal") {
            RelationshipElement fieldElement = parent.getRelationshipElement();
            if (fieldElement != null)
                text = fieldElement.getInverseRelationshipName();
        }else if (value instanceof RelationshipElement)
            text = ((RelationshipElement) value).getName();

        // Empty names fall back to "none" so the text always matches a tag.
        return !StringHelper.isEmpty(text) ? text : parent.context.getString("VALUE_none");
    }

    public void setAsText(String string) {
        RelationshipElement fieldElement = parent.getRelationshipElement();
        if (fieldElement != null) {
            Model model = parent.context.getModel();
            String relatedClass = model.getRelatedClass(fieldElement);
            RelationshipElement inverse = null;
            // Choosing the "none" tag maps to null.
            if (parent.context.getString("VALUE_none").equals(string))
                string = null;
            // The lookup runs only when a related class is known. Otherwise the inverse is set to
            // null.
            if (string != null && relatedClass != null)
                inverse = model.getPersistenceClass(relatedClass).getRelationship(string);
            setValue(inverse);
        }
    }

    public String[] getTags() {
        RelationshipElement fieldElement = parent.getRelationshipElement();
        FieldHolderState value = parent.getStateValue();
        if (fieldElement != null && value != null) {
            List candidateFields = new ArrayList(value.getSortedRelatedFieldCandidates(fieldElement));
            candidateFields.add(0, parent.context.getString("VALUE_none"));
            return (String[])candidateFields.toArray(new String[candidateFields.size()]);
        }
        // null means no tag list, which is the case for fields that are not relationships.
        return null;
    }
}
