// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel.jdbcimpl;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.ExtensionList;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;

/** Loader of <code>.dbschema</code> files. */
public class DBschemaDataLoader extends UniFileLoader {

    public DBschemaDataLoader() {
        super(DBschemaDataObject.class);
        ExtensionList extensions = new ExtensionList();
        extensions.addExtension("dbschema"); // NOI18N
        setExtensions(extensions);
    }

    protected MultiDataObject createMultiObject(FileObject primaryFile)
            throws DataObjectExistsException, IOException {
        return new DBschemaDataObject(primaryFile, this);
    }
}
