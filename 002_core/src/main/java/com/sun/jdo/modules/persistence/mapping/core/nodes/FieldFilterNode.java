package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataObject;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.PersistenceClassSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.awt.Component;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.explorer.propertysheet.editors.EnhancedPropertyEditor;
import org.openide.nodes.Node;
import org.openide.src.FieldElement;
import org.openide.src.Identifier;
import org.openide.src.Type;

/**
 * Node that represents a field in the Mapping code hierarchy (persistent or not), 
 * supports the property sheet interface
 */
public class FieldFilterNode extends PersistenceFilterNode
{
    /**
     * Array of model object's properties that affect the field node's icon.
     */
    private static final String[] ICON_AFFECTING_PROPERTIES =
        new String[] {"modifiers", "type", "persistence", "cookie"}; // NOI18N


    /**
     * Array of object's properties that require property sheet's getModel() update.
     */
    private static final String[] PERSISTENCE_AFFECTING_PROPERTIES =
        new String[] {"modifiers", "type"}; // NOI18N

    /**
     * Icon prefix for a persistent field
     */
    private static final String ICON_PERSISTENT_FIELD_PREFIX = 
        "persistentField";                                              //NOI18N
    /**
     * Icon prefix for a relationship field
     */
    private static final String ICON_RELATIONSHIP_FIELD_PREFIX = 
        "relationshipField";                                            //NOI18N

    /**
     * Creates new node
     * 
     * @param   orig OpenIDE Node that hosts the element
     */
    public FieldFilterNode(Node orig)
    {
        super(orig);
    }

    /**
     * Clones the node
     */
    public Node cloneNode()
    {
        // The clone wraps the same original node, so both filters share the underlying element.
        return new FieldFilterNode(getOriginal());
    }

    /**
     * @see FilterNode#createBadgedImage
     */
    protected Image createBadgedImage(String iconBase, int key)
    {
        Image retValue = super.createBadgedImage(iconBase, key);
        // Only relationship icons get the extra badge. All other icons are returned exactly as the
        // superclass built them.
        if (iconBase.startsWith(ICON_RELATIONSHIP_FIELD_PREFIX))
        {
            retValue = addBadge(key,
                                retValue,
                                RELATIONSHIP_BADGE,
                                11,
                                8);
        }

        return retValue;
    }

    /**
     * @see PersistenceFilterNode#resolveIconBase
     */
    protected String resolveIconBase()
    {
        PersistenceFieldElement persistenceElement = getPersistenceFieldElement();
        FieldElement jfe = getFieldElement();

        String iconBase = null;

        // There is no icon base when either the persistence element or the Java field is missing.
        // Otherwise the prefix comes first, followed by the modifiers, e.g. a private static
        // relationship gives "relationshipFieldprivate static". createBadgedImage relies on the
        // prefix staying at the start.
        if ((persistenceElement != null) && (jfe != null))
        {
            iconBase = 
                ((persistenceElement instanceof RelationshipElement) ?
                 ICON_RELATIONSHIP_FIELD_PREFIX :
                 ICON_PERSISTENT_FIELD_PREFIX
                )
                + Modifier.toString(jfe.getModifiers());
        }

        return iconBase;
    }

    /**
     * Provides a list of properties affecting the node's icon.
     * 
     * This method exists for {@link PropertyChangeEvent} handling optimization purposes.
     * The aim is to quickly filter out the events that do not affect the node's icon.
     *
     * @return An array of property names affecting the node's icon.
     */
    protected String[] getIconAffectingProperties()
    {
        // This returns the shared static array, so callers must not modify it.
        return ICON_AFFECTING_PROPERTIES;
    }

    /**
     * Provides a list of persistence-related properties affecting the node's
     * getModel() beyond the ones affecting the node's icon.
     * 
     * This method exists for {@link PropertyChangeEvent} handling optimization purposes.
     * The aim is to quickly filter out the events that do not affect the getModel().
     *
     * @return An array of persistence-related property names affecting the node's getModel().
     */
    protected String[] getPersistenceAffectingProperties()
    {
        return PERSISTENCE_AFFECTING_PROPERTIES;
    }

    /**
     * Returns the underlying field element
     */
    private FieldElement getFieldElement()
    {
        // The element is assumed to be a FieldElement, and the cast fails for anything else.
        return (FieldElement)getElement();
    }

    /**
     * Convenience method to return class element's name
     * 
     * @return class element's name or null
     */
    final String getClassElementName()
    {
        // This is the fully qualified class name, which is the form the model lookups below
        // expect.
        return getFieldElement().getDeclaringClass().getName().getFullName();
    }

    /**
     * Convenience method to return the field element's name 
     * 
     * @return The name of the field element or null
     */
    final String getFieldElementName()
    {
        // This is the simple field name, with no class qualifier.
        return getFieldElement().getName().getName();
    }

    /**
     * Returns the canonical name for the given type
     *
     * @param type The type
     * @return The canonical name of the type
     */
    private String getNameForType(Type type)
    {
        String retValue = null;

        // A null type gives a null name. Each array level appends one "[]" to the element type's
        // name, so a two-dimensional array of a class yields its full name followed by "[][]".
        if (type != null)
        {
            if(type.isArray())
            {
                retValue = getNameForType(type.getElementType()) + "[]";		//NOI18N
            }
            else
            {
                retValue = type.isPrimitive() 
                    ? type.toString()
                    : type.getClassName().getFullName();
            }
        }
        return retValue;
    }

    /**
     * Convenience method to return an existing underlying persistence field element 
     * or null if the field is non-persistent
     * 
     * @return PersistenceFieldElement or null
     */
    protected PersistenceFieldElement getPersistenceFieldElement()
    {
        return (PersistenceFieldElement)getPersistenceElement();
    }

    //-----------------------------------------------------------------------------
    /**
     * Convenience method to return an existing underlying mapping field element 
     * or null if the field is non-persistent
     * 
     * @return MappingFieldElement or null
     */
    protected MappingFieldElement getMappingFieldElement()
    {
        return (MappingFieldElement)getMappingElement();
    }

    /**
     * Returns TRUE if this node represents a persistent field
     *
     * @return TRUE if field is persistent
     */
    protected boolean getElementIsPersistent()
    {
        PersistenceFieldElement persistenceFieldElement = getPersistenceFieldElement();
        // A field counts as persistent only if it has a persistence element whose persistence type
        // is 0. An element with any other type reports false.
        return (persistenceFieldElement != null) 
                ? (0 == persistenceFieldElement.getPersistenceType())
                : false;
    }

    /**
     * Sets the persistence of the element to the given value. Handles creation
     * or removal of the underlying model element that corresponds to this node 
     * as required.
     * 
     *  @param value TRUE if field is persistent, FALSE otherwise
     *
     *  @exception ModelException Thrown if element cannot be persistent
     */
    protected void setElementIsPersistent(boolean value)
            throws ModelException
    {
        // Both elements are looked up before anything is changed, so the mapping field removed
        // below is the one that belonged to the field before its persistence element was removed.
        PersistenceFieldElement fieldElement = getPersistenceFieldElement();
        MappingFieldElement mappingElement = getMappingFieldElement();
        Model model = getMappingContext().getModel();

        if (value)
        {
            // Making a field persistent is a no-op when a persistence element already exists.
            if (fieldElement == null)
            {
                model.addFieldElement(model.getPersistenceClass(getClassElementName()), getFieldElementName());
            }
        }
        else
        {
            model.removeFieldElement(fieldElement);

            if(mappingElement != null)
            {
                mappingElement.getDeclaringClass().removeField(mappingElement);
            }
        }
    }

    /**
     * Returns TRUE if this node represents can be persistent
     *
     * @return TRUE if the field can be persistent
     */
    protected boolean getElementCanBePersistent()
    {
        return getMappingContext().getModel().isPersistentAllowed(getClassElementName(), getFieldElementName());
    }

    /**
     * Returns not persistent warning message
     * @param newPersistence The requested target persistence
     * @return The warning message
     */
    protected String getPersistenceConversionWarning(boolean newPersistence)
    {
        String warningMsg = null;

        // A message is produced only when the requested persistence is true. Otherwise this
        // returns null.
        MessageFormat mf = newPersistence
                ? new MessageFormat(getMappingContext().getString("MSG_PersistentNotAllowed")) //NOI18N
                : null;

        if(mf != null)
        {
            Object args[] = {getFieldElementName()};
            warningMsg = mf.format(args);
        }

        return warningMsg;
    }

    /**
     * Overridden to check the validity of a property change before sending it to the model. 
     * Handles the updates to the model elements if warranted.
     *
     * @return TRUE if the model should be updated, FALSE otherwise
     */
    protected boolean shouldHandleChangeEvent(PropertyChangeEvent evt)
    {
        boolean retValue = super.shouldHandleChangeEvent(evt);

        // let's filter out some wrong replicate change events
        if(retValue && "type".equals(evt.getPropertyName()))				//NOI18N
        {
            // The new value is only compared with the field after stripping array levels. For
            // example, a String[][] is reduced to String, so the identifier check sees the class
            // name, and primitive element types pass null.
            Type newType = (Type)evt.getNewValue();

            Type parseType = newType;

            while(parseType.isArray())
            {
                parseType = parseType.getElementType();
            }

            // The event is also dropped unless the field's current type already equals the new
            // value. This filters out repeated or stale type events.
            retValue &= shouldHandleIdentifier((!parseType.isPrimitive())
                    ? parseType.getClassName()
                    : null)
            && getFieldElement().getType().equals(newType);
        }

        return retValue;
    }

    /**
     * Overridden to handle the updates to the model elements if warranted
     *
     * @param evt The property change event
     */
    protected void handleElementPropertyChange(PropertyChangeEvent evt)
    {
        // While listeners are disabled, the event is ignored entirely, including the superclass
        // handling.
        if (!areListenersDisabled())
        {
            super.handleElementPropertyChange(evt);

            if ("type".equals(evt.getPropertyName()))				        //NOI18N
            {
        // retrieve the objects
                Object persistenceElement = getPersistenceElement();
                FieldElement fieldElement = getFieldElement();

                // exit if it's a wrong update event
                if  (null != persistenceElement && shouldHandleChangeEvent(evt))
                {
                    Model model = getMappingContext().getModel();

                    // compute information from model.
                    String typeName = getNameForType(fieldElement.getType());
                    boolean isTypeCollection = model.isCollection(typeName);

                    // field type
                    boolean isRelationCurrent = 
                    persistenceElement instanceof RelationshipElement;
                    // A relationship is wanted when the new type is a persistent class or a
                    // collection. A mismatch with the current kind means the field has to be
                    // converted.
                    boolean isRelationDesired = 
                    model.isPersistent(typeName)
                    || isTypeCollection;
                    // This is true only when the field is already a relationship and should stay
                    // one. That is the only case where a multiplicity change is checked.
                    boolean isRelation = isRelationCurrent && isRelationDesired;

                    try
                    {
                        // check if we need transform a persistence field to relationship (or vice versa)
                        if (isRelationCurrent != isRelationDesired)
                        {
                            // The finally block below still runs on this return, so the buffered
                            // old type is dropped even when the field was converted.
                            if (handlePersistenceFieldTypeChange(evt))
                            {
                                // field was transformed
                                return;
                            }
                        }
                        else if (isRelation)
                        {
                            // check if we need to update relationship because of collection type update
                            String oldTypeName = getNameForType(getOldType(evt));
                            boolean isOldTypeCollection = model.isCollection(oldTypeName);

                            // Multiplicity changes only when collection-ness flips. Switching
                            // between two collection types, or between two single-valued types,
                            // does not touch the bounds.
                            if (isOldTypeCollection != isTypeCollection)
                            {
                                // relationship multiplicity has been changed
                                handleCollectionTypeChange(typeName, evt);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Model errors are reported through handleException and are not propagated
                        // out of the property change listener.
                        handleException(e);
                    }
                    finally
                    {
            // clear buffered value so it will not be restored on CTL+Z event
                        getBufferedValueMap().remove(fieldElement);
                    }
                }
                else if (null == persistenceElement)
                {
        // clear buffered value for non-persistent fields
                    getBufferedValueMap().remove(fieldElement);
                }
            }
        }
    }

    /**
     * Overridden to update the inverse relationship after the field is renamed
     * 
     * @param oldName The old field name
     * @param newName The field name
     */
    protected void handleElementNameChange(Identifier oldName, String newName)
    {
        // update relationship name in relative element
        try
        {
            PersistenceFieldElement relationElement = null;

            // The superclass handles the rename first, and the persistence element is fetched
            // afterwards so it reflects the new name.
            super.handleElementNameChange(oldName, newName);

            // get persistence field element
            relationElement = getPersistenceFieldElement();

            if ((relationElement != null)
             && (relationElement instanceof RelationshipElement))
            {
                Model model = getMappingContext().getModel();
                RelationshipElement relationshipElement = 
                    (RelationshipElement)relationElement;
                RelationshipElement another = 
                    relationshipElement.getInverseRelationship(model);

                if (another != null)
                {
                    // Setting this relationship again as the other side's inverse lets that side
                    // refer to it under the new name. A relationship without an inverse is left
                    // alone.
                    another.setInverseRelationship(relationshipElement, model);
                }
            }
        }
        catch(ModelException e)
        {
            handleException(e);
        }
    }

    /**
     * Tries to change a persistence field type.
     *
     * @param evt The property change event
     * @return Whether or not changes have been confirmed by the user to be propagated to the model
     * @exception Exception Thrown if error recovery failed for some reason
     */
    protected boolean handlePersistenceFieldTypeChange(PropertyChangeEvent evt)
            throws Exception
    {
        PersistenceFieldElement element = getPersistenceFieldElement();
        MappingContext context = getMappingContext();

        // The warning depends on the field's current kind. A relationship is told it is no longer
        // allowed, and a plain field is told that a relationship is required.
        MessageFormat mf = new MessageFormat(
                (element instanceof RelationshipElement)
                ? context.getString("MSG_RelationshipNotAllowed")	        //NOI18N 
                : context.getString("MSG_RelationshipRequired"));			//NOI18N 

        Object args[] = {getFieldElementName()};

        String warningMsg = mf.format(args);

        // custom options
        Object returnObject = Util.notifyWarning(warningMsg,
                getOKIgnoreUndoOption(), context.getHelpID("tphelp.ValidationWarning")); //NOI18N
        // On OK, the field is removed and added again under the same name, and any mapping for the
        // old field is dropped from its class. Only this path returns true.
        if(NotifyDescriptor.OK_OPTION.equals(returnObject))
        {
            // User wishes to transform element type
            MappingFieldElement mappingElement = getMappingFieldElement();
            Model model = context.getModel();

            model.removeFieldElement(element);
            model.addFieldElement(model.getPersistenceClass(getClassElementName()), getFieldElementName());

            if(mappingElement != null)
            {
                mappingElement.getDeclaringClass().removeField(mappingElement);
            }

            return true;
        }
        else if(context.getString("CTL_UNDO").equals(returnObject)                  //NOI18N
             || NotifyDescriptor.CLOSED_OPTION.equals(returnObject))
        {
            revertPropertyChange(evt);
        }
        return false;
    }


    /**
     * This will try to change the collection class
     *
     * @param collectionName The name of the collection type
     * @param evt The property change event
     * @exception Exception May be thrown if error recovery failed for some reason
     */
    protected void handleCollectionClassChange(String collectionName, PropertyChangeEvent evt)
            throws Exception
    {
        PersistenceFieldElement element = getPersistenceFieldElement();
        MappingContext context = getMappingContext();
        MessageFormat mf = new MessageFormat(context.getString("MSG_CollectionClassChangeRequired"));	//NOI18N 
        Object args[] = {getFieldElementName()};

        String warningMsg = mf.format(args);

        // custom options
        Object returnObject = Util.notifyWarning(warningMsg,
                getOKIgnoreUndoOption(), "tphelp.ValidationWarning");	    //NOI18N

        // Only OK changes the collection class. Undo or a closed dialog reverts the property
        // change, and any other answer leaves both as they are.
        if(NotifyDescriptor.OK_OPTION.equals(returnObject))
        {
            // User wishes to change collection class
            ((RelationshipElement)element).setCollectionClass(context.getModel().getDefaultCollectionClass(collectionName));
        }
        else if(context.getString("CTL_UNDO").equals(returnObject)                  //NOI18N
             || NotifyDescriptor.CLOSED_OPTION.equals(returnObject))
        {
            revertPropertyChange(evt);
        }
    }

    /**
     * Adds upperBound and collectionClass to relationshipElement
     * if this element becomes a collection
     *
     * @param collectionName The name of the collection type
     * @param evt The property change event
     * @exception Exception May be thrown if error recovery failed for some reason
     */
    protected void handleCollectionTypeChange(String collectionName, PropertyChangeEvent evt)
            throws Exception
    {
        RelationshipElement relationshipElement = 
            (RelationshipElement)getPersistenceFieldElement();
        MappingContext context = getMappingContext();
        Model model = context.getModel();

        // A collection gets an unbounded upper bound (Integer.MAX_VALUE, which the cardinality
        // editor shows as the maximum tag) and the model's default collection class. A
        // single-valued type gets an upper bound of 1 and no collection class. The lower bound is
        // never changed here.
        if (model.isCollection(collectionName))
        {
            relationshipElement.setUpperBound(Integer.MAX_VALUE);
            relationshipElement.setCollectionClass(model.getDefaultCollectionClass(collectionName));
        }
        else
        {
            relationshipElement.setUpperBound(1);
            relationshipElement.setCollectionClass(null);
        }
    }

    /**
     * Overridden to handle field type update
     *
     * @param evt The PropertyChangeEvent to use in revert
     * @exception Exception May be thrown if error recovery failed for some reason
     */
    protected void handleRevertPropertyChange(PropertyChangeEvent evt)
            throws Exception
    {
        String property = evt.getPropertyName();
        // The superclass revert runs first. Only a type change additionally restores the field's
        // previous type, and only if a FieldElement cookie is present.
        super.handleRevertPropertyChange(evt);
        if ("type".equals(property))                                            //NOI18N
        {
            // do restore old field type
            FieldElement fieldElement = (FieldElement)getCookie(FieldElement.class);

            if (fieldElement != null)
            {
                fieldElement.setType(getOldType(evt));
            }
        }
    }

    /**
     * Returns old type of this filed.
     *
     * @param evt The PropertyChangeEvent to use
     * @return Java type of this field
     */
    private Type getOldType(PropertyChangeEvent evt)
    {
        // The buffer is written in createTypeProperty with getFieldElement() as the key, so this
        // lookup only finds a value if the cookie is that same element object. Otherwise it falls
        // back to the event's old value.
        Type oldType = (Type)getBufferedValueMap().get(getCookie(FieldElement.class));

        return (oldType != null) ? oldType : (Type)evt.getOldValue();
    }

    /**
     * Returns a list of JDO field's properties
     * 
     * @return An array of JDO field's properties
     */
    protected Node.Property[] getJDOProperties()
    {
        ArrayList retValue = new ArrayList();

        PersistenceFieldElement jdoElement = getPersistenceFieldElement();

        // Here "persistent" only means that a persistence element exists. getElementIsPersistent
        // additionally requires persistence type 0.
        boolean isPersistent = jdoElement != null;
        boolean isRelationship = isPersistent && (jdoElement instanceof RelationshipElement);

        // The persistence flag stays editable while the field is persistent, so it can be switched
        // off, or while the model allows it to become persistent.
        retValue.add(createFieldPersistenceProperty(getElementIsPersistent() || getElementCanBePersistent()));

        if (!isRelationship)
        {
            retValue.add(createKeyFieldProperty(isPersistent));
        }
        else
        {
            Model model = getMappingContext().getModel();
            RelationshipElement relationshipElement = (RelationshipElement)jdoElement;
            String elementClass = relationshipElement.getElementClass();
            String typeName = model.getFieldType(getClassElementName(), getFieldElementName());
            boolean isCollection = model.isCollection(typeName);
            // A single-valued relationship always knows its related class. A collection only knows
            // it once an element class is set.
            boolean isRelatedClassAvailable = !isCollection || elementClass != null;

            retValue.add(createLowerBoundProperty());
            retValue.add(createUpperBoundProperty(isCollection));
            retValue.add(createDeleteActionProperty());

            // Collections show the editable element class, and single-valued fields show the
            // read-only related class. Both use the canonical name "elementClass".
            if (isCollection)
            {
                retValue.add(createElementClassProperty());
            }
            else
            {
                retValue.add(createRelatedClassProperty());
            }
            // The related field can be edited once the related class is known, or if an inverse is
            // already set, so that an existing inverse can still be changed.
            retValue.add(createRelatedFieldProperty(isRelatedClassAvailable ||
                                                    (relationshipElement.getInverseRelationshipName() != null)));
        }

        return (Node.Property[])retValue.toArray(new Node.Property[retValue.size()]);
    }

    /**
     * Returns a list of the mapping field's properties
     * 
     * @return An array of the mapping field's properties
     */
    protected Node.Property[] getMappingProperties()
    {
        ArrayList retValue = new ArrayList();
        PersistenceFieldElement jdoField = getPersistenceFieldElement();

        boolean isPersistent = jdoField != null;
        // Key fields get a read-only fetch group property.
        boolean isKey = isPersistent && jdoField.isKey();
        boolean isPersistentAndMapped = isPersistent && (getMappingFieldElement() != null);
        // Mapping requires a persistence type of 0 and a primary table on the declaring mapping
        // class. A mapped field alone is not enough.
        boolean isPersistentAndMappable = 
            isPersistent && getElementIsPersistent() &&
            hasPrimaryTable(getMappingContext().getModel().getMappingClass(getClassElementName()));

        retValue.add(createReadOnlyProperty(isPersistentAndMapped));
        retValue.add(createFetchGroupProperty(isPersistentAndMapped && !isKey));
        retValue.add(createMappingProperty(isPersistentAndMappable));

        return (Node.Property[])retValue.toArray(new Node.Property[retValue.size()]);
    }

    /**
     * Adjusts some of the properties in the filtered set. For example
     * replaces the expected property class with a particular one
     * For example, a particular version of property editor may be returned 
     * in a subclass.
     * 
     * @param properties An array of the properties
     * @return An array of the properties
     */
    protected Node.Property[] getFilteredProperties(Node.Property[] properties)
    {
        int i;
        Node.Property curProperty;
        // A null array gives a count of 0 and is returned as null. Otherwise the array passed in
        // is modified in place and returned.
        int count = (properties != null) ? properties.length : 0;

        for (i = 0; i < count; i++)
        {
            curProperty = properties[i];

            if ("type".equals(curProperty.getName()))			        // NOI18N
            {
                properties[i] = createTypeProperty(curProperty);
            }
        }

        return properties;
    }

    /**
     * For fields, we do a special processing to set a buffered field's type value that
     * will be used later to undo type changes.
     */
    protected Node.Property createTypeProperty(final Node.Property prop)
    {
        return new FilterElementProp(prop)
        {
            /**
             * Overridden to save old type value.
             *
             * @param val The new value
             */
            public void setValue(Object val)
                throws IllegalArgumentException,
                IllegalAccessException,
                InvocationTargetException
            {
                // The current type must be read before super.setValue replaces it. It is only
                // buffered for persistent fields under continuous validation, which are the only
                // fields whose type change can prompt an undo.
                if (((MappingDataObject)getDataObject()).isContinuousValidation() &&
                    getElementIsPersistent())
                {
                    getBufferedValueMap().put(getFieldElement(), getValue());
                }
                super.setValue(val);
            }
        };
    }

    /**
     * Creates the Property instance of a field's <B>readOnly</B> mapping property 
     * 
     * @return Node.Property instance 
     */
    protected Node.Property createReadOnlyProperty(boolean canWrite)
    {
        return new ModelProp("readOnly",                // NOI18N
                             Boolean.TYPE, 
                             canWrite, 
                             getMappingContext())
        {
            /**
             * Returns field's read-only mapping property value.
             */
            public Object getValue()
            {
                MappingFieldElement field = getMappingFieldElement();

                // Without a mapping field, the field is shown as not read-only.
                return (field != null) ? new Boolean(field.isReadOnly()) : Boolean.FALSE;
            }

            /**
             * Sets field's read-only mapping property value.
             */
            public void setModelValue(Object val)
                    throws ModelException
            {
                MappingFieldElement field = getMappingFieldElement();

                // Setting the value has no effect while the field is unmapped.
                if(field != null)
                {
                    field.setReadOnly(((Boolean)val).booleanValue());
                }
            }
        };
    }

    /**
     * Creates the Property instance of a field's <B> Fetch Group</B> property
     *
     *@return Node.Property instance
     */
    protected Node.Property createFetchGroupProperty(boolean canWrite)
    {
        MappingContext context = getMappingContext();

        return new ClassFilterNode.FetchGroupProp(
                getMappingFieldElement(),                                       //MappingFieldElement
                "fetchGroup",							//property canonical name
                context.getString("PROP_fetchGroup"),				//property display name
                canWrite,
                !canWrite,
                context)
        {
            public void setModelValue(Object val)
                    throws ModelException
            {
                MappingFieldElement fieldElement = getField();
                int intValue = ((Integer)val).intValue();
                Object curValue = getValue();

                // Nothing happens without a mapping field or when the fetch group is unchanged. A
                // real change regenerates the property sets, because their contents depend on the
                // field's state.
                if ((fieldElement != null) && (
                    (curValue == ILLEGAL_VALUE)
                  || (intValue != ((Integer)curValue).intValue())))
                {
                    // Regenerate node set.
                    PropertySet[] oldsets =  getPropertySets();

                    fieldElement.setFetchGroup(intValue);

                    // Regenerate property set.
                    firePropertySetsChange(oldsets, getPropertySets());
                }
            }

            protected int getFetchGroupValue(MappingFieldElement fieldElement)
            {
                // Without a mapping field, the superclass default fetch group is used.
                return (fieldElement != null)
                        ? fieldElement.getFetchGroup()
                        : super.getFetchGroupValue(fieldElement);
            }
        };
    }

    /**
     * Creates the Property instance of a field's <B>persistence</B> property
     *
     *@return Node.Property instance
     */
    protected Node.Property createFieldPersistenceProperty(boolean canWrite)
    {
        final MappingContext context = getMappingContext();

        return new ModelProp("persistence", Boolean.TYPE, canWrite, context)
        {
            /**
             * Returns field's persistent property value.
             */
            public Object getValue()
            {
                return new Boolean(getElementIsPersistent());
            }

            /**
             * Sets field's persistent property value.
             */
            public void setModelValue(Object val)
                    throws ModelException
            {
                boolean newValue = ((Boolean)val).booleanValue();
                boolean oldValue = ((Boolean)getValue()).booleanValue();

                // Setting the same value again does nothing, so no property sets are rebuilt and
                // no icon change is fired.
                if(newValue != oldValue)
                {
                    // Regenerate node set.
                    PropertySet[] oldsets =  getPropertySets();

                    if(newValue)
                    {
                        setElementIsPersistent(true);
                    }
                    else if(oldValue)
                    {
                        // Turning persistence off needs confirmation. If the user declines, the
                        // method returns before any model change or property set regeneration.
                        if (!confirm())
                        {
                            return;
                        }
                        setElementIsPersistent(false);
                    }

                    // Regenerate property set.
                    firePropertySetsChange(oldsets, getPropertySets());

                    // The properties panel doesn't handle update to the
                    // property set throwing away the current tab's select
                    // index so, need to fire icon change so that the update will
                    // show.
                    fireIconChange();
                }
            }

            private boolean confirm()
            {
                boolean confirmed = false;

                MessageFormat mf = new MessageFormat(context.getString("MSG_ConfirmNonPersistentField"));
                Object args[] = {getFieldElementName()};
                String warningMsg = mf.format(args);

                NotifyDescriptor desc =
                        new NotifyDescriptor.Confirmation(
                                warningMsg,
                                NotifyDescriptor.Confirmation.YES_NO_OPTION
                        );

                Object o = DialogDisplayer.getDefault().notify(desc);

                // Only YES confirms. NO and closing the dialog both count as declined.
                if (NotifyDescriptor.YES_OPTION.equals(o))
                {
                    confirmed = true;
                }

                return confirmed;
            }
        };
    }

    /**
     * Creates the Property instance of a field's <B>mapping</B> property 
     * 
     * @return Node.Property instance 
     */
    protected Node.Property createMappingProperty(boolean canWrite)
    {
        MappingContext context = getMappingContext();

        return new ClassFilterNode.FieldMappingProp(
                getPersistenceFieldElement(),				//PersistenceFieldElement 
                "columns",							//property canonical name
                context.getString("PROP_mapping"),			                //property display name
                context.getString("HINT_mapping"),               //property short description
                canWrite,
                context) 
        {
            public void setModelValue(Object val) 
                    throws ModelException 
            {
                // Regenerate node set.
                PropertySet[] oldsets =  getPropertySets();

                // This must be recorded before super.setModelValue. The property sets are only
                // rebuilt when a mapping has just been created, not when one is changed or
                // removed.
                boolean mappingExists = getMappingFieldElement() != null;

                super.setModelValue(val);

                // check if a mapping was created
                if(!mappingExists && (getMappingFieldElement() != null))
                {
                    // regenerate the property set if a mapping has been created
                    firePropertySetsChange(oldsets, getPropertySets());
                }
            }
        };
    }

    /**
     * Creates the Property instance of a field's <B>key field</B> property 
     * 
     * @return Node.Property instance 
     */
    protected Node.Property createKeyFieldProperty(boolean canWrite)
    {
        MappingContext context = getMappingContext();

        return new ModelProp("keyField",		// NOI18N
                Boolean.TYPE, 
                canWrite, 
                context)
        {
            /**
             * Returns field's key-field property value.
             */
            public Object getValue()
            {
                PersistenceFieldElement fieldElement = getPersistenceFieldElement();

                // A field without a persistence element is shown as not being a key.
                return (fieldElement != null)
                        ? new Boolean(fieldElement.isKey())
                        : Boolean.FALSE;
            }

            /**
             * Sets field's key-field property value.
             */
            public void setModelValue(Object val)
                    throws ModelException
            {
                PersistenceFieldElement fieldElement = getPersistenceFieldElement();
                Boolean boolVal = (Boolean)val;

                if(fieldElement != null && boolVal != getValue())
                {
                    // Regenerate node set.
                    PropertySet[] oldsets =  getPropertySets();

                    fieldElement.setKey(boolVal.booleanValue());

                    // Regenerate property set.
                    firePropertySetsChange(oldsets, getPropertySets());
                }
            }
        };
    }

    /**
     * Creates the Property instance of a relationship field's <B>lower bound</B> property 
     * 
     * @return Node.Property <code>instance</code>
     */
    protected Node.Property createLowerBoundProperty()
    {
        final MappingContext context = getMappingContext();

        return new ModelProp("lower_cardinality", int.class, true, context)
        { 
            /**
             * Returns relationship's low bound property value.
             */
            public Object getValue()
            {
                RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();
                int value = 0;

                if (field != null)
                {
                    value = field.getLowerBound();
                    // Instead of an Integer, this returns the "illegal" string when the lower
                    // bound is negative or above the upper bound, e.g. lower 2 with upper 1.
                    // Without a field it shows 0.
                    if (value > field.getUpperBound() || value < 0)
                    {
                        // Cardinality incorrect, show errant value
                        return ILLEGAL_VALUE;
                    }
                }
                return new Integer(value);
            }

            /**
             * Sets relationship's low bound property value.
             */
            public void setModelValue(Object val)
                    throws ModelException
            {
                RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();

                if(field != null)
                {
                    field.setLowerBound(((Integer)val).intValue());
                }
            }

            /**
             * Cardinality editor offering the maximum value tag only for
             * collection fields.
             */
            public PropertyEditor getPropertyEditor()
            {
                Model model = context.getModel();

                // The maximum tag is only offered for collection types. A single-valued field's
                // lower bound cannot be unbounded.
                boolean isCollection =
                    model.isCollection(model.getFieldType(getClassElementName(), getFieldElementName()));

                return new CardinalityEditor(isCollection, context)
                {
                    int getIntValue()
                    {
                        RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();
                        return (field != null) ? field.getLowerBound() : 0;
                    }
                };
            }
        };
    }

    /**
     * Creates the Property instance of a relationship field's <B>upper bound</B> property 
     * 
     * @return Node.Property <code>instance</code>
     */
    protected Node.Property createUpperBoundProperty(boolean canWrite)
    {
        final MappingContext context = getMappingContext();

        return new ModelProp("upper_cardinality", int.class, canWrite, context)
        {
            /**
             * Returns relationship's upper bound property value.
             */
            public Object getValue()
            {
                RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();
                int value = 1;

                // A read-only upper bound, which getJDOProperties uses for non-collections, always
                // shows 1, whatever the model holds.
                if (canWrite() && field != null)
                {
                    value = field.getUpperBound();
                    // An upper bound of 0 or less, or one below the lower bound, shows as
                    // "illegal", e.g. upper 0 or upper 1 with lower 2.
                    if ( value < field.getLowerBound() ||
                         value <= 0 )
                    {
                        // Cardinality incorrect, show errant value
                        return ILLEGAL_VALUE;
                    }
                    // value is correct
                }
                // otherwise the cardinality is one

                return new Integer(value);
            }

            /**
             * Sets relationship's upper bound property value.
             */
            public void setModelValue(Object val)
                    throws ModelException
            {
                RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();

                if(field != null)
                {
                    field.setUpperBound(((Integer)val).intValue());
                }
            }

            /**
             * Cardinality editor offering the maximum value tag.
             */
            public PropertyEditor getPropertyEditor()
            {
                return new CardinalityEditor(context)
                {
                    int getIntValue()
                    {
                        RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();
                        return (field != null) ?  field.getUpperBound() : 0 ;
                    }
                };
            }
        };
    }

    /**
     * Creates the Property instance of a relationship field's delete-action property. 
     * 
     * @return Node.Property instance
     */
    protected Node.Property createDeleteActionProperty()
    {
        final MappingContext context = getMappingContext();

        return new ModelProp("deleteAction", int.class, true, context) 
        {
            /**
             * Returns relationship's delete action.
             */
            public Object getValue()
            {
                RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();

                // Without a field there is no delete action, and null is shown.
                return (field != null) ? new Integer(field.getDeleteAction()) : null;
            }

            /**
             * Sets relationship's delete action.
             */
            public void setModelValue(Object val)
                    throws ModelException
            {
                RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();

                if (field != null)
                {
                    field.setDeleteAction(((Integer)val).intValue());
                }
            }

            /**
             * Custom property editor that provides a list of legal values in a
             * varying environment.
             */
            public PropertyEditor getPropertyEditor()
            {
                // Values and names are paired by index, so both arrays must keep the same order
                // and length. This editor offers only two of the actions.
                int[] values = new int[]
                {
                    0,
                    3
                };

                String[] names = new String[]
                {
                    context.getString("CTL_relationshipAction_none"),
                    context.getString("CTL_relationshipAction_cascade")
                };

                return new ClassFilterNode.ChoicePropertyEditor(values, names);
            }
        };
    }

    /**
     * Creates the Property instance of a relationship field's update-action property. 
     * 
     * @return Node.Property instance
     */
    protected Node.Property createUpdateActionProperty()
    {
        final MappingContext context = getMappingContext();

        return new ModelProp("updateAction", int.class, true, context) 
        {
            /**
             * Returns relationship's update action.
             */
            public Object getValue()
            {
                RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();

                return (field != null) ? new Integer(field.getUpdateAction()) : null;
            }

            /**
             * Sets relationship's update action.
             */
            public void setModelValue(Object val)
                    throws ModelException
            {
                RelationshipElement field = (RelationshipElement)getPersistenceFieldElement();

                if (field != null)
                {
                    field.setUpdateAction(((Integer)val).intValue());
                }
            }

            /**
             * Custom property editor that provides a list of legal values in a
             * varying environment.
             */
            public PropertyEditor getPropertyEditor()
            {
                // The five values pair by index with the five names below, so reordering one array
                // requires reordering the other.
                int[] values = new int[]
                {
                    0,
                    1,
                    2,
                    3,
                    4
                };

                String[] names = new String[]
                {
                    context.getString("CTL_relationshipAction_none"),
                    context.getString("CTL_relationshipAction_nullify"),
                    context.getString("CTL_relationshipAction_restrict"),
                    context.getString("CTL_relationshipAction_cascade"),
                    context.getString("CTL_relationshipAction_aggregate")
                };

                return new ClassFilterNode.ChoicePropertyEditor(values, names);
            }
        };
    }


    /**
     * Creates the Property instance of a relationship field's relatedClass property. 
     * 
     * @return Node.Property instance 
     */
    protected Node.Property createRelatedClassProperty()
    {
        final MappingContext context = getMappingContext();

        // This property is read-only and String-typed. It shares the canonical name "elementClass"
        // with the element class property, and only one of the two is listed for any field.
        return new RelatedClassProperty(this,
                "elementClass",                         //property canonical name
                                                        // NOI18N
                String.class,                           // property type
                false,                                  //writable?
                context);				//MappingContext
    }

    /**
     * Creates the Property instance of a relationship field's persistence class property. 
     * 
     * @return Node.Property instance
     */
    protected Node.Property createElementClassProperty()
    {
        final MappingContext context = getMappingContext();

        try
        {
            return new ElementClassProperty(this,
                    "elementClass",                         //property canonical name
                                                            // NOI18N
                    PersistenceClassElement.class,          // property type
                    true,                                   //writable?
                    context);				//MappingContext
        }
        catch (ModelException e)
        {
            // the property constructors declare, but never throw, a ModelException
            throw new IllegalStateException(e);
        }
    }
    /**
     * Creates the Property instance of a relationship field's <B>related field</B> 
     * property 
     * 
     * @return Node.Property instance 
     */
    protected Node.Property createRelatedFieldProperty(boolean canWrite)
    {
        MappingContext context = getMappingContext();

        try
        {
            return new RelatedFieldProperty(this,
                    "relatedField",                         //property canonical name
                                                            // NOI18N
                    RelationshipElement.class,              // property type
                    canWrite,                               //writable?
                    context);				//MappingContext
        }
        catch (ModelException e)
        {
            // the property constructors declare, but never throw, a ModelException
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the Property instance of a relationship field's <B>collection class</B> 
     * property 
     * 
     * @return Node.Property instance 
     */
    protected Node.Property createCollectionClassProperty()
    {
        MappingContext context = getMappingContext();

        return new ModelProp("collectionClass",         //property canonical name
                                                        
                String.class,                       // property type
                true,                               //writable?
                context)                                //MappingContext
        {
            /**
             * Returns collection class
             */
            public Object getValue()
            {
                RelationshipElement field = 
                    (RelationshipElement)getPersistenceFieldElement();
                String collectionClass = field.getCollectionClass();

                return (collectionClass != null) 
                        ? collectionClass 
                        : PersistenceFilterNode.EMPTY_STRING;
            }

            /**
             * Sets collection class
             */
            public void setModelValue(Object val) 
                    throws ModelException
            {
                RelationshipElement field =
                    (RelationshipElement)getPersistenceFieldElement();

                if (field != null)
                {
                    field.setCollectionClass((String) val);
                }
            } 

            /**
             * Custom property editor where a collection class could be selected.
             */
            public PropertyEditor getPropertyEditor()
            {
                return new PropertyEditorSupport()
                {
                    /**
                     * Provides list of supported collection classes for given collection type. 
                     */
                    public String[] getTags()
                    {
                        // The choices depend on the field's current declared type, so they are
                        // recomputed each time the tags are requested.
                        Model model = context.getModel();
                        String typeName = 
                            model.getFieldType(getClassElementName(), getFieldElementName());
                        java.util.List types = 
                            model.getSupportedCollectionClasses(typeName);

                        return (String[]) types.toArray(new String[0]);
                    }

                };
            }

        };
    }
    /**
     * This is a cardinality editor that shows Integer.MAX_VALUE as the localized maximum tag.
     * Subclasses supply the value to display through getIntValue.
     */
    abstract static class CardinalityEditor 
        extends InvalidMarkingPropertySupport
        implements EnhancedPropertyEditor
    {
        private boolean _enableTags=true;
        private MappingContext _mappingContext;

        public CardinalityEditor(MappingContext mappingContext) {
            this(true, mappingContext);
        }

        public CardinalityEditor(boolean enableTags, MappingContext mappingContext) 
        { 
            this._enableTags=enableTags;
            _mappingContext = mappingContext;
        }

        private MappingContext getMappingContext()
        {
            return _mappingContext;
        }

        public Component getInPlaceCustomEditor()
        {
            return null;
        }

        public boolean hasInPlaceCustomEditor()
        {
            return false;
        }

        /**
         * A typed number is accepted as well as the maximum tag.
         */
        public boolean supportsEditingTaggedValues()
        {
            return true;
        }


        public String[] getTags()
        {
            // With tags disabled, this returns null, so only a typed number can be entered.
            if (_enableTags)
            {
                return new String [] {getMappingContext().getString("VALUE_cardinality_maximum")}; //NOI18N
            }
            else
            {
                return null;
            }
        }

        /**
         * Return the current intvalue for the property
         */
        abstract int getIntValue();

        public String getAsText()
        {
            // The text shows the model value returned by getIntValue, not the value last passed to
            // setValue. For example, 5 shows as "5" and Integer.MAX_VALUE shows as the maximum
            // tag.
            int i = getIntValue();

            return (i == Integer.MAX_VALUE) 
                    ? getMappingContext().getString("VALUE_cardinality_maximum")
                    : PersistenceFilterNode.EMPTY_STRING + i;
        }

        public void setAsText(String s)
        {
            MappingContext context = getMappingContext();
            // Only an exact match with the localized maximum text maps to Integer.MAX_VALUE.
            if (context.getString("VALUE_cardinality_maximum").equals(s))          //NOI18N
            {
                setValue(new Integer(Integer.MAX_VALUE));
            }
            else
            {
                try
                {
                    // Range is not checked here, so negative numbers are accepted and later shown
                    // as "illegal" by the properties. Non-numeric text, including text with
                    // surrounding spaces, fails to parse.
                    setValue(new Integer(Integer.parseInt(s)));
                }
                catch(NumberFormatException e)
                {
                    MessageFormat mf = new MessageFormat(context.getString("MSG_IllegalCardinality"));
                    Object args[] = {s};
                    // The localized message is attached to the exception through the ErrorManager
                    // annotation. The exception itself carries no message.
                    IllegalArgumentException e1 = new IllegalArgumentException();
                    ErrorManager.getDefault().annotate(e1, ErrorManager.ERROR, null, mf.format(args), null, null);
                    throw e1;
                }
            }
        }

        public String getJavaInitializationString()
        {
            int i = getIntValue();
            // Integer.MAX_VALUE is written as the constant expression and not as its digits.
            return (i == Integer.MAX_VALUE) 
                    ? "java.lang.Integer.MAX_VALUE"                            //NOI18N
                    : PersistenceFilterNode.EMPTY_STRING + i;
        }
    }

/**
 * Property showing the declared type of the filtered field. getValue returns the marker "illegal"
 * when that type names a class the model does not know.
 */
class RelatedClassProperty extends PersistenceFilterNode.ModelProp {

    private final MappingContext context;

    private final FieldFilterNode filterNode;

    RelatedClassProperty(FieldFilterNode filterNode, String name, Class valueType, boolean canWrite, MappingContext context) {
        super(name, valueType, canWrite, context);
        this.filterNode = filterNode;
        this.context = context;
    }

    public Object getValue() {
        String relatedClass = getRelatedClassValue();
        // A null or empty type skips the lookup and is returned unchanged.
        if (!StringHelper.isEmpty(relatedClass)) {
            Object testValue = context.getModel().getPersistenceClass(relatedClass);
            if (testValue == null) {
                // related class not loaded
                return ILLEGAL_VALUE;
            }
        }
        return relatedClass;
    }

    final String getRelatedClassValue() {
        return context.getModel().getFieldType(filterNode.getClassElementName(), filterNode.getFieldElementName());
    }

    public PropertyEditor getPropertyEditor() {
        return new RelatedClassPropertyEditor(this);
    }
}

/**
 * Edits the type as plain text, always using the raw type name, even when getValue reports
 * "illegal".
 */
class RelatedClassPropertyEditor extends PersistenceFilterNode.DelegatingStringInvalidSupport {

    private final RelatedClassProperty parent;

    RelatedClassPropertyEditor(RelatedClassProperty parent) {
        this.parent = parent;
    }

    protected String getStringValue() {
        return parent.getRelatedClassValue();
    }
}

/**
 * Property for the element class of a relationship field. Its value is a PersistenceClassElement,
 * null when unset or when the field is not a relationship, or "illegal" when the class cannot be
 * resolved.
 */
class ElementClassProperty extends PersistenceFilterNode.ModelProp {

    final MappingContext context;

    final FieldFilterNode filterNode;

    ElementClassProperty(FieldFilterNode filterNode, String name, Class valueType, boolean canWrite, MappingContext context) throws ModelException {
        super(name, valueType, canWrite, context);
        this.filterNode = filterNode;
        this.context = context;
    }

    public Object getValue() {
        RelationshipElement fieldElement = getRelationshipElement();
        String elementClass = fieldElement != null?fieldElement.getElementClass():null;
        Object value = null;
        if (elementClass != null) {
            value = context.getModel().getPersistenceClass(elementClass);
            if (value == null)
                // the element class is not known to the model
                value = ILLEGAL_VALUE;
        }
        return value;
    }

    public void setModelValue(Object value) throws ModelException {
        RelationshipElement fieldElement = getRelationshipElement();
        PersistenceClassElement newValue = (PersistenceClassElement) value;
        // The identity test against getValue skips edits that change nothing.
        if (fieldElement != null && newValue != getValue()) {
            // The old property sets are captured before the change so listeners get both the old
            // and the new sets.
            Node.PropertySet[] oldSet = filterNode.getPropertySets();
            String otherClassName = null;
            if (newValue != null)
                otherClassName = newValue.getName();

            // The state is rebuilt from the current mapping class on each edit, not cached.
            FieldHolderState newState = new FieldHolderState(
                new ClassState(context.getModel().getMappingClass(filterNode.getClassElementName())));
            setStateValue(newState, otherClassName);
            filterNode.firePropertySetsChange(oldSet, filterNode.getPropertySets());
        }
    }

    final RelationshipElement getRelationshipElement() {
        PersistenceFieldElement fieldElement = filterNode.getPersistenceFieldElement();
        return fieldElement instanceof RelationshipElement?(RelationshipElement)fieldElement:null;
    }

    private FieldHolderState getStateValue() {
        RelationshipElement fieldElement = getRelationshipElement();
        if (fieldElement != null)
            return new FieldHolderState(
                    new ClassState(context.getModel().getMappingClass(filterNode.getClassElementName())));
        return null;
    }

    private void setStateValue(FieldHolderState holderState, String newClass) throws ModelException {
        if (holderState != null) {
            RelationshipElement fieldElement = getRelationshipElement();
            RelationshipElement inverse = holderState.getCurrentRelatedField(fieldElement);
            RelationshipState old = holderState.getCurrentStateForField(fieldElement);
            // A mapping counts only when its column pairs have complete rows.
            boolean hasMapping = old != null?old.getColumnPairState().hasCompleteRows():false;
            boolean hasInverse = inverse != null;
            // Without a complete mapping, only the inverse link is dropped. That happens when the
            // inverse would not fit the new class, or when the element class is cleared while a
            // related field is still named.
            if (!hasMapping) {
                if (hasInverse && !isLegalInverse(fieldElement, newClass, inverse)
                        || newClass == null && holderState.getCurrentRelatedFieldName(fieldElement) != null)
                    fieldElement.setInverseRelationship(null, context.getModel());
            }else{
                boolean isLegalInverse = !hasInverse || isLegalInverse(fieldElement, newClass, inverse);
                // an existing mapping that is still legal is left unchanged
                if (!holderState.isLegalMappingForRelatedClass(fieldElement, newClass) || !isLegalInverse) {
                    // This snapshot is taken before the related field and the mapping are cleared,
                    // so prepareAttach can compare the old and new states. attach runs only if
                    // checkForWarning accepts the result.
                    FieldHolderState oldState = getStateValue();
                    holderState.setCurrentRelatedField(fieldElement, null);
                    holderState.clearFieldMapping(fieldElement);
                    if (Util.checkForWarning(MappingStrategy.prepareAttach(oldState, holderState)))
                        MappingStrategy.attach(holderState);
                }
            }
            // This is set last. Until then, isLegalInverse still reads the old related class
            // through the model.
            fieldElement.setElementClass(newClass);
        }
    }

    /**
     * Tells whether the inverse stays valid once the element class becomes newClass. It is false
     * when either value is null. The inverse is looked up again by name in newClass, and it passes
     * if it already points back at fieldElement. Otherwise its inverse name must equal this
     * field's name, and its related class must be newClass, or the old class when that old class
     * has no mapping class.
     */
    private boolean isLegalInverse(RelationshipElement fieldElement, String newClass, RelationshipElement inverse) {
        Model model = context.getModel();
        if (inverse != null && newClass != null)
            inverse = model.getPersistenceClass(newClass).getRelationship(inverse.getName());
        if (inverse != null && newClass != null) {
            RelationshipElement inverseInverse = inverse.getInverseRelationship(model);
            if (inverseInverse != fieldElement) {
                String inverseName = inverse.getInverseRelationshipName();
                String inverseClass = model.getRelatedClass(inverse);
                String oldClass = model.getRelatedClass(fieldElement);
                MappingClassElement oldElement = model.getMappingClass(oldClass);
                boolean oldHasThisInverse = oldElement == null && inverseClass != null && inverseClass.equals(oldClass);
                return inverseName != null && inverseName.equals(fieldElement.getName()) && inverseClass != null
                        && (oldHasThisInverse || inverseClass.equals(newClass));
            }else
                return true;
        }else
            return false;
    }

    public PropertyEditor getPropertyEditor() {
        return new ElementClassPropertyEditor(this);
    }

}

/**
 * Editor for the element class. It accepts a class name typed as text or a choice made in a
 * selector panel.
 */
class ElementClassPropertyEditor extends PersistenceFilterNode.InvalidMarkingPropertySupport {

    private final ElementClassProperty parent;

    ElementClassPropertyEditor(ElementClassProperty parent) {
        this.parent = parent;
    }

    /**
     * Returns the trimmed database root of the class mapping, or the empty string when the class,
     * its mapping or its root is absent.
     */
    private String getSchemaForClass(String className) {
        MappingClassElement mappingClass = className != null ?
                parent.context.getModel().getMappingClass(className) : null;
        String schema = mappingClass != null ? mappingClass.getDatabaseRoot() :
                null;
        return schema == null ? PersistenceFilterNode.EMPTY_STRING : schema.trim();
    }

    public String getAsText() {
        Object value = getValue();
        String text = null;
        // The identity comparison works because getValue returns ILLEGAL_VALUE itself. An
        // unresolved class is shown by its stored name.
        if (value == ILLEGAL_VALUE)
            text = parent.getRelationshipElement().getElementClass();
        else if (value instanceof PersistenceClassElement)
            text = ((PersistenceClassElement) value).getName();

        return text != null ? text : PersistenceFilterNode.EMPTY_STRING;
    }

    public void setAsText(String string) {
        // Null or empty text clears the element class.
        if (StringHelper.isEmpty(string)) {
            setValue(null);
        } else {
            String newName = string.trim();
            PersistenceClassElement newClass = parent.context.getModel().getPersistenceClass(newName);
            String errorMessage = null;
            if (newClass != null) {
                String mySchema = getSchemaForClass(parent.filterNode.getClassElementName());
                String testSchema = getSchemaForClass(newName);
                // A schema mismatch is an error only if both classes declare a nonempty schema, so
                // an unmapped side accepts any class.
                if (testSchema.length() > 0 && mySchema.length() > 0 &&
                        !testSchema.equals(mySchema))
                    errorMessage = new MessageFormat(parent.context.getString("MSG_Invalid_RelatedClass")).format(new Object[]{newName});
            } else
                errorMessage = new MessageFormat(parent.context.getString("MSG_RelatedClassNotFound")).format(new Object[]{string});
            if (errorMessage != null)
            {
                // The localized message travels with the exception through the ErrorManager
                // annotation.
                IllegalArgumentException iae = new IllegalArgumentException();
                ErrorManager.getDefault().annotate(iae, ErrorManager.ERROR, null,
                        errorMessage, null, null);
                throw iae;
            }

            setValue(newClass);
        }
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        // Create a pnl that allows to select a persistent class from the set of persistent elements
        PersistenceClassSelectorPanel elementClassPicker = 
            new PersistenceClassSelectorPanel(parent.context);
        String className = parent.filterNode.getClassElementName();
        registerListener(elementClassPicker);
        // The picker starts from this class's schema and the current value.
        elementClassPicker.setSchemaAndClass(getSchemaForClass(className), className);
        elementClassPicker.setInitialStateAndContext(getValue(),
            parent.filterNode.getDataObject().getFolder());
        return elementClassPicker;
    }
}

/**
 * Property for the inverse of a relationship field. Its value is a RelationshipElement, null when
 * there is none, or "illegal" when a named inverse cannot be resolved.
 */
class RelatedFieldProperty extends PersistenceFilterNode.ModelProp {

    final MappingContext context;

    private final FieldFilterNode filterNode;

    RelatedFieldProperty(FieldFilterNode filterNode, String name, Class valueType, boolean canWrite, MappingContext context) throws ModelException {
        super(name, valueType, canWrite, context);
        this.filterNode = filterNode;
        this.context = context;
    }

    public Object getValue() {
        RelationshipElement fieldElement = getRelationshipElement();
        Object value = null;
        if (fieldElement != null) {
            value = fieldElement.getInverseRelationship(context.getModel());
            // No inverse name means "none", which yields null rather than "illegal".
            if (value == null && fieldElement.getInverseRelationshipName() != null)
                // the named inverse relationship can't be resolved in the model
                value = ILLEGAL_VALUE;
        }
        return value;
    }

    public void setModelValue(Object value) throws ModelException {
        RelationshipElement fieldElement = getRelationshipElement();
        if (fieldElement != null) {
            // The old property sets are kept for the change event fired after the update.
            Node.PropertySet[] oldSet = filterNode.getPropertySets();
            FieldHolderState newState = new FieldHolderState(
                new ClassState(context.getModel().getMappingClass(filterNode.getClassElementName())));
            // The chosen inverse is recorded on the state before setupInverseMapping runs.
            newState.setCurrentRelatedField(fieldElement, (RelationshipElement) value);
            newState.setupInverseMapping(fieldElement);
            setStateValue(newState);
            filterNode.firePropertySetsChange(oldSet, filterNode.getPropertySets());
        }
    }

    final RelationshipElement getRelationshipElement() {
        PersistenceFieldElement fieldElement = filterNode.getPersistenceFieldElement();
        return fieldElement instanceof RelationshipElement?(RelationshipElement)fieldElement:null;
    }

    /**
     * Returns a fresh state on every call, or null when the field is not a relationship.
     */
    final FieldHolderState getStateValue() {
        RelationshipElement fieldElement = getRelationshipElement();
        if (fieldElement != null)
            return new FieldHolderState(
                    new ClassState(context.getModel().getMappingClass(filterNode.getClassElementName())));
        return null;
    }

    private void setStateValue(FieldHolderState holderState) throws ModelException {
        if (holderState != null) {
            RelationshipElement fieldElement = getRelationshipElement();
            RelationshipElement inverse = holderState.getCurrentRelatedField(fieldElement);
            RelationshipState old = holderState.getCurrentStateForField(fieldElement);
            boolean hasInverse = inverse != null;
            // With a complete mapping, the change goes through MappingStrategy so the mapping
            // follows it. Otherwise only the model link is set.
            if (hasInverse && old != null && old.getColumnPairState().hasCompleteRows()) {
                // This second state is built from the model and serves as the pre-change snapshot
                // for prepareAttach.
                FieldHolderState oldState = getStateValue();
                if (Util.checkForWarning(MappingStrategy.prepareAttach(oldState, holderState)))
                    MappingStrategy.attach(holderState);
            }else{
                Model model = context.getModel();
                if (hasInverse) {
                    String relatedClass = inverse.getElementClass();
                    // An inverse with no element class takes this class as its element class, but
                    // only when its field type is a collection. Single-valued inverses are left
                    // unchanged.
                    if (StringHelper.isEmpty(relatedClass)) {
                        String name = inverse.getName();
                        String declaringClass = inverse.getDeclaringClass().getName();
                        String fieldType = model.getFieldType(declaringClass, name);
                        if (model.isCollection(fieldType)) {
                            inverse.setElementClass(filterNode.getClassElementName());
                        }
                    }
                }
                // inverse may be null here, for example when "none" was chosen.
                fieldElement.setInverseRelationship(inverse, model);
            }
        }
    }

    public PropertyEditor getPropertyEditor() {
        return new RelatedFieldPropertyEditor(this);
    }
}

/**
 * Editor for the inverse relationship. It offers the related field candidates, led by the
 * localized "none" entry.
 */
class RelatedFieldPropertyEditor extends PersistenceFilterNode.InvalidMarkingPropertySupport {

    private final RelatedFieldProperty parent;

    RelatedFieldPropertyEditor(RelatedFieldProperty parent) {
        this.parent = parent;
    }

    public String getAsText() {
        Object value = getValue();
        String text = null;
        if (value == ILLEGAL_VALUE) {
            RelationshipElement fieldElement = parent.getRelationshipElement();
            if (fieldElement != null)
                text = fieldElement.getInverseRelationshipName();
        }else if (value instanceof RelationshipElement)
            text = ((RelationshipElement) value).getName();

        // Empty names fall back to "none" so the text always matches a tag.
        return !StringHelper.isEmpty(text) ? text : parent.context.getString("VALUE_none");
    }

    public void setAsText(String string) {
        RelationshipElement fieldElement = parent.getRelationshipElement();
        if (fieldElement != null) {
            Model model = parent.context.getModel();
            String relatedClass = model.getRelatedClass(fieldElement);
            RelationshipElement inverse = null;
            // Choosing the "none" tag maps to null.
            if (parent.context.getString("VALUE_none").equals(string))
                string = null;
            // The lookup runs only when a related class is known. Otherwise the inverse is set to
            // null.
            if (string != null && relatedClass != null)
                inverse = model.getPersistenceClass(relatedClass).getRelationship(string);
            setValue(inverse);
        }
    }

    public String[] getTags() {
        RelationshipElement fieldElement = parent.getRelationshipElement();
        FieldHolderState value = parent.getStateValue();
        if (fieldElement != null && value != null) {
            List candidateFields = new ArrayList(value.getSortedRelatedFieldCandidates(fieldElement));
            candidateFields.add(0, parent.context.getString("VALUE_none"));
            return (String[])candidateFields.toArray(new String[candidateFields.size()]);
        }
        // null means no tag list, which is the case for fields that are not relationships.
        return null;
    }
}
}
