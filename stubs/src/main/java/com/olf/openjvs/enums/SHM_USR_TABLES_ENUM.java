/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs.enums;

public enum SHM_USR_TABLES_ENUM {
	INDEX_TABLE(1);

	private final int value;

	SHM_USR_TABLES_ENUM(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static SHM_USR_TABLES_ENUM fromInt(int value) {
		for (SHM_USR_TABLES_ENUM e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}
}
