/*
 * Names four extra project parameters, each paired with a display title returned by getTitle.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports;

public enum PIExtraParam {
	LIBRARY("Supported Libraries"),
	LANGUAGE("Languages"),
	IO("I/O Support"),
	FPU("FPU Support");
	
	private final String title;

	PIExtraParam(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
}
