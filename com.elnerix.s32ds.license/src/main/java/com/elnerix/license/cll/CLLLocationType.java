/*
 * Maps license location types to consecutive int codes and back: FNO 0, local server 1,
 * certificate 2, trial 3, unknown 4.
 */
package com.elnerix.license.cll;

public enum CLLLocationType {

	CLL_LOCATION_TYPE_FNO(0), CLL_LOCATION_TYPE_LOCAL_SERVER(
			(CLL_LOCATION_TYPE_FNO.getValue() + 1)), CLL_LOCATION_TYPE_CERTIFICATE(
			(CLL_LOCATION_TYPE_LOCAL_SERVER.getValue() + 1)), CLL_LOCATION_TYPE_TRIAL(
			(CLL_LOCATION_TYPE_CERTIFICATE.getValue() + 1)), CLL_LOCATION_TYPE_UNKNOWN(
			(CLL_LOCATION_TYPE_TRIAL.getValue() + 1)), ;

	private final int value;

	CLLLocationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * A code outside 0 to 4 returns null, not the UNKNOWN constant.
	 */
	public static CLLLocationType get(int value) {
		for (CLLLocationType type : values())
			if (type.value == value)
				return type;
		return null;
	}
}
