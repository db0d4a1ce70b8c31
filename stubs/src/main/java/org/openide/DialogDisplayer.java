// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Shows descriptors as real modal Swing dialogs. Tests put a subclass in place with
 * setDefault that answers by setting the descriptor's value instead.
 */
public class DialogDisplayer {
    private static DialogDisplayer instance;

    /**
     * Unlike the public class, which is abstract, finds its default through the IDE's lookup and
     * has no setDefault, this stub creates a plain Swing displayer on first use and keeps whatever
     * setDefault last stored.
     */
    public static synchronized DialogDisplayer getDefault() {
        if (instance == null) {
            instance = new DialogDisplayer();
        }
        return instance;
    }

    /** Replaces the default displayer; null restores the Swing one. */
    public static synchronized void setDefault(DialogDisplayer displayer) {
        instance = displayer;
    }

    /** Shows the descriptor modally and returns the chosen option. */
    public Object notify(NotifyDescriptor descriptor) {
        build(descriptor).setVisible(true);
        return descriptor.getValue();
    }

    /** A modal dialog, not yet shown, whose buttons set the descriptor's value. */
    public Dialog createDialog(DialogDescriptor descriptor) {
        return build(descriptor);
    }

    private static JDialog build(final NotifyDescriptor d) {
        final JDialog dialog = new JDialog((Frame) null, d.getTitle(), true);
        Object message = d.getMessage();
        JComponent content = (message instanceof Component)
            ? new JPanel(new BorderLayout())
            : new JOptionPane(message, d.getMessageType(), JOptionPane.DEFAULT_OPTION, null, new Object[0]);
        if (message instanceof Component) {
            content.add((Component) message, BorderLayout.CENTER);
        }
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        final Object[] options = d.getOptions();
        final JButton[] buttons = new JButton[options.length];
        JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (int i = 0; i < options.length; i++) {
            final Object option = options[i];
            buttons[i] = new JButton(String.valueOf(option));
            buttons[i].addActionListener(e -> {
                if (d.press(option)) {
                    dialog.dispose();
                }
            });
            row.add(buttons[i]);
            if (option == d.getInitialValue()) {
                dialog.getRootPane().setDefaultButton(buttons[i]);
            }
        }
        final PropertyChangeListener refresh = e -> {
            for (int i = 0; i < options.length; i++) {
                buttons[i].setEnabled(d.isEnabled(options[i]));
            }
            if (e != null && "current".equals(e.getPropertyName())) { // NOI18N
                dialog.pack();
            }
        };
        refresh.propertyChange(null);
        d.addPropertyChangeListener(refresh);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                d.setValue(NotifyDescriptor.CLOSED_OPTION);
                dialog.dispose();
            }

            public void windowClosed(WindowEvent e) {
                d.removePropertyChangeListener(refresh);
            }
        });
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.getContentPane().add(row, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        return dialog;
    }
}
