// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.io.IOException;
import org.openide.filesystems.FileObject;

/** An entry that treats its file as an ordinary file. */
public class FileEntry extends MultiDataObject.Entry {
    public FileEntry(MultiDataObject obj, FileObject fo) {
        super(obj, fo);
    }

    public void delete() throws IOException {
        if (getFile().isValid()) {
            getFile().delete();
        }
    }
}
