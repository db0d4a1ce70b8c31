// Plain stand-in for the IDE's java module (org.netbeans.modules.java), only what the module uses.
package org.netbeans.modules.java;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.openide.compiler.CompilerGroup;
import org.openide.compiler.CompilerJob;
import org.openide.compiler.ErrorEvent;
import org.openide.cookies.CompilerCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.Repository;
import org.openide.loaders.MultiDataObject;

/**
 * Compiles a java source with the JDK compiler, writing the .class beside the .java
 * (Compile: when out of date; Build: always; Clean: deletes the .class files).
 */
public class JCompilerSupport implements CompilerCookie {
    private final MultiDataObject.Entry entry;
    private final Class cookieType;

    public JCompilerSupport(MultiDataObject.Entry entry, Class cookieType) {
        this.entry = entry;
        this.cookieType = cookieType;
    }

    public void addToJob(CompilerJob job, org.openide.compiler.Compiler.Depth depth) {
        job.add(new JCompiler(entry.getFile(), cookieType));
    }

    /** The compile (or clean) of one .java file. */
    static final class JCompiler extends org.openide.compiler.Compiler {
        final FileObject file;
        final Class type;

        JCompiler(FileObject file, Class type) {
            this.file = file;
            this.type = type;
        }

        public Class compilerGroupClass() {
            return (type == CompilerCookie.Clean.class) ? CleanGroup.class : CompileGroup.class;
        }

        /** The files of one mounted filesystem are compiled together. */
        public Object compilerGroupKey() {
            return file.getFileSystem();
        }

        public boolean isUpToDate() {
            FileObject cls = file.getParent().getFileObject(file.getName(), "class"); // NOI18N
            if (type == CompilerCookie.Clean.class) {
                return cls == null;
            }
            return type != CompilerCookie.Build.class && cls != null && !cls.lastModified().before(file.lastModified());
        }

        public boolean equals(Object o) {
            return o instanceof JCompiler && ((JCompiler) o).file == file && ((JCompiler) o).type == type;
        }

        public int hashCode() {
            return file.hashCode();
        }
    }

    /** Runs javac over the files: output to their filesystem's root, the mounted folders as source and class path. */
    static final class CompileGroup extends CompilerGroup {
        private final List files = new ArrayList();
        private FileSystem fs;

        public void add(org.openide.compiler.Compiler c) {
            fs = ((JCompiler) c).file.getFileSystem();
            files.add(FileUtil.toFile(((JCompiler) c).file));
        }

        public boolean start() {
            StringBuffer path = new StringBuffer();
            FileSystem[] all = Repository.getDefault().getFileSystems();
            for (int i = 0; i < all.length; i++) {
                File root = FileUtil.toFile(all[i].getRoot());
                if (root != null) {
                    path.append(root).append(File.pathSeparator);
                }
            }
            JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
            DiagnosticCollector diagnostics = new DiagnosticCollector();
            StandardJavaFileManager fm = javac.getStandardFileManager(diagnostics, null, null);
            List options = Arrays.asList(new String[] {"-nowarn", "-proc:none", // NOI18N
                "-d", FileUtil.toFile(fs.getRoot()).getPath(), "-sourcepath", path.toString(), // NOI18N
                "-classpath", path + System.getProperty("java.class.path")}); // NOI18N
            boolean ok = javac.getTask(null, fm, diagnostics, options, null, fm.getJavaFileObjectsFromFiles(files)).call().booleanValue();
            for (Iterator it = diagnostics.getDiagnostics().iterator(); it.hasNext(); ) {
                Diagnostic d = (Diagnostic) it.next();
                if (d.getKind() != Diagnostic.Kind.NOTE) {
                    Object src = d.getSource();
                    FileObject fo = (src == null) ? null
                        : FileUtil.toFileObject(new File(((javax.tools.FileObject) src).toUri()));
                    fireErrorEvent(new ErrorEvent(this, fo, (int) d.getLineNumber(), (int) d.getColumnNumber(), d.getMessage(null), "")); // NOI18N
                }
            }
            try {
                fm.close();
            } catch (IOException e) {
                // nothing was left open
            }
            return ok;
        }
    }

    /** Deletes the .class files (also of nested classes) of the sources. */
    static final class CleanGroup extends CompilerGroup {
        private final List files = new ArrayList();

        public void add(org.openide.compiler.Compiler c) {
            files.add(((JCompiler) c).file);
        }

        public boolean start() {
            boolean ok = true;
            for (Iterator it = files.iterator(); it.hasNext(); ) {
                FileObject java = (FileObject) it.next();
                FileObject[] siblings = java.getParent().getChildren();
                for (int i = 0; i < siblings.length; i++) {
                    String n = siblings[i].getName();
                    if ("class".equals(siblings[i].getExt()) // NOI18N
                        && (n.equals(java.getName()) || n.startsWith(java.getName() + "$"))) { // NOI18N
                        try {
                            siblings[i].delete();
                        } catch (IOException e) {
                            fireErrorEvent(new ErrorEvent(this, siblings[i], 0, 0, e.toString(), "")); // NOI18N
                            ok = false;
                        }
                    }
                }
            }
            return ok;
        }
    }
}
