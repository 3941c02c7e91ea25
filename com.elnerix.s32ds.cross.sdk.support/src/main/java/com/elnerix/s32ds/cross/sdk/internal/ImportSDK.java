package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Storable SDK which was imported.<br>
 */
public class ImportSDK extends StorableSDK {

    /**
     * The preference key is the plugin id followed by ".importedSDKs", stored in configuration
     * scope.
     */
    private static final String IMPORT_SDKS_PREF_KEY = new StringBuilder(String.valueOf(SDKSupportPlugin.getUniqueIdentifier()))
            .append(".importedSDKs").toString();

    private static final ISDKFilter IMPORT_FILTER = new ISDKFilter() {

        @Override
        public boolean accept(ISDK sdk) {
            return sdk instanceof ImportSDK || sdk instanceof GitSDK;
        }
    };

    public ImportSDK(SDKHeader head, TCHolder root, IFilterOptions filterOptions, TCHolder[] hs, String path) {
        super(head, root, filterOptions, hs);
        this.type = ISDK.TYPE.IMPORTED;
    }

    /**
     * Always IMPORT, whatever the SDK holds.
     */
    @Override
    public ISDK.STATUS getStatus() {
        return ISDK.STATUS.IMPORT;
    }

    /**
     * Imported SDKs react to no state change.
     */
    @Override
    public void stateChange(int mode, boolean after, Object cfg, String path) {
    }

    /**
     * Store all imported SDKs in the configuration preferences.<br>
     */
    public static void storeImportSDKs() {
        // Only SDKs accepted by IMPORT_FILTER, imported and Git ones, are written, and flush
        // persists them at once. A backing store failure is logged, not thrown.
        try {
            IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());
            prefs.put(IMPORT_SDKS_PREF_KEY, getSDKsString(SDKUtils.filter(IMPORT_FILTER)));
            prefs.flush();
        } catch (BackingStoreException bse) {
            SDKSupportPlugin.error(bse);
        }
    }

    /**
     * Load the imported SDKs from the configuration preferences.<br>
     * Refer {@link #storeImportSDKs()}<br>
     */
    public static void loadImportSDKs() {
        // An absent key reads as an empty string.
        String sdksString = Platform.getPreferencesService().getString(SDKSupportPlugin.getUniqueIdentifier(),
                IMPORT_SDKS_PREF_KEY, "", null);
        parseSDKsString(sdksString, null, 6);
    }
}
