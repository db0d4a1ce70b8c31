package com.sun.jdo.modules.persistence.mapping.core;

import com.sun.jdo.modules.persistence.mapping.core.nodes.PersistenceExplorerFactory;
import com.sun.jdo.spi.persistence.utility.logging.LogHelper;
import com.sun.jdo.spi.persistence.utility.openide.IDELoggerFactory;

import org.netbeans.modules.java.JavaDataObject;
import org.openide.modules.ModuleInstall;

/**
 * Class for handling init and uninstall events such that custom LoggerFactory for Mapping module can be used 
 */
public class MappingModule extends ModuleInstall {
    
    /**
     * Register custom LoggerFactory for Mapping module
     */
    public void restored() {
        // The superclass restore handling runs before the Mapping module's logger factory is
        // registered.
        super.restored();
        LogHelper.registerLoggerFactory(IDELoggerFactory.getInstance());
        JavaDataObject.addExplorerFilterFactory(PersistenceExplorerFactory.getInstance());
    }
    
    /**
     * Unregister custom LoggerFactory for Mapping module
     */
    public void uninstalled() {
        super.uninstalled();
        // Registering null undoes the registration made in restored().
        LogHelper.registerLoggerFactory(null);
    }
}
