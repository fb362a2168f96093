/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** Int dates count days, 1 being 1900-01-01; 0 means no date. */
public class OCalendar {

	private static final long EPOCH = LocalDate.of(1899, 12, 31).toEpochDay();

	static LocalDate toLocalDate(int jd) {
		return LocalDate.ofEpochDay(EPOCH + jd);
	}

	static int fromLocalDate(LocalDate date) {
		return (int) (date.toEpochDay() - EPOCH);
	}

	public static int today() {
		return fromLocalDate(LocalDate.now());
	}

	public static int getDay(int jd) {
		return jd == 0 ? 0 : toLocalDate(jd).getDayOfMonth();
	}

	public static int getMonth(int jd) {
		return jd == 0 ? 0 : toLocalDate(jd).getMonthValue();
	}

	public static int getYear(int jd) {
		return jd == 0 ? 0 : toLocalDate(jd).getYear();
	}

	/** @return the int date of a yyyyMMdd string, -1 where it is no date */
	public static int convertYYYYMMDDToJd(String yyyyMMdd) {
		try {
			return fromLocalDate(LocalDate.parse(yyyyMMdd.trim(), DateTimeFormatter.BASIC_ISO_DATE));
		} catch (DateTimeParseException | NullPointerException e) {
			return -1;
		}
	}

	/** yyyy-MM-dd */
	public static String formatJdForDbAccess(int jd) {
		return toLocalDate(jd).toString();
	}
}
