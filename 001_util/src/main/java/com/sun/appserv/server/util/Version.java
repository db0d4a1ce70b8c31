package com.sun.appserv.server.util;

/**
	Version is used to provide version information for the application
	server, such as the major and minor version as well as the human
	readable full version and the build version.
*/

public class Version {

        private static String brand_name=      "Sun ONE";
        private static String product_name=    "Application Server";        
	private static String full_version = 	"7.0.0_04";
        private static String major_version =	"7";
        private static String minor_version =	"0.0_04";
        private static String build_id =	"A041523-271459";

	public static String getVersion() {
		// Major and minor are joined with a dot, so "7" and "0.0_04" give "7.0.0_04";
		// minor_version must not start with a dot.
		return (brand_name + " " + product_name + " " + major_version + "." + minor_version);
	}

	public static String getFullVersion() {
            // Appends the build id in parentheses, e.g. "... 7.0.0_04 (build A041523-271459)".
            return ( getVersion() + " (" + "build " + build_id + ")");
	}

	public static String getMajorVersion() {
		return(major_version);
	}

	public static String getMinorVersion() {
		return(minor_version);
	}

	public static String getBuildVersion() {
		return(build_id);
	}
        
        public static String getProductName() {
                return (product_name);
        }
}
