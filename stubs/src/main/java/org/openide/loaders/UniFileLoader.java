// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import org.openide.filesystems.FileObject;

/** A loader of objects of one file, recognized by extension. */
public abstract class UniFileLoader extends MultiFileLoader {
    private ExtensionList extensions = new ExtensionList();

    protected UniFileLoader(String representationClassName) {
        super(representationClassName);
    }

    protected UniFileLoader(Class representationClass) {
        super(representationClass);
    }

    public void setExtensions(ExtensionList ext) {
        extensions = ext;
    }

    /** The file itself when its extension is registered. */
    protected FileObject findPrimaryFile(FileObject fo) {
        return (fo.isData() && extensions.isRegistered(fo)) ? fo : null;
    }
}
