/*
 * Drives the mapping state classes against the "model/orders" schema. Each test edits a TableState
 * or FieldHolderState and asks MappingStrategy.prepareAttach for a warning, where null means none.
 * It then writes the state with attach and reads the model back to compare. All tests use the one
 * default Model, so a class written by one test stays written for the tests after it.
 */
package com.sun.jdo.api.persistence.mapping.core;

import static org.junit.Assert.*;

import com.sun.forte4j.modules.dbmodel.DBIdentifier;
import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.ModelTestSupport;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mapping states edited, checked with prepareAttach and written with attach (classes model.states.*).
 */
public class StatesTest {
    private static final Model MODEL = Model.getDefault();

    @BeforeClass
    public static void mount() throws Exception {
        // Model and schema lookups need the test sources mounted, so this runs once before any
        // test.
        ModelTestSupport.mount();
    }

    private static TableElement table(String name) {
        // Tables are looked up by identifier in the one schema the tests map to, so assertions
        // compare the schema's own TableElement objects.
        return SchemaElement.forName("model/orders").getTable(DBIdentifier.create(name));
    }

    /**
     * The pair state must hold exactly one row, a two-element String array of local column then
     * foreign column.
     */
    private static void assertRows(List rows, String local, String foreign) {
        assertEquals(1, rows.size());
        assertArrayEquals(new String[] {local, foreign}, (String[])rows.get(0));
    }

    private static FieldHolderState holder(String className) {
        // Each call builds new states from the mapping class, so a holder made after attach
        // reflects what attach wrote.
        return new FieldHolderState(new ClassState(MODEL.getMappingClass(className)));
    }

    @Test
    public void classMappedToPrimaryAndSecondaryTable() throws Exception {
        MappingClassElement mce = MODEL.getMappingClass("model.states.Plain");
        ClassState classState = new ClassState(mce);
        // Edits go to a clone, and the class's own table state is checked below to still have no
        // primary table.
        TableState state = (TableState)classState.getTableState().clone();
        state.setCurrentSchema(SchemaElement.forName("model/orders"));
        assertEquals(table("EMP"), state.getDefaultTableMapping("x.Emp"));
        state.setCurrentPrimaryTable(table("EMP"));
        PairState keys = new PairState();
        // The secondary table is joined by one key pair, from primary EMP.EMPNO to EMP_X.EMPNO.
        keys.addRow("EMP.EMPNO", "EMP_X.EMPNO");
        state.addSecondaryTable("EMP_X", keys);
        assertNull(classState.getTableState().getCurrentPrimaryTableName());
        assertEquals(Arrays.asList("EMP_X"), state.getSortedSecondaryTables());
        // Unused tables are the schema's remaining tables, excluding EMP and EMP_X, in name order.
        assertEquals(Arrays.asList(table("DEPT"), table("EMP_PROJ"), table("PROJ")),
                     state.getSortedUnusedSchemaTables());
        // prepareAttach gives null here, so attaching needs no confirmation.
        assertNull(MappingStrategy.prepareAttach(classState.getFieldHolderState(), state));
        MappingStrategy.attach(state);

        // A TableState read straight from the written class must equal the edited one, including
        // the secondary table's key pairs.
        TableState read = new TableState(mce);
        assertEquals(state, read);
        assertEquals("model/orders", mce.getDatabaseRoot());
        assertEquals(table("EMP"), read.getMappedPrimaryTable());
        assertEquals(keys, read.getSecondaryTablePairs("EMP_X"));

        FieldHolderState fields = holder("model.states.Plain");
        // Field columns may name the secondary table; the field holder is attached separately
        // after the table state.
        fields.setFieldColumns(MODEL.getPersistenceClass("model.states.Plain").getField("note"),
                               Arrays.asList("EMP_X.NOTE"));
        MappingStrategy.attach(fields);
        assertEquals(Arrays.asList("EMP_X.NOTE"), mce.getField("note").getColumns());
    }

    @Test
    public void primaryTableChangeWarnsAndDropsFieldMappings() throws Exception {
        MappingClassElement mce = MODEL.getMappingClass("model.states.Moved");
        List changes = new ArrayList();
        // Collects the names of the property changes that attach fires on the mapping class.
        mce.addPropertyChangeListener(e -> changes.add(e.getPropertyName()));
        TableState state = new TableState(mce);
        state.setCurrentPrimaryTable(table("DEPT"));
        assertTrue(state.getSortedSecondaryTables().isEmpty());
        String warning = MappingStrategy.prepareAttach(holder("model.states.Moved"), state);
        // The warning lists the mapped fields whose mappings the new primary table would drop,
        // joined by ", ".
        assertEquals(MessageFormat.format(ResourceBundle.getBundle("com.sun.jdo.api.persistence.model.Bundle")
                                          .getString("MSG_DropMappings"), "ename, note"), warning);
        // prepareAttach only reports the problem: both field mappings remain until attach.
        assertEquals(2, mce.getFields().length);
        MappingStrategy.attach(state);
        assertEquals("DEPT", mce.getPrimaryTable());
        assertTrue(mce.getSecondaryTables().isEmpty());
        assertEquals(0, mce.getFields().length);
        // Changing the primary table fires events for the table, the secondary tables and the
        // fields.
        assertTrue(changes.containsAll(Arrays.asList("primaryTable", "secondaryTables", "fields")));
    }

    @Test
    public void relationshipMappedDirectly() throws Exception {
        RelationshipElement dept = MODEL.getPersistenceClass("model.states.Emp").getRelationship("dept");
        RelationshipElement emps = MODEL.getPersistenceClass("model.states.Dept").getRelationship("emps");
        FieldHolderState holder = holder("model.states.Emp");
        assertEquals("model.states.Dept", holder.getCurrentRelatedClass(dept));
        // On Dept, emps is the only candidate for the inverse of dept.
        assertEquals(Arrays.asList("emps"), new ArrayList(holder.getSortedRelatedFieldCandidates(dept)));
        assertNull(holder.getCurrentStateForField(dept));
        holder.setCurrentRelatedField(dept, emps);
        // With false, where the join-table test passes true, the default state is a direct one-row
        // mapping from EMP.DEPTNO to DEPT.DEPTNO.
        holder.addDefaultStateForField(dept, null, false, false);
        RelationshipState state = holder.getCurrentStateForField(dept);
        assertFalse(state.isJoinRelationship());
        assertTrue(state.getColumnPairState().hasCompleteRows());
        assertRows(state.getColumnPairState().getRows(), "EMP.DEPTNO", "DEPT.DEPTNO");
        holder.setupInverseMapping(dept);
        // After setupInverseMapping, the inverse field's state is reachable from the holder and
        // equals this one.
        assertEquals(state, RelationshipState.getInverseStateForField(holder, dept));
        assertNull(MappingStrategy.prepareAttach(holder("model.states.Emp"), holder));
        // One attach writes both sides: the inverse link, the column pairs of Emp.dept and,
        // swapped, those of Dept.emps.
        MappingStrategy.attach(holder);

        assertSame(emps, dept.getInverseRelationship(MODEL));
        assertEquals("dept", emps.getInverseRelationshipName());
        assertEquals("model.states.Emp", emps.getElementClass());
        assertRows(MODEL.getMappingClass("model.states.Emp").getField("dept").getColumnPairs(),
                   "EMP.DEPTNO", "DEPT.DEPTNO");
        assertRows(MODEL.getMappingClass("model.states.Dept").getField("emps").getColumnPairs(),
                   "DEPT.DEPTNO", "EMP.DEPTNO");
    }

    @Test
    public void relationshipMappedThroughJoinTable() throws Exception {
        RelationshipElement projs = MODEL.getPersistenceClass("model.states.Emp").getRelationship("projs");
        MappingClassElement proj = MODEL.getMappingClass("model.states.Proj");
        FieldHolderState holder = holder("model.states.Emp");
        assertEquals("model.states.Proj", holder.getCurrentRelatedClass(projs));
        // Proj starts without a mapped primary table; the holder is given PROJ as its table before
        // the default state is made.
        assertNull(holder.getTableState("model.states.Proj").getMappedPrimaryTableName());
        holder.setTableState("model.states.Proj", table("PROJ"));
        // With true, the default goes through EMP_PROJ: one pair from EMP into the join table, one
        // from the join table to PROJ.
        holder.addDefaultStateForField(projs, null, true, false);
        RelationshipState state = holder.getCurrentStateForField(projs);
        assertTrue(state.isJoinRelationship());
        assertEquals("EMP_PROJ", state.getJoinTable());
        assertRows(state.getColumnPairState().getRows(), "EMP.EMPNO", "EMP_PROJ.EMPNO");
        assertRows(state.getAssociatedColumnPairState().getRows(), "EMP_PROJ.PROJNO", "PROJ.PROJNO");
        // The join mapping is legal only for the class it was built for.
        assertTrue(holder.isLegalMappingForRelatedClass(projs, "model.states.Proj"));
        assertFalse(holder.isLegalMappingForRelatedClass(projs, "model.states.Dept"));
        // attach also maps Proj itself, writing its database root and primary table from the
        // holder.
        MappingStrategy.attach(holder);

        assertEquals("model/orders", proj.getDatabaseRoot());
        assertEquals("PROJ", proj.getPrimaryTable());
        MappingFieldElement mapped = MODEL.getMappingClass("model.states.Emp").getField("projs");
        assertEquals("EMP_PROJ", mapped.getJoinTable());
        // A holder made afresh from the written model gives an equal state.
        assertEquals(state, holder("model.states.Emp").getCurrentStateForField(projs));
    }
}
