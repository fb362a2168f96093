/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

public class Str {

	public static String stripBlanks(String str) {
		return str.trim();
	}

	public static int strToInt(String str) {
		return Integer.parseInt(str.trim());
	}

	public static double strToDouble(String str) {
		return Double.parseDouble(str.trim());
	}
}
