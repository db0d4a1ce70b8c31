// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.filesystems;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A tree of file objects over a folder of the disk. */
public abstract class FileSystem {
    private final File rootDir;
    private final Map objects = new HashMap();

    protected FileSystem(File rootDir) {
        this.rootDir = rootDir.getAbsoluteFile();
    }

    File getRootFile() {
        return rootDir;
    }

    public FileObject getRoot() {
        return fileObject(rootDir);
    }

    /** The file object at the '/'-separated path ("" is the root); null if there is none. */
    public FileObject findResource(String name) {
        if (name == null) {
            return null;
        }
        while (name.startsWith("/")) { // NOI18N
            name = name.substring(1);
        }
        File f = name.length() == 0 ? rootDir : new File(rootDir, name.replace('/', File.separatorChar));
        return f.exists() ? fileObject(f) : null;
    }

    /**
     * The file name.ext in the package pkg ('.' or '/' separated); with a null name, the
     * package's folder itself.
     */
    public FileObject find(String pkg, String name, String ext) {
        String path = (pkg == null) ? "" : pkg.replace('.', '/'); // NOI18N
        if (name != null) {
            String nameExt = (ext == null || ext.length() == 0) ? name : name + "." + ext; // NOI18N
            path = (path.length() == 0) ? nameExt : path + "/" + nameExt; // NOI18N
        }
        FileObject fo = findResource(path);
        return (fo != null && name == null && !fo.isFolder()) ? null : fo;
    }

    public String getDisplayName() {
        return rootDir.getPath();
    }

    public String getSystemName() {
        return rootDir.getPath();
    }

    public boolean isReadOnly() {
        return !rootDir.canWrite();
    }

    /** The one file object of the file (a file below the root). */
    synchronized FileObject fileObject(File f) {
        f = f.getAbsoluteFile();
        FileObject fo = (FileObject) objects.get(f);
        if (fo == null) {
            objects.put(f, fo = new FileObject(this, f));
        }
        return fo;
    }

    synchronized void forget(File f) {
        objects.remove(f.getAbsoluteFile());
    }

    /** True when the file lies in this file system. */
    boolean contains(File f) {
        String root = rootDir.getPath();
        String p = f.getAbsolutePath();
        return p.equals(root) || p.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }

    public String toString() {
        return getDisplayName();
    }
}
