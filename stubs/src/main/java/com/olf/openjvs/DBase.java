/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

import com.olf.openjvs.enums.DBTYPE_ENUM;

public class DBase {

	/** The stand-in's database names its user tables as Oracle does (prefix user_). */
	public static int getDbType() throws OException {
		return DBTYPE_ENUM.DBTYPE_ORACLE.toInt();
	}
}
