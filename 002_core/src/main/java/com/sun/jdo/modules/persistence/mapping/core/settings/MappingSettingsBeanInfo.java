package com.sun.jdo.modules.persistence.mapping.core.settings;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Locks down persistence settings properties.
 */
public class MappingSettingsBeanInfo extends SimpleBeanInfo {
    
    @SuppressWarnings("deprecation")
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The name must match isContinuousValidation/setContinuousValidation in
            // MappingSettings. Otherwise the descriptor cannot find the accessors and throws
            // IntrospectionException.
            PropertyDescriptor validationPD = new PropertyDescriptor(
                MappingSettings.PROP_CONTINUOUS_VALIDATION,
                MappingSettings.class
            );
            validationPD.setDisplayName(MappingSettings.getString("PROP_continuousValidation"));
            validationPD.setShortDescription(MappingSettings.getString("HINT_continuousValidation"));
            // Only this one property is described, so the property sheet shows nothing else of the
            // option.
            return new PropertyDescriptor[] { validationPD };
        }
        catch (IntrospectionException e) {
            // The trace is printed only when the netbeans.debug.exceptions system property is
            // true. Returning null lets the Beans introspector fall back to its own analysis.
            if (Boolean.getBoolean("netbeans.debug.exceptions")) e.printStackTrace(); // NOI18N
        }
        return null;
    }
    

    private static final String ICON_PREFIX = "/com/sun/jdo/modules/persistence/mapping/core/resources/persistenceSettings";
    private static Image icon;
    
    /**
     * If there is an icon, return it.
     * May use the instance to discover its class and hence load from the right JAR.
     */
    public Image getIcon(int type) {
        // The icon is shared by all instances and is the same for every type. If loading yields
        // null, it is tried again on the next call.
        if (icon == null) {
            icon = loadImage(ICON_PREFIX + ".gif"); // NOI18N
        }
        return icon;
    }
}
