/*
 * Tests the user-table helpers against a database. Each test builds input tables with rows,
 * creates and fills the table NAME through createWith, then reads it back with stored and compares
 * the compact id=amount string from content. All tests share one table name, so the AfterEach hook
 * drops it whenever it exists, and the next test starts without it. Group columns set on an input
 * table pick the matching key for the update, update-and-insert and group-delete calls, and
 * several checks confirm that the caller's table keeps its column count and group column
 * afterwards.
 */
package com.dratatix.util.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratatix.util.exceptions.OLI_LIB_DBException;
import com.dratatix.util.exceptions.OLI_LIB_DataNotFoundException;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DBUserTableUtilitiesTest {

	/**
	 * Every test uses this one name, which carries the user_ prefix that create demands, so the
	 * tests depend on dropTable removing it between runs.
	 */
	private static final String NAME = "user_test_values";

	/** a table of the user table's structure (id int, amount int, label string) with the given id/amount pairs */
	private static Table rows(int... idValues) throws Exception {
		// The varargs are read in pairs, so rows(1, 10, 2, 20) gives two rows with ids 1 and 2,
		// amounts 10 and 20 and labels l1 and l2, and rows() gives the bare structure with no
		// rows; an odd count would fail at idValues[i + 1].
		Table t = Table.tableNew(NAME);
		t.addCols("I(id) I(amount) S(label)");
		for (int i = 0; i < idValues.length; i += 2) {
			int row = t.addRow();
			t.setInt("id", row, idValues[i]);
			t.setInt("amount", row, idValues[i + 1]);
			t.setString("label", row, "l" + idValues[i]);
		}
		return t;
	}

	private static Table stored() throws Exception {
		Table t = DBUserTableUtilities.load(NAME);
		// Sorting by id gives content a fixed order whatever order the database returns.
		t.sortCol("id");
		return t;
	}

	private static String content(Table t) throws Exception {
		String s = "";
		// Table rows count from 1 and an empty table yields "", so rows 1/10 and 2/20 become "1=10
		// 2=20".
		for (int row = 1; row <= t.getNumRows(); row++) {
			s += (s.isEmpty() ? "" : " ") + t.getInt("id", row) + "=" + t.getInt("amount", row);
		}
		return s;
	}

	private static void createWith(int... idValues) throws Exception {
		// create gets an empty table, so only the structure becomes the database table, and the
		// rows follow in a separate insert.
		DBUserTableUtilities.create(rows());
		DBUserTableUtilities.insert(rows(idValues));
	}

	@AfterEach
	void dropTable() throws Exception {
		// The guard is needed because drop throws OLI_LIB_DBException on a missing table, and a
		// test may already have dropped it.
		if (DBUserTableUtilities.existsInDB(NAME)) {
			DBUserTableUtilities.drop(NAME);
		}
	}

	@Test
	void administersUserTables() throws Exception {
		assertEquals("user_", DBUserTableUtilities.getNamePrefix());
		// An upper-case prefix is normalised and a missing one is added, so both spellings resolve
		// to the same name.
		assertEquals("user_abc", DBUserTableUtilities.formatName("USER_abc"));
		assertEquals("user_abc", DBUserTableUtilities.formatName("abc"));

		createWith(1, 1);
		assertTrue(DBUserTableUtilities.existsInDB(NAME));
		assertTrue(DBUserTableUtilities.list("user_test_.*").contains(NAME));
		Table structure = DBUserTableUtilities.structure(NAME);
		// structure returns the stored columns, in order and with their types, but no rows.
		assertEquals(0, structure.getNumRows());
		assertEquals("id, amount, label", TableUtilities.explodeColNames(structure));
		assertEquals(COL_TYPE_ENUM.COL_STRING.toInt(), structure.getColType("label"));

		DBUserTableUtilities.clear(NAME);
		assertEquals(0, stored().getNumRows());
		// Creating a table that already exists fails with a database error.
		assertThrows(OLI_LIB_DBException.class, () -> DBUserTableUtilities.create(rows()));
		DBUserTableUtilities.drop(NAME);
		assertFalse(DBUserTableUtilities.existsInDB(NAME));
		assertThrows(OLI_LIB_DBException.class, () -> DBUserTableUtilities.drop(NAME));
		assertThrows(OLI_LIB_DBException.class, () -> DBUserTableUtilities.load(NAME));

		Table noPrefix = Table.tableNew("test_values");
		noPrefix.addCol("id", COL_TYPE_ENUM.COL_INT);
		// A name without the user_ prefix, or one containing a space, is refused as an argument
		// rather than as a database error.
		assertThrows(IllegalArgumentException.class, () -> DBUserTableUtilities.create(noPrefix));
		assertThrows(IllegalArgumentException.class, () -> DBUserTableUtilities.create(Table.tableNew("user_a b")));
	}

	@Test
	void writesAndReadsUserTables() throws Exception {
		createWith(1, 10);
		DBUserTableUtilities.insertBulk(rows(2, 20));
		Table partial = Table.tableNew(NAME);
		partial.addCols("I(id)");
		partial.setInt("id", partial.addRow(), 3);
		// insertBulkWithFill accepts a table that lacks amount and label and stores zero in the
		// missing int column, which gives 3=0, while plain insertBulk refuses the same partial
		// table.
		DBUserTableUtilities.insertBulkWithFill(partial);
		assertEquals("1=10 2=20 3=0", content(stored()));
		assertThrows(IllegalArgumentException.class, () -> DBUserTableUtilities.insertBulk(partial));

		// save replaces the whole contents, so ids 1 to 3 disappear and only 4=40 remains, and
		// saveBulk replaces them the same way.
		DBUserTableUtilities.save(rows(4, 40));
		assertEquals("4=40", content(stored()));
		DBUserTableUtilities.saveBulk(rows(5, 50, 6, 60));
		assertEquals("5=50 6=60", content(stored()));

		Table wrongType = Table.tableNew(NAME);
		wrongType.addCols("S(id)");
		assertThrows(IllegalArgumentException.class, () -> DBUserTableUtilities.insert(wrongType));

		// With true, select throws OLI_LIB_DataNotFoundException on an empty result, while the
		// one-argument form returns an empty table.
		Table selected = DBUserTableUtilities.select("SELECT amount FROM " + NAME + " WHERE id = 6", true);
		assertEquals(60, selected.getInt("amount", 1));
		assertEquals(0, DBUserTableUtilities.select("SELECT * FROM " + NAME + " WHERE id = 7").getNumRows());
		assertThrows(OLI_LIB_DataNotFoundException.class,
				() -> DBUserTableUtilities.select("SELECT * FROM " + NAME + " WHERE id = 7", true));
		// An unknown column in the SQL surfaces as OLI_LIB_DBException.
		assertThrows(OLI_LIB_DBException.class, () -> DBUserTableUtilities.select("SELECT nothing FROM " + NAME));
	}

	@Test
	void updatesByGroupColumns() throws Exception {
		createWith(1, 1, 2, 2);
		Table update = rows(2, 22);
		// update needs group columns to know which stored rows to match, and without them it
		// throws.
		assertThrows(IllegalArgumentException.class, () -> DBUserTableUtilities.update(update));
		update.group("id");
		DBUserTableUtilities.update(update);
		assertEquals("1=1 2=22", content(stored()));

		Table both = rows(2, 222, 3, 3);
		both.group("id");
		// id 2 is updated and id 3 inserted, and the input keeps its 3 columns and id as its first
		// group column.
		DBUserTableUtilities.updateAndInsert(both);
		assertEquals("1=1 2=222 3=3", content(stored()));
		assertEquals(1, both.getGroupCol(0));
		assertEquals(3, both.getNumCols());

		Table bulk = rows(4, 4, 1, 11);
		bulk.group("id");
		DBUserTableUtilities.updateAndInsertBulk(bulk);
		assertEquals("1=11 2=222 3=3 4=4", content(stored()));
		// The bulk variant leaves the input's row order alone, so row 1 still holds id 4.
		assertEquals(1, bulk.getInt("id", 1));

		// grouped on every column: nothing to update, the new row is inserted
		Table keysOnly = rows(4, 4, 6, 6);
		keysOnly.group("id, amount, label");
		// Row 4/4/l4 matches a stored row on all three columns and is left as it is, so only id 6
		// is added.
		DBUserTableUtilities.updateAndInsert(keysOnly);
		assertEquals("1=11 2=222 3=3 4=4 6=6", content(stored()));
	}

	@Test
	void updatesInsertsAndDeletesAsTheExampleSays() throws Exception {
		createWith(1, 1, 2, 2, 3, 3, 4, 4);
		Table set = rows(1, 599, 2, 444, 3, 555, 5, 5);
		set.group("id");
		// Against stored ids 1 to 4, ids 1 to 3 are updated, 5 is inserted and 4 is deleted
		// because the set lacks it.
		DBUserTableUtilities.updateAndInsertAndDelete(set);
		assertEquals("1=599 2=444 3=555 5=5", content(stored()));
		assertEquals(3, set.getNumCols());
		assertEquals(1, set.getGroupCol(0));

		// A second run with the same set changes nothing.
		DBUserTableUtilities.updateAndInsertAndDelete(set);
		assertEquals("1=599 2=444 3=555 5=5", content(stored()));
	}

	@Test
	void deletesByCriteriaAndGroups() throws Exception {
		createWith(1, 1, 2, 2, 3, 3, 4, 4);
		Table criteria = Table.tableNew();
		criteria.addCols("I(id)");
		criteria.setInt("id", criteria.addRow(), 1);
		// Only rows whose id matches a criteria row are removed, here id 1.
		DBUserTableUtilities.delete(rows(), criteria);
		assertEquals("2=2 3=3 4=4", content(stored()));

		// Rows match on every column: stored id 3 has amount 3, so 3/99 matches nothing and only
		// row 2 goes.
		DBUserTableUtilities.delete(rows(2, 2, 3, 99));
		assertEquals("3=3 4=4", content(stored()));

		Table group = rows(4, 0, 4, 1);
		// deleteGroup also needs group columns; grouped on id, both input rows hit stored id 4
		// whatever their amount.
		assertThrows(IllegalArgumentException.class, () -> DBUserTableUtilities.deleteGroup(group));
		group.group("id");
		DBUserTableUtilities.deleteGroup(group);
		assertEquals("3=3", content(stored()));
		assertEquals(3, group.getNumCols());
		assertEquals(1, group.getGroupCol(0));
		Table noGroups = rows();
		noGroups.group("id");
		// An empty grouped table deletes nothing.
		DBUserTableUtilities.deleteGroup(noGroups);
		assertEquals("3=3", content(stored()));

		// An empty table with no criteria removes every remaining row.
		DBUserTableUtilities.delete(rows());
		assertEquals("", content(stored()));

		// a row without a date is found as well
		DBUserTableUtilities.drop(NAME);
		Table dated = Table.tableNew(NAME);
		dated.addCols("I(id)");
		dated.addCol("at", COL_TYPE_ENUM.COL_DATE_TIME);
		DBUserTableUtilities.create(dated);
		dated.addNumRows(2);
		dated.setInt("id", 1, 1);
		ODateTime at = ODateTime.dtNew();
		at.setDate(45000);
		dated.setDateTime("at", 1, at);
		dated.setInt("id", 2, 2);
		DBUserTableUtilities.insert(dated);
		// Row 2 never had its date set, yet deleting the loaded rows empties the table, so unset
		// date-time values still match.
		DBUserTableUtilities.delete(DBUserTableUtilities.load(NAME));
		assertEquals(0, DBUserTableUtilities.load(NAME).getNumRows());
	}

	@Test
	void findsValuesThatBreakUniqueness() throws Exception {
		// The amounts are 1, 1 and 2, so amount is not unique, and the violation table lists value
		// 1 with num_of_values 2.
		createWith(1, 1, 2, 1, 3, 2);
		assertTrue(DBUserTableUtilities.isTableUnique(NAME, "id"));
		assertFalse(DBUserTableUtilities.isTableUnique(NAME, "amount"));
		Table dup = DBUserTableUtilities.getUniquenessViolatingValues(NAME, "amount");
		assertEquals(1, dup.getNumRows());
		assertEquals(1, dup.getInt("amount", 1));
		assertEquals(2, dup.getInt("num_of_values", 1));
		// An unknown column makes the uniqueness query fail with a database error.
		assertThrows(OLI_LIB_DBException.class, () -> DBUserTableUtilities.isTableUnique(NAME, "nothing"));
	}
}
