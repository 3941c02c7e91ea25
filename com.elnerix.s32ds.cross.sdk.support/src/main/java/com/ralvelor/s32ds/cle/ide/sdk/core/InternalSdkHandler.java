/*
 * Keeps internal SDKs across sessions as one descriptor XML string in a configuration-scope
 * preference. Loading reads that string through the preferences service, parses it and registers
 * each SDK in the model, while updating rebuilds the string from every registered SDK of INTERNAL
 * type.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKLoadException;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class InternalSdkHandler {

    private static final String INTERNAL_SDKS_PREF_KEY    = "com.ralvelor.s32ds.cle.runtime.sdk.internal.sdks"; //$NON-NLS-1$

    public static void loadInternalPersistedSDKs() {
    	String internalSdks = Platform.getPreferencesService()
    			.getString(SDKSupportPlugin.getUniqueIdentifier(), INTERNAL_SDKS_PREF_KEY, "", null);
    	// A missing or empty preference returns before parsing, so nothing is logged.
    	if (internalSdks == null || internalSdks.isEmpty()) {
            return;
    	}
    	
		try {
			// Null entries are skipped. Every SDK is registered without rewrite: an internal SDK is
			// a part of the SDKs that reference it, which re-apply it to their projects.
			new SDKDescriptorParser().loadSDKs(internalSdks, 8).stream()
				.filter(Objects::nonNull)
				.forEach(sdk -> SDKUtils.addVerbose(sdk, false, false));
		} catch (SDKLoadException sle) {
			// The parser throws before any SDK is added, so a malformed string registers none of
			// them.
			SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					"Unable to load Internal SDKs", sle)); //$NON-NLS-1$
		}
    }

    public static void updatePersistedInternalSdks() {
		try {
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());
			// The whole value is replaced by the model's current internal SDKs, and flush writes
			// it out; any failure is only logged.
			prefs.put(INTERNAL_SDKS_PREF_KEY, 
					AbstractSDK.getSDKsString(SDKUtils.filter(sdk -> ISDK.TYPE.INTERNAL == sdk.getType())));
			prefs.flush();
		} catch (Exception e) {
			SDKSupportPlugin.error(e);
		}
    }

}
