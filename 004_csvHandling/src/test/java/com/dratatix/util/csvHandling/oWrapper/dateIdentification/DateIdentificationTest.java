package com.dratatix.util.csvHandling.oWrapper.dateIdentification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.zip.DataFormatException;
import org.junit.jupiter.api.Test;

class DateIdentificationTest {

	// J32
	@Test
	void identifiesDateFormats() throws Exception {
		DateIdentification identification = new DateIdentification();
		assertEquals("yyyy-MM-dd", identification.identify("2024-01-31"));
		assertEquals("EEEE, dd. MMMM yyyy", identification.identify("Montag, 5. M\u00e4rz 2024"));
		assertEquals("dd/MMMM/yyyy HH:mm:ss", identification.identify("03/Jan/2024 14:30:00"));
		assertEquals("yyyy-MM-dd hh:mm:ss aa", identification.identify("2024-01-31 10:30:15 pm"));
	}

	@Test
	void refusesWordsThatAreNoDate() {
		assertThrows(DataFormatException.class, () -> new DateIdentification().identify("31 hello 2024"));
		assertThrows(DataFormatException.class, () -> new DateIdentification().identify("Montag Monday"));
	}
}
