// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.filesystems;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The mounted file systems and the default (system) file system holding the layers. */
public class Repository {
    private static final Repository DEFAULT = new Repository();

    private final List fileSystems = new ArrayList();
    private FileSystem defaultFs;

    public static Repository getDefault() {
        return DEFAULT;
    }

    public synchronized void addFileSystem(FileSystem fs) {
        if (!fileSystems.contains(fs)) {
            fileSystems.add(fs);
        }
    }

    /** The mounted file systems in mounting order. */
    public synchronized FileSystem[] getFileSystems() {
        return (FileSystem[]) fileSystems.toArray(new FileSystem[fileSystems.size()]);
    }

    /** The first match of FileSystem.find in the mounted file systems, or null. */
    public FileObject find(String pkg, String name, String ext) {
        FileSystem[] fss = getFileSystems();
        for (int i = 0; i < fss.length; i++) {
            FileObject fo = fss[i].find(pkg, name, ext);
            if (fo != null) {
                return fo;
            }
        }
        return null;
    }

    /** The first match of FileSystem.findResource in the mounted file systems, or null. */
    public FileObject findResource(String name) {
        FileSystem[] fss = getFileSystems();
        for (int i = 0; i < fss.length; i++) {
            FileObject fo = fss[i].findResource(name);
            if (fo != null) {
                return fo;
            }
        }
        return null;
    }

    /** The system file system; an empty one over a temporary folder until one is set. */
    public synchronized FileSystem getDefaultFileSystem() {
        if (defaultFs == null) {
            try {
                File dir = Files.createTempDirectory("system").toFile(); // NOI18N
                dir.deleteOnExit();
                defaultFs = new LocalFileSystem(dir);
            } catch (IOException e) {
                throw new IllegalStateException(e.toString());
            }
        }
        return defaultFs;
    }

    public synchronized void setDefaultFileSystem(FileSystem fs) {
        defaultFs = fs;
    }
}
