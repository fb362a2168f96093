/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.sql.SQLException;

public class Index {

	/** The stand-in keeps no shared memory: prices are read from the database each time. */
	public static int refreshShm(int flag) throws OException {
		return Database.SUCCEED;
	}

	/**
	 * Sets, in each row, the output column to the price of the row's index (stand-in table
	 * idx_historical_prices) on the latest date not after the row's int date.
	 */
	public static int tableColIndexDateToDF(Table table, String indexCol, String dateCol, String outCol)
			throws OException {
		try {
			for (int row = 1; row <= table.getNumRows(); row++) {
				Table price = Table.tableNew();
				Database.fill(price, "SELECT price FROM idx_historical_prices WHERE index_id = ? AND reset_date <= ?"
						+ " ORDER BY reset_date DESC LIMIT 1", true, table.getInt(indexCol, row),
						java.sql.Date.valueOf(OCalendar.toLocalDate(table.getInt(dateCol, row))));
				table.setDouble(outCol, row, price.getNumRows() > 0 ? price.getDouble(1, 1) : 0.0);
			}
			return Database.SUCCEED;
		} catch (SQLException e) {
			return Database.failed(e);
		}
	}
}
