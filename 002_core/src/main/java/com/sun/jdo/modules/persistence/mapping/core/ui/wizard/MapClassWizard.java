package com.sun.jdo.modules.persistence.mapping.core.ui.wizard;

import com.sun.jdo.api.persistence.mapping.core.ClassState;
import com.sun.jdo.api.persistence.mapping.core.MappingStrategy;
import com.sun.jdo.api.persistence.model.ModelException;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;

/**
 * Wizard that maps a class to its primary and secondary tables. Finish attaches the chosen
 * tables to the class's mapping; Cancel leaves the mapping as it was.
 */
public class MapClassWizard {

    private final MappingContext mappingContext;

    private MapClassWizard(MappingContext context) {
        mappingContext = context;
    }

    /** The mapping context of the wizard's steps. */
    public MappingContext getMappingContext() {
        return mappingContext;
    }

    /**
     * Shows the wizard for the class and returns the option that closed it.
     */
    public static Object showWizard(MappingClassElement classElement, MappingContext context) {
        return DialogDisplayer.getDefault().notify(createWizardDescriptor(classElement, context));
    }

    /**
     * Builds the wizard for the class without showing it; the chosen tables are attached when
     * the descriptor's value becomes Finish.
     */
    public static WizardDescriptor createWizardDescriptor(MappingClassElement classElement,
            MappingContext context) {
        SelectTablesStep step = new SelectTablesStep(new MapClassWizard(context));
        final ClassState state = new ClassState(classElement);

        step.setStateObject(state);
        // The select tables step is the second one (index 1), after the schema choice.
        step.putClientProperty("WizardPanel_contentData", new String[] {          // NOI18N
            context.getString("MCW_Step_Select_Schema"), context.getString("MCW_Step_Select_Tables")});

        WizardDescriptor descriptor = new WizardDescriptor(new WizardDescriptor.Panel[] {step});
        descriptor.setTitle(context.getString("MENU_MAP_TO_TABLES"));
        descriptor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("value".equals(evt.getPropertyName())                      // NOI18N
                        && evt.getNewValue() == WizardDescriptor.FINISH_OPTION) {
                    try {
                        MappingStrategy.attach(state.getTableState());
                    } catch (ModelException e) {
                        Util.showError(e);
                    }
                }
            }
        });
        return descriptor;
    }
}
