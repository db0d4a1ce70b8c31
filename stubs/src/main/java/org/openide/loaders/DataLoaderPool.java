// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.openide.filesystems.FileObject;

/**
 * The loaders asked for files: the folder loader, then the registered loaders in
 * registration order, then the loader of .instance files, then one for any other file.
 */
public class DataLoaderPool {
    private static final DataLoaderPool DEFAULT = new DataLoaderPool();

    private final List loaders = new ArrayList();
    private DataLoader[] system;

    public static DataLoaderPool getDefault() {
        return DEFAULT;
    }

    public synchronized void add(DataLoader l) {
        if (!loaders.contains(l)) {
            loaders.add(l);
        }
    }

    public synchronized void remove(DataLoader l) {
        loaders.remove(l);
    }

    /** The registered loaders in registration order. */
    public synchronized DataLoader[] toArray() {
        return (DataLoader[]) loaders.toArray(new DataLoader[loaders.size()]);
    }

    /** All loaders in asking order. */
    synchronized DataLoader[] allLoaders() {
        if (system == null) {
            system = new DataLoader[] { new FolderLoader(), new InstanceLoader(), new DefaultLoader() };
        }
        List l = new ArrayList();
        l.add(system[0]);
        l.addAll(loaders);
        l.add(system[1]);
        l.add(system[2]);
        return (DataLoader[]) l.toArray(new DataLoader[l.size()]);
    }

    /** True when a is asked before b. */
    boolean before(DataLoader a, DataLoader b) {
        List l = java.util.Arrays.asList(allLoaders());
        int ib = l.indexOf(b);
        return l.indexOf(a) < ((ib == -1) ? l.size() : ib);
    }

    /** Folders. */
    static final class FolderLoader extends MultiFileLoader {
        FolderLoader() {
            super(DataFolder.class);
        }

        protected FileObject findPrimaryFile(FileObject fo) {
            return fo.isFolder() ? fo : null;
        }

        protected MultiDataObject createMultiObject(FileObject primaryFile) throws IOException {
            return new DataFolder(primaryFile, this);
        }
    }

    /** Files name.instance, the name being a class name with '-' for '.'. */
    static final class InstanceLoader extends MultiFileLoader {
        InstanceLoader() {
            super(InstanceDataObject.class);
        }

        protected FileObject findPrimaryFile(FileObject fo) {
            return (fo.isData() && "instance".equals(fo.getExt())) ? fo : null; // NOI18N
        }

        protected MultiDataObject createMultiObject(FileObject primaryFile) throws IOException {
            return new InstanceDataObject(primaryFile, this);
        }
    }

    /** Any other file: a plain data object. */
    static final class DefaultLoader extends MultiFileLoader {
        DefaultLoader() {
            super(MultiDataObject.class);
        }

        protected FileObject findPrimaryFile(FileObject fo) {
            return fo.isData() ? fo : null;
        }

        protected MultiDataObject createMultiObject(FileObject primaryFile) throws IOException {
            return new MultiDataObject(primaryFile, this);
        }
    }
}
