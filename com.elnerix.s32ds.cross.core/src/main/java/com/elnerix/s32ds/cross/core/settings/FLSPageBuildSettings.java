/*
 * A CDT property page whose isSingle always returns false.
 */
package com.elnerix.s32ds.cross.core.settings;

import org.eclipse.cdt.ui.newui.AbstractPage;

public class FLSPageBuildSettings extends AbstractPage {
	protected boolean isSingle() {
		return false;
	}
}
