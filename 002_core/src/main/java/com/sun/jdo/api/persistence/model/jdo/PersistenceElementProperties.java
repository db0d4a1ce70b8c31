package com.sun.jdo.api.persistence.model.jdo;

/**
 * Marker for the property names of the persistence elements.
 */
public interface PersistenceElementProperties {
}
