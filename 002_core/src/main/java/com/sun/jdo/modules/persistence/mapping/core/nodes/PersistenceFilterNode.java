/*
 * Abstract NetBeans filter node that wraps a source element's node and adds persistence and
 * mapping behavior from the node's mapping context. The constructor takes that context from the
 * data object, then gets a per-element element listener shared through a static weak map and
 * creates a per-node icon listener, attaching each to the source, mapping and persistence
 * elements. Element events sync renames and, when continuous validation is on, ask the user
 * whether to change persistence, reverting with listeners disabled on undo. Icons are badged and
 * cached per icon base and type, and the "properties" set is widened with JDO and mapping
 * properties. Nested classes supply property editors that mark invalid values with a sentinel,
 * plus model-backed and delegating properties.
 */
package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.PersistenceElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceElementProperties;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingElement;
import com.sun.jdo.modules.persistence.mapping.core.ElementProvider;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataObject;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.JavaTypeHelper;

import java.awt.Component;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.TopManager;
import org.openide.cookies.SourceCookie;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.loaders.DataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.src.Element;
import org.openide.src.Identifier;
import org.openide.src.MemberElement;
import org.openide.src.SourceElement;
import org.openide.util.HelpCtx;
import org.openide.util.Utilities;
import org.openide.util.WeakListener;

public abstract class PersistenceFilterNode
    extends FilterNode
    implements
        IconBases,
        PersistenceElementProperties
{
    /**
     * Property names whose change fires an icon change in handleIconRelatedPropertyChange;
     * subclasses widen this through getIconAffectingProperties.
     */
    private static final String[] ICON_AFFECTING_PROPERTIES = {"modifiers"};
    /**
     * Property names that trigger a property set refresh and a persistence conversion check;
     * subclasses widen this through getPersistenceAffectingProperties.
     */
    private static final String[] PERSISTENCE_AFFECTING_PROPERTIES =
                            {"modifiers"};

    /**
     * Static cache shared by all nodes, mapping icon base plus icon type (base "x" and type 1 give
     * key "x1") to the badged image; every access is synchronized on the map itself.
     */
    private static final Map _badgeMap = new HashMap();

    /**
     * Sentinel value for an invalid entry; the editor classes below compare it by reference, not
     * with equals.
     */
    protected final static String ILLEGAL_VALUE = "illegal";    //NOT I18N
    /**
     * Weak keys are source elements and values are WeakReferences to their shared element
     * listener, so neither key nor listener is kept alive by this map.
     */
    protected static WeakHashMap _listenerMap;

    /**
     * Lazily created synchronized map shared by all nodes, handed out through getBufferedValueMap.
     */
    private static Map _bufferedValueMap;

    /**
     * Set while the node itself changes elements or reports an error, so both handlers ignore the
     * events those changes raise.
     */
    private boolean _areListenersDisabled = false;
    /**
     * Strong reference to the element listener; the map and the element registrations hold it only
     * weakly, so this field is what keeps it alive while the node exists.
     */
    private final transient PropertyChangeListener _listener;
    private final transient PropertyChangeListener _iconListener;
    private transient MappingContext _mappingContext;

    /**
     * The mapping context must be set before the listeners are created, because their handlers
     * read it through getMappingContext.
     */
    public PersistenceFilterNode(Node original) {
        super(original);
        setMappingContext(
            ((MappingDataObject)getDataObject()).getMappingContext());
        _listener = createElementListener();
        _iconListener = createIconListener();
    }

    public MappingContext getMappingContext() {
        return _mappingContext;
    }

    public void setMappingContext(MappingContext mappingContext) {
        _mappingContext = mappingContext;
    }

    /**
     * Dialog options in this order: OK, ignore, undo; handleElementPersistenceChange compares the
     * answer against OK and the undo string, so the labels must come from the same context keys.
     */
    protected Object[] getOKIgnoreUndoOption() {
        MappingContext context = getMappingContext();
        return new Object[] {
            NotifyDescriptor.OK_OPTION,
            context.getString("CTL_IGNORE"),
            context.getString("CTL_UNDO")
        };
    }

    /**
     * Created on first use under the class lock, so concurrent first callers get the same map.
     */
    private static synchronized WeakHashMap getListenerMap() {
        if (_listenerMap == null) {
            _listenerMap = new WeakHashMap();
        }
        return _listenerMap;
    }

    /**
     * Registers the listener on each of the three elements that exists, through a WeakListener
     * wrapper that holds the listener weakly and takes the element as the source to detach from
     * once the listener is collected.
     */
    private void attachListeners(PropertyChangeListener listener) {
        Object element = getElement();
        if (element != null) {
            ((Element)element).addPropertyChangeListener(
                WeakListener.propertyChange(listener, element));
        }
        element = getMappingElement();
        if (element != null) {
            ((MappingElement)element).addPropertyChangeListener(
                WeakListener.propertyChange(listener, element));
        }
        element = getPersistenceElement();
        if (element != null) {
            ((PersistenceElement)element).addPropertyChangeListener(
                WeakListener.propertyChange(listener, element));
        }
    }

    /**
     * Shares one element listener per element; a new one is created and
     * attached only if none is registered for the element yet.
     */
    private PropertyChangeListener createElementListener() {
        // A null element yields a null listener and nothing is attached.
        Object element = getElement();
        PropertyChangeListener listener;
        if (element != null) {
            Map listenerMap = getListenerMap();
            synchronized (listenerMap) {
                // The reference may exist but be cleared if the listener was collected; that case
                // is treated like a missing entry.
                WeakReference value = (WeakReference)listenerMap.get(element);
                listener = value != null
                            ? (PropertyChangeListener)value.get()
                            : null;
                // When a live listener already exists it is returned without attaching again, so
                // it may be an inner instance of another node for the same element and that node
                // handles the events.
                if (listener == null) {
                    listener = new ElementListener();
                    // Removing before putting makes the map store this element instance as the key
                    // instead of keeping an earlier equal key.
                    listenerMap.remove(element);
                    listenerMap.put(element, new WeakReference(listener));
                    attachListeners(listener);
                }
            }
        } else {
            listener = null;
        }
        return listener;
    }

    /**
     * Unlike the element listener, a new icon listener is created and attached for every node.
     */
    private PropertyChangeListener createIconListener() {
        PropertyChangeListener listener = new IconListener();
        attachListeners(listener);
        return listener;
    }

    protected boolean areListenersDisabled() {
        return _areListenersDisabled;
    }

    private void setListenersDisabled(boolean flag) {
        _areListenersDisabled = flag;
    }

    /**
     * Lazily creates the shared, synchronized map of buffered values.
     */
    protected static Map getBufferedValueMap() {
        // The null check is not guarded by a lock; the returned map itself is synchronized.
        if (_bufferedValueMap == null) {
            _bufferedValueMap = Collections.synchronizedMap(new HashMap());
        }

        return _bufferedValueMap;
    }

    /**
     * The old property sets are taken before any firing so the change event carries both the
     * previous and a freshly built array; with the default lists a "modifiers" change fires both a
     * property set change and an icon change.
     */
    protected void handleIconRelatedPropertyChange(PropertyChangeEvent evt) {
        if (!areListenersDisabled()) {
            String[] affectingProperties = getPersistenceAffectingProperties();
            Node.PropertySet[] oldSet = getPropertySets();
            String propertyName = evt.getPropertyName();

            for (int i = 0, limit = affectingProperties.length; i < limit; i++) {
                if (affectingProperties[i].equals(propertyName)) {
                    firePropertySetsChange(oldSet, getPropertySets());
                    break;
                }
            }

            affectingProperties = getIconAffectingProperties();
            for (int i = 0, limit = affectingProperties.length; i < limit; i++) {
                if (affectingProperties[i].equals(propertyName)) {
                    fireIconChange();
                    break;
                }
            }
        }
    }

    /**
     * Renames are handled for any Element source, while persistence conversion runs only for
     * affecting properties and only when shouldHandleChangeEvent allows it, which by default means
     * continuous validation is on.
     */
    protected void handleElementPropertyChange(PropertyChangeEvent evt) {
        if (!areListenersDisabled()) {
            String[] persistenceProps = getPersistenceAffectingProperties();
            String propertyName = evt.getPropertyName();

            if (evt.getSource() instanceof Element
                && "name".equals(propertyName)) {// NOI18N
                // The old value is expected to be an Identifier and the new value is used through
                // toString.
                handleElementNameChange(
                    (Identifier)evt.getOldValue(),
                    evt.getNewValue().toString());
            }
            for (int i = 0, limit = persistenceProps.length; i < limit; i++) {
                if (persistenceProps[i].equals(propertyName)
                    && shouldHandleChangeEvent(evt)) {
                    try {
                        handleElementPersistenceChange(evt);
                    } catch (Exception e) {
                        // Whether the error marks the data object depends on the element being
                        // persistent at the time of the failure.
                        handleException(e, getElementIsPersistent());
                    }
                }
            }
        }
    }

    /**
     * Lookups use the old name because the persistence and mapping elements still carry it; a
     * ModelException from the first rename skips the mapping rename.
     */
    protected void handleElementNameChange(Identifier oldName, String newName) {
        PersistenceElement element = getPersistenceElement(oldName);
        try {
            if (element != null) {
                element.setName(newName);
            }
            MappingElement m = getMappingElement(oldName);
            if (m != null) {
                m.setName(newName);
            }
        } catch (ModelException e) {
            handleException(e);
        }
    }

    /**
     * @return true if the user confirmed the conversion
     */
    protected boolean handleElementPersistenceChange(PropertyChangeEvent evt)
        throws Exception
    {
        // Nothing happens unless the current persistence differs from what the element now allows.
        boolean wasPersistent = getElementIsPersistent();
        boolean canBePersistent = getElementCanBePersistent();
        if (wasPersistent != canBePersistent) {
            String warning = getPersistenceConversionWarning(wasPersistent);
            MappingContext context = getMappingContext();
            Object returnObject = Util.notifyWarning(
                warning, getOKIgnoreUndoOption(), context.getHelpID("tphelp.ValidationWarning"));
            // On OK a persistent element is made non-persistent (canBePersistent is false here)
            // and true is returned; if the element was not persistent, OK changes nothing but
            // still returns true.
            if (NotifyDescriptor.OK_OPTION.equals(returnObject)) {
                if (wasPersistent) {
                    setElementIsPersistent(canBePersistent);
                }
            } else if (
                    context.getString("CTL_UNDO").equals(returnObject)
                          || NotifyDescriptor.CLOSED_OPTION.equals(returnObject)
            ) {
                // Undo or closing the dialog reverts the change only when the element can no
                // longer be persistent; for the opposite direction it just returns false, as
                // ignore does.
                if (!canBePersistent) {
                    revertPropertyChange(evt);
                }
                return false;
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * An element counts as persistent exactly when a persistence element is found for it.
     */
    protected boolean getElementIsPersistent() {
        return getPersistenceElement() != null;
    }

    protected abstract void setElementIsPersistent(boolean b) throws Exception;

    protected abstract boolean getElementCanBePersistent();

    protected abstract String getPersistenceConversionWarning(boolean wasPersistent);

    protected void handleException(Exception e) {
        handleException(e, true);
    }

    /**
     * Restores the previous flag in finally rather than clearing it, so a call made while
     * listeners are already disabled leaves them disabled.
     */
    protected void handleException(Exception e, boolean markError) {
        boolean disabledFlag = areListenersDisabled();
        setListenersDisabled(true);
        try {
            TopManager.getDefault().getErrorManager().notify(ErrorManager.INFORMATIONAL, e);
            Util.showError(e);
            if (markError) {
                // Marks the data object's status as error so the failure is visible beyond the
                // dialog.
                MappingDataObject mdo = (MappingDataObject)getDataObject();
                if (mdo != null) {
                    mdo.setStatus(SourceElement.STATUS_ERROR);
                }
            }
        } finally {
            setListenersDisabled(disabledFlag);
        }
    }

    /**
     * Expects a SourceCookie on the node; returns null only when that cookie has no source
     * element.
     */
    protected DataObject getDataObject() {
        SourceCookie cookie = (SourceCookie)getCookie(SourceCookie.class);

        SourceElement se = cookie.getSource();
        return (se == null) ? null : (DataObject)se.getCookie(DataObject.class);
    }

    protected boolean shouldHandleChangeEvent(PropertyChangeEvent evt) {
        return ((MappingDataObject)getDataObject()).isContinuousValidation();
    }

    /**
     * Returns true for a null identifier, otherwise only when its resolution status is not 0.
     */
    protected boolean shouldHandleIdentifier(Identifier identifier) {
        return identifier == null || 0 != identifier.getResolutionStatus();
    }

    /**
     * Listeners are disabled during the revert so the element change it causes does not start
     * another conversion check; unlike handleException the flag is reset to false afterwards.
     */
    protected synchronized void revertPropertyChange(PropertyChangeEvent evt) throws Exception {
        setListenersDisabled(true);
        try {
            handleRevertPropertyChange(evt);
        } finally {
            setListenersDisabled(false);
        }
    }

    /**
     * Only "modifiers" is reverted, by writing the event's old Integer value back to the member
     * element if the node offers one.
     */
    protected void handleRevertPropertyChange(PropertyChangeEvent evt) throws Exception {
        String propertyName = evt.getPropertyName();
        if ("modifiers".equals(propertyName)) {
            MemberElement memberElement = (MemberElement)getCookie(MemberElement.class);
            if (memberElement != null) {
                memberElement.setModifiers(((Integer)evt.getOldValue()).intValue());
            }
        }
    }

    /**
     * Persistence and mapping element requests are answered by an
     * ElementProvider; all others go to the original node.
     */
    public Cookie getCookie(Class c) {
        if(c.isAssignableFrom(PersistenceElement.class)
           || c.isAssignableFrom(MappingElement.class)) {
            return new ElementProvider();
        }
        return super.getCookie(c);
    }

    protected Element getElement() {
        return (Element)getCookie(Element.class);
    }

    /**
     * The mapping element is looked up from the current source element through the provider
     * returned by getCookie.
     */
    public com.sun.jdo.api.persistence.model.mapping.MappingElement getMappingElement() {
        return ((ElementProvider)getCookie(MappingElement.class)).getMappingElement(getElement());
    }

    private MappingElement getMappingElement(Identifier oldName) {
        return ((ElementProvider)getCookie(MappingElement.class)).getMappingElement(getElement(), oldName);
    }

    public PersistenceElement getPersistenceElement() {
        return ((ElementProvider)getCookie(PersistenceElement.class)).getPersistenceElement(getElement());
    }

    /**
     * @param oldName identifier with old name
     */
    private PersistenceElement getPersistenceElement(Identifier oldName) {
        return ((ElementProvider)getCookie(PersistenceElement.class)).getPersistenceElement(getElement(), oldName);
    }

    /**
     * A temporary leaf node is used only to load the badge image from its icon base at the
     * requested type, which is then merged onto the base image at offset x, y.
     */
    protected static Image addBadge(
	int type,
	Image baseImage,
	String badgeName,
	int x,
	int y
    ) {
        AbstractNode temp = new AbstractNode(FilterNode.Children.LEAF);
        temp.setIconBase(badgeName);
        return Utilities.mergeImages(
	    baseImage, temp.getIcon(type), x, y); 
    }

    /**
     * Falls back to the unbadged icon when resolveIconBase returns null.
     */
    public java.awt.Image getIcon(int type) {
        Image icon = getBadgedIcon(type);
        return (icon != null) ? icon : super.getIcon(type);
    }

    /**
     * Opened and closed icons share one badged image per type.
     */
    public java.awt.Image getOpenedIcon(int type) {
        Image icon = getBadgedIcon(type);
        return (icon != null) ? icon : super.getOpenedIcon(type);
    }

    /**
     * Lookup and creation happen under the map lock, so each key is built only by the first caller
     * and later calls reuse the image.
     */
    protected Image getBadgedIcon(int type) {
        String iconBase = resolveIconBase();
        Image badgedImage = null;
        if (iconBase != null) {
            String iconKey = iconBase + type;
            synchronized (_badgeMap) {
                badgedImage = (Image)_badgeMap.get(iconKey);
                if (badgedImage == null) {
                    badgedImage = createBadgedImage(iconBase, type);
                    _badgeMap.put(iconKey, badgedImage);
                }
            }
        }        
       return badgedImage;
    }

    /**
     * Badges the unbadged FilterNode icon at offset 11, 1.
     */
    protected Image createBadgedImage(String iconBase, int type) {
	return addBadge(
	    type, super.getIcon(type), "/com/sun/jdo/modules/persistence/mapping/core/resources/persistence-badge",
	    11, 1);
    }

    protected abstract String resolveIconBase();

    protected String[] getIconAffectingProperties() {
        return ICON_AFFECTING_PROPERTIES;
    }

    protected String[] getPersistenceAffectingProperties() {
        return PERSISTENCE_AFFECTING_PROPERTIES;
    }

    /**
     * A null mapping class yields false; otherwise true when TableState finds a mapped primary
     * table.
     */
    protected boolean hasPrimaryTable(MappingClassElement mce) {
        if(mce != null) {
            TableState state = new TableState(mce);
            return state.getMappedPrimaryTable() != null;
        }
        return false;
    }

    /**
     * JDO properties come first and only when JDO is exposed; for example 2 JDO and 3 mapping
     * properties give 5 entries with mapping properties at indexes 2 to 4, and 0 JDO entries when
     * not exposed.
     */
    public Property[] getAddedProperties() {
	boolean isJDOExposed =
	    getMappingContext().isJDOExposed();
        Property[] jdoProps =
            (isJDOExposed)
		? getJDOProperties()
		: null;
        Property[] mappingProps = getMappingProperties();
        int jdoLength = (isJDOExposed)? jdoProps.length : 0;
        int mappingLength = mappingProps.length;
	Property[] result =
	    new Property[jdoLength + mappingLength];
        if (jdoProps != null) {
            System.arraycopy(jdoProps, 0, result, 0, jdoLength);
        }
        System.arraycopy(mappingProps, 0, result, jdoLength, mappingLength);
	return result;
    }

    protected Property[] getJDOProperties() {
        return new Property[0];
    }

    protected Property[] getMappingProperties() {
        return new Property[0];
    }

    /**
     * Hook for subclasses to drop or replace original properties before added ones are appended;
     * this default returns them unchanged.
     */
    protected Property[] getFilteredProperties(Property[] props) {
        return props;
    }

    public PropertySet[] getPropertySets() {

        // The added properties are built once here and captured by the replacement set, so later
        // calls to getProperties reuse the same array.
        final Property[] myProps = getAddedProperties();
        if (myProps.length > 0) {
            PropertySet[] pss = super.getPropertySets();

            //replace "properties", if it exists, with a version which includes myProps
            int found = -1;
            for (int i = 0; i < pss.length; i++) {
                if ("properties".equals(pss[i].getName())) {// NOI18N
                    found = i;
                    break;
                }
            } // end for (int i = 0; i < pss.length; i++)

            // With no added properties or no "properties" set, the superclass sets are returned
            // unchanged.
            if (found != -1) {
                PropertySet[] nue = new PropertySet[pss.length];
                for(int i = 0; i < pss.length; i++) {
                    if (i == found) {
                        final PropertySet oldps = pss[i];
                        nue[i] = new PropertySet() {
                            // Builds a new array on each call, filtered original properties first
                            // then added ones; 4 originals and 2 added give 6 entries with the
                            // added at indexes 4 and 5.
                            public Property[] getProperties() {
                                Property[] oldProps =
				    getFilteredProperties(
					oldps.getProperties());
                                int length = oldProps.length;
                                int addedLength = myProps.length;
                                Property[] result =
                                    new Property[length + addedLength];
                                System.arraycopy(
                                    oldProps, 0, result, 0, length);
                                System.arraycopy(
                                    myProps, 0, result, length, addedLength);
                                return result;
                            }
                        };
                        // Copies name, display name and description so the replacement appears as
                        // the original set, plus a help ID from the mapping context.
                        nue[i].setName(oldps.getName());
                        nue[i].setDisplayName(oldps.getDisplayName());
                        nue[i].setShortDescription(oldps.getShortDescription());
                        nue[i].setValue("helpID",getMappingContext().getHelpID(this));	// NOI18N
                    } else {
                        nue[i] = pss[i];
                    }
                }
                return nue;
            } // end if (found != -1)
        } // end if (myProps.length > 0)

        return super.getPropertySets();
    }

    public HelpCtx getHelpCtx() {
        return getMappingContext().getHelpCtx(this);
    }

    /**
     * String editor that wraps the editor registered for String and forwards most calls to it,
     * while showing a subclass-supplied text when the value is the sentinel.
     */
    static abstract class DelegatingStringInvalidSupport
        extends InvalidMarkingPropertySupport
    {
        private ExPropertyEditor _original;
        /**
         * Yields null when the registered String editor is not an ExPropertyEditor.
         */
        private ExPropertyEditor getOriginal() {
            final PropertyEditor original =
                PropertyEditorManager.findEditor(String.class);
            return (original instanceof ExPropertyEditor)
                   ? (ExPropertyEditor)original
                   : null;
        }

        DelegatingStringInvalidSupport() {
            _original = getOriginal();
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
            _original.addPropertyChangeListener(l);
        }

        public void attachEnv(PropertyEnv env) {
            super.attachEnv(env);
            // Both editors need the environment: this one to set validity state, the wrapped one
            // for its own use.
            _original.attachEnv(env);
        }

        protected abstract String getStringValue();

        /**
         * The sentinel is never shown as text; the subclass's string value is shown instead, or an
         * empty string when it has none.
         */
        public String getAsText() {
            Object value = getValue();
            if (value == ILLEGAL_VALUE) {

                String stringValue = getStringValue();
                return (stringValue != null) ? stringValue : EMPTY_STRING;
            } else {
                return _original.getAsText();
            }
        }

        /**
         * Before opening the custom editor on an invalid value, the wrapped editor is loaded with
         * the subclass's text and the state is set to valid.
         */
        public Component getCustomEditor() {
            if (ILLEGAL_VALUE == getValue()) {
                _original.setValue(getStringValue());
                setValid(true);
            }
            return _original.getCustomEditor();
        }

        public String getJavaInitializationString() {
            return _original.getJavaInitializationString();
        }

        public java.lang.String[] getTags() {
            return _original.getTags();
        }

        public boolean isPaintable() {
            return _original.isPaintable();
        }

        public void paintValue(java.awt.Graphics gfx, java.awt.Rectangle box) {
            _original.paintValue(gfx, box);
        }

        public void removePropertyChangeListener(PropertyChangeListener l) {
            _original.removePropertyChangeListener(l);
        }

        /**
         * The superclass call updates validity; the wrapped editor then gets the same value so its
         * text and custom editor match.
         */
        public void setValue(Object valObj) {
            super.setValue(valObj);
            _original.setValue(valObj);
        }

        public boolean supportsCustomEditor() {
            return _original.supportsCustomEditor();
        }
    } // end DelegatingStringInvalidSupport

    /**
     * Editor base that keeps the property environment's state in step with whether the value is
     * the sentinel.
     */
    static abstract class InvalidMarkingPropertySupport
        extends PropertyEditorSupport
        implements ExPropertyEditor
    {
        private PropertyEnv _env;

        protected InvalidMarkingPropertySupport() {
        }

        public void attachEnv(PropertyEnv env) {
            _env = env;
        }

        protected PropertyEnv getEnv() {
            return _env;
        }

        /**
         * Validity is updated only when the value changes: old null and new "x" sets valid, old
         * "x" and the sentinel sets invalid, an equal value changes nothing; attachEnv must have
         * been called first because setValid uses the environment.
         */
        public void setValue(Object value) {

            final Object oldValue = getValue();
            boolean oldWasNull = (oldValue == null);

            super.setValue(value);
            if ((!oldWasNull && !oldValue.equals(value)) ||
                (oldWasNull && value != null)) {
                setValid(value != ILLEGAL_VALUE);
            }
        }

        protected void setValid(boolean b) {
            getEnv().setState(b ? PropertyEnv.STATE_VALID : PropertyEnv.STATE_INVALID);
        }

	/**
	 * Forwards a custom editor's Boolean "valid" property changes to the environment state.
	 */
	protected void registerListener(Component customEditor) {
	    if (customEditor != null) {
		customEditor.addPropertyChangeListener(
		    new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
			    if ("valid".equals(evt.getPropertyName()))
				setValid(
				    ((Boolean)evt.getNewValue())
					.booleanValue()
				);
			}
		    }
		);
	    }
	} // end registerListener(Component customEditor)
    } // end InvalidMarkingPropertySupport

    /**
     * Property whose display name and hint come from the context keys "PROP_" plus name and
     * "HINT_" plus name; it is always readable and writes go through setModelValue.
     */
    abstract static class ModelProp extends PropertySupport {

        private MappingContext _mappingContext;

        public ModelProp(String name, Class type, boolean isWriteable, MappingContext mappingContext) {
            this(name, type, mappingContext.getString("PROP_" + name), mappingContext.getString("HINT_" + name), isWriteable, mappingContext);
        }

        public ModelProp(String name, Class type, String displayName, String shortDescription, boolean isWriteable, MappingContext mappingContext) {
            super(name, type, displayName, shortDescription, true, isWriteable);
            _mappingContext = mappingContext;
        }

        public void setValue(Object val) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
            if(!canWrite()) {
                throw new IllegalAccessException(getMappingContext().getString("MSG_Cannot_Write"));
            }

            // Primitive types are checked against their wrapper, so an int property accepts an
            // Integer; null skips the type check.
            Class argType = getValueType();
            Class testType = argType.isPrimitive() ?
                JavaTypeHelper.getWrapperClass(argType) : argType;
            if (val != null && !testType.isInstance(val)) {
                throw new IllegalArgumentException();
            }

            try {
                setModelValue(val);
            } catch (ModelException e){
                // A ModelException with a message becomes an annotated IllegalArgumentException;
                // when no message is found it is not rethrown and setValue returns normally.
                String errorMessage = Util.getErrorMessage(e);
                if (errorMessage != null) {
                    IllegalArgumentException iae = new IllegalArgumentException();
                    TopManager.getDefault().getErrorManager().annotate(
                        iae, ErrorManager.ERROR, null, errorMessage, null, null);
                    throw iae;
                }
            } catch (IOException ioe) {
                throw new InvocationTargetException(ioe);
            }
        }

        /**
         * Default does nothing; subclasses write the value to the model here.
         */
        public void setModelValue(Object val) throws ModelException, IOException {
        }

        protected MappingContext getMappingContext() {
            return _mappingContext;
        }
    } // end ModelProp

    /**
     * Property that copies the metadata of another property and delegates reads and writes to it.
     */
    abstract static class FilterElementProp extends PropertySupport {
        Node.Property _original;
        public FilterElementProp(Node.Property original) {
            super(original.getName(),
                  original.getValueType(),
                  original.getDisplayName(),
                  original.getShortDescription(),
                  original.canRead(),
                  original.canWrite());
            // Unwraps a FilterElementProp to its original, so _original is never itself a
            // FilterElementProp and nested wrappers delegate straight to the innermost property.
            _original = !(original instanceof FilterElementProp)
                       ? original
                       : ((FilterElementProp)original).getOriginal();
        }

        public Object getValue() throws IllegalAccessException, InvocationTargetException {
            return getOriginal().getValue();
        }

        public void setValue(Object val) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
            getOriginal().setValue(val);
        }

        public Property getOriginal() {
            return _original;
        }
    } // end FilterElementProp

    /**
     * Per-node listener that routes element events to handleIconRelatedPropertyChange.
     */
    class IconListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            handleIconRelatedPropertyChange(evt);
        }
    }

    /**
     * Listener shared per element through the listener map; routes events to
     * handleElementPropertyChange of the node that created it.
     */
    class ElementListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            handleElementPropertyChange(evt);
        }
    }

    /**
     * Text shown by getAsText when the value is the sentinel and the subclass has no string value.
     */
    static String EMPTY_STRING = "";
}
