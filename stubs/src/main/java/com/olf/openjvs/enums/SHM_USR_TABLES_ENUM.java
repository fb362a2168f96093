/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs.enums;

public enum SHM_USR_TABLES_ENUM {
	INDEX_TABLE
}
