package com.sun.jdo.api.persistence.mapping.core;

import com.sun.forte4j.modules.dbmodel.ColumnElement;
import com.sun.forte4j.modules.dbmodel.ForeignKeyElement;
import com.sun.forte4j.modules.dbmodel.TableElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of column pairs {local column, foreign column}, named "TABLE.COLUMN".
 * An entry of a row may be null while the row is incomplete.
 */
public class PairState implements Cloneable {
    private List rows = new ArrayList();

    public PairState() {
    }

    /** A state holding a copy of the pairs (String[2]). */
    PairState(List pairs) {
        for (Iterator i = pairs.iterator(); i.hasNext();) {
            String[] row = (String[])i.next();
            addRow(row[0], row[1]);
        }
    }

    /** The live list of String[2] rows. */
    public List getRows() {
        return rows;
    }

    public void addRow(String local, String foreign) {
        rows.add(new String[] {local, foreign});
    }

    public void clearRows() {
        rows.clear();
    }

    /**
     * Adds the pairs from the columns of one table to those of the other along a foreign key
     * between them, in either direction; none when a table is null or there is no such key.
     */
    public void addKeyPairs(TableElement from, TableElement to) {
        if (from == null || to == null)
            return;
        ForeignKeyElement[] keys = from.getForeignKeys();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].getReferencedTable().equals(to)) {
                addRows(keys[i].getLocalColumns(), keys[i].getReferencedColumns());
                return;
            }
        }
        keys = to.getForeignKeys();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].getReferencedTable().equals(from)) {
                addRows(keys[i].getReferencedColumns(), keys[i].getLocalColumns());
                return;
            }
        }
    }

    private void addRows(ColumnElement[] local, ColumnElement[] foreign) {
        for (int i = 0; i < local.length; i++)
            addRow(getColumnName(local[i]), getColumnName(foreign[i]));
    }

    /** The name of the column as the mapping keeps it: "TABLE.COLUMN". */
    public static String getColumnName(ColumnElement column) {
        return column.getDeclaringTable().getName().getName() + "." + column.getName().getName(); // NOI18N
    }

    /** True when there is a row and every row has both columns. */
    public boolean hasCompleteRows() {
        for (Iterator i = rows.iterator(); i.hasNext();) {
            String[] row = (String[])i.next();
            if (row == null || isEmpty(row[0]) || isEmpty(row[1]))
                return false;
        }
        return !rows.isEmpty();
    }

    /** The pairs with local and foreign swapped. */
    PairState mirror() {
        PairState mirror = new PairState();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            String[] row = (String[])i.next();
            mirror.addRow(row[1], row[0]);
        }
        return mirror;
    }

    public Object clone() {
        return new PairState(rows);
    }

    public boolean equals(Object o) {
        if (!(o instanceof PairState) || ((PairState)o).rows.size() != rows.size())
            return false;
        for (int i = 0; i < rows.size(); i++)
            if (!Arrays.equals((Object[])rows.get(i), (Object[])((PairState)o).rows.get(i)))
                return false;
        return true;
    }

    public int hashCode() {
        return rows.size();
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
