/*
 * Checks the default Model over the mounted test sources: Java facts read from source, a class's
 * persistence and mapping data stored and reloaded, inverse relationship links, and a vetoed
 * change. The Model is one shared instance, so tests that change a class reload it at the end.
 */
package com.sun.jdo.api.persistence.model;

import static org.junit.Assert.*;

import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The model over the mounted sources: Java facts, and a class's .mapping file written and read back.
 */
public class ModelTest {
    private static final Model MODEL = Model.getDefault();

    @BeforeClass
    public static void mount() throws Exception {
        // Mounting must happen once, before any model lookup.
        ModelTestSupport.mount();
    }

    @Test
    public void javaFactsComeFromTheSource() {
        assertEquals("int", MODEL.getFieldType("model.rw.Emp", "empno"));
        assertEquals("model.rw.Dept", MODEL.getFieldType("model.rw.Emp", "dept"));
        assertTrue(MODEL.isCollection("java.util.Set"));
        assertFalse(MODEL.isCollection(null));
        assertTrue(MODEL.isPersistentAllowed("model.rw.Emp", "empno"));
        assertFalse(MODEL.isPersistentAllowed("model.rw.Emp", "count"));
        assertEquals(Arrays.asList("java.util.HashSet"), MODEL.getSupportedCollectionClasses("java.util.Set"));
        assertNull(MODEL.getPersistenceClass("model.bad.Other"));
        // An unknown class and a null name both give null rather than an exception.
        assertNull(MODEL.getMappingClass(null));
    }

    @Test
    public void classSurvivesWriteAndRead() throws Exception {
        PersistenceClassElement pce = MODEL.getPersistenceClass("model.rw.Emp");
        MappingClassElement mce = MODEL.getMappingClass("model.rw.Emp");
        // Emp starts with no persistent fields, so the additions below are its only changes.
        assertEquals(0, pce.getFields().length);
        List modified = new ArrayList();
        // Records the new value of every vetoable change on the class.
        pce.addVetoableChangeListener(e -> modified.add(e.getNewValue()));
        MODEL.addFieldElement(pce, "empno").setKey(true);
        MODEL.addFieldElement(pce, "ename");
        RelationshipElement dept = (RelationshipElement)MODEL.addFieldElement(pce, "dept");
        dept.setDeleteAction(3);
        dept.setInverseRelationshipName("emps");
        MODEL.addFieldElement(pce, "projs");
        // Four field additions yield a single vetoable change with new value TRUE, the class
        // turning modified once rather than once per field.
        assertEquals(Arrays.asList(Boolean.TRUE), modified);
        mce.setDatabaseRoot("model/orders");
        mce.setPrimaryTable("EMP");
        MappingFieldElement ename = new MappingFieldElement("ename", mce);
        ename.setColumns(Arrays.asList("EMP.ENAME"));
        ename.setFetchGroup(2);
        mce.addField(ename);
        MappingFieldElement deptMapping = new MappingFieldElement("dept", mce);
        deptMapping.setColumnPairs(Collections.singletonList(new String[] {"EMP.DEPTNO", "DEPT.DEPTNO"}));
        mce.addField(deptMapping);
        assertTrue(MODEL.isModified("model.rw.Emp"));

        MODEL.storeClass("model.rw.Emp");
        assertFalse(MODEL.isModified("model.rw.Emp"));
        // Storing ends with a change back to FALSE, matching isModified.
        assertEquals(Boolean.FALSE, modified.get(modified.size() - 1));
        // Reloading replaces the in-memory elements, so the reads below see what was stored.
        MODEL.reloadClass("model.rw.Emp");

        PersistenceClassElement read = MODEL.getPersistenceClass("model.rw.Emp");
        assertNotSame(pce, read);
        assertTrue(read.getField("empno").isKey());
        assertFalse(read.getField("ename") instanceof RelationshipElement);
        assertEquals(3, read.getRelationship("dept").getDeleteAction());
        // Neither upper bound was set before storing: dept reads back as 1, and projs as
        // Integer.MAX_VALUE with a HashSet collection class.
        assertEquals(1, read.getRelationship("dept").getUpperBound());
        assertEquals("emps", read.getRelationship("dept").getInverseRelationshipName());
        assertEquals(Integer.MAX_VALUE, read.getRelationship("projs").getUpperBound());
        assertEquals("java.util.HashSet", read.getRelationship("projs").getCollectionClass());
        MappingClassElement readMapping = MODEL.getMappingClass("model.rw.Emp");
        assertEquals("model/orders", readMapping.getDatabaseRoot());
        assertEquals("EMP", readMapping.getPrimaryTable());
        assertEquals(Arrays.asList("EMP.ENAME"), readMapping.getField("ename").getColumns());
        assertEquals(2, readMapping.getField("ename").getFetchGroup());
        assertArrayEquals(new String[] {"EMP.DEPTNO", "DEPT.DEPTNO"},
                          (String[])readMapping.getField("dept").getColumnPairs().get(0));
    }

    @Test
    public void inverseIsLinkedBothWays() throws Exception {
        RelationshipElement dept = MODEL.getPersistenceClass("model.states.Emp").getRelationship("dept");
        RelationshipElement emps = MODEL.getPersistenceClass("model.states.Dept").getRelationship("emps");
        // Setting the inverse on one end also sets the name on the other end, and null clears it
        // again.
        dept.setInverseRelationship(emps, MODEL);
        assertEquals("dept", emps.getInverseRelationshipName());
        dept.setInverseRelationship(null, MODEL);
        assertNull(emps.getInverseRelationshipName());
        // Both classes are reloaded so the links made here do not stay in the shared model.
        MODEL.reloadClass("model.states.Emp");
        MODEL.reloadClass("model.states.Dept");
    }

    @Test
    public void vetoedFirstChangeIsNotMade() {
        PersistenceClassElement pce = MODEL.getPersistenceClass("model.rw.Dept");
        pce.addVetoableChangeListener(e -> {
            // Every change to the class is vetoed with the message "no".
            throw new PropertyVetoException("no", e);
        });
        try {
            pce.setKeyClass("model.rw.Dept$OID");
            fail();
        } catch (ModelException e) {
            // The veto reaches the caller as a ModelException carrying the veto's message.
            assertEquals("no", e.getMessage());
        }
        // The veto comes before the change: the key class stays unset and the class is not marked
        // modified.
        assertNull(pce.getKeyClass());
        assertFalse(pce.isModified());
        MODEL.reloadClass("model.rw.Dept");
    }
}
