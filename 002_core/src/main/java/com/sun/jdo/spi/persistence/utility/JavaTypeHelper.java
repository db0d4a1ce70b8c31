package com.sun.jdo.spi.persistence.utility;

/** Java type utilities. */
public class JavaTypeHelper {
    private JavaTypeHelper() {
    }

    private static final Class[][] WRAPPERS = {
        {Boolean.TYPE, Boolean.class}, {Character.TYPE, Character.class}, {Byte.TYPE, Byte.class},
        {Short.TYPE, Short.class}, {Integer.TYPE, Integer.class}, {Long.TYPE, Long.class},
        {Float.TYPE, Float.class}, {Double.TYPE, Double.class}, {Void.TYPE, Void.class}};

    /** The wrapper class of a primitive type (int.class gives Integer.class); any other class itself. */
    public static Class getWrapperClass(Class primitiveType) {
        for (int i = 0; i < WRAPPERS.length; i++) {
            if (WRAPPERS[i][0] == primitiveType) {
                return WRAPPERS[i][1];
            }
        }
        return primitiveType;
    }
}
