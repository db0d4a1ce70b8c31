package com.sun.jdo.api.persistence.model.mapping;

import com.sun.jdo.api.persistence.model.ModelException;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapping of one field: the columns of a plain field, or the column pairs
 * of a relationship (local -> foreign, or local -> join table with the
 * associated pairs join table -> foreign); plus fetch group and read-only.
 */
public class MappingFieldElement extends MappingElement {
    private final MappingClassElement declaringClass;
    private List columns = new ArrayList();
    private List columnPairs = new ArrayList();
    private List associatedPairs = new ArrayList();
    private String joinTable;
    private int fetchGroup;
    private boolean readOnly;

    public MappingFieldElement(String name, MappingClassElement declaringClass) {
        super(name);
        this.declaringClass = declaringClass;
    }

    MappingClassElement getOwner() {
        return declaringClass;
    }

    public MappingClassElement getDeclaringClass() {
        return declaringClass;
    }

    /** A copy of the column names ("EMP.ENAME") of a plain field. */
    public List getColumns() {
        return new ArrayList(columns);
    }

    public void setColumns(List columns) throws ModelException {
        List old = getColumns();
        if (!old.equals(columns)) {
            changing();
            this.columns = new ArrayList(columns);
            firePropertyChange("columns", old, getColumns()); // NOI18N
        }
    }

    /** A copy of the relationship's column pairs (String[2]). */
    public List getColumnPairs() {
        return copyPairs(columnPairs);
    }

    public void setColumnPairs(List pairs) throws ModelException {
        if (!samePairs(columnPairs, pairs)) {
            List old = getColumnPairs();
            changing();
            columnPairs = copyPairs(pairs);
            firePropertyChange("columnPairs", old, getColumnPairs()); // NOI18N
        }
    }

    /** The columns in the class's own tables: the plain field's columns and the local column of each pair. */
    public List getLocalColumns() {
        List local = getColumns();
        for (int i = 0; i < columnPairs.size(); i++)
            local.add(((String[])columnPairs.get(i))[0]);
        return local;
    }

    /** The join table name, or null for a direct relationship. */
    public String getJoinTable() {
        return joinTable;
    }

    public void setJoinTable(String joinTable) throws ModelException {
        String old = this.joinTable;
        if (!same(old, joinTable)) {
            changing();
            this.joinTable = joinTable;
            firePropertyChange("joinTable", old, joinTable); // NOI18N
        }
    }

    /** A copy of the pairs from the join table to the foreign columns. */
    public List getAssociatedColumnPairs() {
        return copyPairs(associatedPairs);
    }

    public void setAssociatedColumnPairs(List pairs) throws ModelException {
        if (!samePairs(associatedPairs, pairs)) {
            List old = getAssociatedColumnPairs();
            changing();
            associatedPairs = copyPairs(pairs);
            firePropertyChange("associatedColumnPairs", old, getAssociatedColumnPairs()); // NOI18N
        }
    }

    public int getFetchGroup() {
        return fetchGroup;
    }

    public void setFetchGroup(int fetchGroup) throws ModelException {
        int old = this.fetchGroup;
        if (old != fetchGroup) {
            changing();
            this.fetchGroup = fetchGroup;
            firePropertyChange("fetchGroup", Integer.valueOf(old), Integer.valueOf(fetchGroup)); // NOI18N
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) throws ModelException {
        if (this.readOnly != readOnly) {
            changing();
            this.readOnly = readOnly;
            firePropertyChange("readOnly", Boolean.valueOf(!readOnly), Boolean.valueOf(readOnly)); // NOI18N
        }
    }
}
