package com.sun.jdo.modules.persistence.mapping.core;

import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContextFactory;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.netbeans.modules.java.JavaDataLoader;
import org.netbeans.modules.java.JavaDataObject;
import org.netbeans.modules.java.Parsing;
import org.openide.TopManager;
import org.openide.actions.ToolsAction;
import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.FileEntry;
import org.openide.loaders.FolderInstance;
import org.openide.loaders.MultiDataObject;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.SystemAction;

/**
 * Data loader for java sources that have a mapping file.
 */
public class MappingDataLoader
    extends JavaDataLoader
{
    /**
     * Extension without the dot, compared with FileObject.getExt().
     */
    protected final static String MAPPING_EXTENSION = "mapping";
    /** Resource path of the folder holding additional loader actions. */
    private final static String _loaderActions = "Loaders/Actions/com/sun/jdo/modules/persistence/mapping";

    /** Shareable Mapping Context. */
    private final static MappingContext _mappingContext = MappingContextFactory.getDefault();

    /** Lazy create as mapping/java data objects are created. */
    private static Parsing.Listener _parsingListener = null;

    /**
     * Marked Serializable.
     */
    static final long serialVersionUID = -1219698272163571448L;

    /**
     * Actions loader folder.
     */
    private ActionLoaderFolder _loaderFolder = null;

    /**
     * Constructor. Simply calls super with the data object class name.
     */
    public MappingDataLoader()
    {
        super(MappingDataObject.class.getName());
    }

    protected SystemAction[] defaultActions()
    {
        // These defaults are returned when reading the actions folder fails with IOException or
        // ClassNotFoundException.
        SystemAction[] actions = super.defaultActions();
        try { // Obtain actions from the registered folder
            FileObject fob = TopManager.
                getDefault().
                    getRepository().
                        getDefaultFileSystem().
                            findResource(_loaderActions);
            DataObject dob = DataObject.find(fob);
            if (dob instanceof DataFolder) {
                _loaderFolder = new ActionLoaderFolder((DataFolder) dob);
            }

            // This would block UI
            _loaderFolder.waitFinished();
            // instanceCreate returns the array built in createInstance, which also stores it
            // through setActions.
            actions = (SystemAction[]) _loaderFolder.instanceCreate();
        } catch (IOException e) {
            // The failure is logged and the java loader defaults are kept.
            getMappingContext().getLogger().log(Logger.WARNING, "mapping.module.loader.error_configuring_actions", e);
        } catch (ClassNotFoundException cnfe) {
            getMappingContext().getLogger().log(Logger.WARNING, "mapping.module.loader.error_configuring_actions", cnfe);
        }

        return actions;
    }

    /**
     * Returns the default actions with the given actions inserted
     * just before ToolsAction; unchanged if there is no ToolsAction.
     * @return the array of system actions supported for this data object
     */
    protected SystemAction[] getAllActions(SystemAction[] actionsToAppend)
    {
        // Always starts from the java loader defaults, not this loader's current actions, so
        // repeated calls never insert the same actions twice.
        SystemAction[] actions = super.defaultActions();

        // insert our actions at the position of ToolsAction
        ArrayList l = new ArrayList(Arrays.asList(actions));

        // find ToolsAction

        int toolsActionIdx = l.indexOf(SystemAction.get(ToolsAction.class));

        // Given actions go in order just before ToolsAction: [A, Tools, B] plus [X, Y] becomes [A,
        // X, Y, Tools, B]. Without ToolsAction they are dropped.
        if (toolsActionIdx != -1) {
            int add = actionsToAppend.length;
            for (int i = 0; i < add; i++) {
                l.add(toolsActionIdx + i, actionsToAppend[i]);
            }
            actions = (SystemAction[]) l.toArray(new SystemAction[l.size()]);
        }

        return actions;
    }

    /**
     * Returns the default user-presentable name of this loader.
     * @return the name that should be displayed to represent this loader
     * @see org.openide.loaders.DataLoader#defaultDisplayName
     */
    protected String defaultDisplayName() {
        return getMappingContext().getString("PROP_Loader_Name");
    }

    /**
     * Creates a MappingDataObject for the primary file, registering
     * the shared parsing listener first.
     * @return the new multi data object
     */
    protected MultiDataObject createMultiObject(final FileObject primaryFile)
        throws DataObjectExistsException, IOException
    {
        // The shared parsing listener is registered before any mapping data object is created.
        addParsingListener();

        return new MappingDataObject(primaryFile, this);
    }

    /**
     * Finds the primary file for the given file object.
     * A java file is primary if it has a legal mapping brother; a mapping
     * file maps to its legal java brother; a class file that has a mapping
     * file maps to the non-virtual primary file found by the java loader.
     *
     * @param fo the file object to find the primary file for
     * @return the primary file, or null if this file object would have no primary file
     */
    protected FileObject findPrimaryFile(final FileObject fo) {
        // Folders are never primary.
        if (!fo.isFolder()) {
            String ext = fo.getExt();
            // Virtual files can only qualify through the class-file branch below.
            if (fo.isVirtual() == false) {
                if (MAPPING_EXTENSION.equals(ext)) {
                    // Only if it has a *legal* java brother
                    return findLegalBrother(fo, "java"); //NOI18N
                }
                if ("java".equals(ext)) { // NOI18N
                    // Accept java file only if it has legal mapping brother
                    FileObject map = findLegalBrother(fo, MAPPING_EXTENSION);
                    // The mapping brother must be non-virtual and not a folder.
                    return (map != null && !map.isFolder()) ? fo : null;
                }
            }
            if ("class".equals(ext)) { // NOI18N
                // Accept class file only if it has a non-virtual mapping file
                FileObject map = Util.findFile(fo, MAPPING_EXTENSION);

                // The class file is accepted only when the mapping file is a real non-virtual file
                // and the java loader's primary file is non-virtual.
                if (map != null && !map.isFolder() && !map.isVirtual()) {
                // Delegate to JavaDataLoader to detect either .class file
                // or .java one
                    FileObject javaPrimary = super.findPrimaryFile(fo);

                    if (javaPrimary != null && !javaPrimary.isVirtual()) {
                        return javaPrimary;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a FileEntry for a mapping file, otherwise the java loader's entry.
     * @param obj the multidataobject this entry will be a part of
     * @param secondaryFile a secondary file in the MDO (its primary file is already checked)
     * @return a new entry, whose type is based on the secondary file's extension
     */
    protected MultiDataObject.Entry createSecondaryEntry(final MultiDataObject obj, final FileObject secondaryFile)
    {
        if (MAPPING_EXTENSION.equals(secondaryFile.getExt())) {
            // The mapping file is marked important, unlike generated secondary files.
            secondaryFile.setImportant(true);
            return new FileEntry(obj, secondaryFile);
        }
        return super.createSecondaryEntry(obj, secondaryFile);
    }

    /**
     * Find a legal brother of file fo with extension ext - one which is
     * not virtual.
     * @see org.openide.filesystems.FileUtil#findBrother
     * @return a fileobject whose filename equals fo's except for its extension which
     * is ext or null if there is no such file or it is a virtual fileobject.
     */
    private FileObject findLegalBrother(FileObject fo, String ext) {
        // Call FileUtil.findBrother to do the real work
        FileObject candidate = FileUtil.findBrother(fo, ext);
        // Virtual candidates are treated as absent.
        return (candidate == null || candidate.isVirtual()) ? null : candidate;
    }

    /**
     * Returns MappingContext associated with this loader.
     *
     * @return MappingContext.
     */
    protected MappingContext getMappingContext()
    {
        return _mappingContext;
    }

    /**
     * Adds parsing listener if no one is added.
     *
     */
    protected static synchronized void addParsingListener()
    {
        // Synchronized and static, so at most one listener is ever registered.
        if (_parsingListener == null) {
            // One listener serves all mapping data objects.
            _parsingListener = new ParsingListener();

            Parsing.addParsingListener(_parsingListener);
        }
    }

    /**
     * Folder instance creating the loader actions from the actions folder.
     */
    private final class ActionLoaderFolder
        extends FolderInstance
    {
        public ActionLoaderFolder(final DataFolder dob) {
            super(dob);
            // Starts building the folder instance as soon as the folder is wrapped.
            recreate();
        }

        public String instanceName() {
            return MappingDataLoader.class.getName();
        }

        public Class instanceClass() {
            return MappingDataLoader.class;
        }

        protected InstanceCookie acceptCookie(final InstanceCookie ic)
            throws IOException, ClassNotFoundException
        {
            // Cookies whose class is not a SystemAction are filtered out before any instance is
            // created.
            if (!SystemAction.class.isAssignableFrom(ic.instanceClass())) {
                // Get *rid* of ICs not implementing SystemAction
                return null;
            }
            return ic;
        }

        protected Object createInstance(InstanceCookie[] cookies)
            throws IOException, ClassNotFoundException
        {
            // Create the actions from the accepted cookies
            MappingDataLoader inst = MappingDataLoader.this;
            ArrayList l = new ArrayList();
            // A null array is treated as no cookies.
            int len = (cookies != null) ? cookies.length : 0;

            for (int i = 0; i < len; i++) {
                InstanceCookie ic = cookies[i];
                Object o = null;

                if (ic != null) {
                    o = ic.instanceCreate();

                    // Created instances that are not SystemActions are skipped.
                    if (o instanceof org.openide.util.actions.SystemAction) {
                        l.add(o);
                    }
                }
            }
            // merge with the default actions
            inst.setActions(inst.getAllActions((SystemAction[]) (l.toArray(new SystemAction[l.size()]))));
            // Returns the merged array that was just stored.
            return inst.getActions();
        }
    }

    /**
     * Passes parsed sources of mapping data objects on for additional parsing.
     */
    protected static class ParsingListener
        implements Parsing.Listener
    {
        /**
         * Called when an object has been parsed.
         *
         * @param evt a parsing event describing the object
         */
        public void objectParsed(final Parsing.Event evt)
        {
            // Parsed objects are handed to a RequestProcessor task instead of being processed in
            // the listener call itself.
            RequestProcessor.postRequest(
                new Runnable() {
                    public void run()
                    {
                        JavaDataObject jdob = evt.getJavaDataObject();
                        // The data object may have become invalid by the time the task runs; it is
                        // then skipped.
                        if (jdob.isValid()) {
                            if (jdob instanceof MappingDataObject) {
                                ((MappingDataObject)jdob).doAdditionalParse(evt.getSourceElement());
                            }
                        }
                    }
                }
            );
        }
    }
}
