/*
 * Loading this class calls Display.getDefault, which creates a display on the loading thread if
 * none exists yet. It then caches nine of that display's system colors. System colors are owned by
 * the display, so callers must not dispose them.
 */
package com.elnerix.s32ds.cross.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class GraphicConstants {
	public final static Display DISPLAY = Display.getDefault();
	public final static Color RED = DISPLAY.getSystemColor(SWT.COLOR_RED);
	public final static Color BLUE = DISPLAY.getSystemColor(SWT.COLOR_BLUE);
	public final static Color GRAY = DISPLAY.getSystemColor(SWT.COLOR_GRAY);
	public final static Color GREEN = DISPLAY.getSystemColor(SWT.COLOR_GREEN);
	public final static Color YELLOW = DISPLAY.getSystemColor(SWT.COLOR_YELLOW);
	public final static Color CYAN = DISPLAY.getSystemColor(SWT.COLOR_CYAN);
	public final static Color MAGENTA = DISPLAY.getSystemColor(SWT.COLOR_MAGENTA);
	public final static Color BLACK = DISPLAY.getSystemColor(SWT.COLOR_BLACK);
	public final static Color WHITE = DISPLAY.getSystemColor(SWT.COLOR_WHITE);
}
