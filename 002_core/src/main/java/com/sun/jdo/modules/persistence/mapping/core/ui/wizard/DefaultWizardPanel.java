package com.sun.jdo.modules.persistence.mapping.core.ui.wizard;

import com.sun.jdo.modules.persistence.mapping.core.ui.panels.MappingContextPanel;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Base of the wizard steps: the panel is its own component, it holds the mapping context and
 * tells its change listeners (the wizard) when its state changes.
 */
public abstract class DefaultWizardPanel extends MappingContextPanel
        implements WizardDescriptor.Panel {

    private final List listeners = new ArrayList();

    /** A step of the map class wizard. */
    public DefaultWizardPanel(MapClassWizard wizard) {
        this(wizard.getMappingContext());
    }

    /** A step in the given mapping context. */
    protected DefaultWizardPanel(MappingContext context) {
        super(context);
    }

    /**
     * Initializes the panel: its wizard properties, then its controls. Subclasses call it
     * once they are ready.
     */
    public void init() throws Exception {
        initWizardProperties();
        initGUI();
    }

    /** Sets the wizard's client properties of this panel; none by default. */
    protected void initWizardProperties() throws Exception {
    }

    /** Builds the controls of this panel. */
    protected abstract void initGUI() throws Exception;

    public Component getComponent() {
        return this;
    }

    public HelpCtx getHelp() {
        return HelpCtx.findHelp(this);
    }

    public void readSettings(Object settings) {
    }

    public void storeSettings(Object settings) {
    }

    /**
     * Whether the wizard may go on from this step. This also answers Component.isValid, so
     * validate lays the panel out itself.
     */
    public boolean isValid() {
        return true;
    }

    public void validate() {
        synchronized (getTreeLock()) {
            validateTree();
        }
    }

    protected void validateTree() {
        doLayout();
        Component[] children = getComponents();
        for (int i = 0; i < children.length; i++) {
            children[i].validate();
        }
    }

    public void addChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /** Tells the listeners that the state of this panel changed. */
    protected void fireChange() {
        List copy;
        synchronized (listeners) {
            copy = new ArrayList(listeners);
        }
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator i = copy.iterator(); i.hasNext();) {
            ((ChangeListener) i.next()).stateChanged(event);
        }
    }
}
