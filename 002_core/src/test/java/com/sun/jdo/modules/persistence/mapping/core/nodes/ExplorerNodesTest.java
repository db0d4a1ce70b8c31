/*
 * Builds the explorer nodes of classes in package staff, from a copied /nodes folder, and checks
 * that their properties read and write the shared Model. Properties are driven the way the
 * property sheet drives them: editor attaches a PropertyEnv and loads the current value, and
 * setText goes through setAsText before storing the editor's value back, so the editors' parsing
 * and the nodes' setters are exercised together. The test displayer records each dialog, completes
 * wizards with Next and then Finish, and otherwise answers from a queue or with OK. The queue and
 * the record are cleared after each test, but model edits remain, so later tests see the mappings
 * earlier ones changed.
 */
package com.sun.jdo.modules.persistence.mapping.core.nodes;

import static org.junit.Assert.*;

import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.MappingTestSupport;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.DataObjectSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.FieldMappingPanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.TableSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContextFactory;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.explorer.propertysheet.StringEditor;
import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

/**
 * The explorer nodes of a mapped class and its fields, as the explorer makes them, with dialogs
 * answered by a test displayer.
 */
public class ExplorerNodesTest {
    /**
     * The model is read from the factory when the class loads; edits made through nodes are
     * checked against it directly.
     */
    private static final Model MODEL = MappingContextFactory.getDefaultModel();
    /** Answers of the test displayer, in order; the shown messages */
    private static final List answers = new ArrayList();
    private static final List shown = new ArrayList();

    @BeforeClass
    public static void mountAndInstall() throws Exception {
        // the host's String editor, registered at start as the IDE does
        PropertyEditorManager.registerEditor(String.class, StringEditor.class);
        // Mounts /nodes and installs the module with the mapping loader asked before the Java
        // loader, so the staff classes open as mapped data objects.
        MappingTestSupport.install("/nodes");
        DialogDisplayer.setDefault(new DialogDisplayer() {
            public Object notify(NotifyDescriptor d) {
                shown.add(d);
                // A wizard is moved one page on and finished, and its own value is returned; the
                // relationship wizard below thus ends with FINISH_OPTION.
                if (d instanceof WizardDescriptor) {
                    ((WizardDescriptor) d).doNextClick();
                    ((WizardDescriptor) d).doFinishClick();
                    return d.getValue();
                }
                // Other dialogs take the next queued answer, or OK when the queue is empty, so a
                // confirmation no test prepared for is accepted.
                Object answer = answers.isEmpty() ? NotifyDescriptor.OK_OPTION : answers.remove(0);
                d.setValue(answer);
                return answer;
            }
        });
    }

    @After
    public void clear() {
        // Unused answers would otherwise answer the next test's dialogs, and shown counts would
        // carry over.
        answers.clear();
        shown.clear();
    }

    private static Node classNode(String name) throws Exception {
        DataObject dob = DataObject.find(Repository.getDefault().find("staff", name, "java"));
        // The class node is the child named like the class below the file's node; findChild gives
        // null if there is none.
        return dob.getNodeDelegate().getChildren().findChild(name);
    }

    /**
     * Searches every property set for the name and returns null when nothing matches, so a wrong
     * name fails later with a NullPointerException.
     */
    private static Node.Property prop(Node node, String name) {
        Node.PropertySet[] sets = node.getPropertySets();
        for (int i = 0; i < sets.length; i++) {
            Node.Property[] ps = sets[i].getProperties();
            for (int j = 0; j < ps.length; j++)
                if (name.equals(ps[j].getName()))
                    return ps[j];
        }
        return null;
    }

    /** The editor as the property sheet prepares it */
    private static PropertyEditor editor(Node.Property p) throws Exception {
        PropertyEditor ed = p.getPropertyEditor();
        // The env is attached before the value is set, as the sheet does, so getAsText and
        // getCustomEditor see the current property value.
        if (ed instanceof ExPropertyEditor)
            ((ExPropertyEditor) ed).attachEnv(new PropertyEnv(p));
        ed.setValue(p.getValue());
        return ed;
    }

    private static String text(Node.Property p) throws Exception {
        return editor(p).getAsText();
    }

    /** Sets the property through its editor's text, as the property sheet does */
    private static void setText(Node.Property p, String text) throws Exception {
        PropertyEditor ed = editor(p);
        ed.setAsText(text);
        // The parsed value, not the text, is stored in the property; an unknown schema, class or
        // column makes this method throw IllegalArgumentException, as the tests expect.
        p.setValue(ed.getValue());
    }

    @Test
    public void classNodeEditsKeyClassSchemaAndTables() throws Exception {
        Node proj = classNode("Proj");
        assertTrue(proj instanceof ClassFilterNode);
        MappingClassElement mapping = MODEL.getMappingClass("staff.Proj");
        // Merely reading the properties must leave the class unmodified.
        assertEquals("staff/company", text(prop(proj, "schema")));
        assertEquals("PROJ", text(prop(proj, "primaryTable")));
        assertEquals("", text(prop(proj, "secondaryTables")));
        assertFalse(MODEL.isModified("staff.Proj"));

        // A valid key class goes straight to the persistence class and marks it modified.
        setText(prop(proj, "keyClass"), "staff.Proj$OID");
        assertEquals("staff.Proj$OID", MODEL.getPersistenceClass("staff.Proj").getKeyClass());
        assertTrue(MODEL.isModified("staff.Proj"));
        // A key class the model refuses makes the property read "illegal", while the editor text
        // still shows what was typed.
        setText(prop(proj, "keyClass"), "staff.ProjId");
        assertEquals("illegal", prop(proj, "keyClass").getValue());
        assertEquals("staff.ProjId", text(prop(proj, "keyClass")));

        try {
            // An unknown schema is refused with an IllegalArgumentException whose localized
            // message names the schema.
            setText(prop(proj, "schema"), "staff/none");
            fail("unknown schema accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("The schema staff/none is not found.",
                         ErrorManager.getDefault().findLocalizedMessage(e));
        }
        // an unknown table unmaps the primary table, which drops the field mappings: refused
        answers.add(NotifyDescriptor.CANCEL_OPTION);
        // The one confirmation shown is cancelled, so the primary table stays PROJ and title keeps
        // its mapping.
        setText(prop(proj, "primaryTable"), "NOPE");
        assertEquals(1, shown.size());
        assertEquals("PROJ", mapping.getPrimaryTable());
        assertNotNull(mapping.getField("title"));
        // another primary table, confirmed
        setText(prop(proj, "primaryTable"), "PROJ_X");
        // With no queued answer the second confirmation gets OK, so the table becomes PROJ_X and
        // title's mapping is dropped.
        assertEquals(2, shown.size());
        assertEquals("PROJ_X", mapping.getPrimaryTable());
        assertNull(mapping.getField("title"));

        // An empty text clears the secondary tables and then the schema; without a schema the
        // schema reads as the unmapped text and the primary table can no longer be written.
        setText(prop(proj, "secondaryTables"), "");
        assertTrue(mapping.getSecondaryTables().isEmpty());
        setText(prop(proj, "schema"), "");
        assertNull(mapping.getDatabaseRoot());
        assertEquals(MappingContextFactory.getDefault().getString("VALUE_unmapped"),
                     text(prop(proj, "schema")));
        assertFalse(prop(proj, "primaryTable").canWrite());
    }

    @Test
    public void fieldNodesShowAndSetTheirProperties() throws Exception {
        Node dept = classNode("Dept");
        Node fields = dept.getChildren().findChild("Fields");
        Node id = fields.getChildren().findChild("id");
        Node emps = fields.getChildren().findChild("emps");
        assertTrue(id instanceof FieldFilterNode);
        // The key field shows its column as TABLE.COLUMN, and its fetchGroup cannot be written.
        assertEquals(Boolean.TRUE, prop(id, "keyField").getValue());
        assertEquals("DEPT.DEPTNO", text(prop(id, "columns")));
        assertFalse(prop(id, "fetchGroup").canWrite());

        // relationship: bounds, delete action, related class and field
        assertEquals(new Integer(0), prop(emps, "lower_cardinality").getValue());
        // A lower bound of 3 above an upper bound of 2 makes both properties read "illegal" until
        // 0 and the maximum text make the bounds consistent again.
        setText(prop(emps, "lower_cardinality"), "3");
        setText(prop(emps, "upper_cardinality"), "2");
        assertEquals("illegal", prop(emps, "lower_cardinality").getValue());
        assertEquals("illegal", prop(emps, "upper_cardinality").getValue());
        setText(prop(emps, "lower_cardinality"), "0");
        setText(prop(emps, "upper_cardinality"),
                MappingContextFactory.getDefault().getString("VALUE_cardinality_maximum"));
        setText(prop(emps, "deleteAction"),
                MappingContextFactory.getDefault().getString("CTL_relationshipAction_cascade"));
        // The cascade text is checked through the int the persistence model stores for the delete
        // action.
        assertEquals(3, MODEL.getPersistenceClass("staff.Dept").getRelationship("emps").getDeleteAction());
        assertEquals("staff.Emp", text(prop(emps, "elementClass")));
        assertEquals("dept", text(prop(emps, "relatedField")));
        // Relationship columns read as local -> foreign column pairs.
        assertEquals("DEPT.DEPTNO -> EMP.DEPTNO", text(prop(emps, "columns")));
        try {
            // An unknown element class is refused with an IllegalArgumentException that carries a
            // localized message.
            setText(prop(emps, "elementClass"), "staff.Nope");
            fail("unknown class accepted");
        } catch (IllegalArgumentException e) {
            assertNotNull(ErrorManager.getDefault().findLocalizedMessage(e));
        }

        Node emp = classNode("Emp");
        Node deptField = emp.getChildren().findChild("Fields").getChildren().findChild("dept");
        assertEquals("staff.Dept", text(prop(deptField, "elementClass")));
        // a relationship is mapped by the relationship mapping wizard
        FieldMappingPanel wizardPanel =
            (FieldMappingPanel) editor(prop(deptField, "columns")).getCustomEditor();
        ((JButton) wizardPanel.getComponent(1)).doClick();
        // Clicking the custom editor's button showed a WizardDescriptor first, and the displayer
        // finished it.
        assertTrue(shown.get(0) instanceof WizardDescriptor);
        assertEquals(WizardDescriptor.FINISH_OPTION, ((WizardDescriptor) shown.get(0)).getValue());
        // The wizard maps Emp.dept from EMP.DEPTNO to DEPT.DEPTNO, the reverse of the pair shown
        // for Dept.emps.
        assertEquals("EMP.DEPTNO -> DEPT.DEPTNO", text(prop(deptField, "columns")));
        // Cleared so the persistence dialog counted below is the first one.
        shown.clear();
        Node name = emp.getChildren().findChild("Fields").getChildren().findChild("name");
        setText(prop(name, "readOnly"), "true");
        assertTrue(MODEL.getMappingClass("staff.Emp").getField("name").isReadOnly());
        setText(prop(name, "fetchGroup"),
                MappingContextFactory.getDefault().getString("VALUE_fetchGroup_none"));
        assertEquals(1, MODEL.getMappingClass("staff.Emp").getField("name").getFetchGroup());
        try {
            setText(prop(name, "columns"), "EMP.NOPE");
            fail("unknown column accepted");
        } catch (IllegalArgumentException e) {
            assertNotNull(ErrorManager.getDefault().findLocalizedMessage(e));
        }

        // a plain field's columns through the field mapping editor
        Node salary = emp.getChildren().findChild("Fields").getChildren().findChild("salary");
        // salary is not persistent at first; making it persistent gives it a columns mapping to
        // edit.
        assertEquals(Boolean.FALSE, prop(salary, "persistence").getValue());
        setText(prop(salary, "persistence"), "true");
        Node.Property columns = prop(salary, "columns");
        PropertyEditor ed = editor(columns);
        FieldMappingPanel panel = (FieldMappingPanel) ed.getCustomEditor();
        // The panel's second component is a scroll pane whose view is the column list; selecting
        // EMP.ENAME and taking the panel's value acts like confirming the custom editor dialog.
        JList list = (JList) ((javax.swing.JScrollPane) panel.getComponent(1)).getViewport().getView();
        list.setSelectedValue("EMP.ENAME", false);
        // The value goes from the panel to the editor and then to the property, the order the
        // sheet uses on OK.
        ed.setValue(((EnhancedCustomPropertyEditor) panel).getPropertyValue());
        columns.setValue(ed.getValue());
        assertEquals(Arrays.asList(new String[] {"EMP.ENAME"}),
                     MODEL.getMappingClass("staff.Emp").getField("salary").getColumns());

        // turning persistence off asks first
        answers.add(NotifyDescriptor.NO_OPTION);
        // NO keeps salary persistent with one dialog shown; YES, queued next, removes it from the
        // persistence class.
        setText(prop(salary, "persistence"), "false");
        assertEquals(1, shown.size());
        assertNotNull(MODEL.getPersistenceClass("staff.Emp").getField("salary"));
        answers.add(NotifyDescriptor.YES_OPTION);
        setText(prop(salary, "persistence"), "false");
        assertNull(MODEL.getPersistenceClass("staff.Emp").getField("salary"));
    }

    @Test
    public void concurrencyGroupsCategoryCreatesAGroup() throws Exception {
        Node dept = classNode("Dept");
        // The concurrency groups category is the last child of the class node.
        Node category = dept.getChildren().getNodes()[dept.getChildren().getNodesCount() - 1];
        assertEquals(MappingContextFactory.getDefault().getString("ConcurrencyGroups"),
                     category.getDisplayName());
        assertEquals(0, category.getChildren().getNodesCount());
        // The first new type creates one group named newGroup whose members here are id and emps,
        // in that order.
        category.getNewTypes()[0].create();
        Node[] groups = category.getChildren().getNodes();
        assertEquals(1, groups.length);
        assertEquals("newGroup", groups[0].getName());
        Node[] members = groups[0].getChildren().getNodes();
        assertEquals(2, members.length);
        assertEquals("id", members[0].getName());
        assertEquals("emps", members[1].getName());
    }

    @Test
    public void pickersOpenAsCustomEditors() throws Exception {
        Node emp = classNode("Emp");
        // Each picker opens preselected with the property's current value.
        DataObjectSelectorPanel schemaPicker =
            (DataObjectSelectorPanel) editor(prop(emp, "schema")).getCustomEditor();
        assertEquals(SchemaElement.forName("staff/company"), schemaPicker.getPropertyValue());
        TableSelectorPanel tablePicker =
            (TableSelectorPanel) editor(prop(emp, "primaryTable")).getCustomEditor();
        assertEquals(TableElement.forName("staff/company.EMP"), tablePicker.getPropertyValue());
        // setInitialState changes the table the picker returns.
        tablePicker.setInitialState(TableElement.forName("staff/company.EMP_X"));
        assertEquals(TableElement.forName("staff/company.EMP_X"), tablePicker.getPropertyValue());
        Node emps = classNode("Dept").getChildren().findChild("Fields").getChildren().findChild("emps");
        DataObjectSelectorPanel classPicker =
            (DataObjectSelectorPanel) editor(prop(emps, "elementClass")).getCustomEditor();
        assertEquals(MODEL.getPersistenceClass("staff.Emp"), classPicker.getPropertyValue());
        // Choosing Dept's data object makes the class picker return Dept's persistence class.
        classPicker.setSelectedObject(DataObject.find(Repository.getDefault().find("staff", "Dept", "java")));
        assertEquals(MODEL.getPersistenceClass("staff.Dept"), classPicker.getPropertyValue());
    }
}
