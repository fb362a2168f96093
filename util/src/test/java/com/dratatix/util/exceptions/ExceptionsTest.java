/*
 * Checks that the library's exceptions take over the tables handed to them, that a plain abort
 * exception falls back to default alert values, and that interval granularities report their
 * length in seconds.
 */
package com.dratatix.util.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dratatix.util.enumerations.INTERVAL_GRANULARITY;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import org.junit.jupiter.api.Test;

class ExceptionsTest {

	@Test
	void exceptionsHandOverTheirTablesOnce() throws Exception {
		Table values = Table.tableNew("values");
		values.addCol("x", COL_TYPE_ENUM.COL_INT);
		values.addRow();
		// The constructor takes over the table. The first getRecoveryValues call yields the
		// one-row table, the caller's handle must then be invalid, and a second call yields a
		// table without columns, so the values can be taken out only once.
		OLI_LIB_InvalidParameterException invalid = new OLI_LIB_InvalidParameterException("bad", values);
		assertEquals(1, invalid.getRecoveryValues().getNumRows());
		assertEquals(0, Table.isTableValid(values));
		assertEquals(0, invalid.getRecoveryValues().getNumCols());

		Table errors = Table.tableNew("errors");
		errors.addCol("x", COL_TYPE_ENUM.COL_INT);
		errors.addRow();
		OLI_LIB_PartiallyFailedException partial = new OLI_LIB_PartiallyFailedException("part", errors);
		// The error table follows the same rule: the first call returns it, the next returns a
		// table without columns.
		assertEquals(1, partial.getErrorTable().getNumRows());
		assertEquals(0, partial.getErrorTable().getNumCols());

		OLI_LIB_AbortPluginException plain = new OLI_LIB_AbortPluginException("log");
		// Built from a message alone, the exception has no alert info and reports fallback alert
		// values.
		assertFalse(plain.hasAlertInfo());
		assertEquals("XXX-XXX-999", plain.getAlertId());
		assertEquals("Error in Plugin", plain.getAlertMessage());
	}

	@Test
	void granularitiesGiveTheirSeconds() {
		// Fixed lengths: 3 × 60 = 180, 15 × 60 = 900, 7 × 86400 = 604800; Monthly must give -1.
		assertEquals(180, INTERVAL_GRANULARITY.ThreeMin.toSeconds());
		assertEquals(900, INTERVAL_GRANULARITY.QuarterHourly.toSeconds());
		assertEquals(3600, INTERVAL_GRANULARITY.Hourly.toSeconds());
		assertEquals(86400, INTERVAL_GRANULARITY.Daily.toSeconds());
		assertEquals(604800, INTERVAL_GRANULARITY.Weekly.toSeconds());
		assertEquals(-1, INTERVAL_GRANULARITY.Monthly.toSeconds());
	}
}
