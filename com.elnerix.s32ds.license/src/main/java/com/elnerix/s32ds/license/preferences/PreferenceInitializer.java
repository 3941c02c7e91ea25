/*
 * Registers defaults in the plug-in's preference store: warning window shown, license-default
 * delay, and 30 days for the custom count.
 */
package com.elnerix.s32ds.license.preferences;

import com.elnerix.s32ds.license.LicenseActivator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class is used for default plugin preference setup
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = LicenseActivator.getDefault().getPreferenceStore();
		store.setDefault(PreferenceConstants.P_DISPLAY_WARNING_WINDOW, true);
		// Same string as P_DELAY_TYPE_LICENSE_DEFAULT, so the default radio is the one selected
		// after Restore Defaults.
		store.setDefault(PreferenceConstants.P_DELAY_TYPE, "licenceDefault");
		store.setDefault(PreferenceConstants.P_NUMBER_OF_DAYS, 30);
	}

}
