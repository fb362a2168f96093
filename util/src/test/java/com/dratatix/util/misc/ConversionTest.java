/*
 * Tests currency and unit conversion against host tables that are filled once before all tests:
 * currencies, FX indexes with historical prices, versioned unit labels, unit factors, gas
 * locations with their zone and pipeline, and time-stamped energy factors with versions. The
 * helpers build small input tables with fixed amounts, so each expected value can be traced back
 * to those rows. Energy rows carry a volume of 1, so each converted volume equals the factor that
 * was chosen.
 */
package com.dratatix.util.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dratatix.util.exceptions.OLI_LIB_DataNotFoundException;
import com.dratatix.util.exceptions.OLI_LIB_PartiallyFailedException;
import com.dratatix.util.exceptions.OLI_LIB_TableFormatException;
import com.dratatix.util.misc.UnitConversion.CONVERSION_MODE;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConversionTest {

	/**
	 * Tolerance for comparing doubles; the ids below match the currency and idx_unit rows inserted
	 * in data().
	 */
	private static final double E = 1e-9;
	private static final int EUR = 1, USD = 2, GBP = 3, CHF = 4;
	private static final int MWH = 1, KWH = 2, GJ = 3, MMBTU = 4, THERM = 5, M3 = 8, LITRE = 9;

	@BeforeAll
	static void data() throws Exception {
		// Index 10 has two prices, so the rate date picks one of them. Index 11 runs from EUR to
		// GBP, so converting GBP into EUR divides by its price. CHF has no index at all.
		HostTables.sql(
				"INSERT INTO currency VALUES (1, 'EUR', 1), (2, 'USD', 2), (2, 'USX', 1), (3, 'GBP', 1), (4, 'CHF', 1)",
				"INSERT INTO idx_def VALUES (10, 'FX_USD.EUR'), (11, 'FX_EUR.GBP')",
				"INSERT INTO idx_historical_prices VALUES (10, DATE '2024-01-01', 0.9), (10, DATE '2024-02-01', 0.8),"
						+ " (11, DATE '2024-01-01', 0.85)",
				// unit 4 and the label Thm are stored newest version first
				"INSERT INTO idx_unit VALUES (1, 'MWh', 1), (2, 'kWh', 1), (3, 'GJ', 1), (4, 'MMBtu', 2),"
						+ " (4, 'MBtu', 1), (6, 'Thm', 2), (7, 'Thm', 1), (8, 'm3', 1), (9, 'l', 1), (5, 'therm', 1)",
				"INSERT INTO unit_conversion VALUES (1, 2, 1000, 0), (1, 3, 3.6, 0), (9, 1, 0.01, 0)",
				"INSERT INTO gas_phys_location VALUES (100, 20, 30), (101, 20, 30), (102, 21, 30)",
				"INSERT INTO energy_conversion VALUES"
						+ " (8, 1, 100, -1, -1, TIMESTAMP '2024-01-01 00:00:00', 10, 1),"
						+ " (8, 1, 100, -1, -1, TIMESTAMP '2024-01-01 12:00:00', 11, 1),"
						+ " (8, 1, 100, -1, -1, TIMESTAMP '2024-01-01 12:00:00', 12, 2),"
						+ " (8, 1, 100, -1, -1, TIMESTAMP '2024-01-03 00:00:00', 14, 1),"
						+ " (8, 1, -1, 20, -1, TIMESTAMP '2023-12-01 00:00:00', 9, 1),"
						+ " (8, 1, -1, -1, 30, TIMESTAMP '2023-11-01 00:00:00', 8, 1),"
						+ " (3, 5, 100, -1, -1, TIMESTAMP '2024-01-01 00:00:00', 9.5, 1),"
						+ " (1, 3, 100, -1, -1, TIMESTAMP '2024-01-01 00:00:00', 3.7, 1)");
	}

	private static int jd(String yyyyMMdd) {
		return OCalendar.convertYYYYMMDDToJd(yyyyMMdd);
	}

	private static ODateTime dt(String yyyyMMdd, int hour) {
		ODateTime dt = ODateTime.dtNew();
		// The time is given in seconds of the day, so hour 13 becomes 46800.
		dt.setDateTime(jd(yyyyMMdd), hour * 3600);
		return dt;
	}

	/**
	 * One row per currency with amount 100 and, when asked for, a rate date of 2024-01-15, which
	 * falls between the two prices of index 10.
	 */
	private static Table amounts(boolean withDate, int... ccys) throws Exception {
		Table t = Table.tableNew();
		t.addCols("I(ccy) F(amount)");
		if (withDate) {
			t.addCol("rate_date", COL_TYPE_ENUM.COL_INT);
		}
		for (int ccy : ccys) {
			int row = t.addRow();
			t.setInt("ccy", row, ccy);
			t.setDouble("amount", row, 100);
			if (withDate) {
				t.setInt("rate_date", row, jd("20240115"));
			}
		}
		return t;
	}

	@Test
	void convertsCurrenciesThroughDirectAndInvertedIndexes() throws Exception {
		Table t = amounts(true, EUR, GBP, USD);
		CurrencyConversion.convert(t, EUR, new String[] { "amount" }, "rate_date", "ccy", true);
		assertEquals("ccy, amount, rate_date, amount_EUR", TableUtilities.explodeColNames(t));
		assertEquals(3, t.getNumRows());
		// The rows come back ordered USD, GBP, EUR, so each check reads ccy before the amount. USD
		// uses the price of 2024-01-01, the latest not after the rate date: 100 × 0.9 = 90. GBP
		// divides by the index price: 100 / 0.85. EUR is the target and stays 100.
		assertEquals(USD, t.getInt("ccy", 1));
		assertEquals(90, t.getDouble("amount_EUR", 1), E);
		assertEquals(GBP, t.getInt("ccy", 2));
		assertEquals(100 / 0.85, t.getDouble("amount_EUR", 2), E);
		assertEquals(EUR, t.getInt("ccy", 3));
		assertEquals(100, t.getDouble("amount_EUR", 3), E);

		Table today = amounts(false, USD);
		CurrencyConversion.convert(today, EUR, new String[] { "amount" }, null, "ccy", false);
		assertEquals("ccy, amount, amount_EUR", TableUtilities.explodeColNames(today));
		// Without a rate date column the latest price applies, 0.8 from 2024-02-01: 100 × 0.8 =
		// 80.
		assertEquals(80, today.getDouble("amount_EUR", 1), E);

		// CHF has no FX index, so conversion fails both with and without a rate date.
		assertThrows(OLI_LIB_DataNotFoundException.class,
				() -> CurrencyConversion.convert(amounts(true, CHF), EUR, new String[] { "amount" }, "rate_date", "ccy", false));
		Table noCurve = amounts(false, CHF);
		assertThrows(OLI_LIB_DataNotFoundException.class,
				() -> CurrencyConversion.convert(noCurve, EUR, new String[] { "amount" }, null, "ccy", false));
		// A failed call must leave no amount_EUR column behind.
		assertEquals("ccy, amount", TableUtilities.explodeColNames(noCurve));
		// Unknown amount or date column names are format errors.
		assertThrows(OLI_LIB_TableFormatException.class,
				() -> CurrencyConversion.convert(amounts(true, USD), EUR, new String[] { "price" }, "rate_date", "ccy", false));
		assertThrows(OLI_LIB_TableFormatException.class,
				() -> CurrencyConversion.convert(amounts(true, USD), EUR, new String[] { "amount" }, "day", "ccy", false));
	}

	@Test
	void looksUpUnitsAndFactors() throws Exception {
		assertEquals(MWH, UnitConversion.getUnitID("MWh"));
		// Label Thm belongs to units 6 and 7, and the lookup must return 6, whose row carries the
		// higher version. Unit 4 must give its newer label, MMBtu, not MBtu.
		assertEquals(6, UnitConversion.getUnitID("Thm"));
		assertEquals("MMBtu", UnitConversion.getUnitLabel(MMBTU));
		assertThrows(OLI_LIB_DataNotFoundException.class, () -> UnitConversion.getUnitID("bbl"));
		assertThrows(OLI_LIB_DataNotFoundException.class, () -> UnitConversion.getUnitLabel(99));

		// Factors come from unit_conversion. The stored direction is used as it is, the reverse
		// takes the reciprocal (GJ to MWh is 1 / 3.6), the same unit gives 1, and MWh to therm has
		// no row.
		assertEquals(1000, UnitConversion.getUnitConversionFactor(MWH, KWH), E);
		assertEquals(1 / 3.6, UnitConversion.getUnitConversionFactor("GJ", "MWh"), E);
		assertEquals(1, UnitConversion.getUnitConversionFactor(GJ, GJ), E);
		assertThrows(OLI_LIB_DataNotFoundException.class, () -> UnitConversion.getUnitConversionFactor(MWH, THERM));
		// 10 MWh × 3.6 = 36 GJ; 10 kWh / 1000 = 0.01 MWh.
		assertEquals(36, UnitConversion.convertUnit(10, "MWh", "GJ"), E);
		assertEquals(0.01, UnitConversion.convertUnit(10, KWH, MWH), E);
	}

	/**
	 * One row per unit, each with volume 2.
	 */
	private static Table volumes(int... units) throws Exception {
		Table t = Table.tableNew();
		t.addCols("I(unit) F(volume)");
		for (int unit : units) {
			int row = t.addRow();
			t.setInt("unit", row, unit);
			t.setDouble("volume", row, 2);
		}
		return t;
	}

	@Test
	void convertsVolumeColumns() throws Exception {
		Table t = volumes(MWH);
		// The new column is named after the source column and the target label: 2 MWh × 1000 =
		// 2000 kWh, and 2 × 3.6 = 7.2 GJ. A fourth argument gives the column name instead.
		assertEquals("volume_kWh", UnitConversion.convertColUnit(t, "MWh", "kWh"));
		assertEquals(2000, t.getDouble("volume_kWh", 1), E);
		assertEquals("volume_GJ", UnitConversion.convertColUnit(t, MWH, GJ));
		assertEquals(7.2, t.getDouble("volume_GJ", 1), E);
		assertEquals("energy", UnitConversion.convertColUnit(t, "MWh", "GJ", "energy"));
		assertEquals(7.2, t.getDouble("energy", 1), E);

		Table mixed = volumes(MWH, KWH, THERM, MWH);
		// Given only a target unit, each row converts from its own unit. kWh gives 2 / 1000 =
		// 0.002, and therm has no factor to MWh and is left at 0, so the call returns false yet
		// keeps all four rows. Rows are matched by their unit, not by position.
		assertFalse(UnitConversion.convertColUnit(mixed, MWH));
		assertEquals(4, mixed.getNumRows());
		for (int row = 1; row <= 4; row++) {
			int unit = mixed.getInt("unit", row);
			double expected = unit == MWH ? 2 : unit == KWH ? 0.002 : 0;
			assertEquals(expected, mixed.getDouble("volume_MWh", row), E);
		}
	}

	@Test
	void findsTheLatestEnergyFactor() throws Exception {
		// Location 100 has rows at 2024-01-01 00:00 (10) and at 12:00 (11 with version 1, 12 with
		// version 2). On 2024-01-02 the 12:00 rows are the latest and the higher version wins,
		// giving 12. At 11:00 only the midnight row has started, giving 10.
		assertEquals(12, UnitConversion.getEnergyConversionFactor(M3, MWH, 100, dt("20240102", 0)), E);
		assertEquals(10, UnitConversion.getEnergyConversionFactor(M3, MWH, 100, dt("20240101", 11)), E);
		// The reverse direction takes the reciprocal, and convertEnergy multiplies: 2 × 12 = 24.
		assertEquals(1 / 12.0, UnitConversion.getEnergyConversionFactor(MWH, M3, 100, dt("20240102", 0)), E);
		assertEquals(24, UnitConversion.convertEnergy(2, M3, MWH, 100, dt("20240102", 0)), E);
		// On 2023-12-01 no factor of location 100 itself has started, so the lookup must throw.
		assertThrows(OLI_LIB_DataNotFoundException.class,
				() -> UnitConversion.getEnergyConversionFactor(M3, MWH, 100, dt("20231201", 0)));
	}

	/**
	 * Each row gives location, unit, day, start hour and end hour; the start and end share that
	 * day.
	 */
	private static Table energy(Object[][] rows) throws Exception {
		Table t = Table.tableNew();
		t.addCols("I(location_id) I(unit) F(volume)");
		t.addCol("gmt_start_date_time", COL_TYPE_ENUM.COL_DATE_TIME);
		t.addCol("gmt_end_date_time", COL_TYPE_ENUM.COL_DATE_TIME);
		for (Object[] r : rows) {
			int row = t.addRow();
			t.setInt("location_id", row, (Integer) r[0]);
			t.setInt("unit", row, (Integer) r[1]);
			t.setDouble("volume", row, 1);
			t.setDateTime("gmt_start_date_time", row, dt((String) r[2], (Integer) r[3]));
			t.setDateTime("gmt_end_date_time", row, dt((String) r[2], (Integer) r[4]));
		}
		return t;
	}

	/** location 100 (own factors 10, then 12 from 12:00, 14 from the next day), 101 (its zone's 9), 102 (its pipeline's 8), no GCV */
	private static final Object[][] ROWS = {
			{ 100, M3, "20240101", 6, 7 }, { 100, M3, "20240101", 11, 13 }, { 101, M3, "20240105", 6, 7 },
			{ 102, M3, "20240105", 6, 7 }, { 100, MWH, "20240105", 6, 7 }, { 100, LITRE, "20240105", 6, 7 } };

	/**
	 * Converts into MWh, checks the returned column name and collects the converted volumes in
	 * table row order.
	 */
	private static double[] converted(CONVERSION_MODE mode, Object[][] rows) throws Exception {
		Table t = energy(rows);
		assertEquals("converted_volume", UnitConversion.convertEnergyTable(t, MWH, mode));
		double[] result = new double[t.getNumRows()];
		for (int row = 1; row <= result.length; row++) {
			result[row - 1] = t.getDouble("converted_volume", row);
		}
		return result;
	}

	@Test
	void convertsEnergyTablesInEachMode() throws Exception {
		// Row 2 spans 11:00 to 13:00 across the 12:00 change. FirstHour takes the 11:00 factor 10,
		// Average takes (10 + 12) / 2 = 11, and Split cuts the row in two, 10 and 12, giving six
		// results. Location 101 takes zone 20's 9, 102 takes pipeline 30's 8, and MWh to MWh stays
		// 1.
		Object[][] gcvRows = java.util.Arrays.copyOf(ROWS, 5);
		assertEquals("[10.0, 10.0, 9.0, 8.0, 1.0]", java.util.Arrays.toString(converted(CONVERSION_MODE.FirstHour, gcvRows)));
		assertEquals("[10.0, 11.0, 9.0, 8.0, 1.0]", java.util.Arrays.toString(converted(CONVERSION_MODE.Average, gcvRows)));
		assertEquals("[10.0, 10.0, 12.0, 9.0, 8.0, 1.0]", java.util.Arrays.toString(converted(CONVERSION_MODE.Split, gcvRows)));
		// A litre row has no energy factor and is converted by unit_conversion alone: 1 × 0.01.
		Object[][] litres = { ROWS[5], ROWS[0] };
		assertEquals("[0.01, 10.0]", java.util.Arrays.toString(converted(CONVERSION_MODE.FirstHour, litres)));

		Table noGcv = energy(new Object[][] { ROWS[5] });
		// NonGCV converts by unit factors only, so litres still give 0.01.
		UnitConversion.convertEnergyTable(noGcv, MWH, CONVERSION_MODE.NonGCV);
		assertEquals(0.01, noGcv.getDouble("converted_volume", 1), E);

		// MWh to GJ has factors, but none for location 101, its zone or its pipeline: converted without GCV
		Table otherLocation = energy(new Object[][] { { 101, MWH, "20240105", 6, 7 } });
		UnitConversion.convertEnergyTable(otherLocation, GJ, CONVERSION_MODE.Average);
		assertEquals(3.6, otherLocation.getDouble("converted_volume", 1), E);
	}

	@Test
	void reportsRowsThatCannotBeConverted() throws Exception {
		// On 2023-10-01 location 100, zone 20 and pipeline 30 have no factor yet, so the first row
		// gets 0 in every mode and the call throws. The exception's error table still holds the
		// converted volumes. The second row gets 10, except in NonGCV mode, where m3 to MWh has no
		// unit factor and gives 0.
		Object[][] early = { { 100, M3, "20231001", 6, 7 }, ROWS[0] };
		for (CONVERSION_MODE mode : new CONVERSION_MODE[] { CONVERSION_MODE.FirstHour, CONVERSION_MODE.Average,
				CONVERSION_MODE.NonGCV }) {
			OLI_LIB_PartiallyFailedException e = assertThrows(OLI_LIB_PartiallyFailedException.class,
					() -> UnitConversion.convertEnergyTable(energy(early), MWH, mode));
			Table result = e.getErrorTable();
			assertEquals(0, result.getDouble("converted_volume", 1), E);
			assertEquals(mode == CONVERSION_MODE.NonGCV ? 0 : 10, result.getDouble("converted_volume", 2), E);
		}
		// The row that Average mode converts at 3.6 in the test above must fail in Split mode.
		assertThrows(OLI_LIB_PartiallyFailedException.class, () -> UnitConversion
				.convertEnergyTable(energy(new Object[][] { { 101, MWH, "20240105", 6, 7 } }), GJ, CONVERSION_MODE.Split));
		// A table without location and date columns is rejected as an invalid parameter.
		assertThrows(com.dratatix.util.exceptions.OLI_LIB_InvalidParameterException.class,
				() -> UnitConversion.convertEnergyTable(volumes(M3), MWH, CONVERSION_MODE.Average));
	}
}
