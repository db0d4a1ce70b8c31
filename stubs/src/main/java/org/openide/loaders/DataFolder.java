// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/** The data object of a folder. */
public class DataFolder extends MultiDataObject {
    public DataFolder(FileObject folder, MultiFileLoader loader) throws DataObjectExistsException {
        super(folder, loader);
    }

    /** The folder's data object. */
    public static DataFolder findFolder(FileObject folder) {
        try {
            DataObject d = DataObject.find(folder);
            if (d instanceof DataFolder) {
                return (DataFolder) d;
            }
        } catch (DataObjectNotFoundException e) {
            // not a folder
        }
        throw new IllegalArgumentException("Not a folder: " + folder); // NOI18N
    }

    /** The valid data objects of the files in the folder: folders first, then by name. */
    public DataObject[] getChildren() {
        FileObject[] files = getPrimaryFile().getChildren();
        Set folders = new LinkedHashSet();
        Set others = new LinkedHashSet();
        for (int i = 0; i < files.length; i++) {
            try {
                DataObject d = DataObject.find(files[i]);
                (files[i].isFolder() ? folders : others).add(d);
            } catch (DataObjectNotFoundException e) {
                // unrecognized files are left out
            }
        }
        List l = new ArrayList(folders);
        for (java.util.Iterator it = others.iterator(); it.hasNext();) {
            Object d = it.next();
            if (!l.contains(d)) {
                l.add(d);
            }
        }
        // a later file can make its loader replace an object found earlier
        l.removeIf(d -> !((DataObject) d).isValid());
        return (DataObject[]) l.toArray(new DataObject[l.size()]);
    }

    protected Node createNodeDelegate() {
        return new FolderNode(this, null);
    }

    protected Node getClonedNodeDelegate(DataFilter filter) {
        return new FolderNode(this, filter);
    }

    /** The node of a folder: its children are the nodes of the folder's accepted objects. */
    static final class FolderNode extends DataNode {
        FolderNode(DataFolder folder, DataFilter filter) {
            super(folder, new FolderChildren(folder, filter));
            setIconBase("org/openide/resources/defaultFolder"); // NOI18N
        }
    }

    /** Children of a folder node, following the files created and deleted in the folder. */
    static final class FolderChildren extends Children.Keys implements FileChangeListener {
        private final DataFolder folder;
        private final DataFilter filter;

        FolderChildren(DataFolder folder, DataFilter filter) {
            this.folder = folder;
            this.filter = filter;
        }

        protected void addNotify() {
            folder.getPrimaryFile().addFileChangeListener(this);
            refresh();
        }

        private void refresh() {
            DataObject[] ch = folder.getChildren();
            List keys = new ArrayList();
            for (int i = 0; i < ch.length; i++) {
                if (filter == null || filter.acceptDataObject(ch[i])) {
                    keys.add(ch[i]);
                }
            }
            setKeys(keys);
        }

        protected Node[] createNodes(Object key) {
            DataObject d = (DataObject) key;
            return new Node[] { (filter == null) ? d.getNodeDelegate() : d.getClonedNodeDelegate(filter) };
        }

        public void fileFolderCreated(FileEvent fe) {
            refresh();
        }

        public void fileDataCreated(FileEvent fe) {
            refresh();
        }

        public void fileChanged(FileEvent fe) {
        }

        public void fileDeleted(FileEvent fe) {
            refresh();
        }

        public void fileRenamed(FileEvent fe) {
            refresh();
        }
    }
}
