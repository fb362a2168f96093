/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.time.LocalTime;

public class Util {

	/** Stands for no table. */
	public static final Table NULL_TABLE = null;

	/** @return the environment variable, null when unset */
	public static String getEnv(String name) {
		return System.getenv(name);
	}

	/** @return the seconds of the day */
	public static int timeGetServerTime() {
		return LocalTime.now().toSecondOfDay();
	}

	/** @return the time of day as HH:MM:SS */
	public static String timeGetServerTimeHMS() {
		int time = timeGetServerTime();
		return String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
	}
}
