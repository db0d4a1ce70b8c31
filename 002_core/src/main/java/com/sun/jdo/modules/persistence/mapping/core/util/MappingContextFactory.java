package com.sun.jdo.modules.persistence.mapping.core.util;

import com.sun.jdo.api.persistence.model.Model;

/**
 * Gives the module's shared mapping context.
 */
public class MappingContextFactory
{
    private static MappingContext _default;

    /** Returns the shared context over the default model (no branding, JDO exposed). */
    public static synchronized MappingContext getDefault()
    {
        if (_default == null) {
            _default = new MappingContext(getDefaultModel(), null, true);
        }
        return _default;
    }

    /** Returns the default model. */
    public static Model getDefaultModel()
    {
        return Model.getDefault();
    }
}
