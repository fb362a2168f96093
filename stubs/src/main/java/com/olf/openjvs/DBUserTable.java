/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** User tables of the stand-in's database, named as the table that is passed. */
public class DBUserTable {

	public static int userTableIsValid(String name) throws OException {
		try {
			Table found = Table.tableNew();
			Database.fill(found, "SELECT table_name FROM information_schema.tables WHERE lower(table_name) = ?",
					true, name.toLowerCase());
			return found.getNumRows() > 0 ? 1 : 0;
		} catch (SQLException e) {
			return Database.failed(e);
		}
	}

	public static int create(Table table) throws OException {
		List<String> cols = new ArrayList<String>();
		for (int i = 1; i <= table.getNumCols(); i++) {
			cols.add(Database.quote(table.getColName(i)) + " " + Database.sqlType(table.getColType(i)));
		}
		return execute("CREATE TABLE " + Database.quote(table.getTableName()) + " (" + String.join(", ", cols) + ")");
	}

	public static int drop(Table table) throws OException {
		return execute("DROP TABLE " + Database.quote(table.getTableName()));
	}

	public static int clear(Table table) throws OException {
		return execute("DELETE FROM " + Database.quote(table.getTableName()));
	}

	/** Inserts the table's rows; its columns are matched by name and may be a subset of the user table's. */
	public static int insert(Table table) throws OException {
		List<String> cols = table.colNames();
		List<String> marks = new ArrayList<String>();
		List<String> quoted = new ArrayList<String>();
		for (String col : cols) {
			quoted.add(Database.quote(col));
			marks.add("?");
		}
		return update("INSERT INTO " + Database.quote(table.getTableName()) + " (" + String.join(", ", quoted)
				+ ") VALUES (" + String.join(", ", marks) + ")", table, cols);
	}

	/** Rows whose group columns match a row of the table get that row's other values. */
	public static int update(Table table) throws OException {
		List<String> keys = new ArrayList<String>();
		for (int i = 0, col; (col = table.getGroupCol(i)) > 0; i++) {
			keys.add(table.getColName(col));
		}
		if (keys.isEmpty()) {
			return Database.failed(new OException("The table has no group columns to update by"));
		}
		List<String> cols = new ArrayList<String>();
		List<String> set = new ArrayList<String>();
		for (String col : table.colNames()) {
			if (!keys.contains(col)) {
				cols.add(col);
				set.add(Database.quote(col) + " = ?");
			}
		}
		if (set.isEmpty()) {
			return Database.SUCCEED;
		}
		cols.addAll(keys);
		return update("UPDATE " + Database.quote(table.getTableName()) + " SET " + String.join(", ", set)
				+ where(keys), table, cols);
	}

	public static int delete(Table table) throws OException {
		return delete(table, null);
	}

	/**
	 * Deletes the rows equal on every column to a row of the criteria (the table itself where they are
	 * null); criteria without rows delete all.
	 */
	public static int delete(Table table, Table criteria) throws OException {
		if (criteria == null) {
			criteria = table;
		}
		if (criteria.getNumRows() == 0) {
			return clear(table);
		}
		return update("DELETE FROM " + Database.quote(table.getTableName()) + where(criteria.colNames()), criteria,
				criteria.colNames());
	}

	public static int load(Table table) throws OException {
		return fill(table, true);
	}

	public static int structure(Table table) throws OException {
		return fill(table, false);
	}

	/** With deleteTemp 1 the user table's rows become the table's; with 0 the table's rows are appended. */
	public static int saveUserTable(Table table, int bulk, int deleteTemp, int unused) throws OException {
		if (deleteTemp == 1 && clear(table) != Database.SUCCEED) {
			return Database.FAILURE;
		}
		return insert(table);
	}

	/** Appends the table's rows; the user table's other columns stay empty. */
	public static int bcpInWithFill(Table table) throws OException {
		return insert(table);
	}

	/** Fills the table with a column name holding the name of each user table. */
	public static int list(Table table, String unused) throws OException {
		try {
			Database.fill(table, "SELECT lower(table_name) AS name FROM information_schema.tables "
					+ "WHERE lower(table_name) LIKE 'user\\_%' ORDER BY name", true);
			return Database.SUCCEED;
		} catch (SQLException e) {
			return Database.failed(e);
		}
	}

	/** @return the reason of the last failure */
	public static String dbRetrieveErrorInfo(int code, String text) throws OException {
		return text + Database.lastError();
	}

	private static String where(List<String> cols) {
		List<String> conditions = new ArrayList<String>();
		for (String col : cols) {
			conditions.add(Database.quote(col) + " IS NOT DISTINCT FROM ?");
		}
		return " WHERE " + String.join(" AND ", conditions);
	}

	private static int fill(Table table, boolean withRows) throws OException {
		try {
			Database.fill(table, "SELECT * FROM " + Database.quote(table.getTableName()), withRows);
			return Database.SUCCEED;
		} catch (SQLException e) {
			return Database.failed(e);
		}
	}

	private static int execute(String sql) {
		try {
			Database.execute(sql);
			return Database.SUCCEED;
		} catch (SQLException e) {
			return Database.failed(e);
		}
	}

	private static int update(String sql, Table table, List<String> cols) throws OException {
		try {
			Database.update(sql, table, cols);
			return Database.SUCCEED;
		} catch (SQLException e) {
			return Database.failed(e);
		}
	}
}
