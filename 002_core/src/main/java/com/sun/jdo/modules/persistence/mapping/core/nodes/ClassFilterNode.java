package com.sun.jdo.modules.persistence.mapping.core.nodes;

import com.sun.forte4j.modules.dbmodel.ColumnElement;
import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.forte4j.modules.dbmodel.util.NameUtil;
import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.PairState;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.DBSchemaSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.FieldMappingPanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.SecondaryTablePanel;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.TableSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.StringHelper;

import java.awt.Component;
import java.beans.PropertyEditor;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.src.ClassElement;

/**
 * Node that represents a persistent class in the Mapping code hierarchy. It adds the key class
 * and the table mapping properties, and the concurrency groups category beside the "Fields"
 * category.
 */
public class ClassFilterNode extends PersistenceFilterNode
{
    /**
     * Icon prefix for a persistent class
     */
    private static final String ICON_PERSISTENT_CLASS_PREFIX =
        "persistentClass";                                              //NOI18N

    /**
     * Creates new node
     *
     * @param   original OpenIDE Node of a persistent class
     */
    public ClassFilterNode(Node original)
    {
        super(original);
        // FieldHolderChildren finds the "Fields" category as a sibling of the groups category.
        getChildren().add(PersistenceExplorerFactory.getInstance().createAdditionalClassChildren(
            getClassElement(), getPersistenceClassElement()));
    }

    public Node cloneNode()
    {
        return new ClassFilterNode(getOriginal());
    }

    private ClassElement getClassElement()
    {
        return (ClassElement)getElement();
    }

    /**
     * @return the fully qualified class name
     */
    final String getClassElementName()
    {
        return getClassElement().getName().getFullName();
    }

    PersistenceClassElement getPersistenceClassElement()
    {
        return (PersistenceClassElement)getPersistenceElement();
    }

    MappingClassElement getMappingClassElement()
    {
        return (MappingClassElement)getMappingElement();
    }

    /**
     * The key of the badged icon: the prefix followed by the class modifiers, or null for a class
     * the model does not know.
     */
    protected String resolveIconBase()
    {
        ClassElement ce = getClassElement();
        return (getPersistenceElement() != null && ce != null)
            ? ICON_PERSISTENT_CLASS_PREFIX + Modifier.toString(ce.getModifiers())
            : null;
    }

    /**
     * A class is persistent as long as the model knows it, so a source change never asks to
     * convert it; the conversion of a class is no job of its node.
     */
    protected void setElementIsPersistent(boolean b)
    {
    }

    protected boolean getElementCanBePersistent()
    {
        return getMappingContext().getModel().isPersistent(getClassElementName());
    }

    protected String getPersistenceConversionWarning(boolean wasPersistent)
    {
        return null;
    }

    protected Node.Property[] getJDOProperties()
    {
        MappingContext context = getMappingContext();
        try
        {
            return new Node.Property[] {
                new KeyClassProperty(this, "keyClass", String.class, true, context)};  //NOI18N
        }
        catch (ModelException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The primary table can be set once a schema is set, the secondary tables once a primary
     * table is mapped.
     */
    protected Node.Property[] getMappingProperties()
    {
        MappingContext context = getMappingContext();
        MappingClassElement mappingClass = getMappingClassElement();
        boolean hasSchema = mappingClass != null &&
            !StringHelper.isEmpty(mappingClass.getDatabaseRoot());
        try
        {
            return new Node.Property[] {
                new SchemaProperty(this, "schema", SchemaElement.class, true,        //NOI18N
                                   context),
                new PrimaryTableProperty(this, "primaryTable", TableElement.class,   //NOI18N
                                         hasSchema, context),
                new SecondaryTablesProperty(this, "secondaryTables", TableState.class, //NOI18N
                                            hasPrimaryTable(mappingClass), context)};
        }
        catch (ModelException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fetch group property of a field. Its value is the fetch group, or "illegal" when it is
     * none of the offered groups.
     */
    static class FetchGroupProp extends ModelProp
    {
        /** The offered fetch groups: default and none */
        private static final int[] GROUPS = {0, 1};

        private final MappingFieldElement _field;

        /**
         * @param readOnly the negation of canWrite, which alone decides the writability
         */
        FetchGroupProp(MappingFieldElement field, String name, String displayName,
                       boolean canWrite, boolean readOnly, MappingContext context)
        {
            super(name, Integer.TYPE, displayName, context.getString("HINT_" + name), //NOI18N
                  canWrite, context);
            _field = field;
        }

        MappingFieldElement getField()
        {
            return _field;
        }

        /**
         * @return the default fetch group
         */
        protected int getFetchGroupValue(MappingFieldElement field)
        {
            return GROUPS[0];
        }

        public Object getValue()
        {
            int value = getFetchGroupValue(getField());
            for (int i = 0; i < GROUPS.length; i++)
            {
                if (GROUPS[i] == value)
                    return new Integer(value);
            }
            return ILLEGAL_VALUE;
        }

        public PropertyEditor getPropertyEditor()
        {
            MappingContext context = getMappingContext();
            return new ChoicePropertyEditor(GROUPS, new String[] {
                context.getString("VALUE_fetchGroup_default"),
                context.getString("VALUE_fetchGroup_none")})
            {
                public String getAsText()
                {
                    // An illegal value shows the number the model holds.
                    return (getValue() == ILLEGAL_VALUE)
                        ? String.valueOf(getFetchGroupValue(getField()))
                        : super.getAsText();
                }
            };
        }
    }

    /**
     * Column mapping property of a field. Its value is a state of the field's class, or
     * "illegal" when a mapped column is not in the schema; its custom editor is the field
     * mapping editor.
     */
    static class FieldMappingProp extends ModelProp
    {
        private final PersistenceFieldElement _field;

        FieldMappingProp(PersistenceFieldElement field, String name, String displayName,
                         String hint, boolean canWrite, MappingContext context)
        {
            super(name, FieldHolderState.class, displayName, hint, canWrite, context);
            _field = field;
        }

        PersistenceFieldElement getField()
        {
            return _field;
        }

        /**
         * @return a fresh state of the field's class, or null for a non-persistent field
         */
        final FieldHolderState getStateValue()
        {
            return (_field != null) ? new FieldHolderState(new ClassState(getMappingContext().
                getModel().getMappingClass(_field.getDeclaringClass().getName()))) : null;
        }

        /**
         * @return the field's columns, or for a relationship its column pairs, each pair as a
         * two-element array
         */
        final List getMapping(FieldHolderState state)
        {
            List result = new ArrayList();
            if (_field instanceof RelationshipElement)
            {
                RelationshipState rs =
                    state.getCurrentStateForField((RelationshipElement)_field);
                if (rs != null)
                {
                    result.addAll(rs.getColumnPairState().getRows());
                    PairState joinPairs = rs.getAssociatedColumnPairState();
                    if (joinPairs != null)
                        result.addAll(joinPairs.getRows());
                }
            }
            else
            {
                result.addAll(state.getFieldColumns(_field));
            }
            return result;
        }

        public Object getValue()
        {
            FieldHolderState state = getStateValue();
            if (state != null)
            {
                String schema = state.getTableState().getCurrentSchemaName();
                for (Iterator i = getMapping(state).iterator(); i.hasNext();)
                {
                    Object next = i.next();
                    String[] columns = (next instanceof String[])
                        ? (String[])next : new String[] {(String)next};
                    for (int j = 0; j < columns.length; j++)
                    {
                        if (columns[j] != null && ColumnElement.forName(
                                NameUtil.getAbsoluteMemberName(schema, columns[j])) == null)
                            return ILLEGAL_VALUE;
                    }
                }
            }
            return state;
        }

        public void setModelValue(Object val) throws ModelException
        {
            FieldHolderState newState = (FieldHolderState)val;
            FieldHolderState oldState = getStateValue();
            // The state is attached only if the user accepts what the change loses; the field
            // mapped anew is no loss, so its old mapping is left out of the comparison.
            if (_field instanceof RelationshipElement)
                oldState.clearFieldMapping((RelationshipElement)_field);
            else if (oldState != null)
                oldState.setFieldColumns(_field, new ArrayList());
            if (newState != null && Util.checkForWarning(
                    MappingStrategy.prepareAttach(oldState, newState)))
                MappingStrategy.attach(newState);
        }

        public PropertyEditor getPropertyEditor()
        {
            return new FieldMappingPropertyEditor(this);
        }
    }

    /**
     * Editor for the column mapping. The text lists the columns (or the column pairs as
     * "local -> foreign"); a field's columns can be typed as a comma separated list of the
     * mapped tables' columns.
     */
    static class FieldMappingPropertyEditor extends InvalidMarkingPropertySupport
    {
        private final FieldMappingProp property;

        FieldMappingPropertyEditor(FieldMappingProp property)
        {
            this.property = property;
        }

        public String getAsText()
        {
            Object value = getValue();
            FieldHolderState state = (value == ILLEGAL_VALUE)
                ? property.getStateValue()
                : (value instanceof FieldHolderState) ? (FieldHolderState)value : null;
            List texts = new ArrayList();
            if (state != null)
            {
                for (Iterator i = property.getMapping(state).iterator(); i.hasNext();)
                {
                    Object next = i.next();
                    texts.add((next instanceof String[])
                        ? ((String[])next)[0] + " -> " + ((String[])next)[1] : next); //NOI18N
                }
            }
            return texts.isEmpty()
                ? property.getMappingContext().getString("VALUE_unmapped")
                : StringHelper.arrayToSeparatedList(texts);
        }

        public void setAsText(String text)
        {
            MappingContext context = property.getMappingContext();
            PersistenceFieldElement field = property.getField();
            FieldHolderState state = property.getStateValue();
            // Relationships are mapped through the custom editor only.
            if (state == null || field instanceof RelationshipElement)
                throw new IllegalArgumentException(text);
            List columns = new ArrayList();
            if (text != null && !context.getString("VALUE_unmapped").equals(text.trim()))
            {
                List legal = state.getTableState().getMappedColumnNames();
                for (StringTokenizer st = new StringTokenizer(text, ","); st.hasMoreTokens();) //NOI18N
                {
                    String column = st.nextToken().trim();
                    if (!legal.contains(column))
                    {
                        IllegalArgumentException iae = new IllegalArgumentException();
                        ErrorManager.getDefault().annotate(iae, ErrorManager.ERROR, null,
                            MessageFormat.format(context.getString("MSG_ColumnNotFound"),
                                                 new Object[] {column}), null, null);
                        throw iae;
                    }
                    columns.add(column);
                }
            }
            state.setFieldColumns(field, columns);
            setValue(state);
        }

        public boolean supportsCustomEditor()
        {
            return true;
        }

        public Component getCustomEditor()
        {
            FieldMappingPanel panel = new FieldMappingPanel(property.getMappingContext());
            registerListener(panel);
            panel.setStateObject(property.getStateValue(), property.getField());
            return panel.getComponent();
        }
    }

    /**
     * Editor offering a fixed set of int values by their names; the names and the values pair
     * by index. A value out of the set shows as its number.
     */
    static class ChoicePropertyEditor extends InvalidMarkingPropertySupport
    {
        private final int[] _values;
        private final String[] _names;

        ChoicePropertyEditor(int[] values, String[] names)
        {
            _values = values;
            _names = names;
        }

        public String[] getTags()
        {
            return _names;
        }

        public String getAsText()
        {
            Object value = getValue();
            for (int i = 0; i < _values.length; i++)
            {
                if (value instanceof Integer && ((Integer)value).intValue() == _values[i])
                    return _names[i];
            }
            return (value != null) ? value.toString() : EMPTY_STRING;
        }

        public void setAsText(String text)
        {
            for (int i = 0; i < _names.length; i++)
            {
                if (_names[i].equals(text))
                {
                    setValue(new Integer(_values[i]));
                    return;
                }
            }
            throw new IllegalArgumentException(text);
        }
    }

/**
 * Key class name property. A name is legal only when it is the persistence class name followed by
 * "Key", ".OID" or "$OID", with the suffix compared ignoring case.
 */
class KeyClassProperty extends PersistenceFilterNode.ModelProp {
    private final ClassFilterNode node; // outer instance
    /**
     * Creates a new instance of KeyClassProperty.
     * @param node the owner node
     * @param name the name for the property
     * @param type the return type of the property
     * @param writable whether this property can be modified
     * @param mappingContext the mapping context for getting the filtered
     * set (or other) constants
     * @exception ModelException could be thrown by super class instantiation
     */
    KeyClassProperty(ClassFilterNode node, String name, Class type,
            boolean writable, MappingContext mappingContext) throws ModelException {
        super(name, type, writable, mappingContext);
        this.node = node;
    }

    /**
     * Returns the KeyClass name value to display in the property
     * window or table cell.
     *
     * @return the name; specifically the name of the key class, an
     * EMPTY_STRING, or "illegal" for an invalid key class name.
     */
    public Object getValue() {
        PersistenceClassElement pElement =
            node.getPersistenceClassElement();
        String keyClass = getKeyClassValue();
        // keyClass is non-empty only when a persistence class element exists, so pElement is not
        // null in this branch.
        if (!StringHelper.isEmpty (keyClass)) {
            String className = pElement.getName();
            boolean hasPrefix = keyClass.startsWith(className);
            // Check for the legal ".OID", "Key" or "$OID" suffixes.
            // If suffix is not one of these or no prefix then say it's illegal.
            String suffix = hasPrefix ?
                keyClass.trim().substring(className.length()) :
                keyClass.trim();
            // For class "Emp" (length 3), "EmpKey" gives suffix "Key" and "Emp$oid" gives "$oid",
            // so both are legal. "EmpId" gives "Id", and "emp.OID" or "Dept.OID" fail the
            // case-sensitive prefix test, so all three return "illegal".
            if (!hasPrefix || (!suffix.equalsIgnoreCase("Key") &&
                               !suffix.equalsIgnoreCase(".OID") &&
                               !suffix.equalsIgnoreCase("$OID")))
                return ILLEGAL_VALUE;
        }

        // A missing key class is shown as an empty string, never as null.
        return keyClass != null ? keyClass : PersistenceFilterNode.EMPTY_STRING;
    }

    /**
     * Sets the KeyClass name in the model.
     * Sets the value in the PersistenceClassElement of the owner node,
     * if there is one.
     *
     * @param obj the new key class name
     * @exception ModelException exception thrown from the
     * PersistenceClassElement.
     */
    public void setModelValue(Object obj) throws ModelException {
        PersistenceClassElement pElement =
            node.getPersistenceClassElement();
        // With no persistence class element, the new value is dropped without error.
        if (pElement != null)
            pElement.setKeyClass ((String)obj);
    }

    /**
     * This method encapsulates that details of determining and calling
     * the method in the ClassElement that will return the key class name.
     * If there is not PersistenceClassElement, this method will return
     * null.
     * @return the key class name for this class from the ClassElement.
     */
    final String getKeyClassValue() {
        PersistenceClassElement pElement =
            node.getPersistenceClassElement();
        return pElement != null ? pElement.getKeyClass() : null;
    }

    /**
     * Creates a PropertyEditor bound to this property.
     * @return the resulting property editor
     */
    public PropertyEditor getPropertyEditor() {
        return new KeyClassPropertyEditor(this);
    }
}

class KeyClassPropertyEditor extends PersistenceFilterNode.DelegatingStringInvalidSupport {
    private final KeyClassProperty property; // outer instance
    KeyClassPropertyEditor (KeyClassProperty property) {
        this.property = property;
    }

    /**
     * @return the string for the key class name
     */
    protected String getStringValue() {
        // Returns the raw model name, never the "illegal" marker that getValue may return.
        return property.getKeyClassValue();
    }
}

/**
 * Property for the class's database root schema. Changes reach the model only through
 * MappingStrategy, after the warning check passes.
 */
class SchemaProperty extends PersistenceFilterNode.ModelProp {
    final MappingContext context;
    final ClassFilterNode node;

    /**
     * Creates a new instance of SchemaProperty.
     * @param node the owner node
     * @param name the name for the property
     * @param type the return type of the property
     * @param writable whether this property can be modified
     * @param context the mapping context for getting the filtered
     * set (or other) constants
     * @exception ModelException could be thrown by super class instantiation
     */
    SchemaProperty(ClassFilterNode node, String name, Class type,
            boolean writable, MappingContext context)
        throws ModelException {
        super(name, type, writable, context);
        this.node = node;
        this.context = context;
    }

    /**
     * Returns a SchemaElement for the root database, "illegal" if the
     * root database name can't be resolved, or null if none is set.
     *
     * @return the root database wrapper
     */
    public Object getValue() {
        MappingClassElement mappingClass = node.getMappingClassElement();
        String schema = mappingClass != null ?
            mappingClass.getDatabaseRoot() : null;
        Object value = null;
        if (schema != null) {
            value = SchemaElement.forName(schema);
            // A schema name is set but cannot be resolved. The editor uses "illegal" to mark the
            // value and to show the stored name.
            if (value == null)
                value = ILLEGAL_VALUE;
        }
        return value;
    }

    public void setModelValue(Object value) throws ModelException {
        MappingClassElement mappingClass = node.getMappingClassElement();
        if (mappingClass != null) {
            // The state is built from the current mapping, so the schema is the only thing that
            // differs from the model.
            TableState newState = new TableState(mappingClass);
            newState.setCurrentSchema((SchemaElement)value);
            setStateValue(newState);
        }
    }

    final TableState getStateValue() {
        MappingClassElement mappingClass = node.getMappingClassElement();
        // Returns null when the node has no mapping class.
        return mappingClass != null ? new TableState(mappingClass) : null;
    }

    private void setStateValue(TableState newState) throws ModelException {
        MappingClassElement mappingClass = node.getMappingClassElement();
        if (mappingClass != null && newState != null) {
            // This method actually sets the new state iff the new state
            // passes the warning check
            TableState oldState = getStateValue();
            // If the warning check fails, nothing is attached and no event fires.
            if (Util.checkForWarning(
                    MappingStrategy.prepareAttach(
                        new FieldHolderState(
                            new ClassState(mappingClass, oldState)), newState))) {
                SchemaElement newValue = newState.getCurrentSchema();
                SchemaElement oldValue = oldState.getCurrentSchema();
                // The old property sets and the old schema must be read before attach, which
                // updates the model.
                Node.PropertySet[] oldSet = node.getPropertySets();
                // Null-ness of the old schema is taken from the stored name, so a non-empty name
                // that cannot be resolved still counts as set.
                boolean oldIsNull = StringHelper.isEmpty(oldState.getCurrentSchemaName());
                boolean newIsNull = newValue == null;
                MappingStrategy.attach(newState);
                // If the schema went from unset to set or back, or both
                // are set but not equal, fire the property sets change.
                if (oldIsNull != newIsNull ||
                    (!newIsNull && !newValue.equals(oldValue)))
                    node.firePropertySetsChange(oldSet, node.getPropertySets());
            }
        }
    }

    /**
     * Creates a PropertyEditor bound to this property.
     * @return the resulting property editor
     */
    public PropertyEditor getPropertyEditor() {
        return new SchemaPropertyEditor(this);
    }
}

/**
 * Editor for the schema property. Its text form is the full schema name, or the localized
 * "unmapped" value when none is set.
 */
class SchemaPropertyEditor extends PersistenceFilterNode.InvalidMarkingPropertySupport {
    private final SchemaProperty property; // outer instance
    SchemaPropertyEditor(SchemaProperty property) {
        this.property = property;
    }

    /**
     * Returns a string representation of the database.
     *
     * @return the root database name; or "unmapped" if none set.
     */
    public String getAsText() {
        Object value = getValue(); // parent logic determine legality
        String text = null;

        // An illegal value shows the stored, unresolved name so the user can see what to change.
        if (value == ILLEGAL_VALUE)
            text = property.getStateValue().getCurrentSchemaName();
        else if (value instanceof SchemaElement)
            text = ((SchemaElement)value).getName().getFullName();

        return text != null && text.length() > 0 ? text :
            property.context.getString("VALUE_unmapped");
    }

    /**
     * Sets the root database. The input string is parsed as the name
     * of the database to set. If the string is empty or the "unmapped"
     * value, the schema is cleared. If the name can't be resolved to a
     * root database, an annotated IllegalArgumentException is thrown.
     *
     * @exception java.lang.IllegalArgumentException
     */
    public void setAsText(String string) {
        // could be an illegal setting.
        if (!StringHelper.isEmpty(string) &&
            !property.context.getString("VALUE_unmapped").equals(string)) {
            // The name is trimmed before lookup, so surrounding spaces are ignored.
            SchemaElement schema = SchemaElement.forName(string.trim());
            if (schema == null) {
                MessageFormat mf = new MessageFormat(property.context.
                    getString("MSG_SchemaNotFound"));
                // The model is left unchanged. The exception carries the localized not-found
                // message as an ErrorManager annotation.
                IllegalArgumentException iae =
                    new IllegalArgumentException();
                ErrorManager.getDefault().annotate(iae, ErrorManager.ERROR,
                    null, mf.format(new Object[] { string }), null, null);
                throw iae;
            }

            setValue(schema);
            // The resolved schema is remembered as the default for later pickers; the primary
            // table picker falls back to it.
            DBSchemaSelectorPanel.setDefaultValue(schema);
        }
        else
            // null value means empty schema (unmapped)
            setValue(null);
    }

    // if we support a custom editor, the property editor dialog
    // will add a "..." button to invoke the custom editor
    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        DBSchemaSelectorPanel schemaPicker =
            new DBSchemaSelectorPanel(property.context);
        registerListener(schemaPicker);
        // The picker starts from the current value, which may be null or "illegal", with the
        // node's folder as context.
        schemaPicker.setInitialStateAndContext(getValue(),
            property.node.getDataObject().getFolder());
        return schemaPicker;
    }
}

/**
 * Property for the primary table. It uses the same warning-gated attach and property-set event as
 * the schema property.
 */
class PrimaryTableProperty extends PersistenceFilterNode.ModelProp {
    final MappingContext context;
    final ClassFilterNode node;

    /**
     * Creates a new instance of PrimaryTableProperty.
     * @param node the owner node
     * @param name the name for the property
     * @param type the return type of the property
     * @param writable whether this property can be modified
     * @param context the mapping context
     * @exception ModelException could be thrown by super class instantiation
     */
    PrimaryTableProperty(ClassFilterNode node, String name, Class type,
            boolean writable, MappingContext context)
        throws ModelException {
        super(name, type, writable, context);
        this.node = node;
        this.context = context;
    }

    /**
     * Returns the primary table to display in the property window or
     * table cell. If no table is set, null is returned. If an invalid
     * value is set, "illegal" is returned.
     *
     * @return the primary table
     */
    public Object getValue() {
        TableState tableState = getStateValue();
        Object value = null;
        if (tableState != null) {
            value = tableState.getMappedPrimaryTable();
            // A stored table name that no longer resolves becomes "illegal". An empty name stays
            // null, meaning unmapped.
            if (value == null &&
                       !StringHelper.isEmpty(tableState.getMappedPrimaryTableName()))
                value = ILLEGAL_VALUE;
        }

        return value;
    }

    public void setModelValue(Object value) throws ModelException {
        MappingClassElement mappingClass = node.getMappingClassElement();
        if (mappingClass != null) {
            // The state is built from the current mapping, so only the primary table differs from
            // the model.
            TableState newState = new TableState(mappingClass);
            newState.setCurrentPrimaryTable((TableElement)value);
            setStateValue(newState);
        }
    }

    final TableState getStateValue() {
        MappingClassElement mappingClass = node.getMappingClassElement();
        // Returns null when the node has no mapping class, and getValue then returns null.
        return mappingClass != null ? new TableState(mappingClass) : null;
    }

    private void setStateValue(TableState newState) throws ModelException {
        MappingClassElement mappingClass = node.getMappingClassElement();
        if (mappingClass != null && newState != null) {
            // This method actually sets the new state iff the new state
            // passes the warning check
            TableState oldState = getStateValue();
            // If the warning check fails, nothing is attached and no event fires.
            if (Util.checkForWarning(
                    MappingStrategy.prepareAttach(
                        new FieldHolderState(
                            new ClassState(mappingClass, oldState)), newState))) {
                TableElement newValue = newState.getCurrentPrimaryTable();
                TableElement oldValue = oldState.getCurrentPrimaryTable();
                // The old property sets and the old table must be read before attach, which
                // updates the model.
                Node.PropertySet[] oldSet = node.getPropertySets();
                // Null-ness of the old table is taken from the stored name, so an unresolved name
                // still counts as set.
                boolean oldIsNull = StringHelper.isEmpty(oldState.getCurrentPrimaryTableName());
                boolean newIsNull = newValue == null;
                MappingStrategy.attach(newState);
                // If either the old table is null or the new table is null
                // and those aren't actually equal, or they are both non-null
                // and not equal, fire the property sets change.
                if (oldIsNull != newIsNull ||
                    (!newIsNull && !newValue.equals(oldValue)))
                    node.firePropertySetsChange(oldSet, node.getPropertySets());
            }
        }
    }

    /**
     * Creates a PropertyEditor bound to this property.
     * @return the resulting property editor
     */
    public PropertyEditor getPropertyEditor() {
        return new PrimaryTablePropertyEditor(this);
    }
}

/**
 * Editor for the primary table property. It offers the candidate tables of the current schema as
 * tags, plus a table picker.
 */
class PrimaryTablePropertyEditor extends PersistenceFilterNode.InvalidMarkingPropertySupport {
    private final PrimaryTableProperty property; // outer instance
    PrimaryTablePropertyEditor(PrimaryTableProperty property) {
        this.property = property;
    }

    /**
     * Returns a string representation of the table.
     *
     * @return the root table name after checking the model; if none set,
     * it returns "unmapped"
     */
    public String getAsText() {
        Object value = getValue(); // parent logic determine legality
        String text = null;
        // An illegal value shows the stored, unresolved table name rather than "unmapped".
        if (value == ILLEGAL_VALUE)
            text = property.getStateValue().getCurrentPrimaryTableName();
        else if (value instanceof TableElement)
            text = value.toString();

        return text != null && text.length() > 0 ? text :
            property.context.getString("VALUE_unmapped");
    }

    /**
     * Sets the primary table. The input string is parsed as the name of
     * the table to set, relative to the class's database root. If the
     * string is null, the "unmapped" value, or can't be resolved to a
     * table, setValue is called with null, resulting in "unmapped" display.
     */
    public void setAsText(String string) {
        TableElement newPrimary = null;
        MappingClassElement mappingClass =
            property.node.getMappingClassElement();
        // Null input, no mapping class, or the "unmapped" value all clear the primary table.
        if (string != null && mappingClass != null &&
            !property.context.getString("VALUE_unmapped").equals(string)) {
            // The name is made absolute against the class's database root before lookup, so a bare
            // table name resolves within that schema.
            String absoluteName = NameUtil.getAbsoluteTableName(
                mappingClass.getDatabaseRoot(), string.trim());
            newPrimary = TableElement.forName(absoluteName);
            // Only a resolved table updates the remembered default schema.
            if (newPrimary != null)
                DBSchemaSelectorPanel.setDefaultValue(newPrimary.getDeclaringSchema());
        }
        // An unresolved name clears the primary table.
        setValue(newPrimary);
   }

    /**
     * In place of using the setTags interface from the super class,
     * this method explicitly gets the model information to provide
     * string representations of the table names that can be the
     * primary table.
     * @return the set of table names as valid primary tables
     */
    public String [] getTags() {
       // Without a mapping class this returns null, which java.beans treats as having no fixed
       // list of choices.
       TableState value = property.getStateValue();
        if (value != null) {
            List candidateTables = TableState.getSortedPrimaryTableCandidates(
                value.getCurrentSchema());
            ListIterator iterator = null;
            for (iterator = candidateTables.listIterator();
                iterator.hasNext();) {
                TableElement nextCandidate = (TableElement)iterator.next();
                // Each TableElement is replaced in place by its toString form, the same text
                // getAsText shows for a table.
                iterator.set(nextCandidate.toString());
            }
            // Add "unmapped" as the first selection (meaning no primary table)
            candidateTables.add(0, property.context.getString("VALUE_unmapped"));

            // After the loop every element is a String, so converting to String[] cannot fail.
            return (String[]) candidateTables.toArray(
                new String[candidateTables.size()]);
        }
        else
            return null;
    }

    // if we support a custom editor, the property editor dialog
    // will add a "..." button to invoke the custom editor
    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        TableSelectorPanel primaryTablePicker =
            new TableSelectorPanel(property.context);
        Object value = getValue();
        Object initialContext = null; // schema element or folder
        registerListener(primaryTablePicker);

        // If the value is not yet set, or if the value is illegal,
        // try to set the primary table value to something most likely
        // for the user.
        if (value == null || !(value instanceof TableElement)) {
            TableState tableState = property.getStateValue();
            SchemaElement schema = tableState.getCurrentSchema();
            // If there is no current schema, try to set the current schema
            // to the last value for the DBSchemaSelectorPanel.
            if (schema == null) {
                // The default schema is set only on this local state, to guide the picker.
                schema = DBSchemaSelectorPanel.getDefaultSchemaValue();
                if (schema != null)
                    // this won't attach, it is just about the state
                    // and guiding some UI
                    tableState.setCurrentSchema(schema);
            }
            if (schema != null) {
                String className = property.node.getClassElementName();
                TableElement defaultTable = tableState.getDefaultTableMapping(className);
                // if defaultTable is null and the class name ends with the branding suffix, remove it
                if (defaultTable == null) {
                    String suffix = property.context.getBrandingSuffix();
                    if (suffix != null) {
                        // Example: class "EmpBean" with suffix "Bean" gives length 7 - 4 = 3 and
                        // testSuffix "Bean", so the lookup is retried with "Emp". A class named
                        // exactly "Bean" gives length 0 and is not stripped.
                        int length = className.length() - suffix.length();
                        String testSuffix = length > 0 ? className.substring(length) : null;
                        if (testSuffix != null && testSuffix.equalsIgnoreCase(suffix))
                            defaultTable = tableState.getDefaultTableMapping(className.substring(0, length));
                    }
                }
                // The default table is preselected only when nothing is set. An illegal value
                // instead opens the picker at the schema.
                if (defaultTable != null && value == null)
                    // set the default table as the value for the selector, but
                    // don't set the model
                    value = defaultTable;
                else
                    initialContext = schema;
            }
        }
        // With no schema context, the picker starts from the node's folder.
        primaryTablePicker.setInitialStateAndContext(value,
            initialContext != null ? initialContext :
            property.node.getDataObject().getFolder());
        return primaryTablePicker;
    }
}

/**
 * Property for the secondary tables. Its value is the whole TableState, which the editor turns
 * into a name list.
 */
class SecondaryTablesProperty extends PersistenceFilterNode.ModelProp {
    final MappingContext context;
    final ClassFilterNode node;

    /**
     * Creates a new instance of SecondaryTablesProperty.
     * @param node the owner node
     * @param name the name for the property
     * @param type the return type of the property
     * @param writable whether this property can be modified
     * @param context the mapping context for getting the filtered
     * set (or other) constants
     * @exception ModelException could be thrown by super class instantiation
     */
    SecondaryTablesProperty(ClassFilterNode node, String name, Class type,
            boolean writable, MappingContext context)
        throws ModelException {
        super(name, type, writable, context);
        this.node = node;
        this.context = context;
    }

    /**
     * Returns the TableState of the mapping class, which the property
     * editor's getAsText() method converts to a list of secondary tables.
     * If any secondary table name in the model can't be resolved,
     * "illegal" is returned.
     *
     * @return the table state, or "illegal"
     */
    public Object getValue() {
        TableState tableState = getStateValue();
        // Each secondary table is resolved against the current schema name, and one unresolved
        // name makes the whole value "illegal". An empty list returns the state itself.
        Iterator iterator = tableState.getSortedSecondaryTables().iterator();
        String schemaName = tableState.getCurrentSchemaName();
        while (iterator.hasNext()) {
            String tableName = (String)iterator.next();
            String absoluteTableName = NameUtil.getAbsoluteTableName(schemaName,
                tableName);
            if (TableElement.forName(absoluteTableName) == null)
                return ILLEGAL_VALUE;
        }

        return tableState;
    }

    public void setModelValue(Object value) throws ModelException {
        TableState newState = (TableState)value;
        // The old lists and property sets must be read before attach, which updates the model.
        TableState oldState = getStateValue();
        List newValue = newState.getSortedSecondaryTables();
        List oldValue = oldState.getSortedSecondaryTables();
        Node.PropertySet[] oldSet = node.getPropertySets();
        boolean oldIsNull = oldValue.isEmpty();
        boolean newIsNull = newValue.isEmpty();
        // Unlike the schema and primary table properties, no warning check runs before attaching.
        MappingStrategy.attach(newState);
        // If either the old list is empty and the new list is not empty
        // or vice versa, or if they are both non-empty and not identical,
        // fire the property sheet change so the property sheet shows the
        // new dynamic state of the mapping model.
        if (oldIsNull != newIsNull ||
            (!newIsNull && !newValue.equals(oldValue)))
            node.firePropertySetsChange(oldSet, node.getPropertySets());
    }

    final TableState getStateValue() {
        // Builds a new state from the mapping class on every call.
        return new TableState(node.getMappingClassElement());
    }

    /**
     * Creates a PropertyEditor for this property.
     * @return the resulting property editor
     */
    public PropertyEditor getPropertyEditor() {
        return new SecondaryTablesPropertyEditor(this);
    }
}

/**
 * Editor for the secondary tables property. It shows the sorted table names as one separated list
 * and edits them through SecondaryTablePanel.
 */
class SecondaryTablesPropertyEditor extends PersistenceFilterNode.InvalidMarkingPropertySupport {
    private final SecondaryTablesProperty property;

    SecondaryTablesPropertyEditor (SecondaryTablesProperty property) {
        this.property = property;
    }

    public String getAsText () {
        Object value = getValue ();
        TableState state = null;
        // The reference comparison works because the property returns ILLEGAL_VALUE
        // itself. An illegal value still shows the stored names, read from a fresh state.
        if (value == ILLEGAL_VALUE)
            state = property.getStateValue();
        else if (value instanceof TableState)
            state = (TableState) value;
        return StringHelper.arrayToSeparatedList(state == null ? null : state.getSortedSecondaryTables());
    }

    public void setAsText(String string) {
        // Only empty input is acted on, and it clears every secondary table. Any other text leaves
        // the model unchanged.
        if (StringHelper.isEmpty(string)) {
            TableState newState = property.getStateValue();
            newState.removeAllSecondaryTables();
            setValue(newState);
        }
    }

    // if we support a custom editor, the property editor dialog
    // will add a "..." button to invoke the custom editor
    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        SecondaryTablePanel secondaryTablePicker = new SecondaryTablePanel(property.context);
        registerListener(secondaryTablePicker);
        secondaryTablePicker.setStateObject(new ClassState(property.node.getMappingClassElement(),
                                                           property.getStateValue()));
        return secondaryTablePicker;
    }
}
}
