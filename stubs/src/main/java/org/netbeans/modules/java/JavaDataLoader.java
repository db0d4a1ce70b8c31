// Plain stand-in for the IDE's java module (org.netbeans.modules.java), only what the module uses.
package org.netbeans.modules.java;

import java.io.IOException;

import org.openide.actions.DeleteAction;
import org.openide.actions.OpenAction;
import org.openide.actions.PropertiesAction;
import org.openide.actions.RenameAction;
import org.openide.actions.ToolsAction;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

/** Loads java sources: the .java file is the primary file, its .class files are secondary ones. */
public class JavaDataLoader extends MultiFileLoader {
    public JavaDataLoader() {
        this(JavaDataObject.class.getName());
    }

    protected JavaDataLoader(String representationClassName) {
        super(representationClassName);
    }

    /** A .java file itself; for a .class file (also Outer$Inner.class) the .java beside it. */
    protected FileObject findPrimaryFile(FileObject fo) {
        if (fo.isFolder()) {
            return null;
        }
        if ("java".equals(fo.getExt())) { // NOI18N
            return fo;
        }
        if ("class".equals(fo.getExt()) && fo.getParent() != null) { // NOI18N
            String name = fo.getName();
            int i = name.indexOf('$');
            return fo.getParent().getFileObject((i < 0) ? name : name.substring(0, i), "java"); // NOI18N
        }
        return null;
    }

    protected MultiDataObject createMultiObject(FileObject primaryFile) throws DataObjectExistsException, IOException {
        return new JavaDataObject(primaryFile, this);
    }

    protected SystemAction[] defaultActions() {
        return new SystemAction[] {
            SystemAction.get(OpenAction.class),
            null,
            SystemAction.get(DeleteAction.class),
            SystemAction.get(RenameAction.class),
            null,
            SystemAction.get(ToolsAction.class),
            SystemAction.get(PropertiesAction.class),
        };
    }

    protected String defaultDisplayName() {
        return NbBundle.getMessage(JavaDataLoader.class, "PROP_JavaLoader_Name"); // NOI18N
    }
}
