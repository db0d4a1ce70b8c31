/*
 * Checks that Version.getFullVersion returns exactly the expected full version string.
 */
package com.sun.appserv.server.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

    @Test
    public void fullVersionJoinsTheFigures() {
        // assertEquals compares whole strings, so any change to the version or build text breaks
        // this.
        assertEquals("Sun ONE Application Server 7.0.0_04 (build A041523-271459)",
                Version.getFullVersion());
    }
}
