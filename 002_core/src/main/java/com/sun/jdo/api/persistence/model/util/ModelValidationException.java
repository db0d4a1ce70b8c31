package com.sun.jdo.api.persistence.model.util;

/**
 * One problem found by the model validation: an error or a warning, with
 * the object at fault.
 */
public class ModelValidationException extends Exception {
    public static final int ERROR = 0;
    public static final int WARNING = 1;

    private final int type;
    private final Object offendingObject;

    public ModelValidationException(int type, Object offendingObject, String message) {
        super(message);
        this.type = type;
        this.offendingObject = offendingObject;
    }

    /** ERROR or WARNING. */
    public int getType() {
        return type;
    }

    /** The source element (class or field) at fault, or the model element, or null. */
    public Object getOffendingObject() {
        return offendingObject;
    }
}
