/*
 * Checks ColumnTransform, which turns one column of raw ArrayListData into a typed column. The
 * calls pass the column index, row 0 for the name and row 1 as the first data row, or an
 * OCsvConfig that holds these rows and the date formats. Parse failures give ColumnParseException,
 * except for doubles, which give NumberFormatException.
 */
package com.dratatix.util.csvHandling.oWrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dratatix.util.csvHandling.ArrayListData;
import com.dratatix.util.csvHandling.exception.ColumnParseException;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnBoolean;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumnDate;
import com.dratatix.util.csvHandling.oWrapper.dataObjects.CsvParsedData;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.Table;
import java.text.SimpleDateFormat;
import org.junit.jupiter.api.Test;

class ColumnTransformTest {

	private static final int JD = OCalendar.convertYYYYMMDDToJd("20240131");

	/**
	 * Fills the data with addField(value, column, row), both counted from 0.
	 */
	private static ArrayListData data(String[]... rows) {
		ArrayListData data = new ArrayListData();
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < rows[row].length; col++) {
				data.addField(rows[row][col], col, row);
			}
		}
		return data;
	}

	private static final String[] NAMES = { "flag", "count", "amount", "day", "stamp", "text" };

	@Test
	void readsEachColumnType() throws Exception {
		ArrayListData data = data(NAMES,
				new String[] { "true", "1.000", "1.234,5", "31.01.2024", "31.01.2024 14:30", "a" },
				new String[] { "FALSE", "-2", "-0,5", "01.02.2024", "01.02.2024 08:00", "b" });
		// The name comes from row 0. Field 1 is the second data row, where "FALSE" in capitals
		// still reads as false.
		CsvColumnBoolean flags = ColumnTransform.getBooleanColumn(data, 0, 0, 1);
		assertEquals("flag", flags.getName());
		assertEquals(false, flags.getField(1));
		// "1.000" reads as 1000 because the dot is taken as a thousands separator.
		assertEquals(1000, ColumnTransform.getIntegerColumn(data, 1, 0, 1).getField(0));
		// With "," and "." passed, "1.234,5" becomes 1234.5 and "-0,5" becomes -0.5.
		assertEquals(1234.5, ColumnTransform.getDoubleColumn(data, 2, 0, 1, ",", ".").getField(0));
		assertEquals(-0.5, ColumnTransform.getDoubleColumn(data, 2, 0, 1, ",", ".").getField(1));
		assertEquals("b", ColumnTransform.getStringColumn(data, 5, 0, 1).getField(1));

		OCsvConfig config = new OCsvConfig();
		config.setRowColumnName(0);
		config.setNumHeaderRows(1);
		config.addDateFormat("dd.MM.yyyy HH:mm", "de");
		CsvColumnDate days = ColumnTransform.getDateColumn(data, 3, config);
		assertEquals("2024-02-01", new SimpleDateFormat("yyyy-MM-dd").format(days.getField(1)));
		// ODate columns hold Julian days, so 01.02.2024 is JD + 1.
		assertEquals(JD + 1, ColumnTransform.getODateColumn(data, 3, config).getField(1));
		assertEquals(JD, ColumnTransform.getODateTimeColumn(data, 4, config).getField(0).getDate());
		// The date-time keeps seconds after midnight: 08:00 is 28800.
		assertEquals(8 * 3600, ColumnTransform.getODateTimeColumn(data, 4, config).getField(1).getTime());
	}

	@Test
	void refusesValuesThatDoNotParse() throws Exception {
		// Each value is invalid for its column: "maybe", "1.5,0", "x", "no date" and an empty
		// stamp.
		ArrayListData data = data(NAMES, new String[] { "maybe", "1.5,0", "x", "no date", "", "" });
		assertThrows(ColumnParseException.class, () -> ColumnTransform.getBooleanColumn(data, 0, 0, 1));
		assertThrows(ColumnParseException.class, () -> ColumnTransform.getIntegerColumn(data, 1, 0, 1));
		assertThrows(NumberFormatException.class, () -> ColumnTransform.getDoubleColumn(data, 2, 0, 1, ".", ""));
		OCsvConfig config = new OCsvConfig();
		config.setNumHeaderRows(1);
		assertThrows(ColumnParseException.class, () -> ColumnTransform.getDateColumn(data, 3, config));
		config.addDateFormat("dd.MM.yyyy", "de");
		assertThrows(ColumnParseException.class, () -> ColumnTransform.getDateColumn(data, 3, config));
		assertThrows(ColumnParseException.class, () -> ColumnTransform.getDateColumn(data, 4, config));
		assertThrows(ColumnParseException.class, () -> ColumnTransform.getDateColumn(data, 3, config, 0, 1));
		// The overload with explicit rows leaves the config's name row at its default of -1.
		assertEquals(-1, config.getRowColumnName());
	}

	@Test
	void parsedBooleansFillIntColumns() throws Exception {
		CsvParsedData parsed = new CsvParsedData();
		// getTable turns a boolean column into an int column of 1 and 0. Table rows and columns
		// count from 1.
		parsed.addColumn(ColumnTransform.getBooleanColumn(data(NAMES, new String[] { "true" }, new String[] { "false" }), 0, 0, 1));
		Table t = CsvParsedData.getTable(parsed);
		assertEquals("flag", t.getColName(1));
		assertEquals(1, t.getInt(1, 1));
		assertEquals(0, t.getInt(1, 2));
	}
}
