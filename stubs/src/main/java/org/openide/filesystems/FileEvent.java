// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.filesystems;

import java.util.EventObject;

/** A change of a file object; the source is the object listened on. */
public class FileEvent extends EventObject {
    private final FileObject file;

    public FileEvent(FileObject src, FileObject file) {
        super(src);
        this.file = file;
    }

    /** The file that changed. */
    public FileObject getFile() {
        return file;
    }
}
