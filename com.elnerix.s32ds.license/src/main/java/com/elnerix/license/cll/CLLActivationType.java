/*
 * Maps activation types to consecutive int codes and back, so FNO is 0, local server 1 and offline
 * FNO 2.
 */
package com.elnerix.license.cll;

public enum CLLActivationType {
	CLL_ACTIVATION_TYPE_FNO(0), CLL_ACTIVATION_TYPE_LOCAL_SERVER(
			(CLL_ACTIVATION_TYPE_FNO.getValue() + 1)), CLL_ACTIVATION_TYPE_OFFLINE_FNO(
			(CLL_ACTIVATION_TYPE_LOCAL_SERVER.getValue() + 1)), ;

	CLLActivationType(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}

	/**
	 * Scans every constant in turn, so any other code, such as 3, gives null.
	 */
	public static CLLActivationType get(int value) {
		for (CLLActivationType type : values())
			if (type.value == value)
				return type;
		return null;
	}
}
