// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel;

/** A foreign key: local columns referring to columns of a table of the same schema. */
public class ForeignKeyElement extends DBElement {
    private final TableElement referencedTable;
    private final ColumnElement[] localColumns, referencedColumns;

    ForeignKeyElement(TableElement table, String name, TableElement referencedTable,
            ColumnElement[] localColumns, ColumnElement[] referencedColumns) {
        super(table.getName().getFullName() + "." + name);
        this.referencedTable = referencedTable;
        this.localColumns = localColumns;
        this.referencedColumns = referencedColumns;
    }

    public TableElement getReferencedTable() {
        return referencedTable;
    }

    public ColumnElement[] getLocalColumns() {
        return (ColumnElement[]) localColumns.clone();
    }

    /** The referenced columns, in the order of the local columns. */
    public ColumnElement[] getReferencedColumns() {
        return (ColumnElement[]) referencedColumns.clone();
    }
}
