/*
 * Abstract Swing panel base that keeps the MappingContext passed at construction and registers the
 * help ID that context gives for this panel.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.panels;

import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import javax.swing.JPanel;

import org.openide.util.HelpCtx;

public abstract class MappingContextPanel extends JPanel {
    private final MappingContext _mappingContext;

    public MappingContextPanel(MappingContext mappingContext) {
        _mappingContext = mappingContext;
        // A null mappingContext fails here with a NullPointerException.
        HelpCtx.setHelpIDString(this, _mappingContext.getHelpID(this));
    }
    
    public MappingContext getMappingContext() {
        return _mappingContext;
    }
}
