package com.sun.jdo.modules.persistence.mapping.core.util;

import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.spi.persistence.utility.logging.LogHelper;
import com.sun.jdo.spi.persistence.utility.logging.Logger;

import java.util.ResourceBundle;

import org.openide.util.HelpCtx;

/**
 * Context of the mapping module: its model, its shared message bundle,
 * its logger and help ids.
 */
public class MappingContext
{
    /** Name of the module's shared message bundle. */
    static final String BUNDLE_NAME = "com.sun.jdo.modules.persistence.mapping.core.Bundle"; // NOI18N

    /** Name of the module's logger. */
    private static final String LOGGER_NAME = "com.sun.jdo.modules.persistence.mapping"; // NOI18N

    private final Model _model;
    private final String _brandingSuffix;
    private final boolean _jdoExposed;
    private ResourceBundle _bundle;

    /**
     * @param model the model
     * @param brandingSuffix class name suffix of the branding, or null
     * @param jdoExposed whether the JDO properties and controls are shown
     */
    MappingContext(Model model, String brandingSuffix, boolean jdoExposed)
    {
        _model = model;
        _brandingSuffix = brandingSuffix;
        _jdoExposed = jdoExposed;
    }

    /** Returns the text of the key in the module's shared bundle. */
    public String getString(String key)
    {
        if (_bundle == null) {
            _bundle = getBrandedBundle(BUNDLE_NAME);
        }
        return _bundle.getString(key);
    }

    /** Returns the mnemonic stored under the key: the first character of its text. */
    public char getMnemonic(String key)
    {
        return getString(key).charAt(0);
    }

    /** Returns the model. */
    public Model getModel()
    {
        return _model;
    }

    /** Returns the named bundle. */
    public ResourceBundle getBrandedBundle(String bundleName)
    {
        return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(),
                                        MappingContext.class.getClassLoader());
    }

    /** Returns the module's logger; its message keys are in the shared bundle. */
    public Logger getLogger()
    {
        return LogHelper.getLogger(LOGGER_NAME, BUNDLE_NAME, MappingContext.class.getClassLoader());
    }

    /** Returns the help context of the object, see {@link #getHelpID}. */
    public HelpCtx getHelpCtx(Object o)
    {
        return new HelpCtx(getHelpID(o));
    }

    /** Returns the help id: a String is the id itself, otherwise the object's class name. */
    public String getHelpID(Object o)
    {
        return (o instanceof String) ? (String) o : o.getClass().getName();
    }

    /** Returns whether the JDO properties and controls are shown. */
    public boolean isJDOExposed()
    {
        return _jdoExposed;
    }

    /** Returns the class name suffix of the branding, or null. */
    public String getBrandingSuffix()
    {
        return _brandingSuffix;
    }
}
