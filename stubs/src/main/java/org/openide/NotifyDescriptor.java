// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** What a dialog shows: message, title, options; holds the chosen option and the valid flag. */
public class NotifyDescriptor {
    public static final Object YES_OPTION = new Option("Yes"); // NOI18N
    public static final Object NO_OPTION = new Option("No"); // NOI18N
    public static final Object OK_OPTION = new Option("OK"); // NOI18N
    public static final Object CANCEL_OPTION = new Option("Cancel"); // NOI18N
    public static final Object CLOSED_OPTION = new Option("Closed"); // NOI18N

    public static final int DEFAULT_OPTION = -1;
    public static final int YES_NO_OPTION = 0;
    public static final int YES_NO_CANCEL_OPTION = 1;
    public static final int OK_CANCEL_OPTION = 2;

    public static final int ERROR_MESSAGE = 0;
    public static final int INFORMATION_MESSAGE = 1;
    public static final int WARNING_MESSAGE = 2;
    public static final int QUESTION_MESSAGE = 3;
    public static final int PLAIN_MESSAGE = -1;

    private Object message;
    private String title;
    private int optionType;
    private int messageType;
    private Object[] options;
    private Object initialValue;
    private Object value;
    private boolean valid = true;
    final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public NotifyDescriptor(Object message, String title, int optionType, int messageType,
                            Object[] options, Object initialValue) {
        this.message = message;
        this.title = title;
        this.optionType = optionType;
        this.messageType = messageType;
        this.options = options;
        this.initialValue = initialValue;
    }

    public Object getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMessageType() {
        return messageType;
    }

    /** The given options, or the ones of the option type. */
    public Object[] getOptions() {
        if (options != null) {
            return options;
        }
        switch (optionType) {
        case YES_NO_OPTION: return new Object[] { YES_OPTION, NO_OPTION };
        case YES_NO_CANCEL_OPTION: return new Object[] { YES_OPTION, NO_OPTION, CANCEL_OPTION };
        case OK_CANCEL_OPTION: return new Object[] { OK_OPTION, CANCEL_OPTION };
        default: return new Object[] { OK_OPTION };
        }
    }

    public Object getInitialValue() {
        return initialValue;
    }

    /** The chosen option; null until the dialog is answered. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object newValue) {
        Object old = value;
        value = newValue;
        support.firePropertyChange("value", old, newValue); // NOI18N
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean newValid) {
        boolean old = valid;
        valid = newValid;
        support.firePropertyChange("valid", old, newValid); // NOI18N
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    /** Whether the button of the option can be pressed now. */
    boolean isEnabled(Object option) {
        return valid || !(option == OK_OPTION || option == YES_OPTION);
    }

    /** The button of the option was pressed; true when the dialog closes. */
    boolean press(Object option) {
        setValue(option);
        return true;
    }

    /** An information message with one OK button. */
    public static class Message extends NotifyDescriptor {
    public Message(Object message, int messageType) {
            super(message, "Message", DEFAULT_OPTION, messageType, null, OK_OPTION); // NOI18N
        }
    }

    /** A question answered with the options of the option type. */
    public static class Confirmation extends NotifyDescriptor {
        public Confirmation(Object message, int optionType) {
            this(message, optionType, QUESTION_MESSAGE);
        }

        public Confirmation(Object message, int optionType, int messageType) {
            super(message, "Select an Option", optionType, messageType, null, null); // NOI18N
        }
    }

    /** A shared option object; its text labels the button. */
    static final class Option {
        private final String label;

        Option(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }
}
