// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.filesystems;

import java.util.EventListener;

/** Hears changes made through the file object API; a folder's listener hears its children too. */
public interface FileChangeListener extends EventListener {
    void fileFolderCreated(FileEvent fe);
    void fileDataCreated(FileEvent fe);
    void fileChanged(FileEvent fe);
    void fileDeleted(FileEvent fe);
    void fileRenamed(FileEvent fe);
}
