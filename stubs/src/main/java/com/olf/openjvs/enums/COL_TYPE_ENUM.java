/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs.enums;

public enum COL_TYPE_ENUM {
	COL_INT(0),
	COL_DOUBLE(1),
	COL_STRING(2),
	COL_TABLE(3),
	COL_DATE(4),
	COL_DATE_TIME(11);

	private final int value;

	COL_TYPE_ENUM(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static COL_TYPE_ENUM fromInt(int value) {
		for (COL_TYPE_ENUM e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}
}
