/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs.enums;

public enum OLF_RETURN_CODE {
	OLF_RETURN_APP_FAILURE(0),
	OLF_RETURN_SUCCEED(1);

	private final int value;

	OLF_RETURN_CODE(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static OLF_RETURN_CODE fromInt(int value) {
		for (OLF_RETURN_CODE e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}
}
