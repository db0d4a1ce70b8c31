// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.io.IOException;

/** The primary file already has a valid data object. */
public class DataObjectExistsException extends IOException {
    private final DataObject obj;

    public DataObjectExistsException(DataObject obj) {
        super("Data object exists: " + obj); // NOI18N
        this.obj = obj;
    }

    public DataObject getDataObject() {
        return obj;
    }
}
