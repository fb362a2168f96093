/*
 * Tests the in-memory table helpers: numeric column conversion, column and structure comparison,
 * column checks, row deletion by a where clause, moving columns, joining column values into text,
 * adding transaction and instrument numbers to deal numbers, and applying blotter layouts. The
 * strings and ints builders make small tables, and omdata and deals assemble a blotter
 * configuration with its data. assertBlottered checks the one output shape shared by all three
 * blotter entry points. The deal-number test first seeds host tables through HostTables.sql, and
 * the blotter test writes a serialised omdata table into the directory named by the
 * openjvs.afs.dir property.
 */
package com.dratatix.util.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratatix.util.exceptions.OLI_LIB_Exception;
import com.dratatix.util.exceptions.OLI_LIB_InvalidParameterException;
import com.dratatix.util.exceptions.OLI_LIB_TableContentException;
import com.dratatix.util.exceptions.OLI_LIB_TableFormatException;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import org.junit.jupiter.api.Test;

class TableUtilitiesTest {

	/**
	 * Values go only into col, which is therefore always column 2, and name stays empty.
	 */
	private static Table strings(String col, String... values) throws Exception {
		Table t = Table.tableNew("t");
		t.addCol("name", COL_TYPE_ENUM.COL_STRING);
		t.addCol(col, COL_TYPE_ENUM.COL_STRING);
		for (String v : values) {
			t.setString(col, t.addRow(), v);
		}
		return t;
	}

	/**
	 * Each value v gives a row with a = "r" + v, qty = v and price = v + 0.5, so ints(3) gives r3,
	 * 3, 3.5.
	 */
	private static Table ints(int... values) throws Exception {
		Table t = Table.tableNew("t");
		t.addCols("S(a) I(qty) F(price)");
		for (int v : values) {
			int row = t.addRow();
			t.setString("a", row, "r" + v);
			t.setInt("qty", row, v);
			t.setDouble("price", row, v + 0.5);
		}
		return t;
	}

	@Test
	void convertsStringAndDoubleColumnsToNumbers() throws Exception {
		Table t = strings("amount", "1.5", " +2", "");
		// The column keeps its place (column 2 of 2) but changes type; " +2" parses as 2.0 and the
		// empty string becomes 0.0.
		TableUtilities.colConvertStringToNumber(t, "amount", COL_TYPE_ENUM.COL_DOUBLE);
		assertEquals(2, t.getNumCols());
		assertEquals(2, t.getColNum("amount"));
		assertEquals(COL_TYPE_ENUM.COL_DOUBLE.toInt(), t.getColType("amount"));
		assertEquals(1.5, t.getDouble("amount", 1));
		assertEquals(2.0, t.getDouble("amount", 2));
		assertEquals(0.0, t.getDouble("amount", 3));

		Table i = strings("count", "12", "-3");
		// The column may also be given by number.
		TableUtilities.colConvertStringToNumber(i, 2, COL_TYPE_ENUM.COL_INT);
		assertEquals(-3, i.getInt("count", 2));

		Table d = ints(4);
		d.setDouble("price", 1, 2.7);
		// 2.7 becomes 2, so the value is truncated rather than rounded, and the column stays at
		// position 3.
		TableUtilities.colConvertDoubleToInt(d, "price");
		assertEquals(3, d.getColNum("price"));
		assertEquals(2, d.getInt("price", 1));
	}

	@Test
	void conversionRefusesTextTypesAndTargets() throws Exception {
		// One non-numeric value such as abc or 1x5 makes the whole conversion fail.
		assertThrows(OLI_LIB_TableFormatException.class, () -> TableUtilities
				.colConvertStringToNumber(strings("amount", "1", "abc"), "amount", COL_TYPE_ENUM.COL_INT));
		Table text = strings("amount", "1x5");
		assertThrows(OLI_LIB_TableFormatException.class, () -> TableUtilities
				.colConvertStringToNumber(text, "amount", COL_TYPE_ENUM.COL_DOUBLE));
		// After the failed conversion the column names and their order are unchanged.
		assertEquals("name, amount", TableUtilities.explodeColNames(text));
		// A string target type is an invalid parameter, a non-string source column such as qty is
		// a format error, and colConvertDoubleToInt refuses an int column.
		assertThrows(OLI_LIB_InvalidParameterException.class, () -> TableUtilities
				.colConvertStringToNumber(strings("amount", "1"), "amount", COL_TYPE_ENUM.COL_STRING));
		assertThrows(OLI_LIB_TableFormatException.class, () -> TableUtilities
				.colConvertStringToNumber(ints(1), "qty", COL_TYPE_ENUM.COL_DOUBLE));
		assertThrows(OLI_LIB_InvalidParameterException.class,
				() -> TableUtilities.colConvertDoubleToInt(ints(1), "qty"));
	}

	@Test
	void comparesColumnsAndStructures() throws Exception {
		Table t = ints(1, 2);
		t.addCols("I(qty2) S(b) F(price2)");
		// The copies make qty2, b and price2 equal to qty, a and price, so comparing columns 1 and
		// 5 compares a with b.
		t.copyCol("qty", t, "qty2");
		t.copyCol("a", t, "b");
		t.copyCol("price", t, "price2");
		assertTrue(TableUtilities.compareColVals(t, "qty", "qty2"));
		assertTrue(TableUtilities.compareColVals(t, 1, 5));
		assertTrue(TableUtilities.compareColVals(t, "price", "price2"));
		assertFalse(TableUtilities.compareColVals(t, "qty", "price"));
		t.setInt("qty2", 2, 7);
		assertFalse(TableUtilities.compareColVals(t, "qty", "qty2"));

		t.addCol("dt1", COL_TYPE_ENUM.COL_DATE_TIME);
		t.addCol("dt2", COL_TYPE_ENUM.COL_DATE_TIME);
		ODateTime dt = ODateTime.dtNew();
		// Date-time values compare on both date and time, so changing the time from 60 to 61 makes
		// the columns differ.
		dt.setDateTime(45000, 60);
		t.setDateTime("dt1", 1, dt);
		t.setDateTime("dt2", 1, dt);
		assertTrue(TableUtilities.compareColVals(t, "dt1", "dt2"));
		dt.setTime(61);
		t.setDateTime("dt2", 1, dt);
		assertFalse(TableUtilities.compareColVals(t, "dt1", "dt2"));

		t.addCol("sub1", COL_TYPE_ENUM.COL_TABLE);
		t.addCol("sub2", COL_TYPE_ENUM.COL_TABLE);
		// Table-typed columns cannot be compared and throw.
		assertThrows(OLI_LIB_Exception.class, () -> TableUtilities.compareColVals(t, "sub1", "sub2"));

		Table other = t.cloneTable();
		assertTrue(TableUtilities.compareStructure(t, other));
		// Renaming one column makes the structures differ, so column names count.
		other.setColName(2, "quantity");
		assertFalse(TableUtilities.compareStructure(t, other));
	}

	@Test
	void comparesNestedStructuresToTheGivenDepth() throws Exception {
		Table outer1 = Table.tableNew();
		outer1.addCol("sub", COL_TYPE_ENUM.COL_TABLE);
		outer1.addRow();
		outer1.setTable("sub", 1, ints(1));
		// cloneTable copies only the structure, so outer2 starts empty and addRow gives it one row
		// like outer1; its sub-table lacks price.
		Table outer2 = outer1.cloneTable();
		outer2.addRow();
		Table sub = ints(1);
		sub.delCol("price");
		outer2.setTable("sub", 1, sub);

		// Depth 0 compares only the outer level, so the sub-table's missing column is ignored,
		// while depth 1 throws on it.
		assertTrue(TableUtilities.compareStructure(outer1, outer2, 0));
		assertThrows(OLI_LIB_TableContentException.class, () -> TableUtilities.compareStructure(outer1, outer2, 1));
		// The simple variant reports the same difference as false instead of throwing.
		assertFalse(TableUtilities.compareStructureSimple(outer1, outer2, 1));
		// with 0 the sub-tables' row counts are not compared either
		outer2.setTable("sub", 1, ints(1, 2, 3));
		assertTrue(TableUtilities.compareStructureSimple(outer1, outer2, 0));
		outer2.addRow();
		// A second outer row makes the row counts 2 and 1, which throws even at depth 0.
		assertThrows(OLI_LIB_TableContentException.class, () -> TableUtilities.compareStructure(outer1, outer2, 0));
	}

	@Test
	void checksAndForcesColumns() throws Exception {
		Table t = ints(1);
		assertTrue(TableUtilities.colExists(t, "qty", COL_TYPE_ENUM.COL_INT));
		// The optional number is the expected column position, and qty is column 2, so 2 matches
		// and 1 does not; a null table gives false.
		assertTrue(TableUtilities.colExists(t, "qty", COL_TYPE_ENUM.COL_INT, 2));
		assertFalse(TableUtilities.colExists(t, "qty", COL_TYPE_ENUM.COL_INT, 1));
		assertFalse(TableUtilities.colExists(t, "qty", COL_TYPE_ENUM.COL_DOUBLE));
		assertFalse(TableUtilities.colExists(t, "missing", COL_TYPE_ENUM.COL_INT));
		assertFalse(TableUtilities.colExists(null, "qty", COL_TYPE_ENUM.COL_INT));

		TableUtilities.forceColWithType(t, "qty", COL_TYPE_ENUM.COL_DOUBLE);
		TableUtilities.forceColWithType(t, "extra", COL_TYPE_ENUM.COL_STRING);
		// Changing the type moves qty behind price, and a missing column is appended at the end.
		assertEquals("a, price, qty, extra", TableUtilities.explodeColNames(t));
		assertEquals(COL_TYPE_ENUM.COL_DOUBLE.toInt(), t.getColType("qty"));
		// A table without columns is a format error for explodeColNames.
		assertThrows(OLI_LIB_TableFormatException.class, () -> TableUtilities.explodeColNames(Table.tableNew()));
	}

	@Test
	void deletesRowsByWhereClause() throws Exception {
		Table t = ints(3, 8, 5, 9);
		// "qty GT 5" removes 8 and 9, keeps 3 and 5 in their order and leaves no extra column
		// behind.
		TableUtilities.deleteWhereClause(t, "qty GT 5");
		assertEquals(2, t.getNumRows());
		assertEquals("3, 5", TableUtilities.explodeColumn(t, "qty"));
		assertEquals(3, t.getNumCols());

		assertThrows(OLI_LIB_TableFormatException.class, () -> TableUtilities.deleteWhereClause(ints(3), "qty XX 5"));
		assertThrows(OLI_LIB_TableFormatException.class, () -> TableUtilities.deleteWhereClause(ints(3), "nothing EQ 5"));
		Table withTempId = ints(3);
		withTempId.addCol("temp_id", COL_TYPE_ENUM.COL_INT);
		// Unknown operators, unknown columns and a table that already has a temp_id column are all
		// refused.
		assertThrows(OLI_LIB_TableFormatException.class, () -> TableUtilities.deleteWhereClause(withTempId, "qty GT 5"));
	}

	@Test
	void movesAndExplodesColumns() throws Exception {
		Table t = ints(3, 1, 2);
		TableUtilities.moveColumn(t, "price", 1);
		assertEquals("price, a, qty", TableUtilities.explodeColNames(t));
		// Position 1 shifts the other columns right, and 99, past the end, moves the column last.
		TableUtilities.moveColumn(t, 1, 99);
		assertEquals("a, qty, price", TableUtilities.explodeColNames(t));
		assertEquals("3, 1, 2", TableUtilities.explodeColumn(t, "qty"));
		// Strings come out in single quotes and doubles with their decimals; duplicates are
		// dropped in first-seen order and an empty table gives "".
		assertEquals("'r3', 'r1', 'r2'", TableUtilities.explodeColumn(t, "a"));
		assertEquals("3.5, 1.5, 2.5", TableUtilities.explodeColumn(t, "price"));
		assertEquals("3, 1", TableUtilities.explodeColumn(ints(3, 1, 3, 1), "qty"));
		assertEquals("", TableUtilities.explodeColumn(ints(), "qty"));
		assertThrows(OLI_LIB_TableFormatException.class, () -> TableUtilities.moveColumn(t, "missing", 1));
	}

	@Test
	void addsTranAndInsNumsToDealNums() throws Exception {
		HostTables.sql("INSERT INTO ab_tran VALUES (100, 1000, 5000, 0), (100, 1001, 5001, 1), (101, 1010, 5010, 1)");
		Table deals = Table.tableNew();
		deals.addCol("deal_num", COL_TYPE_ENUM.COL_INT);
		// deal 101 stands on two rows (two legs)
		for (int deal : new int[] { 100, 101, 101, 102 }) {
			deals.setInt("deal_num", deals.addRow(), deal);
		}
		// Deal 100 gets 1001 rather than 1000, the seeded row whose last value is 1; both rows of
		// deal 101 get 5010 and the unknown deal 102 gets 0. The row count stays 4 and
		// query_result is left empty.
		TableUtilities.addTranInsNumsToDealNums(deals);
		assertEquals(4, deals.getNumRows());
		assertEquals(1001, deals.getInt("tran_num", 1));
		assertEquals(5010, deals.getInt("ins_num", 2));
		assertEquals(5010, deals.getInt("ins_num", 3));
		assertEquals(0, deals.getInt("tran_num", 4));
		assertEquals(0, DBUserTableUtilities.select("SELECT * FROM query_result").getNumRows());
	}

	/** an omdata table: the blotter shows amount (title Amount), then deal num (title Deal), not trader */
	private static Table omdata(Table tableData) throws Exception {
		Table config = Table.tableNew();
		config.addCols("I(Col) I(ID) S(Name)");
		// ID is the data column and Col the output position, with 0 leaving it out: amount (column
		// 3) goes first, deal num (column 1) second, and trader is dropped.
		int[][] cols = { { 2, 1 }, { 1, 3 }, { 0, 2 } };
		String[] names = { "Deal", "Amount", "Trader" };
		for (int i = 0; i < 3; i++) {
			int row = config.addRow();
			config.setInt("Col", row, cols[i][0]);
			config.setInt("ID", row, cols[i][1]);
			config.setString("Name", row, names[i]);
		}
		Table omdata = Table.tableNew();
		omdata.addCol("TableData", COL_TYPE_ENUM.COL_TABLE);
		omdata.addCol("BlotterData", COL_TYPE_ENUM.COL_TABLE);
		omdata.addRow();
		omdata.setTable("TableData", 1, tableData);
		omdata.setTable("BlotterData", 1, config);
		return omdata;
	}

	private static Table deals() throws Exception {
		Table t = Table.tableNew();
		// The spaced name "deal num" comes out as deal_num.
		t.addCols("I(deal num) S(trader) F(amount)");
		Object[][] rows = { { 7, "x", 2.0 }, { 5, "y", 1.0 }, { 6, "z", 2.0 } };
		for (Object[] r : rows) {
			int row = t.addRow();
			t.setInt(1, row, (Integer) r[0]);
			t.setString(2, row, (String) r[1]);
			t.setDouble(3, row, (Double) r[2]);
		}
		return t;
	}

	private static void assertBlottered(Table t) throws Exception {
		assertEquals("amount, deal_num", TableUtilities.explodeColNames(t));
		assertEquals("Amount", t.getColTitle(1));
		assertEquals("Deal", t.getColTitle(2));
		// The input order 7, 5, 6 comes out sorted as 5, 6, 7.
		assertEquals("5, 6, 7", TableUtilities.explodeColumn(t, "deal_num"));
	}

	@Test
	void appliesBlottersFromOmdataAndTheAfs() throws Exception {
		assertBlottered(TableUtilities.getBlotteredTable(omdata(deals())));
		// Here the rows come from the first argument and only the layout from omdata, whose data
		// table is an empty clone.
		assertBlottered(TableUtilities.getBlotteredTable(deals(), omdata(deals().cloneTable())));

		File afs = new File(System.getProperty("openjvs.afs.dir"));
		afs.mkdirs();
		// The file name matches the blotter name; "No Blotter" has no file and throws OException.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(afs, "Deal Blotter")))) {
			out.writeObject(omdata(deals().cloneTable()));
		}
		assertBlottered(TableUtilities.getBlotteredTable(deals(), "Deal Blotter"));
		assertThrows(OException.class, () -> TableUtilities.getBlotteredTable(deals(), "No Blotter"));
	}
}
