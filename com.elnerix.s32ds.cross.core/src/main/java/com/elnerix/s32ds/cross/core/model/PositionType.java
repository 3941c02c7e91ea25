/*
 * Lists three placements. parsePositionType maps an exact constant name to its value and returns
 * CENTER for null or unknown text, logging a warning in the unknown case.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.Activator;

public enum PositionType {
	TOP, BOTTOM, CENTER;
	
	public static PositionType parsePositionType(String attributeValue) {
		if(attributeValue == null) {
			return PositionType.CENTER;
		}
		try {
			return PositionType.valueOf(attributeValue);
		} catch(Exception e) {
			Activator.logWarning("Unsupported positionType "+attributeValue);
			return PositionType.CENTER;
		}
	}
}
