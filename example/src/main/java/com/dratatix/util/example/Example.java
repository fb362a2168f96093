/*
 * Runs the library end to end in main: it writes a semicolon-separated CSV file to a temporary
 * folder and imports it into a table, then saves it through a user table and loads it back. It
 * then fills the unit and conversion tables, prints each loaded volume converted to MWh, and draws
 * two consecutive numbers. Order matters here: the conversion rows are inserted before convertUnit
 * reads them.
 */
package com.dratatix.util.example;

import com.dratatix.util.consecutivenumber.persistence.ConsecutiveNumber;
import com.dratatix.util.csvHandling.enums.NumberLocale;
import com.dratatix.util.csvHandling.oWrapper.OCsvConfig;
import com.dratatix.util.csvHandling.oWrapper.OCsvImport;
import com.dratatix.util.misc.DBUserTableUtilities;
import com.dratatix.util.misc.UnitConversion;
import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.Table;

import java.nio.file.Files;
import java.nio.file.Path;

/***
 * a short run of the library as a plug-in would use it: CSV import, user
 * table, consecutive numbers and unit conversion
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// a CSV file with volumes in European number format
		Path folder = Files.createTempDirectory("example");
		Path file = Files.writeString(folder.resolve("volumes.csv"),
				"name;volume;unit\nGas;1200,5;kWh\nPower;3,25;MWh\n");
		OCsvConfig config = new OCsvConfig();
		// The separators ";" and "\n" match the content written above.
		config.init(file.toString(), ";", "\n");
		// The values use a comma as their decimal mark, as in 1200,5.
		config.setEndurNumberLocale(NumberLocale.Europe);
		config.setRowColumnName(0);
		// The one header row is the "name;volume;unit" line.
		config.setNumHeaderRows(1);
		config.setFolderOutPath(Files.createDirectory(folder.resolve("out")).toString());
		config.setFolderErrPath(Files.createDirectory(folder.resolve("error")).toString());

		Table volumes = Table.tableNew("user_example_volumes");
		// The columns follow the CSV order, with volume as a double.
		volumes.addCols("S(name) F(volume) S(unit)");
		OCsvImport.importAsTable(volumes, config);
		System.out.println("imported " + volumes.getNumRows() + " rows from " + file.getFileName());

		// save them into a user table and load them back
		if (!DBUserTableUtilities.existsInDB("user_example_volumes")) {
			// create gets a clone, and volumes itself is saved on the next line.
			DBUserTableUtilities.create(volumes.cloneTable());
		}
		DBUserTableUtilities.save(volumes);
		Table loaded = DBUserTableUtilities.load("user_example_volumes");

		// the units and their conversion, stored in the stand-in's host tables
		Table units = Table.tableNew("idx_unit");
		units.addCols("I(unit_id) S(unit_label) I(version_number)");
		units.addNumRows(2);
		units.setInt("unit_id", 1, 1);
		units.setString("unit_label", 1, "MWh");
		units.setInt("unit_id", 2, 2);
		units.setString("unit_label", 2, "kWh");
		DBUserTable.insert(units);
		Table factors = Table.tableNew("unit_conversion");
		factors.addCols("I(src_unit_id) I(dest_unit_id) F(factor)");
		// addRow returns the new row number, 1 here, and the next two setters reuse it.
		factors.setInt("src_unit_id", factors.addRow(), 1);
		factors.setInt("dest_unit_id", 1, 2);
		// The factor of 1000 goes from unit id 1 (MWh) to unit id 2 (kWh).
		factors.setDouble("factor", 1, 1000);
		DBUserTable.insert(factors);

		// Rows are numbered from 1, so the loop runs up to getNumRows inclusive.
		for (int row = 1; row <= loaded.getNumRows(); row++) {
			double volume = loaded.getDouble("volume", row);
			String unit = loaded.getString("unit", row);
			System.out.println("loaded " + loaded.getString("name", row) + ": " + volume + " " + unit + " = "
					+ UnitConversion.convertUnit(volume, unit, "MWh") + " MWh");
		}

		ConsecutiveNumber numbers = new ConsecutiveNumber("Example");
		// Both calls use the key "run", so the two numbers come from one sequence.
		System.out.println("consecutive numbers: " + numbers.next("run") + ", " + numbers.next("run"));
	}
}
