/*
 * Checks that DateIdentification.identify returns the expected SimpleDateFormat pattern for
 * English and German samples, and that each pattern strictly parses its own sample in the given
 * locale. It also checks that words that are no date names, or a lone number, raise
 * DataFormatException.
 */
package com.dratatix.util.csvHandling.oWrapper.dateIdentification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.DataFormatException;
import org.junit.jupiter.api.Test;

class DateIdentificationTest {

	@Test
	void identifiesDateFormats() throws Exception {
		assertIdentified("yyyy-MM-dd", "2024-03-05", Locale.ENGLISH);
		assertIdentified("EEEE, dd. MMMM yyyy", "Dienstag, 5. M\u00e4rz 2024", Locale.GERMAN);
		assertIdentified("dd MMMM", "5 M\u00e4rz", Locale.GERMAN);
		assertIdentified("dd/MMMM/yyyy HH:mm:ss", "03/Jan/2024 14:30:00", Locale.ENGLISH);
		assertIdentified("yyyy-MM-dd hh:mm:ss aa", "2024-01-31 10:30:15 pm", Locale.ENGLISH);
	}

	/** the format is identified and reads the date back */
	private static void assertIdentified(String format, String date, Locale locale) throws Exception {
		// identify gets no locale, so it must recognise German names by itself; the locale only
		// serves the parse check below.
		assertEquals(format, new DateIdentification().identify(date));
		SimpleDateFormat parser = new SimpleDateFormat(format, locale);
		// Strict parsing makes out-of-range fields, such as day 32, throw a ParseException instead
		// of rolling over, and that exception fails the test.
		parser.setLenient(false);
		parser.parse(date);
	}

	@Test
	void refusesWordsThatAreNoDate() {
		assertThrows(DataFormatException.class, () -> new DateIdentification().identify("31 hello 2024"));
		assertThrows(DataFormatException.class, () -> new DateIdentification().identify("Montag Monday"));
		assertThrows(DataFormatException.class, () -> new DateIdentification().identify("7"));
	}
}
