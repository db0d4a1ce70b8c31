package com.sun.jdo.api.persistence.model.mapping;

import com.sun.jdo.api.persistence.model.ModelException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mapping of one class: its schema (database root), primary table,
 * secondary tables with their key column pairs, and field mappings. Tables
 * are named relative to the schema ("EMP"), columns by table ("EMP.ENAME").
 */
public class MappingClassElement extends MappingElement {
    private String databaseRoot;
    private String primaryTable;
    private Map secondaryTables = new LinkedHashMap();
    private final List fields = new ArrayList();

    public MappingClassElement(String name) {
        super(name);
    }

    MappingClassElement getOwner() {
        return this;
    }

    /** The schema name, or null when unmapped. */
    public String getDatabaseRoot() {
        return databaseRoot;
    }

    public void setDatabaseRoot(String databaseRoot) throws ModelException {
        String old = this.databaseRoot;
        if (!same(old, databaseRoot)) {
            changing();
            this.databaseRoot = databaseRoot;
            firePropertyChange("databaseRoot", old, databaseRoot); // NOI18N
        }
    }

    /** The primary table name, or null when unmapped. */
    public String getPrimaryTable() {
        return primaryTable;
    }

    public void setPrimaryTable(String primaryTable) throws ModelException {
        String old = this.primaryTable;
        if (!same(old, primaryTable)) {
            changing();
            this.primaryTable = primaryTable;
            firePropertyChange("primaryTable", old, primaryTable); // NOI18N
        }
    }

    /**
     * A copy of the secondary tables: table name -> List of String[2]
     * {primary table column, secondary table column}, in stored order.
     */
    public Map getSecondaryTables() {
        Map copy = new LinkedHashMap();
        for (Iterator i = secondaryTables.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            copy.put(e.getKey(), copyPairs((List)e.getValue()));
        }
        return copy;
    }

    public void setSecondaryTables(Map tables) throws ModelException {
        Map old = getSecondaryTables();
        boolean same = old.keySet().equals(tables.keySet());
        for (Iterator i = old.keySet().iterator(); same && i.hasNext();) {
            Object key = i.next();
            same = samePairs((List)old.get(key), (List)tables.get(key));
        }
        if (!same) {
            changing();
            secondaryTables = new LinkedHashMap();
            for (Iterator i = tables.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                secondaryTables.put(e.getKey(), copyPairs((List)e.getValue()));
            }
            firePropertyChange("secondaryTables", old, getSecondaryTables()); // NOI18N
        }
    }

    public MappingFieldElement[] getFields() {
        return (MappingFieldElement[])fields.toArray(new MappingFieldElement[fields.size()]);
    }

    /** The field mapping of that name, or null when the field is unmapped. */
    public MappingFieldElement getField(String name) {
        for (Iterator i = fields.iterator(); i.hasNext();) {
            MappingFieldElement f = (MappingFieldElement)i.next();
            if (f.getName().equals(name))
                return f;
        }
        return null;
    }

    public void addField(MappingFieldElement field) throws ModelException {
        if (!fields.contains(field)) {
            MappingFieldElement[] old = getFields();
            changing();
            fields.add(field);
            firePropertyChange("fields", old, getFields()); // NOI18N
        }
    }

    public void removeField(MappingFieldElement field) throws ModelException {
        if (fields.contains(field)) {
            MappingFieldElement[] old = getFields();
            changing();
            fields.remove(field);
            firePropertyChange("fields", old, getFields()); // NOI18N
        }
    }
}
