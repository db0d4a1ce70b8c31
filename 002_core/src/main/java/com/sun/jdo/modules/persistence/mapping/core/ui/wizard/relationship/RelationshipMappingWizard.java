package com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship;

import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.forte4j.modules.dbmodel.util.NameUtil;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Wizard that maps a relationship field: first its related class, then the column pairs,
 * either directly (local to foreign columns) or through a join table (join to foreign
 * columns). It edits the given holder state; Finish attaches it to the mapping.
 */
public class RelationshipMappingWizard {

    private final FieldHolderState holder;
    private final RelationshipElement field;
    private final MappingContext mappingContext;
    private RelationshipState state;
    private boolean linkWithJoin;
    private final RelationshipMappingStep[] steps;

    private RelationshipMappingWizard(FieldHolderState holder, RelationshipElement field,
            MappingContext context) {
        this.holder = holder;
        this.field = field;
        mappingContext = context;
        state = holder.getCurrentStateForField(field);
        linkWithJoin = (state != null) && state.isJoinRelationship();
        steps = new RelationshipMappingStep[] {new RelatedClassStep(this),
            new MapLocalToForeignKeyStep(this), new MapJoinToForeignKeyStep(this)};
        updateContent();
        // the steps edit the field's state, so an unmapped field starts from the default one
        if (state == null) {
            replaceStateObject(false);
        }
    }

    /**
     * Shows the wizard for the relationship field of the holder; true when it was finished
     * (and so attached).
     */
    public static boolean showWizard(FieldHolderState holder, RelationshipElement field,
            MappingContext context) {
        return DialogDisplayer.getDefault().notify(createWizardDescriptor(holder, field, context))
            == WizardDescriptor.FINISH_OPTION;
    }

    /**
     * Builds the wizard without showing it; the holder is attached when the descriptor's value
     * becomes Finish.
     */
    public static WizardDescriptor createWizardDescriptor(final FieldHolderState holder,
            RelationshipElement field, MappingContext context) {
        final RelationshipMappingWizard wizard =
            new RelationshipMappingWizard(holder, field, context);
        WizardDescriptor descriptor = new WizardDescriptor(new WizardDescriptor.Panel[] {
            wizard.steps[0], wizard.new KeyStep()});
        descriptor.setTitle(context.getString("RMW_Title"));
        descriptor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("value".equals(evt.getPropertyName())                      // NOI18N
                        && evt.getNewValue() == WizardDescriptor.FINISH_OPTION) {
                    try {
                        MappingStrategy.attach(holder);
                    } catch (ModelException e) {
                        Util.showError(e);
                    }
                }
            }
        });
        return descriptor;
    }

    MappingContext getMappingContext() {
        return mappingContext;
    }

    FieldHolderState getHolderState() {
        return holder;
    }

    RelationshipElement getField() {
        return field;
    }

    RelationshipState getRelationshipState() {
        return state;
    }

    /** Records that the relationship is linked through a join table. */
    void setLinkWithJoin() {
        linkWithJoin = true;
        updateContent();
    }

    /** Records that the relationship is linked directly. */
    void setLinkDirectly() {
        linkWithJoin = false;
        updateContent();
    }

    /** The key step of the chosen link. */
    private RelationshipMappingStep getKeyStep() {
        return linkWithJoin ? steps[2] : steps[1];
    }

    /** Names the two steps of the chosen link in the wizard's step list. */
    private void updateContent() {
        String[] names = new String[] {mappingContext.getString(steps[0].getSubtitleKey()),
            mappingContext.getString(getKeyStep().getSubtitleKey())};
        for (int i = 0; i < 2; i++) {
            RelationshipMappingStep step = (i == 0) ? steps[0] : getKeyStep();
            step.putClientProperty("WizardPanel_contentData", names);                // NOI18N
            step.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(i)); // NOI18N
        }
    }

    /** The join table of the current state, or null. */
    TableElement getJoinTable() {
        return getTable((state != null) ? state.getJoinTable() : null);
    }

    /** The table of the given name in the schema of the field's class, or null. */
    TableElement getTable(String name) {
        return (name == null) ? null : TableElement.forName(NameUtil.getAbsoluteTableName(
            holder.getTableState().getCurrentSchemaName(), name));
    }

    /**
     * Puts a new state for the field into the holder: the state of the inverse field when that
     * is complete and linked the chosen way, else the default state for the chosen link. The
     * related field is kept. The flag is passed on as the default state's "both sides".
     */
    void replaceStateObject(boolean both) {
        RelationshipElement related = holder.getCurrentRelatedField(field);
        RelationshipState inverse = (related != null)
            ? RelationshipState.getInverseStateForField(holder, field) : null;
        if ((inverse != null) && inverse.getColumnPairState().hasCompleteRows()
                && (inverse.isJoinRelationship() == linkWithJoin)) {
            holder.replaceFieldState(field, inverse);
        } else {
            holder.addDefaultStateForField(field, getJoinTable(), linkWithJoin, both);
        }
        holder.setCurrentRelatedField(field, related);
        replaceDataObject(holder.getCurrentStateForField(field));
    }

    /** Makes the state the one the steps show; they are filled from it when shown next. */
    void replaceDataObject(RelationshipState newState) {
        state = newState;
        for (int i = 0; i < steps.length; i++) {
            steps[i].setNeedsPopulate(true);
        }
    }

    /**
     * The second wizard panel: the direct or the join table key step, as chosen on the first.
     */
    private class KeyStep implements WizardDescriptor.Panel {

        private RelationshipMappingStep step() {
            return getKeyStep();
        }

        public Component getComponent() {
            return step();
        }

        public HelpCtx getHelp() {
            return step().getHelp();
        }

        /** A state linked the chosen way is made first if there is none. */
        public void readSettings(Object settings) {
            if ((state == null) || (state.isJoinRelationship() != linkWithJoin)) {
                replaceStateObject(false);
            }
            step().readSettings(settings);
        }

        public void storeSettings(Object settings) {
            step().storeSettings(settings);
        }

        public boolean isValid() {
            return step().isValid();
        }

        public void addChangeListener(ChangeListener l) {
            steps[1].addChangeListener(l);
            steps[2].addChangeListener(l);
        }

        public void removeChangeListener(ChangeListener l) {
            steps[1].removeChangeListener(l);
            steps[2].removeChangeListener(l);
        }
    }
}
