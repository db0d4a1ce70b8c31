// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel;

/** A table of a schema with its columns and keys. */
public class TableElement extends DBElement {
    private final SchemaElement schema;
    ColumnElement[] columns = new ColumnElement[0];
    UniqueKeyElement primaryKey;
    ForeignKeyElement[] foreignKeys = new ForeignKeyElement[0];

    TableElement(SchemaElement schema, String name) {
        super(schema.getName().getFullName() + "." + name);
        this.schema = schema;
    }

    /** Finds a table by its absolute name "schema.TABLE"; null if the schema or the table is unknown. */
    public static TableElement forName(String absoluteName) {
        int i = (absoluteName == null) ? -1 : absoluteName.lastIndexOf('.');
        SchemaElement schema = (i <= 0) ? null : SchemaElement.forName(absoluteName.substring(0, i));
        return (schema == null) ? null : schema.getTable(DBIdentifier.create(absoluteName.substring(i + 1)));
    }

    public SchemaElement getDeclaringSchema() {
        return schema;
    }

    public ColumnElement[] getColumns() {
        return (ColumnElement[]) columns.clone();
    }

    /** The column with the bare name of <code>name</code>, or null. */
    public ColumnElement getColumn(DBIdentifier name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().getName().equals(name.getName())) {
                return columns[i];
            }
        }
        return null;
    }

    /** The primary key, or null for a table without one. */
    public UniqueKeyElement getPrimaryKey() {
        return primaryKey;
    }

    public ForeignKeyElement[] getForeignKeys() {
        return (ForeignKeyElement[]) foreignKeys.clone();
    }
}
