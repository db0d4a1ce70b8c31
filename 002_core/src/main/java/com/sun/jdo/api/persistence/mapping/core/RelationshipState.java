package com.sun.jdo.api.persistence.mapping.core;

import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;

/**
 * The mapping of a relationship: column pairs from the local to the foreign
 * table, or, with a join table, pairs from the local table to the join table
 * and associated pairs from the join table to the foreign table.
 */
public class RelationshipState implements Cloneable {
    private PairState columnPairs = new PairState();
    private PairState associatedPairs;
    private String joinTable;

    /** An empty direct mapping. */
    public RelationshipState() {
    }

    /** The state of the field's mapping in the model. */
    RelationshipState(MappingFieldElement field) {
        columnPairs = new PairState(field.getColumnPairs());
        joinTable = field.getJoinTable();
        if (joinTable != null)
            associatedPairs = new PairState(field.getAssociatedColumnPairs());
    }

    /**
     * The state of the field derived from the mapping of its inverse, the
     * related field just set on the holder; null when there is none.
     */
    public static RelationshipState getInverseStateForField(FieldHolderState holder,
            RelationshipElement field) {
        RelationshipElement inverse = holder.getCurrentRelatedField(field);
        FieldHolderState related = (inverse != null) ? holder.getRelatedState(inverse) : null;
        RelationshipState state = (related != null) ? related.getCurrentStateForField(inverse) : null;
        return (state != null) ? state.mirror() : null;
    }

    /** The same mapping seen from the other side. */
    RelationshipState mirror() {
        RelationshipState mirror = new RelationshipState();
        mirror.joinTable = joinTable;
        if (joinTable == null)
            mirror.columnPairs = columnPairs.mirror();
        else {
            mirror.columnPairs = associatedPairs.mirror();
            mirror.associatedPairs = columnPairs.mirror();
        }
        return mirror;
    }

    /** Direct: local -> foreign; join: local -> join table. */
    public PairState getColumnPairState() {
        return columnPairs;
    }

    /** Join table -> foreign; null for a direct mapping. */
    public PairState getAssociatedColumnPairState() {
        return associatedPairs;
    }

    public String getJoinTable() {
        return joinTable;
    }

    /** Sets the join table; null makes the mapping direct. */
    public void setJoinTable(String joinTable) {
        this.joinTable = joinTable;
        if (joinTable == null)
            associatedPairs = null;
        else if (associatedPairs == null)
            associatedPairs = new PairState();
    }

    public boolean isJoinRelationship() {
        return joinTable != null;
    }

    /** True when every pair list of the mapping is complete. */
    boolean isComplete() {
        return columnPairs.hasCompleteRows()
            && (associatedPairs == null || associatedPairs.hasCompleteRows());
    }

    public Object clone() {
        RelationshipState copy = new RelationshipState();
        copy.columnPairs = (PairState)columnPairs.clone();
        copy.joinTable = joinTable;
        copy.associatedPairs = (associatedPairs != null) ? (PairState)associatedPairs.clone() : null;
        return copy;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RelationshipState))
            return false;
        RelationshipState s = (RelationshipState)o;
        return columnPairs.equals(s.columnPairs)
            && ((joinTable == null) ? s.joinTable == null : joinTable.equals(s.joinTable))
            && ((associatedPairs == null) ? s.associatedPairs == null
                                          : associatedPairs.equals(s.associatedPairs));
    }

    public int hashCode() {
        return columnPairs.hashCode();
    }
}
