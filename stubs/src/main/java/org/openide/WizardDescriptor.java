// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import org.openide.util.HelpCtx;

/**
 * A wizard over a sequence of panels with Back, Next, Finish and Cancel. The settings
 * object handed to the panels is this descriptor. Its valid flag follows the current panel.
 */
public class WizardDescriptor extends DialogDescriptor {
    public static final Object NEXT_OPTION = new Option("Next >"); // NOI18N
    public static final Object PREVIOUS_OPTION = new Option("< Back"); // NOI18N
    public static final Object FINISH_OPTION = new Option("Finish"); // NOI18N

    private final Panel[] panels;
    private int index;
    private final ChangeListener listener = e -> setValid(current().isValid());
    private JPanel pane;

    public WizardDescriptor(Panel[] panels) {
        super(null, null);
        this.panels = panels;
        current().addChangeListener(listener);
        current().readSettings(this);
        setValid(current().isValid());
    }

    /** The panel shown now. */
    public Panel current() {
        return panels[index];
    }

    /** Stores the current panel's settings and moves to the next one, if the current is valid. */
    public void doNextClick() {
        if (isEnabled(NEXT_OPTION)) {
            move(index + 1);
        }
    }

    /** Stores the current panel's settings and moves back one panel. */
    public void doPreviousClick() {
        if (isEnabled(PREVIOUS_OPTION)) {
            move(index - 1);
        }
    }

    /** Stores the current panel's settings and ends with FINISH_OPTION, if finishing is allowed. */
    public void doFinishClick() {
        if (isEnabled(FINISH_OPTION)) {
            current().storeSettings(this);
            setValue(FINISH_OPTION);
        }
    }

    /** Ends with CANCEL_OPTION. */
    public void doCancelClick() {
        setValue(CANCEL_OPTION);
    }

    private void move(int newIndex) {
        current().storeSettings(this);
        current().removeChangeListener(listener);
        int old = index;
        index = newIndex;
        current().addChangeListener(listener);
        current().readSettings(this);
        setValid(current().isValid());
        if (pane != null) {
            fill();
        }
        support.firePropertyChange("current", old, index); // NOI18N
    }

    /** The wizard's content: the steps list and the current panel's component. */
    public Object getMessage() {
        if (pane == null) {
            pane = new JPanel(new BorderLayout(8, 0));
            // a wizard opens at one size that fits its largest step, whatever a step's own size
            Dimension size = new Dimension(640, 400);
            for (int i = 0; i < panels.length; i++) {
                Dimension step = panels[i].getComponent().getPreferredSize();
                size.setSize(Math.max(size.width, step.width + 170), Math.max(size.height, step.height));
            }
            pane.setPreferredSize(size);
            fill();
        }
        return pane;
    }

    private void fill() {
        pane.removeAll();
        Component c = current().getComponent();
        if (c instanceof JComponent) {
            Object data = ((JComponent) c).getClientProperty("WizardPanel_contentData"); // NOI18N
            Object selected = ((JComponent) c).getClientProperty("WizardPanel_contentSelectedIndex"); // NOI18N
            if (data instanceof String[]) {
                JList steps = new JList((String[]) data);
                steps.setEnabled(false);
                steps.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                if (selected instanceof Integer) {
                    steps.setSelectedIndex(((Integer) selected).intValue());
                }
                steps.setPreferredSize(new Dimension(160, steps.getPreferredSize().height));
                pane.add(steps, BorderLayout.WEST);
            }
        }
        pane.add(c, BorderLayout.CENTER);
        pane.revalidate();
        pane.repaint();
    }

    public Object[] getOptions() {
        return new Object[] { PREVIOUS_OPTION, NEXT_OPTION, FINISH_OPTION, CANCEL_OPTION };
    }

    public Object getInitialValue() {
        return NEXT_OPTION;
    }

    boolean isEnabled(Object option) {
        if (option == PREVIOUS_OPTION) {
            return index > 0;
        }
        if (option == NEXT_OPTION) {
            return current().isValid() && index < panels.length - 1;
        }
        if (option == FINISH_OPTION) {
            return current().isValid() && (index == panels.length - 1 || current() instanceof FinishPanel);
        }
        return true;
    }

    boolean press(Object option) {
        if (option == NEXT_OPTION) {
            doNextClick();
            return false;
        }
        if (option == PREVIOUS_OPTION) {
            doPreviousClick();
            return false;
        }
        if (option == FINISH_OPTION) {
            doFinishClick();
            return getValue() == FINISH_OPTION;
        }
        doCancelClick();
        return true;
    }

    /** One step of a wizard. */
    public interface Panel {
        Component getComponent();

        HelpCtx getHelp();

        /** Fills the panel from the settings when it is shown. */
        void readSettings(Object settings);

        /** Writes the panel's input into the settings when it is left. */
        void storeSettings(Object settings);

        boolean isValid();

        void addChangeListener(ChangeListener l);

        void removeChangeListener(ChangeListener l);
    }

    /** A panel on which the wizard may finish before the last one. */
    public interface FinishPanel extends Panel {
    }
}
