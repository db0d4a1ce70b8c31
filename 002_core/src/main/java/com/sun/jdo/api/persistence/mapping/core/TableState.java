package com.sun.jdo.api.persistence.mapping.core;

import com.sun.forte4j.modules.dbmodel.ColumnElement;
import com.sun.forte4j.modules.dbmodel.DBIdentifier;
import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.forte4j.modules.dbmodel.util.NameUtil;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tables of a class's mapping: schema, primary table and secondary
 * tables with their key column pairs (primary table column -> secondary table
 * column). Names are kept as stored, so a name that no longer resolves is
 * still reported. Editing the state does not change the model; see
 * MappingStrategy.attach.
 */
public class TableState implements Cloneable {
    private final MappingClassElement mappingClass;
    private String schemaName;
    private String primaryName;
    private String mappedSchemaName;
    private String mappedPrimaryName;
    private TreeMap secondaryTables = new TreeMap();

    /** The state of the class's current mapping; null gives an unmapped state. */
    public TableState(MappingClassElement mappingClass) {
        this.mappingClass = mappingClass;
        if (mappingClass != null) {
            schemaName = mappedSchemaName = mappingClass.getDatabaseRoot();
            primaryName = mappedPrimaryName = mappingClass.getPrimaryTable();
            Map secondary = mappingClass.getSecondaryTables();
            for (Iterator i = secondary.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                secondaryTables.put(e.getKey(), new PairState((List)e.getValue()));
            }
        }
    }

    MappingClassElement getMappingClassElement() {
        return mappingClass;
    }

    /** The sorted tables of the schema that may be a primary table (a fresh list). */
    public static List getSortedPrimaryTableCandidates(SchemaElement schema) {
        return sortedTables(schema);
    }

    /** The sorted secondary table names. */
    public List getSortedSecondaryTables() {
        return new ArrayList(secondaryTables.keySet());
    }

    /** The stored schema name, even when it cannot be resolved. */
    public String getCurrentSchemaName() {
        return schemaName;
    }

    /** The schema, or null when unset or not found. */
    public SchemaElement getCurrentSchema() {
        return PairState.isEmpty(schemaName) ? null : SchemaElement.forName(schemaName);
    }

    /** Sets the schema; another schema clears the tables, null unmaps. */
    public void setCurrentSchema(SchemaElement schema) {
        String name = (schema != null) ? schema.getName().getFullName() : null;
        if ((name == null) ? schemaName != null : !name.equals(schemaName)) {
            schemaName = name;
            primaryName = null;
            secondaryTables.clear();
        }
    }

    /** The primary table, or null when unmapped or not found. */
    public TableElement getCurrentPrimaryTable() {
        return findTable(getCurrentSchema(), primaryName);
    }

    /** The stored primary table name, even when it cannot be resolved. */
    public String getCurrentPrimaryTableName() {
        return primaryName;
    }

    /**
     * Sets the primary table (null unmaps it); another table clears the
     * secondary tables. Without a schema, the table's schema is taken.
     */
    public void setCurrentPrimaryTable(TableElement table) {
        String name = (table != null) ? table.getName().getName() : null;
        if (table != null && PairState.isEmpty(schemaName))
            schemaName = table.getDeclaringSchema().getName().getFullName();
        if ((name == null) ? primaryName != null : !name.equals(primaryName)) {
            primaryName = name;
            secondaryTables.clear();
        }
    }

    /** The primary table as mapped in the model, or null when unmapped or not found. */
    public TableElement getMappedPrimaryTable() {
        return PairState.isEmpty(mappedSchemaName)
            ? null : findTable(SchemaElement.forName(mappedSchemaName), mappedPrimaryName);
    }

    public String getMappedPrimaryTableName() {
        return mappedPrimaryName;
    }

    /** The table of the schema named like the short class name (ignoring case), or null. */
    public TableElement getDefaultTableMapping(String className) {
        String shortName = className.substring(className.lastIndexOf('.') + 1);
        for (Iterator i = getSortedSchemaTables().iterator(); i.hasNext();) {
            TableElement table = (TableElement)i.next();
            if (table.getName().getName().equalsIgnoreCase(shortName))
                return table;
        }
        return null;
    }

    public void removeAllSecondaryTables() {
        secondaryTables.clear();
    }

    public void removeSecondaryTable(String tableName) {
        secondaryTables.remove(tableName);
    }

    /** Adds or replaces a secondary table with its key pairs (primary column -> secondary column). */
    public void addSecondaryTable(String tableName, PairState keyPairs) {
        secondaryTables.put(tableName, keyPairs);
    }

    /** The key pairs of the secondary table, or null when it is not secondary. */
    public PairState getSecondaryTablePairs(String tableName) {
        return (PairState)secondaryTables.get(tableName);
    }

    /** The sorted tables of the schema that are neither primary nor secondary. */
    public List getSortedUnusedSchemaTables() {
        List tables = getSortedSchemaTables();
        for (Iterator i = tables.iterator(); i.hasNext();)
            if (getTableNames().contains(((TableElement)i.next()).getName().getName()))
                i.remove();
        return tables;
    }

    /** The sorted tables of the current schema. */
    public List getSortedSchemaTables() {
        return sortedTables(getCurrentSchema());
    }

    /** The columns of the primary and the secondary tables, as "TABLE.COLUMN". */
    public List getMappedColumnNames() {
        List names = new ArrayList();
        for (Iterator i = getTableNames().iterator(); i.hasNext();)
            names.addAll(getColumnNames(TableElement.forName(
                NameUtil.getAbsoluteTableName(schemaName, (String)i.next()))));
        return names;
    }

    /** The columns of the table, as "TABLE.COLUMN"; none for null. */
    public static List getColumnNames(TableElement table) {
        List names = new ArrayList();
        ColumnElement[] columns = (table != null) ? table.getColumns() : new ColumnElement[0];
        for (int i = 0; i < columns.length; i++)
            names.add(PairState.getColumnName(columns[i]));
        return names;
    }

    /** The names of the primary and the secondary tables. */
    List getTableNames() {
        List names = new ArrayList();
        if (!PairState.isEmpty(primaryName))
            names.add(primaryName);
        names.addAll(secondaryTables.keySet());
        return names;
    }

    /** Called once the state is written to the model. */
    void attached() {
        mappedSchemaName = schemaName;
        mappedPrimaryName = primaryName;
    }

    public Object clone() {
        try {
            TableState copy = (TableState)super.clone();
            copy.secondaryTables = new TreeMap();
            for (Iterator i = secondaryTables.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                copy.secondaryTables.put(e.getKey(), ((PairState)e.getValue()).clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof TableState))
            return false;
        TableState s = (TableState)o;
        return same(schemaName, s.schemaName) && same(primaryName, s.primaryName)
            && secondaryTables.equals(s.secondaryTables);
    }

    public int hashCode() {
        return secondaryTables.size();
    }

    private static boolean same(String a, String b) {
        return PairState.isEmpty(a) ? PairState.isEmpty(b) : a.equals(b);
    }

    private static TableElement findTable(SchemaElement schema, String name) {
        return (schema != null && !PairState.isEmpty(name))
            ? schema.getTable(DBIdentifier.create(name)) : null;
    }

    private static List sortedTables(SchemaElement schema) {
        List tables = new ArrayList();
        if (schema != null)
            tables.addAll(Arrays.asList(schema.getTables()));
        Collections.sort(tables);
        return tables;
    }
}
