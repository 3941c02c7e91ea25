/*
 * An SDK of type EXTERNAL whose path holder and filter options can be replaced after construction.
 * The registered SDKs accepted by ExternalSDKFilter are saved together as a single string
 * preference in the configuration scope and read back through parseSDKsString. Toolchain ids come
 * from the root holder, the toolchains or the header, and all paths and defined symbols are merged
 * into one row under the key "all_toolchains".
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.IExternalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ExternalSDK extends AbstractSDK implements IExternalSDK {

	//the key to access the preference
	private static final String EXTERNAL_SDKS_PREF_KEY = new StringBuilder(String.valueOf(SDKSupportPlugin.getUniqueIdentifier())).append(".externalSDKs").toString(); //$NON-NLS-1$

	/**
	 * Every instance reports this single alias.
	 */
	private static final String[] TC_ARR = new String[] {"Copy"}; //$NON-NLS-1$
	
	public ExternalSDK(SDKHeader head, TCHolder root, IFilterOptions filterOptions) {
		super(head, root, filterOptions, null);
		// Set after the super call, so this type holds whatever the parent constructor assigned.
		this.type = TYPE.EXTERNAL;
	}


	@Override
	public void setPaths(TCHolder holder) {
		this.root = holder;
	}


	@Override
	public void setFilterOptions(IFilterOptions filterOptions) {
		this.filterOptions = filterOptions;
	}


	@Override
	public STATUS getStatus() {
		return STATUS.EXTERNAL;
	}


	/**
	 * loads external SDKs
	 */
	public static void loadExternalPersistedSDKs() {
		String sdksString = Platform.getPreferencesService()
				.getString(SDKSupportPlugin.getUniqueIdentifier(), EXTERNAL_SDKS_PREF_KEY, "", null); //$NON-NLS-1$
		parseSDKsString(sdksString, null, 4);
	}


	/**
	 * stores external SDKs
	 */
	public static void storeExternalSDKs() {
		try {
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());
			prefs.put(EXTERNAL_SDKS_PREF_KEY, getSDKsString(getExternalSDKs()));

			// flush writes the node to its backing store; when that fails the error is reported
			// and the value may exist only in memory.
			prefs.flush();
		} catch (BackingStoreException bse) {
			SDKSupportPlugin.error(bse);
		}
	}


	private static List<ISDK> getExternalSDKs() {
		return SDKUtils.filter(new ExternalSDKFilter());
	}

	
	
	@Override
	public String[] getToolChainIDs() {
		String id = this.root.getTCId();
		
		//fall back to the only toolchain, then to the obsolete ids from the header
		if( (id == null || id.isEmpty()) && this.toolchains != null && this.toolchains.length == 1  ) {
			id = this.toolchains[0].getTCId();
		}
		
		if( ( id == null || id.isEmpty() ) && this.head.getObsoleteToolchainIds() != null ) {
			id = this.head.getObsoleteToolchainIds();
		}
		
		// The id is a comma-separated list: "a,b" gives {"a","b"} and "a, b" gives {"a"," b"},
		// since spaces are kept. A null or empty id gives an empty array.
		return (id != null && !id.isEmpty()) ? id.split(",") : new String[] {};
	}


	@Override
	public String[] getToolChainAliases() {
		return TC_ARR;
	}


	@Override
	public IExtendedPath[][] getAll(int mode) {

		// A single row that holds the union of the root and every toolchain; getDefSymbols uses
		// the same "all_toolchains" key, so its one row lines up with this one.
		IExtendedPath[][] res = new IExtendedPath[1][];
		res[0] = union(this.root, this.toolchains, mode, "all_toolchains"); //$NON-NLS-1$

		return res;
	}


	@Override
	public String[][] getDefSymbols() {

		String[][] res = new String[1][];
		res[0] = getSymbolsNames("all_toolchains", SdkSymbolTypes.DEFINED).toArray(new String[0]);  //$NON-NLS-1$

		return res;
	}
	
}
