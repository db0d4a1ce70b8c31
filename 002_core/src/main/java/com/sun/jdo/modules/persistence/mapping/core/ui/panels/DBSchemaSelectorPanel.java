package com.sun.jdo.modules.persistence.mapping.core.ui.panels;

import com.sun.forte4j.modules.dbmodel.DBIdentifier;
import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.jdbcimpl.DBschemaDataObject;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.openide.util.UserCancelException;

/**
 * Browser for finding DBSchemas
 *
 */
public class DBSchemaSelectorPanel extends DataObjectSelectorPanel {

    /** extension of XML dB schema**/
    private static String DBSCHEMA_EXTENSION = "dbschema";

    /** default value to use in setInitialState */
    private static SchemaElement _defaultValue;

    /**
     * Create a new instance of DBSchemaSelectorPanel.
     *
     * @param mappingContext context
     */
    public DBSchemaSelectorPanel(MappingContext mappingContext) {
        super(DBschemaDataObject.class, mappingContext);
    }

    //----------------------------------------------------------------------------------
    //                                Default value support
    //----------------------------------------------------------------------------------

    /**
     * Get the default <code>DBSchema</code> for initializing if not explicit value is set.
     *
     * @return default <code>DBSchema</code>
     * @see #getDefaultValue()
     * @see #setDefaultValue
     */
    public static SchemaElement getDefaultSchemaValue() {
        // Drops the remembered default once SchemaElement.forName no longer finds a schema under
        // its full name, so a vanished schema is not offered again.
        if ((_defaultValue != null) && (SchemaElement.forName(_defaultValue.getName().getFullName()) == null)) {
            _defaultValue = null;
        }
        return _defaultValue;
    }

    /**
     * Get the default value for initializing if not explicit value is set.
     *
     * @return default value
     */
    public Object getDefaultValue() {
        return getDefaultSchemaValue();
    }

    /**
     * Set the default value for initializing if not explicit value is set.
     *
     * @param value default value
     */
    public static void setDefaultValue(SchemaElement value) {
        // This is static, so one default is shared by every panel and caller.
        _defaultValue = value;
    }

    //----------------------------------------------------------------------------------------
    //   Launch Window
    //----------------------------------------------------------------------------------------

    public static SchemaElement launchWindow(String title, SchemaElement initialState, String className, MappingContext mappingContext) throws UserCancelException {
        DBSchemaSelectorPanel lSelectorPanel = new DBSchemaSelectorPanel(mappingContext);
        // The class name serves as the initial context, explored only when no initial selection
        // was made.
        lSelectorPanel.setInitialStateAndContext(initialState, className);
        return (SchemaElement)DataObjectSelectorPanel.launchWindow(title, lSelectorPanel);
    }

    //----------------------------------------------------------------------------------
    //                      State developers must be aware of
    //----------------------------------------------------------------------------------

    protected FileObject findFileObject(Object anObject) {
        FileObject fo = super.findFileObject(anObject);
        if ((fo == null) && (anObject instanceof SchemaElement)) {
            DBIdentifier schemaName = ((SchemaElement)anObject).getName();
            String fullName = schemaName.getFullName();
            int index = fullName.lastIndexOf('/');
            // The part before the last '/' is the folder path: "db/orders" gives "db", and a name
            // without '/' gives the root "".
            String packageName = (index == -1) ? "" : fullName.substring(0, index);
            // Only reached when the inherited lookup found nothing. It looks for a file named
            // after the schema with the dbschema extension.
            fo = Repository.getDefault().find(packageName, schemaName.getName(), DBSCHEMA_EXTENSION);
        }
        return fo;
    }

    public Object getPropertyValue() throws IllegalStateException {
        DBschemaDataObject value = (DBschemaDataObject)super.getPropertyValue();
        SchemaElement schemaValue = (value != null) ? value.getSchema() : null;
        // save as default value
        if (schemaValue != null) {
            // Only a real selection replaces the default. A null result keeps the previous one.
            setDefaultValue(schemaValue);
        }
        return schemaValue;
    }
}
