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
        // The bundle is resolved from this class's package.
        return NbBundle.getBundle(MappingSettings.class).getString(s);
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
}
