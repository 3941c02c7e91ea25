/*
 * Workbench preference page that embeds an SDKGlobalPropertyPage: createContents builds that
 * page's control inside this one, and OK saves its SDK version filter preference.
 */
package com.elnerix.s32ds.cross.sdk.ui;

import com.elnerix.s32ds.cross.sdk.ui.internal.property.SDKGlobalPropertyPage;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SDKPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	private SDKGlobalPropertyPage gpp = new SDKGlobalPropertyPage();
	
	@Override
	public void init(IWorkbench workbench) {
		// Removes the Restore Defaults and Apply buttons, so performOk is the only place where
		// changes are saved.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		gpp.createControl(parent);
		return gpp.getControl();
	}
	
	@Override
	public boolean performOk() {
		gpp.saveSDKVersionFilterPreference();
		return true;
	}
}
