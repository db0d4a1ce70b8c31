// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.filesystems;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** A file or folder of a file system: one object per file, over java.io.File. */
public final class FileObject {
    private final FileSystem fs;
    private File file;
    private final List listeners = new ArrayList();

    FileObject(FileSystem fs, File file) {
        this.fs = fs;
        this.file = file;
    }

    File getFile() {
        return file;
    }

    public FileSystem getFileSystem() {
        return fs;
    }

    public boolean isRoot() {
        return file.equals(fs.getRootFile());
    }

    /** Name without the extension; the root's name is "". */
    public String getName() {
        if (isRoot()) {
            return ""; // NOI18N
        }
        String n = file.getName();
        int i = n.lastIndexOf('.');
        return (i > 0) ? n.substring(0, i) : n;
    }

    /** Extension without the dot, or "". */
    public String getExt() {
        if (isRoot()) {
            return ""; // NOI18N
        }
        String n = file.getName();
        int i = n.lastIndexOf('.');
        return (i > 0) ? n.substring(i + 1) : ""; // NOI18N
    }

    public String getNameExt() {
        return isRoot() ? "" : file.getName(); // NOI18N
    }

    /** Path from the root with '/' and with the extension ("a/b/C.java"); "" for the root. */
    public String getPath() {
        if (isRoot()) {
            return ""; // NOI18N
        }
        String p = getParent().getPath();
        return (p.length() == 0) ? getNameExt() : p + "/" + getNameExt(); // NOI18N
    }

    /** Path from the root without the extension, separated by separatorChar ("a.b.C"). */
    public String getPackageName(char separatorChar) {
        if (isRoot()) {
            return ""; // NOI18N
        }
        String p = getParent().getPackageName(separatorChar);
        return (p.length() == 0) ? getName() : p + separatorChar + getName();
    }

    public String getPackageNameExt(char separatorChar, char extSepChar) {
        String ext = getExt();
        return (ext.length() == 0) ? getPackageName(separatorChar) : getPackageName(separatorChar) + extSepChar + ext;
    }

    public FileObject getParent() {
        return isRoot() ? null : fs.fileObject(file.getParentFile());
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isData() {
        return !file.isDirectory();
    }

    /** Local files are never virtual. */
    public boolean isVirtual() {
        return false;
    }

    public boolean isValid() {
        return file.exists();
    }

    public boolean isReadOnly() {
        return file.exists() && !file.canWrite();
    }

    public Date lastModified() {
        return new Date(file.lastModified());
    }

    public long getSize() {
        return file.length();
    }

    /** The children sorted by name; empty for data files. */
    public FileObject[] getChildren() {
        File[] files = file.listFiles();
        if (files == null) {
            return new FileObject[0];
        }
        Arrays.sort(files);
        FileObject[] arr = new FileObject[files.length];
        for (int i = 0; i < files.length; i++) {
            arr[i] = fs.fileObject(files[i]);
        }
        return arr;
    }

    /** The child name.ext (ext null or "" for none), or null. */
    public FileObject getFileObject(String name, String ext) {
        return getFileObject((ext == null || ext.length() == 0) ? name : name + "." + ext); // NOI18N
    }

    public FileObject getFileObject(String nameExt) {
        File f = new File(file, nameExt);
        return (isFolder() && f.exists()) ? fs.fileObject(f) : null;
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    /** Writes the file anew; listeners hear fileChanged when the stream is closed. */
    public OutputStream getOutputStream() throws IOException {
        return new FilterOutputStream(new FileOutputStream(file)) {
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                super.close();
                fire(0, FileObject.this);
            }
        };
    }

    public FileObject createData(String name, String ext) throws IOException {
        return createData((ext == null || ext.length() == 0) ? name : name + "." + ext); // NOI18N
    }

    public FileObject createData(String nameExt) throws IOException {
        File f = new File(file, nameExt);
        if (!f.createNewFile()) {
            throw new IOException("Cannot create " + f); // NOI18N
        }
        FileObject fo = fs.fileObject(f);
        fire(1, fo);
        return fo;
    }

    /** Deletes the file or the folder with its content. */
    public void delete() throws IOException {
        FileObject[] ch = getChildren();
        for (int i = 0; i < ch.length; i++) {
            ch[i].delete();
        }
        if (!file.delete()) {
            throw new IOException("Cannot delete " + file); // NOI18N
        }
        fire(3, this);
        fs.forget(file);
    }

    /** Importance is not kept: nothing here asks for it. */
    public void setImportant(boolean b) {
    }

    public void addFileChangeListener(FileChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /** Tells the listeners of this object and of its folder: 0 changed, 1 data, 2 folder created, 3 deleted, 4 renamed. */
    private void fire(int kind, FileObject changed) {
        FileObject[] targets = { this, (changed == this) ? getParent() : null };
        for (int t = 0; t < targets.length; t++) {
            if (targets[t] == null) {
                continue;
            }
            Object[] ls;
            synchronized (targets[t].listeners) {
                ls = targets[t].listeners.toArray();
            }
            FileEvent ev = new FileEvent(targets[t], changed);
            for (int i = 0; i < ls.length; i++) {
                FileChangeListener l = (FileChangeListener) ls[i];
                switch (kind) {
                    case 0: l.fileChanged(ev); break;
                    case 1: l.fileDataCreated(ev); break;
                    case 2: l.fileFolderCreated(ev); break;
                    case 3: l.fileDeleted(ev); break;
                    default: l.fileRenamed(ev); break;
                }
            }
        }
    }

    public String toString() {
        return fs.getSystemName() + "[" + getPath() + "]"; // NOI18N
    }
}
