/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.io.Serializable;

/** A date (an int date of {@link OCalendar}) and a time (seconds of the day). */
public class ODateTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private int date;
	private int time;

	public static ODateTime dtNew() {
		return new ODateTime();
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setDateTime(int date, int time) {
		this.date = date;
		this.time = time;
	}

	/** yyyy-MM-dd HH:mm:ss */
	public String formatForDbAccess() {
		return OCalendar.formatJdForDbAccess(date)
				+ String.format(" %02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
	}

	ODateTime copy() {
		ODateTime copy = new ODateTime();
		copy.setDateTime(date, time);
		return copy;
	}
}
