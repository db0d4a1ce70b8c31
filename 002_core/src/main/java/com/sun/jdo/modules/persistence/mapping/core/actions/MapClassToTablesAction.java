/*
 * Context action that opens the map-to-tables wizard for one selected node backed by a
 * MappingDataObject. The node's MappingDataObject cookie is fetched, and its mapping element, cast
 * to MappingClassElement, goes to MapClassWizard together with the default mapping context, which
 * also supplies the menu name and help context.
 */
package com.sun.jdo.modules.persistence.mapping.core.actions;

import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.MappingDataObject;
import com.sun.jdo.modules.persistence.mapping.core.ui.wizard.MapClassWizard;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContextFactory;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CookieAction;

public class MapClassToTablesAction extends CookieAction {

    /** icon for the action */
    private static final String ICON_RESOURCE =
        "com/sun/jdo/modules/persistence/mapping/core/resources/persistenceSettings.gif";           // NOI18N

    protected Class [] cookieClasses () {
        return new Class[]{ MappingDataObject.class };
    }

    /**
     * Enabled only when exactly one selected node offers the cookie named by cookieClasses.
     */
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    protected void performAction(Node[] nodes) {
        // The cookie is fetched again from the single node, and nothing is shown when the node
        // returns null.
        MappingDataObject cookie = (MappingDataObject)nodes[0].getCookie(
            MappingDataObject.class);
        if (cookie != null) {
            showWizard(cookie);
        }
    }

    protected Object showWizard(MappingDataObject dataObject) {
        // The cast assumes the mapping element is a MappingClassElement and throws
        // ClassCastException for any other kind; the wizard's result is passed back unchanged to
        // the caller.
        MappingClassElement classElement = (MappingClassElement)
            dataObject.getMappingElement();
        return MapClassWizard.showWizard(classElement, getMappingContext());
    }

    /**
     * Every call returns the factory default context, so the name, help and wizard all share that
     * context.
     */
    protected MappingContext getMappingContext() {
        return MappingContextFactory.getDefault();
    }

    /** @return the name of the action */
    public String getName() {
        return getMappingContext().getString( "MENU_MAP_TO_TABLES" ); // NOI18N
    }

    /** Returns action's help context */
    public HelpCtx getHelpCtx() {
        return getMappingContext().getHelpCtx(this);
    }

    public String iconResource() {
        return ICON_RESOURCE;
    }

}
