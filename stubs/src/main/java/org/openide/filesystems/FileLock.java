// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.filesystems;

/** A lock taken for writing a file object. */
public class FileLock {
    private boolean valid = true;

    public void releaseLock() {
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }
}
