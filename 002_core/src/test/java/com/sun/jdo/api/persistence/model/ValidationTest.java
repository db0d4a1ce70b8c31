/*
 * Validates each class of package model.bad once before the tests and groups the returned problems
 * by the simple name of the class they concern. Each test then compares one group with the text it
 * expects. Expected texts are built from the same resource bundle pattern through MessageFormat
 * and prefixed with the problem type. A class that reports an extra, missing or differently worded
 * problem therefore fails its test. The classes of model.valid are validated directly and must
 * yield empty results.
 */
package com.sun.jdo.api.persistence.model;

import static org.junit.Assert.*;

import com.sun.jdo.api.persistence.model.util.ModelValidationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.src.ClassElement;
import org.openide.src.FieldElement;

/**
 * Model.validate: each class of package model.bad breaks one rule, the classes of model.valid none.
 */
public class ValidationTest {
    /**
     * The same bundle is handed to Model.validate and read by problem, so expected and reported
     * texts come from one set of patterns.
     */
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.sun.jdo.api.persistence.model.Bundle");
    /** simple class name of the offending Java element -> "type message" of its problems */
    private static final Map problems = new HashMap();

    /**
     * Runs once for the class before any test; the tests only read the problems map afterwards, so
     * their order does not matter.
     */
    @BeforeClass
    public static void validateBadPackage() throws Exception {
        // The no-argument mount keeps a flag, so a run that already mounted the model data adds no
        // second file system here.
        ModelTestSupport.mount();
        List all = new ArrayList();
        String[] bad = {"NoSchema", "BadSchema", "NoTable", "BadTable", "BadColumn", "OtherTable", "BadRelated",
                        "Unmapped", "Unreadable"};
        for (int i = 0; i < bad.length; i++)
            all.addAll(Model.getDefault().validate("model.bad." + bad[i], BUNDLE));
        // Problems of all listed classes are collected into one list first, then sorted by class
        // below.
        for (Iterator i = all.iterator(); i.hasNext();) {
            ModelValidationException e = (ModelValidationException)i.next();
            Object o = e.getOffendingObject();
            // A problem points either at a field or at a class; a field's problem is filed under
            // its declaring class, so the map key is a class name in both cases.
            ClassElement c = (o instanceof FieldElement) ? ((FieldElement)o).getDeclaringClass() : (ClassElement)o;
            String name = c.getName().getName();
            // Each list is created on first use and appended to in the validator's order;
            // assertOnly compares whole lists, so both the count and the order of problems matter.
            if (!problems.containsKey(name))
                problems.put(name, new ArrayList());
            ((List)problems.get(name)).add(e.getType() + " " + e.getMessage());
        }
    }

    /**
     * Formats the bundle pattern with two arguments and prefixes the type: type 0, key
     * MSG_TableNotFound with model.bad.BadTable and NOTHING gives "0 " followed by the formatted
     * message.
     */
    private static String problem(int type, String key, Object arg0, Object arg1) {
        return type + " " + MessageFormat.format(BUNDLE.getString(key), arg0, arg1);
    }

    private static void assertOnly(String className, int type, String key, Object arg0, Object arg1) {
        // Expects a list of exactly one problem; a class that reported nothing gives null from the
        // map and fails the comparison as well.
        assertEquals(Arrays.asList(problem(type, key, arg0, arg1)), problems.get(className));
    }

    @Test
    public void validClassesGiveNoProblem() {
        // Copying into an ArrayList makes equals compare contents, whatever collection type
        // validate returns.
        assertEquals(new ArrayList(), new ArrayList(Model.getDefault().validate("model.valid.Emp", BUNDLE)));
        assertEquals(new ArrayList(), new ArrayList(Model.getDefault().validate("model.valid.Dept", BUNDLE)));
    }

    @Test
    public void noSchema() {
        assertOnly("NoSchema", 0, "MSG_NoSchema", "model.bad.NoSchema", null);
    }

    @Test
    public void schemaNotFound() {
        assertOnly("BadSchema", 0, "MSG_SchemaNotFound", "model.bad.BadSchema", "model/nothing");
    }

    @Test
    public void noPrimaryTable() {
        assertOnly("NoTable", 0, "MSG_NoPrimaryTable", "model.bad.NoTable", null);
    }

    @Test
    public void tableNotInSchema() {
        assertOnly("BadTable", 0, "MSG_TableNotFound", "model.bad.BadTable", "NOTHING");
    }

    @Test
    public void columnNotInTable() {
        assertOnly("BadColumn", 0, "MSG_FieldColumnNotFound", "id", "DEPT.NOTHING");
    }

    @Test
    public void fieldColumnsLieInTheClassTables() {
        // the field's column and a relationship's local column, not its foreign one
        assertEquals(Arrays.asList(problem(0, "MSG_FieldColumnNotFound", "name", "EMP.ENAME"),
                                   problem(0, "MSG_FieldColumnNotFound", "other", "EMP.DEPTNO")),
                     problems.get("OtherTable"));
    }

    @Test
    public void unreadableMappingIsAnError() {
        assertOnly("Unreadable", 0, "MSG_MappingNotReadable", "model.bad.Unreadable", null);
    }

    @Test
    public void relatedClassNotPersistent() {
        assertOnly("BadRelated", 0, "MSG_RelatedClassNotPersistent", "other", "model.bad.Other");
    }

    @Test
    public void unmappedFieldWarns() {
        assertOnly("Unmapped", 1, "MSG_FieldNotMapped", "id", "model.bad.Unmapped");
    }
}
