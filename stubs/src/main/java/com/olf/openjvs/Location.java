/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import java.sql.SQLException;

/** Locations of the stand-in table gas_phys_location(location_id, zone_id, pipeline_id). */
public class Location {

	public static int getZone(int locationId) throws OException {
		return read("zone_id", locationId);
	}

	public static int getPipeline(int locationId) throws OException {
		return read("pipeline_id", locationId);
	}

	private static int read(String col, int locationId) throws OException {
		try {
			Table found = Table.tableNew();
			Database.fill(found, "SELECT " + col + " FROM gas_phys_location WHERE location_id = ?", true, locationId);
			if (found.getNumRows() < 1) {
				throw new OException("Unknown location " + locationId);
			}
			return found.getInt(1, 1);
		} catch (SQLException e) {
			throw new OException(e);
		}
	}
}
