/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.sql.SQLException;
import java.util.Arrays;

/** Query results: sets of ids kept in query_result under a unique id. */
public class Query {

	/** @return a new id, under which each distinct value of the column is stored once in query_result */
	public static int tableQueryInsert(Table table, String colName) throws OException {
		try {
			Table next = Table.tableNew();
			Database.fill(next, "SELECT coalesce(max(unique_id), 0) + 1 AS id FROM query_result", true);
			int id = next.getInt("id", 1);
			Table rows = Table.tableNew();
			rows.addCol("unique_id", com.olf.openjvs.enums.COL_TYPE_ENUM.COL_INT);
			rows.addCol("query_result", com.olf.openjvs.enums.COL_TYPE_ENUM.COL_INT);
			table.copyColDistinct(table.getColNum(colName), rows, 2);
			rows.setColValInt("unique_id", id);
			Database.update("INSERT INTO query_result (unique_id, query_result) VALUES (?, ?)", rows,
					Arrays.asList("unique_id", "query_result"));
			return id;
		} catch (SQLException e) {
			throw new OException(e);
		}
	}

	public static int clear(int id) throws OException {
		try {
			Database.execute("DELETE FROM query_result WHERE unique_id = " + id);
			return Database.SUCCEED;
		} catch (SQLException e) {
			return Database.failed(e);
		}
	}
}
