package com.sun.jdo.api.persistence.model;

/**
 * Thrown when a change to the persistence or mapping model is refused.
 */
public class ModelException extends Exception {
    public ModelException(String message) {
        super(message);
    }
}
