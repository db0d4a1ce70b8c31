// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.util.HashSet;
import java.util.Set;
import org.openide.filesystems.FileObject;

/** A set of file extensions. */
public class ExtensionList {
    private final Set exts = new HashSet();

    public synchronized void addExtension(String ext) {
        exts.add(ext);
    }

    public synchronized boolean isRegistered(FileObject fo) {
        return exts.contains(fo.getExt());
    }
}
