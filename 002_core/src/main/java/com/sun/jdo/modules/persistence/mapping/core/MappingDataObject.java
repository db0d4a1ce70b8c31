package com.sun.jdo.modules.persistence.mapping.core;

import com.sun.jdo.api.persistence.model.jdo.PersistenceElement;
import com.sun.jdo.api.persistence.model.mapping.MappingElement;
import com.sun.jdo.modules.persistence.mapping.core.settings.MappingSettings;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import org.netbeans.modules.java.JavaDataObject;
import org.netbeans.modules.java.JavaEditor;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObjectExistsException;
import org.openide.nodes.Node;
import org.openide.options.SystemOption;
import org.openide.src.SourceElement;
import org.openide.util.UserQuestionException;

/**
 * Data object of a java source that has a mapping file: the mapping file
 * is its secondary entry, the class's persistence and mapping elements
 * come from the model.
 */
public class MappingDataObject
    extends JavaDataObject
{
    /** Marked Serializable. */
    static final long serialVersionUID = 5102442093126405342L;

    /** Save cookie saving the mapping and the java document. */
    private final SaveCookie _saveCookie = new MappingSaveCookie();

    private boolean _saveCookieEnabled = true;
    private boolean _mappingModified = false;
    private boolean _javaModified = false;
    private Date _lastValidated = null;
    private int _status = SourceElement.STATUS_NOT;

    public MappingDataObject(FileObject primaryFile, MappingDataLoader loader)
        throws DataObjectExistsException, IOException
    {
        super(primaryFile, loader);
        getCookieSet().add(new MappingCompilerSupport.Compile(getPrimaryEntry()));
        getCookieSet().add(new MappingCompilerSupport.Build(getPrimaryEntry()));
        getCookieSet().add(new MappingCompilerSupport.Clean(getPrimaryEntry()));
        // the node hears the model's changes of this class on the parsed source, whether or not
        // it is shown; a change the model made before (e.g. to the inverse side of another
        // class's relationship) counts too
        getSource().getClasses();
        getNodeDelegate();
        _mappingModified = getMappingContext().getModel().isModified(getClassName());
        updateSaveCookie();
    }

    /** Returns the mapping context of the loader. */
    public MappingContext getMappingContext()
    {
        return ((MappingDataLoader) getLoader()).getMappingContext();
    }

    /** Returns the full name of the class. */
    private String getClassName()
    {
        return getPrimaryFile().getPackageName('.');
    }

    /** The model's elements are used on a loaded source (see MappingNode.updateListeners). */
    public PersistenceElement getPersistenceElement()
    {
        getSource().getClasses();
        return getMappingContext().getModel().getPersistenceClass(getClassName());
    }

    public MappingElement getMappingElement()
    {
        getSource().getClasses();
        return getMappingContext().getModel().getMappingClass(getClassName());
    }

    protected Node createNodeDelegate()
    {
        MappingNode node = new MappingNode(this);
        // the source may be parsed already, without a status change to come
        node.updateListeners();
        return node;
    }

    protected JavaEditor createJavaEditor()
    {
        return new MappingEditor(getPrimaryEntry());
    }

    /** Returns the time of the last successful validation, null if none or the mapping changed since. */
    public Date getLastValidated()
    {
        return _mappingModified ? null : _lastValidated;
    }

    public void setLastValidated(Date date)
    {
        _lastValidated = date;
    }

    /** Returns the validation status: STATUS_ERROR validation errors, STATUS_PARTIAL valid with warnings, STATUS_OK valid (SourceElement). */
    public int getStatus()
    {
        return _status;
    }

    public void setStatus(int status)
    {
        if (_status != status) {
            _status = status;
            forceResolveIcons();
        }
    }

    /** Updates the icon of the node. */
    public void forceResolveIcons()
    {
        ((MappingNode) getNodeDelegate()).forceResolveIcons();
    }

    /** Returns the mapping file, null if there is none. */
    public FileObject getMappingFile()
    {
        for (Iterator i = secondaryEntries().iterator(); i.hasNext();) {
            FileObject fo = ((Entry) i.next()).getFile();
            if (MappingDataLoader.MAPPING_EXTENSION.equals(fo.getExt())) {
                return fo;
            }
        }
        return null;
    }

    /** Returns the compiled class file, null if there is none. */
    public FileObject getClassFile()
    {
        return FileUtil.findBrother(getPrimaryFile(), "class"); // NOI18N
    }

    /** Marks the mapping modified or not. */
    public void setMappingModified(boolean modified)
        throws UserQuestionException, IOException
    {
        _mappingModified = modified;
        updateSaveCookie();
    }

    /** Forgets that the mapping is modified. */
    public void clearMappingModified()
    {
        _mappingModified = false;
        updateSaveCookie();
    }

    /** Holds the save cookie back while disabled, brings it up to date when enabled. */
    public void setSaveCookieEnabled(boolean enabled)
    {
        _saveCookieEnabled = enabled;
        updateSaveCookie();
    }

    /** The java document became modified: the save cookie of this object stands for it. */
    public void addSaveCookie(SaveCookie cookie)
    {
        _javaModified = true;
        updateSaveCookie();
    }

    /** The java document became unmodified. */
    public void removeSaveCookie(SaveCookie cookie)
    {
        _javaModified = false;
        updateSaveCookie();
    }

    /** Shows the save cookie, and the modified state, while the mapping or the java document is modified. */
    private void updateSaveCookie()
    {
        if (_saveCookieEnabled) {
            boolean modified = _mappingModified || _javaModified;
            boolean present = getCookieSet().getCookie(SaveCookie.class) != null;
            if (modified && !present) {
                super.addSaveCookie(_saveCookie);
            } else if (!modified && present) {
                super.removeSaveCookie(_saveCookie);
            }
            if (modified != isModified()) {
                setModified(modified);
            }
        }
    }

    /** Drops the unsaved mapping changes by reading the mapping file again. */
    public void restoreFromCache()
    {
        MappingNode node = (MappingNode) getNodeDelegate();
        node.clearListeners();
        getMappingContext().getModel().reloadClass(getClassName());
        clearMappingModified();
        node.updateListeners();
    }

    /** Brings the model up to date with a cleanly parsed source. */
    public void doAdditionalParse(SourceElement source)
    {
        if (source != null && source.getStatus() == SourceElement.STATUS_OK) {
            getMappingContext().getModel().updateClass(getClassName());
        }
    }

    /** Returns whether changes of the java source are checked at once. */
    public boolean isContinuousValidation()
    {
        return ((MappingSettings) SystemOption.findObject(MappingSettings.class, true)).
            isContinuousValidation();
    }

    /** Saves the java document if modified, and the mapping file. */
    private final class MappingSaveCookie
        implements SaveCookie
    {
        public void save()
            throws IOException
        {
            if (_javaModified) {
                getJavaEditor().saveDocument();
            }
            if (_mappingModified) {
                getMappingContext().getModel().storeClass(getClassName());
                _mappingModified = false;
            }
            updateSaveCookie();
        }
    }
}
