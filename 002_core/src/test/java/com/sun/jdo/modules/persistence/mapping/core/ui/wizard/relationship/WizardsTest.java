/*
 * Tests the map class wizard and the relationship mapping wizard without a screen by replacing the
 * default DialogDisplayer once, before any test runs. Each test sets wizardDriver, which clicks
 * through the wizard the displayer is handed and returns the value the wizard ended with.
 * mapPerson sets secondaryTable just before it presses Add, and the displayer reads it when the
 * secondary table dialog appears. Class selector dialogs are PickingDialog objects made without
 * running their constructor, and createDialog passes them their descriptor through a static field.
 * After each test the shop classes are reloaded, so no test sees another's mapping.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship;

import static org.junit.Assert.*;

import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;
import com.sun.jdo.modules.persistence.mapping.core.MappingTestSupport;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.DataObjectSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.SecondaryTableSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.wizard.MapClassWizard;
import com.sun.jdo.modules.persistence.mapping.core.util.DBListElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContextFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataObject;

/**
 * The map class wizard and the relationship wizard, driven the way their buttons do, with
 * dialogs answered by a test displayer.
 */
public class WizardsTest {
    /**
     * MODEL is the model every assertion reads: mappings, modified flags, and the classes reload()
     * resets after each test.
     */
    private static final Model MODEL = MappingContextFactory.getDefaultModel();
    private static final MappingContext CTX = MappingContextFactory.getDefault();
    /** Drives a shown wizard; other dialogs are answered OK (the secondary table one after a choice) */
    private static Function<WizardDescriptor, Object> wizardDriver;
    /**
     * The table that notify selects in a SecondaryTableSelectorPanel; mapPerson must set it before
     * clicking Add, because the click opens that panel.
     */
    private static String secondaryTable;

    @BeforeClass
    public static void mountAndInstall() throws Exception {
        // Sets up the /wizards test data, which holds the shop classes the tests look up in MODEL.
        MappingTestSupport.install("/wizards");
        DialogDisplayer.setDefault(new DialogDisplayer() {
            public Object notify(NotifyDescriptor d) {
                // For a wizard, notify's result is whatever the current driver returns, in these
                // tests wd.getValue() after a finish or cancel click.
                if (d instanceof WizardDescriptor)
                    return wizardDriver.apply((WizardDescriptor) d);
                // The first combo box in the secondary table panel gets an element built by
                // element(), as mapPerson does for the primary table.
                if (d.getMessage() instanceof SecondaryTableSelectorPanel)
                    ((JComboBox) find((Container) d.getMessage(), JComboBox.class, null))
                        .setSelectedItem(element(secondaryTable));
                // Every other descriptor, confirmations included, gets OK both as its value and as
                // the answer.
                d.setValue(NotifyDescriptor.OK_OPTION);
                return NotifyDescriptor.OK_OPTION;
            }

            // allocateInstance makes the PickingDialog without calling any Dialog constructor,
            // which in a headless JVM would throw HeadlessException. So the descriptor travels in
            // a static field, not through the object.
            public Dialog createDialog(DialogDescriptor d) {
                PickingDialog.descriptor = d;
                try {
                    Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                    f.setAccessible(true);
                    Object unsafe = f.get(null);
                    return (Dialog) unsafe.getClass().getMethod("allocateInstance", Class.class)
                        .invoke(unsafe, PickingDialog.class);
                } catch (Exception e) {
                    // A reflection failure becomes an AssertionError, so the test fails rather
                    // than the wizard catching it.
                    throw new AssertionError(e);
                }
            }
        });
    }

    /**
     * A class selector's dialog that picks shop.Manager and presses OK. A headless run can build
     * no window, so the displayer makes it without running its constructor.
     */
    static class PickingDialog extends Dialog {
        /**
         * Set by createDialog just before the dialog is returned; it holds only the latest
         * descriptor, so one selector dialog is open at a time.
         */
        static DialogDescriptor descriptor;

        /**
         * The displayer never calls this; it exists because Dialog has no no-argument constructor.
         */
        PickingDialog() {
            super((Frame) null);
        }

        /**
         * Whatever the argument, it selects the shop.Manager data object in the selector panel and
         * sets OK on the descriptor, so a caller that reads the descriptor's value after showing
         * sees OK.
         */
        public void setVisible(boolean visible) {
            try {
                ((DataObjectSelectorPanel) descriptor.getMessage()).setSelectedObject(
                    DataObject.find(Repository.getDefault().find("shop", "Manager", "java")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            descriptor.setValue(NotifyDescriptor.OK_OPTION);
        }
    }

    @After
    public void reload() {
        // Only these three classes are reloaded, the ones the tests map; Manager is only ever
        // picked, never changed.
        MODEL.reloadClass("shop.Person");
        MODEL.reloadClass("shop.Emp");
        MODEL.reloadClass("shop.Dept");
    }

    /**
     * For "PERSON" this looks up table "shop/company.PERSON" and pairs it with the localized
     * VALUE_unmapped text, the same way the wizard's list entries are built.
     */
    private static DBListElement element(String table) {
        return new DBListElement(TableElement.forName("shop/company." + table),
                                 CTX.getString("VALUE_unmapped"));
    }

    /** The first component of the type (and text, if given) in the tree, depth first */
    static Component find(Container c, Class type, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]) && (text == null
                    || text.equals(((AbstractButton) children[i]).getText())))
                return children[i];
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Each row is a String[] whose element 0 is the local column and element 1 the foreign column.
     */
    private static void pair(List rows, int i, String local, String foreign) {
        assertEquals(local, ((String[]) rows.get(i))[0]);
        assertEquals(foreign, ((String[]) rows.get(i))[1]);
    }

    /** Picks the primary table, adds a secondary table, then presses the given button */
    private static Object mapPerson(boolean finish, WizardDescriptor wd) {
        // The Swing component of the wizard's first panel, which holds the primary table combo box
        // and the Add button.
        Container step = (Container) wd.current().getComponent();
        ((JComboBox) find(step, JComboBox.class, null)).setSelectedItem(element("PERSON"));
        // Read by the displayer while the Add click below is running, so it must be set first.
        secondaryTable = "PERSON_X";
        ((JButton) find(step, JButton.class, CTX.getString("CTL_ADD"))).doClick();
        // wd.getValue() then returns FINISH_OPTION or CANCEL_OPTION, which showWizard is checked
        // against.
        if (finish)
            wd.doFinishClick();
        else
            wd.doCancelClick();
        return wd.getValue();
    }

    @Test
    public void mapClassToTablesFinishesAndCancels() throws Exception {
        MappingClassElement person = MODEL.getMappingClass("shop.Person");
        wizardDriver = wd -> mapPerson(false, wd);
        // Cancelling after a table choice and a secondary table leaves no primary table, no
        // secondary tables and no modified flag.
        assertSame(WizardDescriptor.CANCEL_OPTION, MapClassWizard.showWizard(person, CTX));
        assertNull(person.getPrimaryTable());
        assertTrue(person.getSecondaryTables().isEmpty());
        assertFalse(MODEL.isModified("shop.Person"));

        wizardDriver = wd -> mapPerson(true, wd);
        // Finishing keeps both choices: primary PERSON, and PERSON_X with exactly one pair,
        // PERSON.ID to PERSON_X.PID, which the test never entered by hand.
        assertSame(WizardDescriptor.FINISH_OPTION, MapClassWizard.showWizard(person, CTX));
        assertEquals("PERSON", person.getPrimaryTable());
        Map secondary = person.getSecondaryTables();
        assertEquals(1, secondary.size());
        List rows = (List) secondary.get("PERSON_X");
        assertEquals(1, rows.size());
        pair(rows, 0, "PERSON.ID", "PERSON_X.PID");
        assertTrue(MODEL.isModified("shop.Person"));
    }

    @Test
    public void relationshipMappedDirectlyByColumnPairs() throws Exception {
        FieldHolderState holder =
            new FieldHolderState(new ClassState(MODEL.getMappingClass("shop.Emp")));
        RelationshipElement dept = MODEL.getPersistenceClass("shop.Emp").getRelationship("dept");
        // The descriptor is driven directly here with click methods, so the displayer and
        // wizardDriver play no part.
        WizardDescriptor wd = RelationshipMappingWizard.createWizardDescriptor(holder, dept, CTX);
        assertTrue(wd.current() instanceof RelatedClassStep);
        // The first step is valid at once, because the related class already exists on the
        // relationship.
        assertTrue(wd.isValid());
        wd.doNextClick();
        MapLocalToForeignKeyStep step = (MapLocalToForeignKeyStep) wd.current().getComponent();
        ColumnPairTablePanel pairs = step.getTablePanel();
        // the default pairs come from the foreign key; they are entered again by hand
        assertEquals(1, pairs.model.getRowCount());
        assertEquals("EMP.DEPTNO", pairs.model.getValueAt(0, 0));
        pairs.table.selectAll();
        pairs.removeButton.doClick();
        // With no rows the step is invalid. One half-filled row still fails, and only a row with
        // both columns set makes it valid.
        assertFalse(wd.isValid());
        pairs.addButton.doClick();
        pairs.model.setValueAt("EMP.DEPTNO", 0, 0);
        assertFalse(wd.isValid());
        pairs.model.setValueAt("DEPT.DEPTNO", 0, 1);
        assertTrue(wd.isValid());
        wd.doFinishClick();
        assertSame(WizardDescriptor.FINISH_OPTION, wd.getValue());

        MappingFieldElement field = MODEL.getMappingClass("shop.Emp").getField("dept");
        // A direct mapping stores its pairs on the field and leaves the join table null.
        assertNull(field.getJoinTable());
        assertEquals(1, field.getColumnPairs().size());
        pair(field.getColumnPairs(), 0, "EMP.DEPTNO", "DEPT.DEPTNO");
    }

    @Test
    public void anotherRelatedClassKeepsACompleteMappingThatHoldsForIt() throws Exception {
        FieldHolderState holder =
            new FieldHolderState(new ClassState(MODEL.getMappingClass("shop.Dept")));
        RelationshipElement emps = MODEL.getPersistenceClass("shop.Dept").getRelationship("emps");
        WizardDescriptor wd = RelationshipMappingWizard.createWizardDescriptor(holder, emps, CTX);
        // The state is captured before the related class changes, so the assertSame below checks
        // that the same object survives.
        RelationshipState mapped = holder.getCurrentStateForField(emps);
        assertTrue(mapped.getColumnPairState().hasCompleteRows());
        // Manager lies in EMP too, so the pairs DEPT.DEPTNO -> EMP.DEPTNO stay
        ((JButton) find((Container) wd.current().getComponent(), JButton.class,
                        CTX.getString("CTL_..."))).doClick();
        // The "..." button opened a class selector through createDialog, and PickingDialog chose
        // shop.Manager.
        assertEquals("shop.Manager", holder.getCurrentRelatedClass(emps));
        assertSame(mapped, holder.getCurrentStateForField(emps));
    }

    @Test
    public void relationshipMappedThroughAJoinTable() throws Exception {
        FieldHolderState holder =
            new FieldHolderState(new ClassState(MODEL.getMappingClass("shop.Emp")));
        RelationshipElement dept = MODEL.getPersistenceClass("shop.Emp").getRelationship("dept");
        // This driver runs inside showWizard: it switches to the join table option, moves on,
        // breaks and repairs the foreign column of the single row, then finishes.
        wizardDriver = wd -> {
            ((JRadioButton) find((Container) wd.current().getComponent(), JRadioButton.class,
                                 CTX.getString("RMW_Link_Using_Join"))).doClick();
            wd.doNextClick();
            MapJoinToForeignKeyStep step = (MapJoinToForeignKeyStep) wd.current().getComponent();
            ColumnPairTablePanel pairs = step.getTablePanel();
            assertEquals(1, pairs.model.getRowCount());
            pairs.model.setValueAt(null, 0, 1);
            assertFalse(wd.isValid());
            pairs.model.setValueAt("DEPT.DEPTNO", 0, 1);
            wd.doFinishClick();
            return wd.getValue();
        };
        // Here showWizard returns a boolean, true after a finish.
        assertTrue(RelationshipMappingWizard.showWizard(holder, dept, CTX));

        MappingFieldElement field = MODEL.getMappingClass("shop.Emp").getField("dept");
        // A join mapping keeps two lists: EMP to EMP_DEPT in getColumnPairs, and EMP_DEPT to DEPT
        // in getAssociatedColumnPairs.
        assertEquals("EMP_DEPT", field.getJoinTable());
        pair(field.getColumnPairs(), 0, "EMP.EMPNO", "EMP_DEPT.EMPNO");
        pair(field.getAssociatedColumnPairs(), 0, "EMP_DEPT.DEPTNO", "DEPT.DEPTNO");
    }
}
