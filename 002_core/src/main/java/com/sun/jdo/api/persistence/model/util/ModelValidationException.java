package com.sun.jdo.api.persistence.model.util;

/**
 * One problem found by the model validation: an error (type 0) or a
 * warning (type 1), with the object at fault.
 */
public class ModelValidationException extends Exception {
    private final int type;
    private final Object offendingObject;

    public ModelValidationException(int type, Object offendingObject, String message) {
        super(message);
        this.type = type;
        this.offendingObject = offendingObject;
    }

    /** 0 = error, 1 = warning. */
    public int getType() {
        return type;
    }

    /** The source element (class or field) at fault, or the model element, or null. */
    public Object getOffendingObject() {
        return offendingObject;
    }
}
