/*
 * Holds the preference keys and version strings for the SPT co-processor graph options, and reads
 * the SPT version recorded for a project.
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;

@Deprecated
public class SPTSettings {
	public static final String QUALIFIER = "com.ralvelor.s32ds.cross.wizard.spt"; //$NON-NLS-1$
	public static final String SPT_VERSION_PREFERENCES_KEY = "sptVersion";
	public static final String SPT_1_0_KEY = "SPT1CoProcessorGraphEnable"; //$NON-NLS-1$
	public static final String SPT_2_0_KEY = "SPT2CoProcessorGraphEnable"; //$NON-NLS-1$
	public static final String SPT_2_5_KEY = "SPT2.5CoProcessorGraphEnable"; //$NON-NLS-1$

	/**
	 * Each constant pairs a preference key with its version string; for example SPT_2_5 maps
	 * "SPT2.5CoProcessorGraphEnable" to "2.5".
	 */
	public enum SptKeys {
		SPT_1_0(SPT_1_0_KEY, "1.0"),
		SPT_2_0(SPT_2_0_KEY, "2.0"),
		SPT_2_5(SPT_2_5_KEY, "2.5");

		private String key;
		private String value;

		SptKeys(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Load version of selected SPT plugin for project
	 * */
	public static String loadVersion(IProject project) {
		// Looks only in the project scope under QUALIFIER and returns an empty string when
		// sptVersion is unset.
		return Platform.getPreferencesService().getString(QUALIFIER, SPT_VERSION_PREFERENCES_KEY, "", //$NON-NLS-1$
				new IScopeContext[] { new ProjectScope(project) });
	}
}
