/*
 * Checks ConstRepository against entries inserted once into USER_const_repository. It covers
 * lookup by context and sub context with blank fallbacks, typed getters with defaults and type
 * errors, multi values and their SQL literal form, and placeholder replacement in strings. The
 * tests only read the table, so they do not depend on their order.
 */
package com.dratatix.util.constrepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConstRepositoryTest {

	/**
	 * Codes written to the type column. A getter for a different kind than the stored code throws
	 * ConstantTypeException.
	 */
	private static final int INT = 0, DOUBLE = 1, STRING = 2, DATETIME = 11, DATE = 100, TIME = 101;
	/**
	 * Julian day of 2024-01-31, used both for stored dates and for expected results.
	 */
	private static final int JD = OCalendar.convertYYYYMMDDToJd("20240131");

	private static Table entries;

	/**
	 * Puts the value into the column that matches its Java class; anything other than an Integer,
	 * Double or String must be an ODateTime. The other value columns of the row stay empty.
	 */
	private static void add(String context, String subContext, String name, int type, Object value) throws Exception {
		int row = entries.addRow();
		entries.setString("context", row, context);
		entries.setString("sub_context", row, subContext);
		entries.setString("name", row, name);
		entries.setInt("type", row, type);
		if (value instanceof Integer) {
			entries.setInt("int_value", row, (Integer) value);
		} else if (value instanceof Double) {
			entries.setDouble("double_value", row, (Double) value);
		} else if (value instanceof String) {
			entries.setString("string_value", row, (String) value);
		} else {
			entries.setDateTime("date_value", row, (ODateTime) value);
		}
	}

	/**
	 * A date-time on JD with the given seconds after midnight; for example, 3661 is 01:01:01.
	 */
	private static ODateTime dt(int seconds) {
		ODateTime dt = ODateTime.dtNew();
		dt.setDateTime(JD, seconds);
		return dt;
	}

	@BeforeAll
	static void repository() throws Exception {
		entries = Table.tableNew("USER_const_repository");
		entries.addCols("S(context) S(sub_context) S(name) I(type) S(string_value) I(int_value) F(double_value)");
		entries.addCol("date_value", COL_TYPE_ENUM.COL_DATE_TIME);
		// Entries "a" to "d" test the fallback order: Ctx/Sub, then Ctx with a blank sub context,
		// then a blank context with Sub, then both blank. "a" has all four levels, "b" lacks the
		// first, "c" lacks the first two, and "d" has only the blank one plus Other/Sub.
		add("Ctx", "Sub", "a", INT, 1);
		add("Ctx", " ", "a", INT, 2);
		add(" ", "Sub", "a", INT, 3);
		add(" ", " ", "a", INT, 4);
		add("Ctx", " ", "b", INT, 2);
		add(" ", "Sub", "b", INT, 3);
		add(" ", " ", "b", INT, 4);
		add(" ", "Sub", "c", INT, 3);
		add(" ", " ", "c", INT, 4);
		add(" ", " ", "d", INT, 4);
		add("Other", "Sub", "d", INT, 5);
		add("Ctx", "Sub", "rate", DOUBLE, 1.5);
		add("Ctx", "Sub", "text", STRING, "hello");
		add("Ctx", "Sub", "day", DATE, dt(0));
		add("Ctx", "Sub", "clock", TIME, dt(3600));
		add("Ctx", "Sub", "stamp", DATETIME, dt(3661));
		// Two rows under one name form a multi value, read through the multi getters.
		add("Ctx", "Sub", "names", STRING, "x");
		add("Ctx", "Sub", "names", STRING, "y");
		add("Ctx", "Sub", "numbers", INT, 7);
		add("Ctx", "Sub", "numbers", INT, 8);
		add("Ctx", "Sub", "rates", DOUBLE, 0.5);
		add("Ctx", "Sub", "rates", DOUBLE, 2.5);
		add("Ctx", "Sub", "stamps", DATETIME, dt(3661));
		add("Ctx", "Sub", "days", DATE, dt(0));
		add("Ctx", "Sub", "quoted", STRING, "it's");
		// The % strings test the placeholders: an environment variable, date parts, a 12-hour
		// clock with am/pm, a doubled %% and an unknown name.
		add("Ctx", "Sub", "path", STRING, "%PATH%/bin");
		add("Ctx", "Sub", "file", STRING, "out_%yyyy%%MM%%dd%.csv");
		add("Ctx", "Sub", "time", STRING, "%HH%:%mm% %a%");
		add("Ctx", "Sub", "hour", STRING, "%hh%");
		add("Ctx", "Sub", "percent", STRING, "100%% sure %NO_SUCH_VARIABLE_42%");
		// insert returns 1 when the rows are stored.
		assertEquals(1, DBUserTable.insert(entries));
	}

	@Test
	void theMostSpecificEntryWins() throws Exception {
		ConstRepository repository = new ConstRepository("Ctx", "Sub");
		// The most specific existing level wins: 1 from Ctx/Sub, 2 from Ctx/blank, 3 from
		// blank/Sub and 4 from blank/blank.
		assertEquals(1, repository.getIntValue("a"));
		assertEquals(2, repository.getIntValue("b"));
		assertEquals(3, repository.getIntValue("c"));
		assertEquals(4, repository.getIntValue("d"));
		// With only a context, "a" resolves to the Ctx entry with a blank sub context.
		assertEquals(2, new ConstRepository("Ctx").getIntValue("a"));
		// Other/Else matches no entry for "c" besides blank/blank, so the result is 4. For "d",
		// Other/Sub wins with 5 over the blank 4.
		assertEquals(4, new ConstRepository("Other", "Else").getIntValue("c"));
		assertEquals(5, new ConstRepository("Other", "Sub").getIntValue("d"));
	}

	@Test
	void readsTypedValuesDefaultsAndErrors() throws Exception {
		ConstRepository repository = new ConstRepository("Ctx", "Sub");
		assertEquals(1.5, repository.getDoubleValue("rate"));
		assertEquals("hello", repository.getStringValue("text"));
		assertEquals(JD, repository.getDateValue("day"));
		assertEquals(3600, repository.getTimeValue("clock"));
		ODateTime stamp = repository.getDateTimeValue("stamp");
		assertEquals(JD, stamp.getDate());
		assertEquals(3661, stamp.getTime());
		// getValue returns the stored object, so a date comes back as an Integer day number.
		assertEquals(Integer.valueOf(JD), repository.getValue("day"));
		assertEquals("hello", repository.getValue("text"));

		// A default is used only when the name is missing. A name stored as another kind still
		// throws, as "rate" does for a string getter with a default.
		assertEquals(9, repository.getIntValue("missing", 9));
		assertEquals("def", repository.getStringValue("missing", "def"));
		assertEquals(3661, repository.getDateTimeValue("missing", dt(3661)).getTime());
		assertEquals("def", repository.getValue("missing", "def"));

		assertThrows(ConstantNameException.class, () -> repository.getIntValue("missing"));
		assertThrows(ConstantTypeException.class, () -> repository.getIntValue("text"));
		assertThrows(ConstantTypeException.class, () -> repository.getStringValue("rate", "def"));
		// Date and date-time are separate kinds. Although getDateValue returns an int, the INT
		// entry "a" is refused as well.
		assertThrows(ConstantTypeException.class, () -> repository.getDateTimeValue("day"));
		assertThrows(ConstantTypeException.class, () -> repository.getDateValue("a"));
	}

	@Test
	void readsMultiValues() throws Exception {
		ConstRepository repository = new ConstRepository("Ctx", "Sub");
		// The rows of a multi value keep insertion order in a column named value, counted from 1.
		Table names = repository.getMultiStringValue("names");
		assertEquals(2, names.getNumRows());
		assertEquals("y", names.getString("value", 2));
		assertEquals(8, repository.getMultiIntValue("numbers").getInt("value", 2));
		assertEquals(2.5, repository.getMultiDoubleValue("rates").getDouble("value", 2));
		assertEquals(3661, repository.getMultiDateTimeValue("stamps").getDateTime("value", 1).getTime());
		assertEquals(JD, repository.getMultiDateValue("days").getInt("value", 1));
		// A single entry read as a multi value gives a table of one row.
		assertEquals(3600, repository.getMultiTimeValue("clock").getInt("value", 1));
		assertEquals(0, repository.getMultiIntValue("missing", Table.tableNew()).getNumRows());
		assertThrows(ConstantTypeException.class, () -> repository.getMultiIntValue("names"));

		// The values are joined with commas. Strings and dates are single-quoted, with an inner
		// quote doubled; date-times become 'yyyy-MM-dd HH:mm:ss'; numbers and times (in seconds)
		// are written bare.
		assertEquals("'x','y'", repository.getMultiValuesForDbAccess("names"));
		assertEquals("'it''s'", repository.getMultiValuesForDbAccess("quoted"));
		assertEquals("7,8", repository.getMultiValuesForDbAccess("numbers"));
		assertEquals("0.5,2.5", repository.getMultiValuesForDbAccess("rates"));
		assertEquals("'2024-01-31 01:01:01'", repository.getMultiValuesForDbAccess("stamps"));
		assertEquals("'2024-01-31'", repository.getMultiValuesForDbAccess("days"));
		assertEquals("3600", repository.getMultiValuesForDbAccess("clock"));
		assertEquals("none", repository.getMultiValuesForDbAccess("missing", "none"));
	}

	@Test
	void replacesPlaceholders() throws Exception {
		ConstRepository repository = new ConstRepository("Ctx", "Sub");
		// %PATH% is replaced by the environment variable of that name; passing false returns the
		// text as stored.
		assertEquals(System.getenv("PATH") + "/bin", repository.getStringValue("path"));
		assertEquals("%PATH%/bin", repository.getStringValue("path", false));
		// the clock is read before and after, so a turn of the day or of noon between them does no harm
		LocalDateTime before = LocalDateTime.now();
		String file = repository.getStringValue("file");
		String time = repository.getStringValue("time");
		LocalDateTime after = LocalDateTime.now();
		// %HH%:%mm% %a% yields a two-digit hour and minute, then am or pm in lower case.
		assertTrue(time.matches("\\d\\d:\\d\\d (am|pm)"), time);
		boolean fileMatched = false, timeMatched = false;
		for (LocalDateTime clock : new LocalDateTime[] { before, after }) {
			fileMatched |= file.equals(String.format("out_%d%02d%02d.csv", clock.getYear(), clock.getMonthValue(),
					clock.getDayOfMonth()));
			// From index 6 on is the am/pm part that follows "HH:mm ".
			timeMatched |= time.substring(6).equals(clock.getHour() >= 12 ? "pm" : "am");
		}
		assertTrue(fileMatched, file);
		assertTrue(timeMatched, time);
		// %% becomes a single %, and the unknown placeholder in the stored value becomes empty.
		assertEquals("100% sure ", repository.getStringValue("percent"));

		// With true, the default is replaced as well. An unknown variable in a default throws
		// EnvVarNotFoundException, and a null default is returned as null.
		assertEquals(System.getenv("PATH"), repository.getStringValue("missing", "%PATH%", true));
		assertThrows(EnvVarNotFoundException.class,
				() -> repository.getStringValue("missing", "%NO_SUCH_VARIABLE_42%", true));
		// For a name that is found, the default is unused and only the flag decides whether
		// placeholders are replaced.
		assertEquals("%PATH%/bin", repository.getStringValue("path", "def", false));
		assertEquals(System.getenv("PATH") + "/bin", repository.getStringValue("path", "def", true));
		assertEquals(null, repository.getStringValue("missing", null, true));

		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone in which this hour is the hour after midnight
			int hour = LocalTime.now(ZoneOffset.UTC).getHour();
			// At 15 UTC the offset is +9 and at 5 UTC it is -5; either way, local time becomes
			// 00:xx.
			TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hour < 12 ? -hour : 24 - hour)));
			String twelve = repository.getStringValue("hour");
			// %hh% is the 12-hour clock, so hour 0 shows as 12. If the hour turns over between the
			// reads, the local hour is no longer 0 and the check passes.
			assertTrue(twelve.equals("12") || LocalTime.now().getHour() != 0, twelve);
		} finally {
			// Restores the default zone so that later tests see the real local time.
			TimeZone.setDefault(zone);
		}
	}
}
