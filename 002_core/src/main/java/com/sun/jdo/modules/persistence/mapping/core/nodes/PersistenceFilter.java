package com.sun.jdo.modules.persistence.mapping.core.nodes;

import org.openide.src.nodes.ClassElementFilter;

public class PersistenceFilter extends ClassElementFilter {

    /**
     * Bit 11, value 2048, and ADDED is the same single bit. This is not the category index used in
     * PersistenceExplorerFactory.
     */
    public static final int CONCURRENCY_GROUP = 1 << 11;
    protected static final int ADDED = CONCURRENCY_GROUP;

    // bit sum including ADDED bits
    public static final int ALL = 2303;

    /** Default order */
    public static final int[] DEFAULT_ORDER = {
        CONCURRENCY_GROUP,
    };

    /** Creates new PersistenceFilter */
    public PersistenceFilter() {
    }

    // Creates new PersistenceFilter with the given order
    public PersistenceFilter(int[] order) {
        this();
        setOrder(order);
    }
}
