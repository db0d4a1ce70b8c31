// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Children;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;

/** A data object of a primary file and secondary files, each held by an entry. */
public class MultiDataObject extends DataObject {
    private final Entry primaryEntry;
    /** Secondary file to its entry. */
    private final Map secondary = new LinkedHashMap();
    private CookieSet cookieSet;

    public MultiDataObject(FileObject fo, MultiFileLoader loader) throws DataObjectExistsException {
        super(fo, loader);
        primaryEntry = loader.createPrimaryEntry(this, fo);
    }

    public final MultiFileLoader getMultiFileLoader() {
        return (MultiFileLoader) getLoader();
    }

    public final Entry getPrimaryEntry() {
        return primaryEntry;
    }

    /**
     * The entries of the secondary files. Entries of deleted files are dropped, and their files
     * forgotten, so that a file made again there is registered anew.
     */
    public final Set secondaryEntries() {
        synchronized (POOL) {
            synchronized (this) {
                for (Iterator it = secondary.keySet().iterator(); it.hasNext();) {
                    FileObject fo = (FileObject) it.next();
                    if (!fo.isValid()) {
                        it.remove();
                        POOL.remove(fo, this);
                    }
                }
                return new HashSet(secondary.values());
            }
        }
    }

    /** Adds the file as a secondary entry made by the loader (once). */
    final void registerSecondary(FileObject fo) {
        synchronized (this) {
            if (secondary.containsKey(fo)) {
                return;
            }
        }
        Entry e = getMultiFileLoader().createSecondaryEntry(this, fo);
        synchronized (this) {
            secondary.put(fo, e);
        }
        synchronized (POOL) {
            POOL.put(fo, this);
        }
        firePropertyChange(PROP_FILES, null, null);
    }

    /** The cookies of the object; changes are told as PROP_COOKIE. */
    protected final synchronized CookieSet getCookieSet() {
        if (cookieSet == null) {
            cookieSet = new CookieSet();
            cookieSet.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    firePropertyChange(PROP_COOKIE, null, null);
                }
            });
        }
        return cookieSet;
    }

    /** A registered cookie of the class, else this object when it is one. */
    public Node.Cookie getCookie(Class c) {
        CookieSet s;
        synchronized (this) {
            s = cookieSet;
        }
        Node.Cookie cookie = (s == null) ? null : s.getCookie(c);
        return (cookie != null) ? cookie : super.getCookie(c);
    }

    protected Node createNodeDelegate() {
        return new DataNode(this, Children.LEAF);
    }

    protected void handleDelete() throws IOException {
        Object[] es = secondaryEntries().toArray();
        for (int i = 0; i < es.length; i++) {
            ((Entry) es[i]).delete();
        }
        primaryEntry.delete();
    }

    /** One file of a multi data object. */
    public abstract static class Entry implements Serializable {
        private final MultiDataObject obj;
        private final FileObject file;

        protected Entry(MultiDataObject obj, FileObject file) {
            this.obj = obj;
            this.file = file;
        }

        public final FileObject getFile() {
            return file;
        }

        public final MultiDataObject getDataObject() {
            return obj;
        }

        public abstract void delete() throws IOException;
    }
}
