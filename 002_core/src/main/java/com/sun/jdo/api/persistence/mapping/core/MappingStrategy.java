package com.sun.jdo.api.persistence.mapping.core;

import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Checks what a new state would lose and writes states into the model.
 */
public class MappingStrategy {
    private MappingStrategy() {
    }

    /**
     * The warning text naming the field mappings that the new tables would
     * drop, or null when nothing is lost.
     */
    public static String prepareAttach(FieldHolderState oldState, TableState newState) {
        MappingClassElement mce = oldState.getClassState().getMappingClassElement();
        if (mce == null)
            mce = newState.getMappingClassElement();
        List lost = new ArrayList();
        MappingFieldElement[] fields = (mce != null) ? mce.getFields() : new MappingFieldElement[0];
        for (int i = 0; i < fields.length; i++)
            if (!fits(fields[i], newState.getTableNames()))
                lost.add(fields[i].getName());
        return warning(lost);
    }

    /**
     * The warning text naming the complete field mappings that the new
     * state would change or drop, or null when nothing is lost.
     */
    public static String prepareAttach(FieldHolderState oldState, FieldHolderState newState) {
        List lost = new ArrayList();
        for (Iterator h = newState.getHolders().iterator(); h.hasNext();) {
            Map changed = ((FieldHolderState)h.next()).getChangedMappings();
            for (Iterator i = changed.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                Object field = e.getKey();
                Object was;
                if (field instanceof RelationshipElement) {
                    RelationshipElement r = (RelationshipElement)field;
                    RelationshipState state = oldState.getRelatedState(r).getCurrentStateForField(r);
                    was = (state != null && state.isComplete()) ? state : null;
                } else {
                    List columns = oldState.getFieldColumns((PersistenceFieldElement)field);
                    was = columns.isEmpty() ? null : columns;
                }
                if (was != null && !was.equals(e.getValue()))
                    lost.add(((PersistenceFieldElement)field).getName());
            }
        }
        return warning(lost);
    }

    /**
     * Writes the tables into the class's mapping and drops the field
     * mappings whose columns are not in those tables any more.
     */
    public static void attach(TableState state) throws ModelException {
        MappingClassElement mce = state.getMappingClassElement();
        if (mce == null)
            return;
        String schema = state.getCurrentSchemaName();
        mce.setDatabaseRoot(PairState.isEmpty(schema) ? null : schema);
        mce.setPrimaryTable(state.getCurrentPrimaryTableName());
        Map secondary = new LinkedHashMap();
        for (Iterator i = state.getSortedSecondaryTables().iterator(); i.hasNext();) {
            String table = (String)i.next();
            secondary.put(table, state.getSecondaryTablePairs(table).getRows());
        }
        mce.setSecondaryTables(secondary);
        MappingFieldElement[] fields = mce.getFields();
        for (int i = 0; i < fields.length; i++)
            if (!fits(fields[i], state.getTableNames()))
                mce.removeField(fields[i]);
        state.attached();
    }

    /** Writes every table state and field state of the holder's context into the model. */
    public static void attach(FieldHolderState state) throws ModelException {
        List holders = new ArrayList(state.getHolders());
        for (Iterator i = holders.iterator(); i.hasNext();)
            attach(((FieldHolderState)i.next()).getTableState());
        for (Iterator i = state.getOtherTableStates().iterator(); i.hasNext();)
            attach((TableState)i.next());
        for (Iterator i = holders.iterator(); i.hasNext();)
            ((FieldHolderState)i.next()).attachFields();
    }

    /** True when every local column of the field's mapping is in one of the tables. */
    private static boolean fits(MappingFieldElement field, List tables) {
        for (Iterator i = field.getLocalColumns().iterator(); i.hasNext();)
            if (!tables.contains(FieldHolderState.tableOf((String)i.next())))
                return false;
        return true;
    }

    private static String warning(List lost) {
        if (lost.isEmpty())
            return null;
        StringBuffer names = new StringBuffer();
        for (Iterator i = lost.iterator(); i.hasNext();)
            names.append(names.length() > 0 ? ", " : "").append(i.next()); // NOI18N
        return MessageFormat.format(ResourceBundle.getBundle(
            "com.sun.jdo.api.persistence.model.Bundle").getString("MSG_DropMappings"), // NOI18N
            new Object[] {names.toString()});
    }
}
