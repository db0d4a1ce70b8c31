package com.sun.jdo.modules.persistence.mapping.core;

import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingElement;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.netbeans.modules.java.JavaNode;
import org.netbeans.modules.java.tools.BadgeCache;
import org.openide.actions.OpenAction;
import org.openide.src.SourceElement;
import org.openide.util.HelpCtx;
import org.openide.util.UserQuestionException;
import org.openide.util.actions.SystemAction;

/**
 * Special implementation of the org.netbeans.modules.java.JavaNode.
 * Provides proper icon and tooltip handling for java source depending on the
 * presence of the mapping data.
 */
public class MappingNode extends JavaNode {

    /** base path for persistent source related icons */
    private static final String PERSISTENT_ICON_BASE =
            "com/sun/jdo/modules/persistence/mapping/core/resources/"; // NOI18N

    /** badge ID for the persistent source */
    private static final String BADGE_PERSISTENT_SOURCE =
            PERSISTENT_ICON_BASE + "persistence-badge";  // NOI18N

    /** icon ID for the persistent source */
    private static final String ICON_PERSISTENT_SOURCE =
            "persistenceSource";  // NOI18N

    /** PM element serves as listenable hook on the node. before it gets
     * destroyed node should remove its listener from it, otherwise the hook
     * remains in listeners list and both hook and listener can not be
     * garbage collected.
     */
    private PersistenceElement _persistenceElementHook;

    /** MM element serves as listenable hook on the node. before it gets
     * destroyed node should remove its listener from it, otherwise the hook
     * remains in listeners list and both hook and listener can not be
     * garbage collected.
     */
    private MappingElement _mappingElementHook;

    /** modification veto listener instance.
     * It listens to mapping element as well as persistence element.
     */
    private VetoableChangeListener _listener = new ModifiedListener();

    

    /**
     * Constructor that delegates its parental duties to the super class.
     *
     * @param dataObject The data object node will correspond to.
     */
    public MappingNode(MappingDataObject dataObject) {
        // The superclass must be set up first, because initialize() reads the source through
        // getJavaDataObject().
        super(dataObject);
        initialize();
    }


    private void initialize() {
        // Every property change of the Java source is re-fired on this node, so node listeners
        // also see source events such as "status".
        getJavaDataObject().getSource().addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    handlePropertyChange(evt);
                }
            }
        );
    }


    /**
     * Propagates property change events from the source java data object to
     * their listeners.
     *
     * @param evt Event triggering handler invocation.
     */
    private void handlePropertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();

        firePropertyChange(propertyName, evt.getOldValue(), evt.getNewValue());

        // A status change may mean the source has just finished loading, which is the only state
        // in which updateListeners attaches its hooks.
        if ("status".equals(propertyName)) { // NOI18N
            updateListeners();
        }
    }


    /**
     * Register the veto modified listener with persistence and mapping elements
     */
    protected void updateListeners() {
        MappingDataObject mdo = (MappingDataObject)getDataObject();

        // only do anything if we are not already listening to them
        if (_persistenceElementHook == null && _mappingElementHook == null) {
            // Only when the source is fully loaded (status 3), we can attempt
            // to access and modify MM and PM. Therefore go listen.
            if (SourceElement.STATUS_OK == mdo.getSource().getStatus()) {
                // Either element may be null, and its hook is set only after its listener is
                // added. Once either hook is set, later calls do nothing. While both are null, the
                // next status change tries again.
                PersistenceElement pElement = mdo.getPersistenceElement();
                MappingElement mElement = mdo.getMappingElement();
                if (pElement != null) {
                    pElement.addVetoableChangeListener(_listener);
                    _persistenceElementHook = pElement;
                }
                if (mElement != null) {
                    mElement.addVetoableChangeListener(_listener);
                    _mappingElementHook = mElement;
                }
            }
        }
    }

    /**
     * Unregister veto modified listener from element(s).
     */
    protected void clearListeners() {
        // Listeners are removed from the hooked elements. Both hooks are then reset, so a later
        // updateListeners call attaches again.
        PersistenceElement pElement = _persistenceElementHook;
        MappingElement mElement = _mappingElementHook;
        if (pElement != null) {
            pElement.removeVetoableChangeListener(_listener);
        }
        if (mElement != null) {
            mElement.removeVetoableChangeListener(_listener);
        }
        _persistenceElementHook = null;
        _mappingElementHook = null;
    }

    /**
     * Returns the default action so that double click may open the file.
     *
     * @return Default node action which is a <code>SystemAction</code>
     *         instance.
     */
    public SystemAction getDefaultAction() {
        return SystemAction.get(OpenAction.class);
    }

    /**
     * Method used for initialization of node badges.
     *
     * @param cache Badge cache.
     */
    protected void initializeBadges(BadgeCache cache) {
        super.initializeBadges(cache);

        // Registers the persistence badge image under the ID that getBadges() appends to every
        // badge list.
        cache.registerBadge(ICON_PERSISTENT_SOURCE,
                            BADGE_PERSISTENT_SOURCE, 8, 0);
    }

    /**
     * Provides proper icon and tooltip handling for java source depending on the
     * presence of the mapping and invalid data.
     */
    protected void resolveIcons() {
        MappingDataObject dataObject = (MappingDataObject)getDataObject();
        int sourceStatus = dataObject.getSource().getStatus();

        // The superclass runs first, so the error badge and hint below are applied on top of its
        // result.
        super.resolveIcons();

        // If the source file of that object is parsed without errors and validation finds
        // errors, set the badge.
        if ((SourceElement.STATUS_ERROR == dataObject.getStatus()) &&
            (SourceElement.STATUS_ERROR != sourceStatus) &&
            (SourceElement.STATUS_PARTIAL != sourceStatus))
        {
            // getBadges() already holds the persistence badge, so "error" is appended after it.
            setBadges(addBadge("error", getBadges())); // NOI18N
            setShortDescription(dataObject.getMappingContext().getString(
                "HINT_ValidationErrors" ) ); // NOI18N
        }
    }

    /**
     * Forces an update to the node's icon, e.g. after a change to the mapping
     * file which the Java based super class does not listen to.
     */
    protected void forceResolveIcons() {
        requestResolveIcons();
    }

    /**
     * Adds persistence badge to the returned array and returns it.
     */
    protected String[] getBadges() {
        // Every badge list this node reports has the persistence badge appended after the
        // superclass badges.
        return addBadge(ICON_PERSISTENT_SOURCE, super.getBadges());
    }

    private String[] addBadge(String badge, String[] currentBadges) {
        // A null array is treated as empty, and the new badge always goes last. For example, [a,
        // b] plus c gives [a, b, c], and null plus c gives [c].
        int count = (null != currentBadges) ? currentBadges.length : 0;
        String[] newBadges = new String[count + 1];
        if (count > 0) {
            System.arraycopy(currentBadges, 0, newBadges, 0, count);
        }
        newBadges[count] = badge;
        return newBadges;
    }

    private String[] removeBadge(String badge, String[] currentBadges) {
        if (null != currentBadges) {
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // cannot remove entries. Only the first equal entry is removed, and null input returns
            // null.
            List newBadges = new ArrayList(Arrays.asList(currentBadges));
            newBadges.remove(badge);
            return (String[])newBadges.toArray(new String[newBadges.size()]);
        }
        return null;
    }

    /**
     * @see org.openide.nodes.Node#getHelpCtx
     */
    public HelpCtx getHelpCtx() {
        return ((MappingDataObject)getDataObject()).getMappingContext().
                getHelpCtx(this);
    }


    //
    // Helper inner classes.
    //


    /**
     * Veto listener for changes to elements such that mapping file is updated properly
     */
    private final class ModifiedListener implements VetoableChangeListener {
        public void vetoableChange(PropertyChangeEvent event)
                throws PropertyVetoException {
            Object source = event.getSource();
            String propName = event.getPropertyName();
            
            // && binds tighter than ||, so this matches a "modified" event from either a mapping
            // class element or a persistence class element.
            if (source instanceof MappingClassElement &&
                "modified".equals(propName) || // NOI18N
                source instanceof PersistenceClassElement &&
                "modified".equals(propName)) { // NOI18N
                
                // Only a change to modified = true is handled; clearing the flag passes without a
                // veto. The cast expects the new value to be a Boolean.
                boolean modified = ((Boolean)event.getNewValue()).booleanValue();
                if (modified) {
                    try {
                        ((MappingDataObject)getDataObject()).setMappingModified(modified);
                    }
                    catch (UserQuestionException uqe) {
                        // The user is asked later on the event thread, while the change is vetoed
                        // now. confirmed() is called only if the user accepts the warning, and its
                        // IO failure is shown as an error.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                final String message = uqe.getLocalizedMessage();
                                if (Util.checkForWarning(message)) {
                                    try {
                                        uqe.confirmed();
                                    }
                                    catch (IOException ioe) {
                                        Util.showError(ioe);
                                    }
                                }
                            }
                        });
                        
                        // The veto carries the fixed text "suppressDialog" rather than the
                        // exception message, since the user is asked through the deferred dialog.
                        throw new PropertyVetoException("suppressDialog", event); // NOI18N
                    }
                    catch (IOException e) {
                        // An IO failure while marking the mapping modified vetoes the change with
                        // that failure's message.
                        throw new PropertyVetoException(e.getMessage(), event);
                    }
                }
            }
        }
    }
}
