/*
 * Exercises the mapping module on a copied /fixture folder. install first makes the module's layer
 * folder the default file system, then mounts the data with the loaders in IDE order, restores the
 * module and replaces the DialogDisplayer with one that records each descriptor and answers from a
 * queue. Tests look up data objects through the Repository and drive the module only through IDE
 * entry points: compiler cookies run in a CompilerJob whose errors become strings, node badges and
 * hints, save and editor cookies, and a system option. The answers and shown lists are static and
 * shared by all tests, so an answer queued and left unused would be taken by a later dialog.
 */
package com.sun.jdo.modules.persistence.mapping.core;

import static org.junit.Assert.*;

import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.actions.MapClassToTablesAction;
import com.sun.jdo.modules.persistence.mapping.core.settings.MappingSettings;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContextFactory;
import com.sun.jdo.spi.persistence.utility.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.modules.java.JavaDataObject;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.compiler.CompilerJob;
import org.openide.compiler.ErrorEvent;
import org.openide.cookies.CompilerCookie;
import org.openide.cookies.EditorCookie;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataObject;
import org.openide.options.SystemOption;
import org.openide.src.SourceElement;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.SystemAction;

/**
 * The jobs of the module core, run through the module as the host stand-in joins it; dialogs are
 * answered by a test displayer.
 */
public class MappingCoreTest {
    /** Indexes of the options the test displayer picks, in order (none left: the first option). */
    private static final List answers = new ArrayList();
    /**
     * Every descriptor passed to the test displayer, in order; a test clears it before counting or
     * inspecting its own dialogs.
     */
    private static final List shown = new ArrayList();

    @BeforeClass
    public static void install() throws Exception {
        // The default file system is set from the module's layer resource folder before the data
        // is mounted and the module is restored.
        Repository.getDefault().setDefaultFileSystem(
            new LocalFileSystem(new File(MappingModule.class.getResource("layer").toURI())));
        // The loader's actions are reset before install; loaderRecognizesMappedClasses then checks
        // the list present after the module has been restored.
        DataLoader.getLoader(MappingDataLoader.class).setActions(null);
        MappingTestSupport.install("/fixture");
        DialogDisplayer.setDefault(new DialogDisplayer() {
            public Object notify(NotifyDescriptor d) {
                shown.add(d);
                // The next queued index picks the option, and an empty queue picks option 0: with
                // answers holding 2, the first dialog gets its third option and every later one
                // its first.
                Object answer = d.getOptions()[answers.isEmpty() ? 0 : ((Integer) answers.remove(0)).intValue()];
                // The chosen option is stored on the descriptor as well as returned, so callers
                // reading either see the same answer.
                d.setValue(answer);
                return answer;
            }
        });
    }

    private static FileObject file(String pkg, String name, String ext) {
        // Fails with the dotted path as message when the file is absent, rather than with a
        // NullPointerException further on.
        FileObject fo = Repository.getDefault().find(pkg, name, ext);
        assertNotNull(pkg + "." + name + "." + ext, fo);
        return fo;
    }

    private static MappingDataObject mapped(String pkg, String name) throws Exception {
        // The cast fails at once if the mapping loader did not claim the Java file.
        return (MappingDataObject) DataObject.find(file(pkg, name, "java"));
    }

    /** Runs the compiler cookie of the type on the object, returns the reported events. */
    private static List compile(DataObject dob, Class cookieType) {
        // The job holds only this one object; start runs it, and getErrors afterwards returns all
        // events it reported.
        CompilerJob job = new CompilerJob(org.openide.compiler.Compiler.DEPTH_ONE);
        ((CompilerCookie) dob.getCookie(cookieType)).addToJob(job, org.openide.compiler.Compiler.DEPTH_ONE);
        job.start();
        List messages = new ArrayList();
        for (Iterator i = job.getErrors().iterator(); i.hasNext();) {
            ErrorEvent e = (ErrorEvent) i.next();
            messages.add(((e.getFile() == null) ? "" : e.getFile().getNameExt() + ":" + e.getLine() + ": ") + e.getMessage());
        }
        return messages;
    }

    /** Waits until the requests posted so far have run (waitFinished would run a new one at once). */
    private static void waitForIcons() throws InterruptedException {
        // An empty request is posted behind those already queued; once it has finished the earlier
        // ones have had their turn.
        RequestProcessor.Task last = RequestProcessor.postRequest(new Runnable() { public void run() { } });
        // Polls at most 500 times with 10 ms sleeps, about five seconds, then returns without
        // failing; the caller's next assertion reports a timeout.
        for (int i = 0; i < 500 && !last.isFinished(); i++)
            Thread.sleep(10);
    }

    @Test
    public void moduleInstallsAndUninstalls() {
        // While the module is installed, a warning logged through the module's logger must reach
        // the ErrorManager.
        Exception first = new Exception("first");
        MappingContextFactory.getDefault().getLogger().log(Logger.WARNING, "mapping.module.loader.error_configuring_actions", first);
        assertTrue(ErrorManager.getDefault().getNotified().contains(first));

        // After uninstalled the same logging must no longer reach the ErrorManager; restored at
        // the end installs the module again, since the other tests share it.
        new MappingModule().uninstalled();
        Exception second = new Exception("second");
        MappingContextFactory.getDefault().getLogger().log(Logger.WARNING, "mapping.module.loader.error_configuring_actions", second);
        assertFalse(ErrorManager.getDefault().getNotified().contains(second));
        new MappingModule().restored();
    }

    @Test
    public void loaderRecognizesMappedClasses() throws Exception {
        MappingDataObject emp = mapped("corejob", "Emp");
        assertSame(file("corejob", "Emp", "mapping"), emp.getMappingFile());
        assertSame(emp, DataObject.find(file("corejob", "Emp", "mapping")));
        FileObject folder = emp.getPrimaryFile().getParent();
        // The copied fixture may hold no class file, so an empty one is created; it must still
        // resolve to the same data object as the source and mapping files.
        FileObject classFile = folder.getFileObject("Emp", "class");
        if (classFile == null)
            classFile = folder.createData("Emp", "class");
        assertSame(emp, DataObject.find(classFile));

        DataObject plain = DataObject.find(file("corejob", "Plain", "java"));
        assertTrue(plain instanceof JavaDataObject);
        assertFalse(plain instanceof MappingDataObject);

        // MapClassToTablesAction must sit directly before ToolsAction; tools > 0 makes sure index
        // tools - 1 exists.
        List actions = Arrays.asList(DataLoader.getLoader(MappingDataLoader.class).getActions());
        int tools = actions.indexOf(SystemAction.get(org.openide.actions.ToolsAction.class));
        assertTrue(tools > 0);
        assertSame(SystemAction.get(MapClassToTablesAction.class), actions.get(tools - 1));
    }

    @Test
    public void compileValidatesBuildAlwaysCleanForgets() throws Exception {
        MappingDataObject item = mapped("corevalid", "Item");
        // The first compile of Item validates and yields the warning line followed by the count
        // line; later compiles are compared with this list.
        List first = compile(item, CompilerCookie.Compile.class);
        // the unmapped field "label" is a warning at its line, then the count; nothing of the
        // broken class beside it
        assertEquals(2, first.size());
        assertTrue(first.get(0).toString(), first.get(0).toString().startsWith("Item.java:5: "));
        assertEquals("Mapping validation warnings: 1", first.get(1));
        // A compile that ran records when the mapping was validated; that time is what makes the
        // next Compile report nothing.
        assertNotNull(item.getLastValidated());

        // Compile skips an up-to-date mapping and reports nothing, while Build validates again and
        // gives the first messages once more.
        assertEquals(new ArrayList(), compile(item, CompilerCookie.Compile.class));
        assertEquals(first, compile(item, CompilerCookie.Build.class));

        // Clean drops the recorded validation time, so the next Compile validates again.
        compile(item, CompilerCookie.Clean.class);
        assertNull(item.getLastValidated());
        assertEquals(first, compile(item, CompilerCookie.Compile.class));

        // a changed mapping is not up to date
        ((PersistenceClassElement) item.getPersistenceElement()).setKeyClass("corevalid.Item$OID");
        assertEquals(first, compile(item, CompilerCookie.Compile.class));
    }

    @Test
    public void nodeShowsPersistenceAndErrorBadges() throws Exception {
        MappingDataObject bad = mapped("corebad", "Bad");
        // Before any compile the node already carries the persistence badge but not the validation
        // error hint.
        MappingNode node = (MappingNode) bad.getNodeDelegate();
        assertTrue(Arrays.asList(node.getBadges()).contains("persistenceSource"));
        assertFalse(MappingContextFactory.getDefault().getString("HINT_ValidationErrors").equals(node.getShortDescription()));

        List messages = compile(bad, CompilerCookie.Compile.class);
        assertTrue(messages.toString(), messages.get(0).toString().startsWith("Bad.java:5: "));
        assertEquals("Mapping validation errors: 1", messages.get(1));
        // The compile sets the data object's status at once, but the node's hint is only read
        // after waitForIcons lets the posted requests run.
        assertEquals(SourceElement.STATUS_ERROR, bad.getStatus());
        waitForIcons();
        assertEquals(MappingContextFactory.getDefault().getString("HINT_ValidationErrors"), node.getShortDescription());

        // with the bad column unmapped only a warning is left, and the error hint goes
        MappingClassElement mce = (MappingClassElement) bad.getMappingElement();
        mce.removeField(mce.getField("name"));
        // Index 1 is the count line, which follows the single remaining message.
        assertEquals("Mapping validation warnings: 1", compile(bad, CompilerCookie.Compile.class).get(1));
        waitForIcons();
        assertNotEquals(SourceElement.STATUS_ERROR, bad.getStatus());
        assertFalse(MappingContextFactory.getDefault().getString("HINT_ValidationErrors").equals(node.getShortDescription()));
    }

    @Test
    public void changeToAnotherClassIsSavedWithIt() throws Exception {
        // linking the inverse changes Line, whose data object was never asked for
        Model model = MappingContextFactory.getDefaultModel();
        // Setting the inverse through the model changes Line's mapping as well as Order's.
        RelationshipElement lines = (RelationshipElement) model.getPersistenceClass("coreinv.Order").getField("lines");
        lines.setInverseRelationship((RelationshipElement) model.getPersistenceClass("coreinv.Line").getField("order"), model);
        ((SaveCookie) mapped("coreinv", "Line").getCookie(SaveCookie.class)).save();
        // Line's mapping file is read back as text and must now name Order's field lines as its
        // inverse.
        assertTrue(new String(file("coreinv", "Line", "mapping").getInputStream().readAllBytes()).contains("inverse=\"lines\""));
    }

    @Test
    public void modelChangeSavesAndCloseAsks() throws Exception {
        MappingDataObject emp = mapped("corejob", "Emp");
        emp.getSource().getClasses(); // parsed
        emp.getNodeDelegate();
        PersistenceClassElement pce = (PersistenceClassElement) emp.getPersistenceElement();
        // An unchanged mapping offers no SaveCookie; one appears with the first model change and
        // goes again after save.
        assertNull(emp.getCookie(SaveCookie.class));

        pce.setKeyClass("corejob.Emp$OID");
        assertTrue(emp.isModified());
        ((SaveCookie) emp.getCookie(SaveCookie.class)).save();
        assertNull(emp.getCookie(SaveCookie.class));
        assertFalse(emp.isModified());
        // The saved key class must reach the mapping file on disk, not only the model.
        assertTrue(new String(emp.getMappingFile().getInputStream().readAllBytes()).contains("corejob.Emp$OID"));

        // a mapping change and a text change; Cancel keeps both, Discard reads the mapping again
        pce.setKeyClass("corejob.EmpKey");
        EditorCookie editor = (EditorCookie) emp.getCookie(EditorCookie.class);
        editor.openDocument().insertString(0, "// changed\n", null);
        assertNotNull(emp.getCookie(SaveCookie.class));
        shown.clear();
        // Index 2 picks the third of the three options shown; close then returns false and the
        // save cookie stays.
        answers.add(Integer.valueOf(2));
        assertFalse(editor.close());
        assertEquals(3, ((NotifyDescriptor) shown.get(0)).getOptions().length);
        assertNotNull(emp.getCookie(SaveCookie.class));

        // the model hands out new elements; Discard still unhooks the node from the old ones
        MappingClassElement mce = (MappingClassElement) emp.getMappingElement();
        // reloadClass makes the model hand out new elements, while mce still refers to the old
        // mapping element.
        MappingContextFactory.getDefaultModel().reloadClass("corejob.Emp");
        // Index 1 picks the second option; close succeeds and the key class reads the saved
        // corejob.Emp$OID instead of the unsaved corejob.EmpKey.
        answers.add(Integer.valueOf(1));
        assertTrue(editor.close());
        assertNull(emp.getCookie(SaveCookie.class));
        assertEquals("corejob.Emp$OID",
            ((PersistenceClassElement) emp.getPersistenceElement()).getKeyClass());
        // Changing the old element after the discard must not make the data object modified again.
        mce.removeField(mce.getField("name"));
        assertNull(emp.getCookie(SaveCookie.class));
    }

    @Test
    public void continuousValidationOptionIsReadAndStored() throws Exception {
        // true makes findObject create the option if no instance exists yet.
        MappingSettings settings = (MappingSettings) SystemOption.findObject(MappingSettings.class, true);
        final List changed = new ArrayList();
        PropertyChangeListener l = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Records each changed property name, so the test can check that one setter call
                // fired exactly one event.
                changed.add(evt.getPropertyName());
            }
        };
        settings.addPropertyChangeListener(l);
        try {
            // The option starts true; after the change a mapping data object reports the new value
            // too.
            assertTrue(settings.isContinuousValidation());
            settings.setContinuousValidation(false);
            assertFalse(settings.isContinuousValidation());
            assertFalse(mapped("corejob", "Emp").isContinuousValidation());
            assertEquals(Arrays.asList(new String[] {"continuousValidation"}), changed);
        } finally {
            // The finally block restores true and removes the listener, because the option is
            // shared with the other tests.
            settings.setContinuousValidation(true);
            settings.removePropertyChangeListener(l);
        }
    }
}
