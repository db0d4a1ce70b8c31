package com.sun.jdo.modules.persistence.mapping.core.settings;

import com.sun.jdo.spi.persistence.utility.openide.HelpUtils;

import org.openide.options.SystemOption;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * System option holding the mapping settings.
 */
public class MappingSettings extends SystemOption {

    /** The property <code>continuousValidation</code> */
    public static final String PROP_CONTINUOUS_VALIDATION = "continuousValidation";

    /** Returns a localized name of given resource.
     * @param s resource name
     * @return localized name */
    static String getString(String s) {
        // The class is loaded on first use and cached, so the bundle is resolved from this class's
        // package. The cache is an unsynchronized static, so concurrent first calls may each load
        // it, but they store the same Class.
        return NbBundle.getBundle(
            mappingSettingsClass == null
                ? (mappingSettingsClass = classForName("com.sun.jdo.modules.persistence.mapping.core.settings.MappingSettings"))
                : mappingSettingsClass
        ).getString(s);
    }

    // the property accessors for the PROP_CONTINUOUS_VALIDATION
    public boolean isContinuousValidation() {
        Boolean value = (Boolean)getProperty(PROP_CONTINUOUS_VALIDATION);
        // When the property was never stored, continuous validation counts as on.
        return value!=null ? value.booleanValue() : true;
    }
    public void setContinuousValidation(boolean newValue) {
        // The final true asks the option to notify its listeners of the change.
        putProperty(PROP_CONTINUOUS_VALIDATION, new Boolean(newValue), true);
    }

    public String displayName () {
        return getString("title");
    }

    public HelpCtx getHelpCtx() {
        return HelpUtils.getHelpCtx(this);
    }
    


    /** Class corresponding to this one */
    static Class mappingSettingsClass;

    /** Loads the class with the given name */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked. Rethrowing it as an Error keeps the cause and
            // spares callers a throws clause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
