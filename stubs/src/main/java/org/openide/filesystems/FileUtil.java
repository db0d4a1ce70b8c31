// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.filesystems;

import java.io.File;

/** File object helpers. */
public class FileUtil {
    private FileUtil() {
    }

    /** The file beside fo with the same name and the extension ext, or null. */
    public static FileObject findBrother(FileObject fo, String ext) {
        FileObject parent = fo.getParent();
        return (parent == null) ? null : parent.getFileObject(fo.getName(), ext);
    }

    public static File toFile(FileObject fo) {
        return fo.getFile();
    }

    /** The file object of the file in a mounted or the default file system, or null. */
    public static FileObject toFileObject(File f) {
        f = f.getAbsoluteFile();
        Repository r = Repository.getDefault();
        FileSystem[] fss = r.getFileSystems();
        for (int i = 0; i <= fss.length; i++) {
            FileSystem fs = (i < fss.length) ? fss[i] : r.getDefaultFileSystem();
            if (fs.contains(f) && f.exists()) {
                return fs.fileObject(f);
            }
        }
        return null;
    }
}
