/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;

import java.sql.SQLException;

public class Ref {

	/** @return the id of the index of that name (stand-in table idx_def), 0 when there is none */
	public static int getValue(SHM_USR_TABLES_ENUM list, String name) throws OException {
		try {
			Table found = Table.tableNew();
			Database.fill(found, "SELECT index_id FROM idx_def WHERE index_name = ?", true, name);
			return found.getNumRows() > 0 ? found.getInt(1, 1) : 0;
		} catch (SQLException e) {
			throw new OException(e);
		}
	}
}
