// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.io.IOException;
import org.openide.filesystems.FileObject;

/** No loader recognized the file. */
public class DataObjectNotFoundException extends IOException {
    public DataObjectNotFoundException(FileObject fo) {
        super("No data object for " + fo); // NOI18N
    }
}
