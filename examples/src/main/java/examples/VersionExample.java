/*
 * Prints six values from Version, one labelled line each, in this order: version, full version,
 * product name, major, minor and build.
 */
package examples;

import com.sun.appserv.server.util.Version;

/** Prints the version figures of 001_util. */
public class VersionExample {

    public static void main(String[] args) {
        System.out.println("version:      " + Version.getVersion());
        System.out.println("full version: " + Version.getFullVersion());
        System.out.println("product:      " + Version.getProductName());
        System.out.println("major:        " + Version.getMajorVersion());
        System.out.println("minor:        " + Version.getMinorVersion());
        System.out.println("build:        " + Version.getBuildVersion());
    }
}
