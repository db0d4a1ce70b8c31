package com.sun.jdo.api.persistence.mapping.core;

import com.sun.forte4j.modules.dbmodel.ForeignKeyElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The state of a class's fields: the columns of plain fields and, per
 * relationship, the current related class, related (inverse) field and
 * mapping. Values not set yet are read from the model. The holders and table
 * states of the other classes involved share one context, so that an edit
 * may reach both sides of a relationship; MappingStrategy.attach writes them all.
 */
public class FieldHolderState {
    private final ClassState classState;
    private final String className;
    /** class name -> holder, shared by the context */
    private final Map holders;
    /** class name -> table state of a class without a holder, shared by the context */
    private final Map tables;
    private final Map relatedClasses = new HashMap();
    private final Map relatedFields = new HashMap();
    private final Map states = new HashMap();
    /** inverse -> {holder, field} whose mapping it mirrors */
    private final Map mirrors = new HashMap();
    private final Map columns = new LinkedHashMap();

    public FieldHolderState(ClassState classState) {
        this(classState, (classState.getMappingClassElement() != null)
             ? classState.getMappingClassElement().getName() : null,
             new LinkedHashMap(), new HashMap());
    }

    private FieldHolderState(ClassState classState, String className, Map holders, Map tables) {
        this.classState = classState;
        this.className = className;
        this.holders = holders;
        this.tables = tables;
        if (className != null)
            holders.put(className, this);
    }

    ClassState getClassState() {
        return classState;
    }

    /** The holders of the context, this one included. */
    Collection getHolders() {
        return new ArrayList(holders.values());
    }

    /** The table states of the context's classes that have no holder. */
    Collection getOtherTableStates() {
        return new ArrayList(tables.values());
    }

    public RelationshipElement getCurrentRelatedField(RelationshipElement field) {
        return relatedFields.containsKey(field)
            ? (RelationshipElement)relatedFields.get(field) : field.getInverseRelationship(model());
    }

    /** Records the chosen inverse; null = none. */
    public void setCurrentRelatedField(RelationshipElement field, RelationshipElement inverse) {
        relatedFields.put(field, inverse);
    }

    /** The inverse name, stored even when it cannot be resolved, or null. */
    public String getCurrentRelatedFieldName(RelationshipElement field) {
        if (!relatedFields.containsKey(field))
            return field.getInverseRelationshipName();
        RelationshipElement inverse = (RelationshipElement)relatedFields.get(field);
        return (inverse != null) ? inverse.getName() : null;
    }

    public String getCurrentRelatedClass(RelationshipElement field) {
        return relatedClasses.containsKey(field)
            ? (String)relatedClasses.get(field) : model().getRelatedClass(field);
    }

    public void setCurrentRelatedClass(RelationshipElement field, String relatedClass) {
        relatedClasses.put(field, relatedClass);
    }

    /** The field's mapping state (live), or null when it has no mapping. */
    public RelationshipState getCurrentStateForField(RelationshipElement field) {
        Object[] mirrored = (Object[])mirrors.get(field);
        if (mirrored != null) {
            RelationshipState state = ((FieldHolderState)mirrored[0])
                .getCurrentStateForField((RelationshipElement)mirrored[1]);
            return (state != null) ? state.mirror() : null;
        }
        if (!states.containsKey(field))
            states.put(field, modelState(field));
        return (RelationshipState)states.get(field);
    }

    /** (Re)registers the field's state; the inverse side gets the same mapping seen from there. */
    public void replaceFieldState(RelationshipElement field, RelationshipState state) {
        putState(field, state);
        RelationshipElement inverse = getCurrentRelatedField(field);
        FieldHolderState related = (inverse != null) ? getRelatedState(inverse) : null;
        if (related != null && inverse != field)
            related.mirrors.put(inverse, new Object[] {this, field});
    }

    public void clearFieldMapping(RelationshipElement field) throws ModelException {
        putState(field, null);
    }

    /** The recorded inverse points back at the field and mirrors its mapping. */
    public void setupInverseMapping(RelationshipElement field) throws ModelException {
        RelationshipElement inverse = getCurrentRelatedField(field);
        FieldHolderState related = (inverse != null) ? getRelatedState(inverse) : null;
        if (related == null || inverse == field)
            return;
        related.setCurrentRelatedField(inverse, field);
        if (PairState.isEmpty(related.getCurrentRelatedClass(inverse)))
            related.setCurrentRelatedClass(inverse, field.getDeclaringClass().getName());
        // the field keeps its own state, so that the two sides never mirror each other
        if (mirrors.containsKey(field))
            putState(field, getCurrentStateForField(field));
        related.mirrors.put(inverse, new Object[] {this, field});
    }

    /**
     * True when the field's mapping stays valid with that related class: an
     * incomplete mapping always does, a complete one when its foreign
     * columns are in the related class's tables.
     */
    public boolean isLegalMappingForRelatedClass(RelationshipElement field, String relatedClass) {
        RelationshipState state = getCurrentStateForField(field);
        if (state == null || !state.isComplete())
            return true;
        TableState tableState = getTableState(relatedClass);
        if (tableState == null)
            return false;
        PairState foreign = state.isJoinRelationship()
            ? state.getAssociatedColumnPairState() : state.getColumnPairState();
        for (Iterator i = foreign.getRows().iterator(); i.hasNext();)
            if (!tableState.getTableNames().contains(tableOf(((String[])i.next())[1])))
                return false;
        return true;
    }

    /** The sorted names of the related class's relationships that may be the inverse. */
    public Collection getSortedRelatedFieldCandidates(RelationshipElement field) {
        TreeSet names = new TreeSet();
        PersistenceClassElement related = model().getPersistenceClass(getCurrentRelatedClass(field));
        PersistenceFieldElement[] fields = (related != null)
            ? related.getFields() : new PersistenceFieldElement[0];
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] instanceof RelationshipElement && fields[i] != field) {
                String back = model().getRelatedClass((RelationshipElement)fields[i]);
                if (back == null || back.equals(field.getDeclaringClass().getName()))
                    names.add(fields[i].getName());
            }
        }
        return new ArrayList(names);
    }

    public TableState getTableState() {
        return classState.getTableState();
    }

    /** The table state of the named class in this context (own class: getTableState()), null for null. */
    public TableState getTableState(String name) {
        if (name == null)
            return null;
        FieldHolderState holder = (FieldHolderState)holders.get(name);
        if (holder != null)
            return holder.getTableState();
        TableState state = (TableState)tables.get(name);
        if (state == null) {
            state = new TableState(model().getMappingClass(name));
            tables.put(name, state);
        }
        return state;
    }

    /** Sets the primary table of the named class's table state. */
    public void setTableState(String name, TableElement primaryTable) {
        TableState state = getTableState(name);
        if (state != null)
            state.setCurrentPrimaryTable(primaryTable);
    }

    /** The holder of the inverse's class in this context. */
    public FieldHolderState getRelatedState(RelationshipElement inverse) {
        String name = inverse.getDeclaringClass().getName();
        FieldHolderState holder = (FieldHolderState)holders.get(name);
        if (holder == null) {
            ClassState related = new ClassState(model().getMappingClass(name), getTableState(name));
            tables.remove(name);
            holder = new FieldHolderState(related, name, holders, tables);
        }
        return holder;
    }

    /**
     * Replaces the field's state by a default one: direct, or through the
     * join table (without one, the first schema table with foreign keys to
     * both primary tables), with pairs taken from the foreign keys between the
     * tables. With both set, the inverse side is registered too.
     */
    public void addDefaultStateForField(RelationshipElement field, TableElement joinTable,
            boolean linkWithJoin, boolean both) {
        TableElement local = getTableState().getCurrentPrimaryTable();
        TableState relatedTables = getTableState(getCurrentRelatedClass(field));
        TableElement foreign = (relatedTables != null) ? relatedTables.getCurrentPrimaryTable() : null;
        RelationshipState state = new RelationshipState();
        if (linkWithJoin) {
            if (joinTable == null)
                joinTable = findJoinTable(local, foreign);
            state.setJoinTable((joinTable != null) ? joinTable.getName().getName() : null);
            state.getColumnPairState().addKeyPairs(local, joinTable);
            state.getAssociatedColumnPairState().addKeyPairs(joinTable, foreign);
        } else
            state.getColumnPairState().addKeyPairs(local, foreign);
        if (both)
            replaceFieldState(field, state);
        else
            putState(field, state);
    }

    /** A copy of the columns of the plain field ("TABLE.COLUMN"). */
    public List getFieldColumns(PersistenceFieldElement field) {
        if (!columns.containsKey(field)) {
            MappingClassElement mce = classState.getMappingClassElement();
            MappingFieldElement mfe = (mce != null) ? mce.getField(field.getName()) : null;
            columns.put(field, (mfe != null) ? mfe.getColumns() : new ArrayList());
        }
        return new ArrayList((List)columns.get(field));
    }

    public void setFieldColumns(PersistenceFieldElement field, List fieldColumns) {
        columns.put(field, new ArrayList(fieldColumns));
    }

    /** The fields whose mapping this state sets: field -> RelationshipState or column List. */
    Map getChangedMappings() {
        Map changed = new LinkedHashMap();
        for (Iterator i = columns.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            changed.put(e.getKey(), e.getValue());
        }
        Set fields = new LinkedHashSet(states.keySet());
        fields.addAll(mirrors.keySet());
        for (Iterator i = fields.iterator(); i.hasNext();) {
            RelationshipElement field = (RelationshipElement)i.next();
            changed.put(field, getCurrentStateForField(field));
        }
        return changed;
    }

    /** Writes the related classes, inverses and field mappings of this holder to the model. */
    void attachFields() throws ModelException {
        Model model = model();
        for (Iterator i = relatedClasses.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            RelationshipElement field = (RelationshipElement)e.getKey();
            if (model.isCollection(model.getFieldType(field.getDeclaringClass().getName(), field.getName())))
                field.setElementClass((String)e.getValue());
        }
        for (Iterator i = relatedFields.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            ((RelationshipElement)e.getKey()).setInverseRelationship((RelationshipElement)e.getValue(), model);
        }
        MappingClassElement mce = classState.getMappingClassElement();
        if (mce == null)
            return;
        List tableNames = getTableState().getTableNames();
        Map changed = getChangedMappings();
        for (Iterator i = changed.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            String name = ((PersistenceFieldElement)e.getKey()).getName();
            MappingFieldElement mfe = mce.getField(name);
            List local = localColumns(e.getValue());
            boolean mapped = !local.isEmpty() && (!(e.getValue() instanceof RelationshipState)
                                                  || ((RelationshipState)e.getValue()).isComplete());
            for (Iterator j = local.iterator(); mapped && j.hasNext();)
                mapped = tableNames.contains(tableOf((String)j.next()));
            if (!mapped) {
                if (mfe != null)
                    mce.removeField(mfe);
                continue;
            }
            if (mfe == null) {
                mfe = new MappingFieldElement(name, mce);
                mce.addField(mfe);
            }
            if (e.getValue() instanceof List)
                mfe.setColumns((List)e.getValue());
            else {
                RelationshipState state = (RelationshipState)e.getValue();
                mfe.setColumnPairs(state.getColumnPairState().getRows());
                mfe.setJoinTable(state.getJoinTable());
                mfe.setAssociatedColumnPairs(state.isJoinRelationship()
                    ? state.getAssociatedColumnPairState().getRows() : new ArrayList());
            }
        }
    }

    /** The local columns of a column list or of a relationship state. */
    static List localColumns(Object mapping) {
        if (mapping instanceof List)
            return (List)mapping;
        List local = new ArrayList();
        if (mapping != null)
            for (Iterator i = ((RelationshipState)mapping).getColumnPairState().getRows().iterator(); i.hasNext();)
                local.add(((String[])i.next())[0]);
        return local;
    }

    /** The table part of "TABLE.COLUMN". */
    static String tableOf(String column) {
        int dot = (column != null) ? column.indexOf('.') : -1;
        return (dot > 0) ? column.substring(0, dot) : null;
    }

    private void putState(RelationshipElement field, RelationshipState state) {
        mirrors.remove(field);
        states.put(field, state);
    }

    private RelationshipState modelState(RelationshipElement field) {
        MappingClassElement mce = model().getMappingClass(field.getDeclaringClass().getName());
        MappingFieldElement mfe = (mce != null) ? mce.getField(field.getName()) : null;
        return (mfe != null && (!mfe.getColumnPairs().isEmpty() || mfe.getJoinTable() != null))
            ? new RelationshipState(mfe) : null;
    }

    /** The first schema table with foreign keys to both tables, or null. */
    private TableElement findJoinTable(TableElement local, TableElement foreign) {
        for (Iterator i = getTableState().getSortedSchemaTables().iterator();
                local != null && foreign != null && i.hasNext();) {
            TableElement table = (TableElement)i.next();
            if (references(table, local) && references(table, foreign))
                return table;
        }
        return null;
    }

    private static boolean references(TableElement table, TableElement referenced) {
        ForeignKeyElement[] keys = table.getForeignKeys();
        for (int i = 0; i < keys.length; i++)
            if (keys[i].getReferencedTable().equals(referenced))
                return true;
        return false;
    }

    private static Model model() {
        return Model.getDefault();
    }
}
