// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.ParameterizedTypeTree;
import com.sun.source.tree.PrimitiveTypeTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.Trees;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

/**
 * The parsed model of one java source: its top-level classes and their fields. Built with the JDK's
 * compiler tree API (parsing only). A new parse updates the elements in place and fires their changes.
 */
public class SourceElement extends Element {
    private static final String[] MODIFIERS = {"public", "private", "protected", "static", "final", // NOI18N
        "synchronized", "volatile", "transient", "native", "abstract", "strictfp"}; // NOI18N
    private static final int[] BITS = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x400, 0x800};
    private static final Pattern KEYWORD = Pattern.compile("\\b(" + String.join("|", MODIFIERS) + ")\\b"); // NOI18N

    private final DataObject dataObject;
    private final Runnable parser;
    private ClassElement[] classes = new ClassElement[0];
    private int status;
    /** The text of the last parse. */
    String lastText;

    // state of the running parse
    private CompilationUnitTree unit;
    private SourcePositions positions;
    private String prefix;
    private List declared, events;

    /** A source of the data object; the parser is run to parse it when its classes are first asked for. */
    public SourceElement(DataObject dataObject, Runnable parser) {
        // This stub is built from a data object and a Runnable that does the parsing, unlike the
        // IDE's SourceElement, which is built on a SourceElement.Impl that holds the parsed data.
        this.dataObject = dataObject;
        this.parser = parser;
    }

    /** Not parsed yet. */
    public static final int STATUS_NOT = 0;
    /** Parsed with errors, and no classes found. */
    public static final int STATUS_ERROR = 1;
    /** Parsed with errors. */
    public static final int STATUS_PARTIAL = 2;
    /** Parsed. */
    public static final int STATUS_OK = 3;

    /** One of the STATUS_ constants. */
    public int getStatus() {
        return status;
    }

    public ClassElement[] getClasses() {
        // Here the first request runs the supplied parser synchronously, so the classes are filled
        // before this returns.
        if (status == STATUS_NOT) {
            reparse();
        }
        return (ClassElement[]) classes.clone();
    }

    /** The class of the given full name, or null. */
    public ClassElement getClass(Identifier name) {
        ClassElement[] all = getClasses();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().equals(name)) {
                return all[i];
            }
        }
        return null;
    }

    /** This element, the data object, or a cookie of the data object. */
    public Node.Cookie getCookie(Class type) {
        if (type.isInstance(this)) {
            return this;
        }
        if (dataObject == null) {
            return null;
        }
        return type.isInstance(dataObject) ? dataObject : dataObject.getCookie(type);
    }

    SourceElement findSource() {
        return this;
    }

    void reparse() {
        if (parser != null) {
            parser.run();
        }
    }

    /** Parses the text (null: it could not be read) and updates the elements; fires the changes. */
    public void parse(final String text) {
        // The IDE's SourceElement has no public method that takes text. In this stub, the text is
        // parsed with the JDK compiler's tree API, with parsing only and no attribution. Existing
        // elements are updated in place, and their queued changes are fired only after the lock is
        // released.
        List fired = new ArrayList();
        ClassElement[] oldClasses;
        int oldStatus;
        synchronized (this) {
            oldClasses = classes;
            oldStatus = status;
            boolean errors = (text == null);
            List found = new ArrayList();
            if (text != null) {
                JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///Source.java"), JavaFileObject.Kind.SOURCE) { // NOI18N
                    public CharSequence getCharContent(boolean ignoreErrors) {
                        return text;
                    }
                };
                DiagnosticCollector diagnostics = new DiagnosticCollector();
                JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics,
                    Arrays.asList(new String[] {"-proc:none"}), null, Arrays.asList(new JavaFileObject[] {file})); // NOI18N
                try {
                    unit = (CompilationUnitTree) task.parse().iterator().next();
                    positions = Trees.instance(task).getSourcePositions();
                    lastText = text;
                    events = fired;
                    readUnit(found);
                } catch (IOException e) {
                    errors = true;
                } finally {
                    unit = null;
                    positions = null;
                    events = null;
                }
                for (Iterator it = diagnostics.getDiagnostics().iterator(); it.hasNext(); ) {
                    errors |= ((Diagnostic) it.next()).getKind() == Diagnostic.Kind.ERROR;
                }
            }
            classes = (ClassElement[]) found.toArray(new ClassElement[found.size()]);
            status = !errors ? STATUS_OK : found.isEmpty() ? STATUS_ERROR : STATUS_PARTIAL;
        }
        for (Iterator it = fired.iterator(); it.hasNext(); ) {
            Object[] e = (Object[]) it.next();
            ((Element) e[0]).firePropertyChange((String) e[1], e[2], e[3]);
        }
        if (!Arrays.equals(oldClasses, classes)) {
            firePropertyChange("classes", oldClasses, classes.clone()); // NOI18N
        }
        firePropertyChange("status", Integer.valueOf(oldStatus), Integer.valueOf(status)); // NOI18N
    }

    private void readUnit(List found) {
        prefix = (unit.getPackageName() == null) ? "" : unit.getPackageName() + "."; // NOI18N
        declared = new ArrayList();
        for (Iterator it = unit.getTypeDecls().iterator(); it.hasNext(); ) {
            Tree t = (Tree) it.next();
            if (t instanceof ClassTree) {
                declared.add(((ClassTree) t).getSimpleName().toString());
            }
        }
        for (Iterator it = unit.getTypeDecls().iterator(); it.hasNext(); ) {
            Tree t = (Tree) it.next();
            if (t instanceof ClassTree) {
                found.add(readClass((ClassTree) t));
            }
        }
    }

    private ClassElement readClass(ClassTree tree) {
        String simple = tree.getSimpleName().toString();
        Identifier name = new Identifier(prefix + simple, 2);
        ClassElement ce = null;
        for (int i = 0; i < classes.length && ce == null; i++) {
            ce = classes[i].getName().equals(name) ? classes[i] : null;
        }
        if (ce == null) {
            ce = new ClassElement(this, name);
        }
        int start = start(tree);
        int from = Math.max(start, end(tree.getModifiers()));
        Matcher m = Pattern.compile("\\b(?:class|interface|enum|record)\\s+(" + Pattern.quote(simple) + ")\\b") // NOI18N
            .matcher(lastText);
        boolean named = m.find(from);
        readMember(ce, tree.getModifiers(), start, named ? m.start() : -1, named ? m.start(1) : -1, named ? m.end(1) : -1);
        List fields = new ArrayList();
        for (Iterator it = tree.getMembers().iterator(); it.hasNext(); ) {
            Tree t = (Tree) it.next();
            if (t instanceof VariableTree) {
                fields.add(readField(ce, (VariableTree) t));
            }
        }
        FieldElement[] nf = (FieldElement[]) fields.toArray(new FieldElement[fields.size()]);
        if (!Arrays.equals(ce.fields, nf)) {
            events.add(new Object[] {ce, "fields", ce.fields, nf.clone()}); // NOI18N
        }
        ce.fields = nf;
        return ce;
    }

    private FieldElement readField(ClassElement ce, VariableTree tree) {
        Identifier name = new Identifier(tree.getName().toString(), 2);
        FieldElement fe = ce.getField(name);
        boolean isNew = (fe == null);
        if (isNew) {
            fe = new FieldElement(ce, name);
        }
        Tree typeTree = tree.getType();
        Type type = typeOf(typeTree);
        if (!isNew && !type.equals(fe.type)) {
            events.add(new Object[] {fe, "type", fe.type, type}); // NOI18N
        }
        fe.type = type;
        fe.typeStart = start(typeTree);
        fe.typeEnd = end(typeTree);
        Matcher m = Pattern.compile("\\b" + Pattern.quote(name.getName()) + "\\b").matcher(lastText); // NOI18N
        boolean named = fe.typeEnd >= 0 && m.find(fe.typeEnd);
        readMember(fe, tree.getModifiers(), start(tree), fe.typeStart, named ? m.start() : -1, named ? m.end() : -1);
        return fe;
    }

    /** Reads modifiers and text bounds; insertAt is where keywords go when there are none. */
    private void readMember(MemberElement me, ModifiersTree tree, int start, int insertAt, int nameStart, int nameEnd) {
        int mods = 0;
        for (Iterator it = tree.getFlags().iterator(); it.hasNext(); ) {
            int i = Arrays.asList(MODIFIERS).indexOf(it.next().toString());
            mods |= (i >= 0) ? BITS[i] : 0;
        }
        if (me.offset >= 0 && me.modifiers != mods) {
            events.add(new Object[] {me, "modifiers", Integer.valueOf(me.modifiers), Integer.valueOf(mods)}); // NOI18N
        }
        me.modifiers = mods;
        me.offset = start;
        me.modStart = me.modEnd = insertAt;
        int ms = start(tree), mend = end(tree);
        if (ms >= 0 && mend > ms) {
            Matcher k = KEYWORD.matcher(lastText).region(ms, mend);
            for (boolean first = true; k.find(); first = false) {
                me.modStart = first ? k.start() : me.modStart;
                me.modEnd = k.end();
            }
        }
        me.nameStart = nameStart;
        me.nameEnd = nameEnd;
    }

    private Type typeOf(Tree tree) {
        if (tree instanceof PrimitiveTypeTree) {
            return Type.parse(((PrimitiveTypeTree) tree).getPrimitiveTypeKind().name().toLowerCase());
        }
        if (tree instanceof ArrayTypeTree) {
            return Type.createArray(typeOf(((ArrayTypeTree) tree).getType()));
        }
        if (tree instanceof ParameterizedTypeTree) {
            return typeOf(((ParameterizedTypeTree) tree).getType());
        }
        // Names are resolved here by a few fixed lookups. Type arguments are dropped one line
        // earlier. A name that is still not found keeps its written form with status 1.
        return Type.createClass(resolve(tree.toString()));
    }

    /** Resolves a simple name: this source, single-type imports, same package, java.lang, on-demand imports. */
    private Identifier resolve(String name) {
        if (name.indexOf('.') >= 0) {
            return new Identifier(name, 2);
        }
        if (declared.contains(name)) {
            return new Identifier(prefix + name, 2);
        }
        List onDemand = new ArrayList();
        onDemand.add("java.lang"); // NOI18N
        for (Iterator it = unit.getImports().iterator(); it.hasNext(); ) {
            ImportTree imp = (ImportTree) it.next();
            String s = imp.getQualifiedIdentifier().toString();
            if (!imp.isStatic() && s.endsWith(".*")) { // NOI18N
                onDemand.add(s.substring(0, s.length() - 2));
            } else if (!imp.isStatic() && s.endsWith("." + name)) {
                return new Identifier(s, 2);
            }
        }
        FileObject folder = (dataObject == null) ? null : dataObject.getPrimaryFile().getParent();
        if (folder != null && (folder.getFileObject(name, "java") != null || folder.getFileObject(name, "class") != null)) { // NOI18N
            return new Identifier(prefix + name, 2);
        }
        for (Iterator it = onDemand.iterator(); it.hasNext(); ) {
            String pkg = (String) it.next();
            if (exists(pkg, name)) {
                return new Identifier(pkg + "." + name, 2);
            }
        }
        return new Identifier(name, 1);
    }

    private static boolean exists(String pkg, String name) {
        try {
            Class.forName(pkg + "." + name, false, SourceElement.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return Repository.getDefault().find(pkg, name, "java") != null; // NOI18N
        }
    }

    private int start(Tree tree) {
        return (int) positions.getStartPosition(unit, tree);
    }

    private int end(Tree tree) {
        return (int) positions.getEndPosition(unit, tree);
    }
}
