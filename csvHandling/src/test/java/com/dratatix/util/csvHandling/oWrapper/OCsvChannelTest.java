/*
 * Checks the table-driven CSV channels. OCsvConfig reads a channel's folders and file format from
 * three user tables filled once in @BeforeAll. OCsvImport parses a file into a typed table or
 * CsvParsedData and moves it to the out or error folder; OCsvExport writes tables in a number
 * locale with date formats; OCsvUtil lists, moves, saves and formats. The tests share the folders
 * and rows, and each writes files under its own names so that the moves do not collide.
 */
package com.dratatix.util.csvHandling.oWrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratatix.util.csvHandling.enums.NumberLocale;
import com.dratatix.util.csvHandling.oWrapper.column.ColumnType;
import com.dratatix.util.csvHandling.oWrapper.column.CsvColumn;
import com.dratatix.util.csvHandling.oWrapper.dataObjects.CsvParsedData;
import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OCsvChannelTest {

	@TempDir
	static Path dir;
	static String in, out, err;

	private static final int JD = OCalendar.convertYYYYMMDDToJd("20240131");

	/**
	 * Saves a table under its name. Integer values go through setInt and all others through
	 * setString, with columns counted from 1.
	 */
	private static void insert(String name, String cols, Object[][] rows) throws Exception {
		Table t = Table.tableNew(name);
		t.addCols(cols);
		for (Object[] r : rows) {
			int row = t.addRow();
			for (int col = 1; col <= r.length; col++) {
				if (r[col - 1] instanceof Integer) {
					t.setInt(col, row, (Integer) r[col - 1]);
				} else {
					t.setString(col, row, (String) r[col - 1]);
				}
			}
		}
		assertEquals(1, DBUserTable.insert(t));
	}

	@BeforeAll
	static void channels() throws Exception {
		in = Files.createDirectory(dir.resolve("in")).toString();
		out = Files.createDirectory(dir.resolve("out")).toString();
		err = Files.createDirectory(dir.resolve("err")).toString();
		// Four channel types. "prices" is complete; "no_channel" has no channel row; "no_file_def"
		// points to file def 99, which does not exist; and the out folder of "bad_folder" is never
		// created.
		insert("user_csv_channel_type", "I(type_id) S(type_name)", new Object[][] { { 1, "prices" },
				{ 2, "no_channel" }, { 3, "no_file_def" }, { 4, "bad_folder" } });
		insert("user_csv_import_channel", "I(type_id) I(file_def_id) S(in_path) S(out_path) S(error_path)",
				new Object[][] { { 1, 10, in, out, err }, { 3, 99, in, out, err },
						{ 4, 10, in, dir.resolve("none").toString(), err } });
		// File def 10 stores its delimiters with backslash escapes. The test expects init to turn
		// them into a real tab and CR LF, and the number locale to read back as Europe with a
		// comma decimal.
		insert("user_csv_import_file_def", "I(file_def_id) S(file_name_pattern) I(num_cols) I(num_header_rows) "
				+ "S(col_delim) S(row_delim) S(string_delim) I(number_locale) S(date_format) S(date_locale)",
				new Object[][] { { 10, "*.csv", 5, 2, "\\t", "\\r\\n", "\"", 9, "dd.MM.yyyy", "de" } });
	}

	private static String write(String name, String... lines) throws Exception {
		Path file = Path.of(in, name);
		// Lines are joined and ended with CR LF, matching the row delimiter of file def 10.
		Files.write(file, (String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}

	/**
	 * Row 0 holds the names and row 1 the titles, and the date-time format applies to column 5,
	 * the stamp.
	 */
	private static OCsvConfig prices(String file) throws Exception {
		OCsvConfig config = new OCsvConfig();
		config.init("prices");
		config.setRowColumnName(0);
		config.setRowColumnTitle(1);
		config.addDateFormat("dd.MM.yyyy HH:mm", "de", 5);
		config.setCsvPath(file);
		return config;
	}

	/**
	 * Two header rows followed by two data rows; the name in the last row holds a tab inside
	 * quotes.
	 */
	private static final String[] PRICES = { "id\tprice\tname\tday\tstamp", "Id\tPrice\tName\tDay\tStamp",
			"1\t1234,5\tgas\t31.01.2024\t31.01.2024 14:30", "2\t-0,25\t\"a\tb\"\t01.02.2024\t01.02.2024 00:00" };

	/**
	 * The target columns follow the file's order: int, double, string, date and date-time.
	 */
	private static Table typed() throws Exception {
		Table t = Table.tableNew();
		t.addCols("I(a) F(b) S(c)");
		t.addCol("d", COL_TYPE_ENUM.COL_DATE);
		t.addCol("e", COL_TYPE_ENUM.COL_DATE_TIME);
		return t;
	}

	@Test
	void readsChannelsByNameAndId() throws Exception {
		OCsvConfig config = new OCsvConfig();
		// Loading by type id gives the same channel as loading by the name "prices".
		config.init(1);
		assertEquals(in, config.getFolderInPath());
		assertEquals(out, config.getFolderOutPath());
		assertEquals(err, config.getFolderErrPath());
		assertEquals("*.csv", config.getFileNamePattern());
		assertEquals(5, config.getNumCols());
		assertEquals(2, config.getNumHeaderRows());
		assertEquals("\t", config.getColumnDelimiter());
		assertEquals("\r\n", config.getLineDelimiter());
		assertEquals("\"", config.getStringDelimiter());
		assertEquals(NumberLocale.Europe, config.getEndurNumberLocale());
		assertEquals(",", config.getDoubleDecimalDelimiter());
		assertEquals("dd.MM.yyyy", config.getDateFormats().get(0).toPattern());
		OCsvConfig byName = new OCsvConfig();
		byName.init("prices");
		assertEquals(in, byName.getFolderInPath());
		assertEquals("\t", byName.getColumnDelimiter());
	}

	@Test
	void refusesChannelsMissingFromATable() {
		// Each case breaks one link in the chain from type name to channel row to file def, and
		// the message names the table where the lookup failed.
		String[][] cases = { { "unknown", "does not not exists in the DB Table \"user_csv_channel_type\"" },
				{ "no_channel", "is missing in the DB Table \"user_csv_import_channel\"" },
				{ "no_file_def", "is missing in the DB Table \"user_csv_import_file_def\"" } };
		for (String[] c : cases) {
			OException e = assertThrows(OException.class, () -> new OCsvConfig().init(c[0]));
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
		}
		// "bad_folder" passes every table lookup and then fails on its missing out folder.
		Exception folder = assertThrows(Exception.class, () -> new OCsvConfig().init("bad_folder"));
		assertTrue(folder.getMessage().contains("is not a folder"), folder.getMessage());
	}

	@Test
	void importsAFileIntoATypedTable() throws Exception {
		Table t = typed();
		// Names come from row 0 and titles from row 1; neither header row becomes data.
		OCsvImport.importAsTable(t, prices(write("prices.csv", PRICES)));
		assertEquals("id", t.getColName(1));
		assertEquals("Stamp", t.getColTitle(5));
		assertEquals(2, t.getNumRows());
		// Rows count from 1, and 1234,5 reads as 1234.5 with the channel's comma decimal.
		assertEquals(2, t.getInt("id", 2));
		assertEquals(1234.5, t.getDouble("price", 1));
		assertEquals(-0.25, t.getDouble("price", 2));
		assertEquals("a\tb", t.getString("name", 2));
		assertEquals(JD, t.getInt("day", 1));
		ODateTime stamp = t.getDateTime("stamp", 1);
		assertEquals(JD, stamp.getDate());
		// 14:30 is 52200 seconds after midnight.
		assertEquals(14 * 3600 + 30 * 60, stamp.getTime());
		// A successful import moves the file from the in folder to the out folder.
		assertTrue(new File(out, "prices.csv").exists());
		assertFalse(new File(in, "prices.csv").exists());

		// A row with two fields where five are expected fails with "don't match". The file then
		// goes to the error folder, as does a file whose id "x" is not an integer.
		Exception e = assertThrows(Exception.class,
				() -> OCsvImport.importAsTable(typed(), prices(write("short.csv", PRICES[0], PRICES[1], "1\t2"))));
		assertTrue(e.getMessage().contains("don't match"), e.getMessage());
		assertTrue(new File(err, "short.csv").exists());
		assertThrows(Exception.class, () -> OCsvImport.importAsTable(typed(),
				prices(write("bad.csv", PRICES[0], PRICES[1], "x\t1\ta\t31.01.2024\t31.01.2024 14:30"))));
		assertTrue(new File(err, "bad.csv").exists());
	}

	private static CsvParsedData parsedColumns() {
		CsvParsedData parsed = new CsvParsedData();
		// The fifth kind is Date, although the file holds a date-time there.
		parsed.addColumn(ColumnType.Integer);
		parsed.addColumn(ColumnType.Double);
		parsed.addColumn(ColumnType.String);
		parsed.addColumn(ColumnType.ODate);
		parsed.addColumn(ColumnType.Date);
		return parsed;
	}

	@Test
	void parsesAFileAndFillsTables() throws Exception {
		CsvParsedData parsed = parsedColumns();
		OCsvImport.importAsCsvParsedData(parsed, prices(write("parsed.csv", PRICES)));
		assertEquals(2, parsed.getNumRows());
		// Names come from the title row, and values count rows and columns from 0; the ODate
		// column holds the day as an Integer.
		assertEquals("Price", parsed.getColumnName(1));
		assertEquals(Integer.valueOf(JD), parsed.getValue(3, 0));
		assertTrue(new File(out, "parsed.csv").exists());

		Table t = CsvParsedData.getTable(parsed);
		// getTable names its columns by title and turns the Date column into a date-time column
		// that keeps 14:30.
		assertEquals("Id, Price, Name, Day, Stamp", explode(t));
		assertEquals(1234.5, t.getDouble("Price", 1));
		assertEquals(COL_TYPE_ENUM.COL_DATE_TIME.toInt(), t.getColType("Stamp"));
		assertEquals(14 * 3600 + 30 * 60, t.getDateTime("Stamp", 1).getTime());

		Table typed = typed();
		// fillTable copies by position into an existing table and keeps that table's names, so the
		// Date column lands in date-time column e.
		OCsvUtil.fillTable(typed, parsed, false);
		assertEquals("a, b, c, d, e", explode(typed));
		assertEquals(JD, typed.getDateTime("e", 1).getDate());
		assertEquals("gas", typed.getString("c", 1));
		Table wrong = Table.tableNew();
		wrong.addCols("S(a) F(b) S(c) S(d) S(e)");
		// A string column in the target where the parsed data holds doubles is refused with an
		// OException.
		assertThrows(OException.class, () -> OCsvUtil.fillTable(wrong, parsed, false));
		CsvParsedData ragged = parsedColumns();
		CsvColumn<?> first = ragged.getColumn(0);
		// An extra row in the first column alone makes the columns unequal in length, which
		// fillTable refuses.
		first.addRow();
		Exception notRectangular = assertThrows(Exception.class, () -> OCsvUtil.fillTable(typed(), ragged, false));
		assertTrue(notRectangular.getMessage().contains("not a rectangle"), notRectangular.getMessage());

		// no header rows but the names in row 0: the data rows follow the names
		OCsvConfig namesOnly = prices(write("names.csv", PRICES[0], PRICES[2], PRICES[3], PRICES[2]));
		// With no header rows and no title row, row 0 still gives the names, and the three lines
		// after it are all data.
		namesOnly.setNumHeaderRows(0);
		namesOnly.setRowColumnTitle(-1);
		CsvParsedData three = parsedColumns();
		OCsvImport.importAsCsvParsedData(three, namesOnly);
		assertEquals(3, three.getNumRows());
		assertEquals(3, CsvParsedData.getTable(three).getNumRows());
	}

	/**
	 * Joins the column names with ", " so a whole header can be compared in one assertion.
	 */
	private static String explode(Table t) throws Exception {
		String s = t.getColName(1);
		for (int col = 2; col <= t.getNumCols(); col++) {
			s += ", " + t.getColName(col);
		}
		return s;
	}

	/**
	 * Only the price is set in row 2, so the export shows how an empty row is written. Only price
	 * has a title of its own; the others show their name.
	 */
	private static Table exportTable() throws Exception {
		Table t = Table.tableNew();
		t.addCols("I(id) F(price) S(name)");
		t.addCol("day", COL_TYPE_ENUM.COL_DATE);
		t.addCol("stamp", COL_TYPE_ENUM.COL_DATE_TIME);
		t.setColTitle("price", "Price");
		t.addNumRows(2);
		t.setInt("id", 1, 7);
		t.setDouble("price", 1, 1234.5);
		t.setDouble("price", 2, 12345678.9);
		t.setString("name", 1, "x;y");
		t.setInt("day", 1, JD);
		ODateTime stamp = ODateTime.dtNew();
		stamp.setDateTime(JD, 14 * 3600 + 30 * 60 + 5);
		t.setDateTime("stamp", 1, stamp);
		return t;
	}

	@Test
	void exportsATable() throws Exception {
		OCsvConfig config = new OCsvConfig();
		// This init takes a path, a column delimiter and a line delimiter, and no channel.
		config.init(dir.resolve("export/eu.csv").toString(), ";", "\n");
		config.setEndurNumberLocale(NumberLocale.Europe);
		config.setDoublePrecision(2);
		// With precision 2 and a threshold of 1000000, 1234.5 becomes "1234,50" and 12345678.9,
		// which is above the threshold, becomes "1,23E7".
		config.setDoubleMinExpontentialWriting(1000000L);
		config.setRowColumnName(0);
		config.setRowColumnTitle(1);
		OCsvExport.excecute(exportTable(), config);
		// Strings are quoted, an empty one as "", and empty dates are written as nothing. Without
		// a format, dates are MM/dd/yyyy and date-times MM/dd/yyyy hh:mm:ss with AM or PM.
		assertEquals("id;price;\"name\";day;stamp\nid;Price;\"name\";day;stamp\n"
				+ "7;1234,50;\"x;y\";01/31/2024;01/31/2024 02:30:05 PM\n0;1,23E7;\"\";;\n",
				Files.readString(Path.of(config.getCsvPath())));

		OCsvConfig us = new OCsvConfig();
		us.init(dir.resolve("export/us.csv").toString(), ",", "\n");
		us.setEndurNumberLocale(NumberLocale.US);
		us.addDateFormat("dd.MM.yyyy", "de");
		us.addDateFormat("yyyy-MM-dd HH:mm:ss", "en", 5);
		// With the US locale and no precision set, doubles are written in full. Here the string is
		// bare while the date column, which uses the de format, is quoted; the second format is
		// for column 5.
		OCsvExport.excecute(exportTable(), us);
		assertEquals("7,1234.5,x;y,\"31.01.2024\",2024-01-31 14:30:05\n0,12345678.9,,\"\",\n",
				Files.readString(Path.of(us.getCsvPath())));

		// the hour after midnight is 12 AM on the 12-hour clock
		ODateTime afterMidnight = ODateTime.dtNew();
		afterMidnight.setDateTime(JD, 30 * 60 + 5);
		// 30*60+5 = 1805 seconds is hour 0, which the 12-hour form writes as 12 AM.
		assertEquals("01/31/2024 12:30:05 AM", OCsvExport.formatODateToString(afterMidnight));
	}

	@Test
	void listsMovesAndCreatesFiles() throws Exception {
		Path folder = Files.createDirectories(dir.resolve("list/a/b"));
		Files.writeString(folder.resolve("one.csv"), "1");
		Files.writeString(folder.resolve("two.txt"), "2");
		// The pattern's * matches any text. The list holds full paths to files only.
		assertEquals("[" + folder.resolve("one.csv") + "]", OCsvUtil.getFileList(folder.toString(), "*.csv").toString());
		assertEquals(2, OCsvUtil.getFileList(folder.toString(), "*.*").size());
		for (String file : OCsvUtil.getFileList(folder.toString(), "*.*")) {
			assertTrue(new File(file).isFile(), file);
		}
		assertTrue(new File(OCsvUtil.getFileList(folder.toString(), "*.csv").get(0)).isFile());
		Path names = Files.createDirectories(dir.resolve("list/names"));
		// "prices*.csv" matches only prices_1.csv; "prices*.*" also matches prices_1.txt;
		// old_prices does not start with "prices".
		for (String name : new String[] { "prices_1.csv", "prices_1.txt", "other.csv", "old_prices" }) {
			Files.writeString(names.resolve(name), name);
		}
		assertEquals("[" + names.resolve("prices_1.csv") + "]",
				OCsvUtil.getFileList(names.toString(), "prices*.csv").toString());
		assertEquals(2, OCsvUtil.getFileList(names.toString(), "prices*.*").size());
		// A folder that does not exist gives an empty list instead of an error.
		assertEquals(0, OCsvUtil.getFileList(dir.resolve("list/none").toString(), "*.csv").size());

		String target = dir.resolve("list/target/deep").toString();
		OCsvUtil.createFolderStructure(target);
		assertTrue(new File(target).isDirectory());
		// The target folder comes first and the file second; the result is the file's new absolute
		// path.
		String moved = OCsvUtil.moveFileFromTo(target, folder.resolve("one.csv").toString());
		assertEquals(new File(target, "one.csv").getAbsolutePath(), moved);
		assertFalse(Files.exists(folder.resolve("one.csv")));
		Files.writeString(folder.resolve("one.csv"), "again");
		// Moving onto an existing file in the target throws, and a missing source throws
		// FileNotFoundException.
		assertThrows(Exception.class, () -> OCsvUtil.moveFileFromTo(target, folder.resolve("one.csv").toString()));
		assertThrows(java.io.FileNotFoundException.class,
				() -> OCsvUtil.moveFileFromTo(target, folder.resolve("none.csv").toString()));
		String notThere = dir.resolve("list/processed/jan").toString();
		// The move creates a target folder that does not yet exist.
		OCsvUtil.moveFileFromTo(notThere, folder.resolve("two.txt").toString());
		assertTrue(new File(notThere, "two.txt").isFile());
	}

	@Test
	void savesTablesAndReadsChannelTypes() throws Exception {
		Table t = exportTable();
		t.setTableName("user_csv_saved");
		OCsvUtil.saveTableToDatabase(t);
		// After two saves there are still two rows, so the second save does not add copies.
		OCsvUtil.saveTableToDatabase(t);
		Table back = Table.tableNew("user_csv_saved");
		assertEquals(1, DBUserTable.load(back));
		assertEquals(2, back.getNumRows());
		assertEquals(1234.5, back.getDouble("price", 1));
		assertEquals(JD, back.getInt("day", 1));
		// 14*3600 + 30*60 + 5 = 52205, so the seconds survive the round trip through the database.
		assertEquals(52205, back.getDateTime("stamp", 1).getTime());

		Table types = new OCsvUtil().getChannelTypes();
		// The four types inserted in @BeforeAll, in inserted order.
		assertEquals(4, types.getNumRows());
		assertEquals("prices", types.getString("type_name", 1));
	}

	@Test
	void formatsDoubleColumnsAsStrings() throws Exception {
		Table t = exportTable();
		// Each double column becomes a string column in the same place, keeps its title and is
		// formatted with the given pattern. Naming a column that is not a double throws
		// IllegalArgumentException.
		OCsvUtil.formatDoubleColumnsToString(t, new DecimalFormat("0.00"));
		assertEquals(2, t.getColNum("price"));
		assertEquals(COL_TYPE_ENUM.COL_STRING.toInt(), t.getColType("price"));
		assertEquals("Price", t.getColTitle(2));
		assertEquals("1234.50", t.getString("price", 1));
		assertThrows(IllegalArgumentException.class,
				() -> OCsvUtil.formatDoubleColumnToString(t, "name", new DecimalFormat("0")));
	}
}
