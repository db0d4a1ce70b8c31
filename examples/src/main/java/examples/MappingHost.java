/*
 * main mounts the folder named by args[0] and uses the module's layer folder as the default
 * filesystem. It then registers the mapping, Java and schema loaders, runs the module's restore
 * step and loops over standard input. Each line is split into words by WORD, echoed, and
 * dispatched by run. A failing command prints its localized message, or else the exception, and
 * the loop goes on to the next line. Commands reach the IDE objects through node(), which resolves
 * a slash path from a class's node, and object(), which finds a class's data object. Properties
 * are read and written through their editors, set up by editor() in the property sheet's order.
 */
package examples;

import com.sun.forte4j.modules.dbmodel.jdbcimpl.DBschemaDataLoader;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataLoader;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataObject;
import com.sun.jdo.modules.persistence.mapping.core.MappingModule;
import com.sun.jdo.modules.persistence.mapping.core.settings.MappingSettings;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.netbeans.modules.java.JavaDataLoader;
import org.netbeans.modules.java.JavaNode;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.compiler.CompilerJob;
import org.openide.compiler.ErrorEvent;
import org.openide.cookies.CompilerCookie;
import org.openide.cookies.SaveCookie;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.explorer.propertysheet.StringEditor;
import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataLoaderPool;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.RequestProcessor;
import org.openide.util.SharedClassObject;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;

/**
 * Does the IDE's part for the mapping module and no more: mounts a folder, installs the module and
 * reads commands from standard input, one a line (see README). A node path is a class's full name,
 * then child node names, separated by '/': "shop.Emp/Emp/Fields/name".
 */
public class MappingHost {

    /** A word of a command: quoted (for names with blanks) or plain. */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    public static void main(String[] args) throws Exception {
        Repository.getDefault().addFileSystem(new LocalFileSystem(new File(args[0])));
        Repository.getDefault().setDefaultFileSystem(new LocalFileSystem(layer()));
        DataLoaderPool pool = DataLoaderPool.getDefault();
        pool.add(DataLoader.getLoader(MappingDataLoader.class));
        pool.add(DataLoader.getLoader(JavaDataLoader.class));
        pool.add(DataLoader.getLoader(DBschemaDataLoader.class));
        new MappingModule().restored();
        // Without an editor for String, text() would fall back to String.valueOf, and set and edit
        // would have nothing to parse text with.
        PropertyEditorManager.registerEditor(String.class, StringEditor.class);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            List words = new ArrayList();
            // Group 1 is a quoted word without its quotes, group 2 a plain word. So set
            // shop.Emp/Emp "short name" a b gives [set, shop.Emp/Emp, short name, a, b]. An
            // unclosed "abc matches only the plain form and keeps its quote.
            for (Matcher m = WORD.matcher(line); m.find(); ) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            String[] w = (String[]) words.toArray(new String[0]);
            // Blank lines and lines whose first word starts with # are skipped without being
            // echoed.
            if (w.length == 0 || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                run(w);
            } catch (Exception e) {
                String message = ErrorManager.getDefault().findLocalizedMessage(e);
                System.out.println("failed: " + (message != null ? message : e.toString()));
            }
        }
        // EOF ends the JVM with System.exit, even if platform threads are still running.
        System.exit(0);
    }

    private static void run(String[] w) throws Exception {
        switch (w[0]) {
        case "classes":
            List nodes = new ArrayList();
            // The walk covers only the first mounted filesystem. The wait comes before the badges
            // are read, so icon updates posted while the nodes were created have finished.
            classes(Repository.getDefault().getFileSystems()[0].getRoot(), nodes);
            waitForRequests();
            // the badges the node's icon shows
            Field shown = JavaNode.class.getDeclaredField("badges");
            shown.setAccessible(true);
            for (Iterator i = nodes.iterator(); i.hasNext(); ) {
                JavaNode n = (JavaNode) i.next();
                System.out.println(n.getDataObject().getPrimaryFile().getPackageName('.') + "  badges "
                        + Arrays.asList((String[]) shown.get(n)) + "  " + n.getShortDescription());
            }
            break;
        case "show":
            show(node(w[1]), w[1], "");
            break;
        case "set":
            // The value is every word after the property name, joined by single blanks, so set X p
            // a   b stores "a b". The editor parses it and setValue writes the result, then the
            // text is read back through the editor.
            Node.Property p = property(node(w[1]), w[2]);
            PropertyEditor ed = editor(p);
            ed.setAsText(rest(w, 3));
            p.setValue(ed.getValue());
            System.out.println(w[2] + " = " + text(p));
            break;
        case "edit":
            p = property(node(w[1]), w[2]);
            if (!p.canWrite()) {
                System.out.println(w[2] + " cannot be changed");
                break;
            }
            PropertyEnv env = new PropertyEnv(p);
            ed = editor(p, env);
            // A null component, whether unsupported or not returned, ends the command before any
            // dialog is built.
            Component c = ed.supportsCustomEditor() ? ed.getCustomEditor() : null;
            if (c == null) {
                System.out.println(w[2] + " has no custom editor");
                break;
            }
            DialogDescriptor dd = new DialogDescriptor(c, p.getDisplayName());
            // as in the property sheet, OK only while the editor reports a valid value
            env.addPropertyChangeListener(e -> dd.setValid(env.getState() == PropertyEnv.STATE_VALID));
            // The initial call covers the state before any change event arrives.
            dd.setValid(env.getState() == PropertyEnv.STATE_VALID);
            Dialog d = DialogDisplayer.getDefault().createDialog(dd);
            // The two-argument DialogDescriptor is modal, so setVisible returns once the dialog
            // closes and the value below is final.
            d.setVisible(true);
            if (dd.getValue() == NotifyDescriptor.OK_OPTION) {
                // Only OK writes, and a custom editor that implements EnhancedCustomPropertyEditor
                // supplies the value instead of the property editor.
                p.setValue((c instanceof EnhancedCustomPropertyEditor)
                        ? ((EnhancedCustomPropertyEditor) c).getPropertyValue() : ed.getValue());
            }
            System.out.println(w[2] + " = " + text(p));
            break;
        case "action":
            Node n = node(w[1]);
            SystemAction[] actions = n.getActions();
            for (int i = 0; i < actions.length; i++) {
                // Null entries in a node's action array are separators.
                if (actions[i] == null) {
                    continue;
                }
                // With no name, all action names are listed. With a name, every action whose name
                // matches is run, with the node as the event source and the first name word as the
                // command.
                if (w.length < 3) {
                    System.out.println(actions[i].getName());
                } else if (actions[i].getName().equals(rest(w, 2))) {
                    actions[i].actionPerformed(new ActionEvent(n, 0, w[2]));
                }
            }
            break;
        case "new":
            // Same pattern as action: list every new type, or create every one whose name equals
            // the joined words.
            NewType[] types = node(w[1]).getNewTypes();
            for (int i = 0; i < types.length; i++) {
                if (w.length < 3) {
                    System.out.println(types[i].getName());
                } else if (types[i].getName().equals(rest(w, 2))) {
                    types[i].create();
                }
            }
            break;
        case "compile":
        case "build":
        case "clean":
            // "build" becomes "Build", so the cookie asked for is CompilerCookie$Build; compile
            // and clean map the same way.
            String cookie = w[0].substring(0, 1).toUpperCase() + w[0].substring(1);
            CompilerJob job = new CompilerJob(org.openide.compiler.Compiler.DEPTH_ONE);
            ((CompilerCookie) object(w[1]).getCookie(Class.forName("org.openide.cookies.CompilerCookie$" + cookie)))
                    .addToJob(job, org.openide.compiler.Compiler.DEPTH_ONE);
            // Each error is printed with file:line: when it names a file and as a bare message
            // when not, then the job's overall result is printed.
            boolean ok = job.start();
            for (Iterator i = job.getErrors().iterator(); i.hasNext(); ) {
                ErrorEvent e = (ErrorEvent) i.next();
                System.out.println((e.getFile() == null ? "" : e.getFile().getNameExt() + ":" + e.getLine() + ": ")
                        + e.getMessage());
            }
            System.out.println(ok ? "succeeded" : "failed");
            break;
        case "save":
            // A null SaveCookie is reported as nothing to save.
            SaveCookie save = (SaveCookie) object(w[1]).getCookie(SaveCookie.class);
            if (save != null) {
                save.save();
            }
            System.out.println(save != null ? "saved" : "nothing to save");
            break;
        case "option":
            // The true argument creates the shared settings object if none exists yet.
            // Boolean.valueOf yields true only for "true" in any case, so any other word turns
            // validation off.
            MappingSettings settings = (MappingSettings) SharedClassObject.findObject(MappingSettings.class, true);
            if (w.length > 1) {
                settings.setContinuousValidation(Boolean.valueOf(w[1]).booleanValue());
            }
            System.out.println("continuousValidation = " + settings.isContinuousValidation());
            break;
        default:
            System.out.println("commands: classes, show, set, edit, action, new, compile, build, clean, save, option");
        }
    }

    /** Collects the nodes of the mapped classes under the folder. */
    private static void classes(FileObject folder, List nodes) throws Exception {
        // Recurses into every folder and keeps only .java files whose data object is a
        // MappingDataObject; other Java files are skipped.
        FileObject[] children = folder.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i].isFolder()) {
                classes(children[i], nodes);
            } else if ("java".equals(children[i].getExt()) && DataObject.find(children[i]) instanceof MappingDataObject) {
                nodes.add(DataObject.find(children[i]).getNodeDelegate());
            }
        }
    }

    /** Waits until the requests posted so far, the nodes' icon updates among them, have run. */
    private static void waitForRequests() throws InterruptedException {
        // An empty task is posted and polled every 10 ms until it reports finished.
        RequestProcessor.Task last = RequestProcessor.postRequest(() -> { });
        while (!last.isFinished()) {
            Thread.sleep(10);
        }
    }

    /** The words from the index on, joined by blanks. */
    private static String rest(String[] w, int from) {
        // An index at or past the end gives "", which the action and new commands never reach
        // because they check the length first.
        return (from < w.length) ? String.join(" ", Arrays.asList(w).subList(from, w.length)) : "";
    }

    /** Prints the node, its properties and its children. */
    private static void show(Node n, String path, String indent) {
        // Each child level is indented two more spaces, and properties four more than their node.
        // Child paths are built as parent + "/" + name(child), the form node() resolves, so
        // printed paths can be typed back.
        System.out.println(indent + path + "  (" + n.getDisplayName() + ")");
        Node.PropertySet[] sets = n.getPropertySets();
        for (int i = 0; i < sets.length; i++) {
            Node.Property[] props = sets[i].getProperties();
            for (int j = 0; j < props.length; j++) {
                System.out.println(indent + "    " + props[j].getName() + " = " + text(props[j]));
            }
        }
        Node[] children = n.getChildren().getNodes();
        for (int i = 0; i < children.length; i++) {
            show(children[i], path + "/" + name(children[i]), indent + "  ");
        }
    }

    private static String text(Node.Property p) {
        try {
            PropertyEditor ed = editor(p);
            // Any exception is printed inline as <...>, so one broken property does not stop show
            // from listing the rest.
            return (ed != null) ? ed.getAsText() : String.valueOf(p.getValue());
        } catch (Exception e) {
            return "<" + e + ">";
        }
    }

    /** The property's editor, set up as the property sheet does. */
    private static PropertyEditor editor(Node.Property p) throws Exception {
        return editor(p, new PropertyEnv(p));
    }

    private static PropertyEditor editor(Node.Property p, PropertyEnv env) throws Exception {
        PropertyEditor ed = p.getPropertyEditor();
        // The env is attached before setValue, the order the property sheet uses; a property
        // without an editor returns null.
        if (ed instanceof ExPropertyEditor) {
            ((ExPropertyEditor) ed).attachEnv(env);
        }
        if (ed != null) {
            ed.setValue(p.getValue());
        }
        return ed;
    }

    private static Node.Property property(Node n, String name) {
        Node.PropertySet[] sets = n.getPropertySets();
        for (int i = 0; i < sets.length; i++) {
            Node.Property[] props = sets[i].getProperties();
            for (int j = 0; j < props.length; j++) {
                if (props[j].getName().equals(name)) {
                    return props[j];
                }
            }
        }
        // The first property whose programmatic name matches wins, searching the sets in order.
        throw new IllegalArgumentException("no property " + name);
    }

    private static DataObject object(String className) throws Exception {
        // For "shop.Emp", dot is 4, giving package "shop" and name "Emp". With no dot, dot is -1,
        // so the package is "" and the name is the whole string.
        int dot = className.lastIndexOf('.');
        FileObject fo = Repository.getDefault().find(className.substring(0, Math.max(dot, 0)),
                className.substring(dot + 1), "java");
        if (fo == null) {
            throw new IllegalArgumentException("no class " + className);
        }
        return DataObject.find(fo);
    }

    private static Node node(String path) throws Exception {
        // For "shop.Emp/Emp/Fields/name", object("shop.Emp") gives the start node. Each later part
        // selects the first child whose name() equals it, and a missing part throws with its
        // parent's name.
        String[] names = path.split("/");
        Node n = object(names[0]).getNodeDelegate();
        for (int i = 1; i < names.length; i++) {
            Node[] children = n.getChildren().getNodes();
            int j = 0;
            while (j < children.length && !names[i].equals(name(children[j]))) {
                j++;
            }
            if (j == children.length) {
                throw new IllegalArgumentException("no node " + names[i] + " under " + name(n));
            }
            n = children[j];
        }
        return n;
    }

    /** A node's name in a path: its name, or its display name where it has none. */
    private static String name(Node n) {
        return (n.getName() != null) ? n.getName() : n.getDisplayName();
    }

    /** The module's layer as a folder: from the class path, copied out when the module is a jar. */
    private static File layer() throws Exception {
        // A file URL is used as it is; any other URL is treated as a jar. Its entries under layer/
        // are copied into a temporary folder with the prefix stripped, so layer/a/b.xml becomes
        // dir/a/b.xml.
        URL url = MappingModule.class.getResource("layer");
        if ("file".equals(url.getProtocol())) {
            return new File(url.toURI());
        }
        File dir = Files.createTempDirectory("layer").toFile();
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        String prefix = connection.getEntryName() + "/";
        JarFile jar = connection.getJarFile();
        for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
            JarEntry entry = (JarEntry) e.nextElement();
            if (entry.getName().startsWith(prefix) && !entry.isDirectory()) {
                File f = new File(dir, entry.getName().substring(prefix.length()));
                f.getParentFile().mkdirs();
                Files.copy(jar.getInputStream(entry), f.toPath());
            }
        }
        return dir;
    }
}
