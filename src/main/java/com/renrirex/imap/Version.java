package com.renrirex.imap;

/**
 * This class contains version information of the library.
 */
public class Version {
	
	private static int majorVersion = 1;
	private static int minorVersion = 0; 
	private static String libName = "iMap4Android";
	/**
	 * Built once when the class loads, from the fields above, e.g. "iMap4Android Version 1.0". It
	 * must stay declared after them, or it would read null and 0.
	 */
	private static String version = libName + " Version " + majorVersion + "." + minorVersion;

	/**
	 * Returns the name of the library.
	 * @return Library name.
	 */
	public static String getLibName() {
		return libName;
	}
	
	/**
	 * Returns the major version number of the library.
	 * @return Major version number.
	 */
	public static int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Returns the minor version number of the library.
	 * @return Minor version number.
	 */
	public static int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * Returns a printable version string of this library, containing the name 
	 * and the major as well as the minor version information.
	 * @return Version string.
	 */
	public static String getVersion() {
		return version;
	}
	
}
