package com.sun.jdo.api.persistence.model.jdo.impl;

/**
 * The data behind a new concurrency group: its name.
 */
public class ConcurrencyGroupElementImpl {
    private final String name;

    public ConcurrencyGroupElementImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
