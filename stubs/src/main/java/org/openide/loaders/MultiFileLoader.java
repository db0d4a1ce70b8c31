// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.beans.PropertyVetoException;
import java.io.IOException;
import org.openide.filesystems.FileObject;

/**
 * A loader of objects made of a primary file and secondary files. A new object collects
 * as secondaries the sibling files whose primary file is its primary file.
 */
public abstract class MultiFileLoader extends DataLoader {
    protected MultiFileLoader(String representationClassName) {
        super(representationClassName);
    }

    protected MultiFileLoader(Class representationClass) {
        super(representationClass);
    }

    protected final DataObject handleFindDataObject(FileObject fo) throws IOException {
        FileObject primary = findPrimaryFile(fo);
        if (primary == null) {
            return null;
        }
        MultiDataObject obj;
        DataObject existing = DataObject.findRegistered(primary);
        if (existing != null && existing.getLoader() == this && existing instanceof MultiDataObject) {
            obj = (MultiDataObject) existing;
        } else {
            if (existing != null && !giveWay(existing)) {
                return null;
            }
            obj = createMultiObject(primary);
            FileObject parent = primary.getParent();
            FileObject[] siblings = (parent == null) ? new FileObject[0] : parent.getChildren();
            for (int i = 0; i < siblings.length; i++) {
                FileObject s = siblings[i];
                if (s != primary && s != fo && findPrimaryFile(s) == primary
                    && (DataObject.findRegistered(s) == null || giveWay(DataObject.findRegistered(s)))) {
                    obj.registerSecondary(s);
                }
            }
        }
        if (fo != primary) {
            DataObject other = DataObject.findRegistered(fo);
            if (other != null && other != obj && !giveWay(other)) {
                return null;
            }
            obj.registerSecondary(fo);
        }
        return obj;
    }

    /** Invalidates an object of a loader asked later than this one; false if it stays. */
    private boolean giveWay(DataObject other) {
        if (!DataLoaderPool.getDefault().before(this, other.getLoader())) {
            return false;
        }
        try {
            other.setValid(false);
            return true;
        } catch (PropertyVetoException e) {
            return false;
        }
    }

    /** The primary file of the object the file belongs to, or null if not recognized. */
    protected abstract FileObject findPrimaryFile(FileObject fo);

    protected abstract MultiDataObject createMultiObject(FileObject primaryFile)
        throws DataObjectExistsException, IOException;

    /** The entry of the primary file: a FileEntry. */
    protected MultiDataObject.Entry createPrimaryEntry(MultiDataObject obj, FileObject primaryFile) {
        return new FileEntry(obj, primaryFile);
    }

    /** The entry of a secondary file: a FileEntry. */
    protected MultiDataObject.Entry createSecondaryEntry(MultiDataObject obj, FileObject secondaryFile) {
        return new FileEntry(obj, secondaryFile);
    }
}
