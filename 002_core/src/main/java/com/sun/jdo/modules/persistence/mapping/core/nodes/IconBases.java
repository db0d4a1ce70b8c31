package com.sun.jdo.modules.persistence.mapping.core.nodes;

/**
 * Icon resource paths.
 *
 */
interface IconBases {

    /**
     * Shared prefix for the resource paths. The names carry no file extension, since setIconBase
     * takes a base name.
     */
    String _prefix = "com/sun/jdo/modules/persistence/mapping/core/resources/"; // NOI18N

    /** The path to the persistent badge icon. */
    String PERSISTENT_BADGE = _prefix + "persistence-badge"; // NOI18N

    /** The path to the relationship badge icon. */
    String RELATIONSHIP_BADGE = _prefix + "relationship-badge"; // NOI18N
    
    /** The concurrency group category icon. */
    String CONCURRENCY_GROUP_CATEGORY = _prefix + "groups"; // NOI18N

    /** The concurrency group element icon. */
    String CONCURRENCY_GROUP_ELEMENT = _prefix + "group"; // NOI18N
}
