/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs.enums;

public enum DBTYPE_ENUM {
	DBTYPE_MSSQL(1),
	DBTYPE_ORACLE(2);

	private final int value;

	DBTYPE_ENUM(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static DBTYPE_ENUM fromInt(int value) {
		for (DBTYPE_ENUM e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}
}
