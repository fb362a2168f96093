/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

public class SystemUtil {

	/** @return the environment variable, null when unset */
	public static String getEnvVariable(String name) {
		return System.getenv(name);
	}
}
