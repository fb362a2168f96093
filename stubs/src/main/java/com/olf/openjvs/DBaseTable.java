/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.sql.SQLException;

public class DBaseTable {

	/** Runs the query and fills the table with its columns and rows. */
	public static int execISql(Table table, String sql) throws OException {
		try {
			table.clearRows();
			Database.fill(table, sql, true);
			return Database.SUCCEED;
		} catch (SQLException e) {
			return Database.failed(e);
		}
	}
}
