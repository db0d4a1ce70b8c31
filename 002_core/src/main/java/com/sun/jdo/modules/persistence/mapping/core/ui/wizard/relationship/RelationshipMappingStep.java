package com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship;

import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.modules.persistence.mapping.core.ui.wizard.DefaultWizardPanel;
import com.sun.jdo.spi.persistence.utility.StringHelper;

/**
 * Base of the relationship wizard's steps: they show and edit the relationship state of the
 * wizard's field, and are filled from it again whenever the wizard swaps that state.
 */
public abstract class RelationshipMappingStep extends DefaultWizardPanel {

    /** The wizard containing this step. */
    protected RelationshipMappingWizard wizard;

    private boolean needsPopulate = true;

    private boolean listenersDisabled = false;

    public RelationshipMappingStep(RelationshipMappingWizard wizard) {
        super(wizard.getMappingContext());
        this.wizard = wizard;
    }

    /** The bundle key of this step's name in the wizard. */
    protected abstract String getSubtitleKey();

    /** Fills the controls of this step from the state. */
    protected abstract void populateFromState();

    /** Enables the controls of this step as the state allows. */
    protected abstract void setButtonStates();

    /**
     * Called when the step is shown: refills it if the state changed meanwhile. Listeners are
     * off while the controls are loaded, so loading changes no state.
     */
    public void readSettings(Object settings) {
        listenersDisabled = true;
        try {
            if (needsPopulate) {
                needsPopulate = false;
                populateFromState();
            }
            setButtonStates();
        } finally {
            listenersDisabled = false;
        }
    }

    /** Whether the step is loading its controls, so their events must not change the state. */
    protected boolean areListenersDisabled() {
        return listenersDisabled;
    }

    /** Turns the controls' listeners off while the step loads them, and on again. */
    protected void setListenersDisabled(boolean flag) {
        listenersDisabled = flag;
    }

    /** Marks the step to be filled from the state when it is shown next. */
    protected void setNeedsPopulate(boolean flag) {
        needsPopulate = flag;
    }

    /**
     * The holder and relationship states of the wizard are null while the panel is being built
     * (Swing asks isValid from the panel's constructor).
     */
    protected FieldHolderState getHolderState() {
        return (wizard != null) ? wizard.getHolderState() : null;
    }

    protected RelationshipElement getField() {
        return wizard.getField();
    }

    protected RelationshipState getRelationshipState() {
        return (wizard != null) ? wizard.getRelationshipState() : null;
    }

    /** The class name of the field without its package. */
    protected String getShortClassName() {
        return shortName(getField().getDeclaringClass().getName());
    }

    /** The related class name without its package, or the "related class" text if none. */
    protected String getShortRelatedClassName() {
        String name = getHolderState().getCurrentRelatedClass(getField());
        return StringHelper.isEmpty(name)
            ? getMappingContext().getString("VALUE_related_class") : shortName(name);
    }

    /** The name of the related (inverse) field, or the "none" text if none. */
    protected String getRelatedFieldName() {
        String name = getHolderState().getCurrentRelatedFieldName(getField());
        return StringHelper.isEmpty(name) ? getMappingContext().getString("VALUE_none") : name;
    }

    /** The primary table of the related class, or null. */
    protected TableElement getRelatedPrimaryTable() {
        TableState state = getHolderState().getTableState(
            getHolderState().getCurrentRelatedClass(getField()));
        return (state != null) ? state.getCurrentPrimaryTable() : null;
    }

    /** The table of the given name in this class's schema, or null. */
    protected TableElement getTable(String name) {
        return wizard.getTable(name);
    }

    private static String shortName(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
