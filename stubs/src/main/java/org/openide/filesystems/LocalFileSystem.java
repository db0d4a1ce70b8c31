// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.filesystems;

import java.io.File;

/** A file system over a folder of the disk. */
public class LocalFileSystem extends FileSystem {
    public LocalFileSystem(File rootDirectory) {
        super(rootDirectory);
    }
}
