// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel;

/** A unique key (here: the primary key) of a table. */
public class UniqueKeyElement extends DBElement {
    private final ColumnElement[] columns;

    UniqueKeyElement(TableElement table, String name, ColumnElement[] columns) {
        super(table.getName().getFullName() + "." + name);
        this.columns = columns;
    }

    public ColumnElement[] getColumns() {
        return (ColumnElement[]) columns.clone();
    }
}
