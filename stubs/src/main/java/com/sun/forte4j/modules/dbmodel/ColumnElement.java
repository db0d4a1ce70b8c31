// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel;

/** A column of a table. */
public class ColumnElement extends DBElement {
    private final TableElement table;
    private final int type;

    ColumnElement(TableElement table, String name, int type) {
        super(table.getName().getFullName() + "." + name);
        this.table = table;
        this.type = type;
    }

    /** Finds a column by its absolute name "schema.TABLE.COLUMN"; null if unknown. */
    public static ColumnElement forName(String absoluteName) {
        int i = absoluteName.lastIndexOf('.');
        TableElement table = (i == -1) ? null : TableElement.forName(absoluteName.substring(0, i));
        return (table == null) ? null : table.getColumn(DBIdentifier.create(absoluteName.substring(i + 1)));
    }

    public TableElement getDeclaringTable() {
        return table;
    }

    /** The java.sql.Types value. */
    public int getType() {
        return type;
    }
}
