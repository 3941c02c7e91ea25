package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.SDKUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Filter which decides whether given SDK has the highest version.
 */
public class SDKLatestVersionFilter implements ISDKFilter { 

	private Map<String, TreeSet<SDKVersion>> sdkVersions; //Map holding sets containing versions of all SDKs with given name
														 //Key: <sdkName>@<sdkType>
	private final boolean isGlobal;
	private ISDKFilter preFilter;
	
	public SDKLatestVersionFilter() {
		this(false);
	}

	/**
	 * 
	 * @param preFilter if not null this filter will be used when collecting information about SDK versions
	 */
	public SDKLatestVersionFilter(ISDKFilter preFilter) {
		// isGlobal is final and set by this(false), so a filter built with a pre-filter never
		// restricts to global SDKs.
		this(false);
		this.preFilter = preFilter;
	}

	public SDKLatestVersionFilter(boolean onlyGlobal) {
		isGlobal = onlyGlobal;
	}

	@Override
	public boolean accept(ISDK sdk) { 
		//Read versions of all SDKs only once from SDKs registry and store data in Map 
		//Note: versions are stored even if "isGlobal==true", the filtering will be performed in this method
		TreeSet<SDKVersion> versions = getSDKVersions().get(getVerionsMapKey(sdk));
		
		// An SDK is rejected when no versions were recorded for its key (for example, the
		// pre-filter excluded it), when it is not the highest version, or when only global SDKs
		// are wanted and it is project-local.
		if(versions == null ||
		   versions.last().compareTo(sdk.getHeader().getVersion()) != 0 ||
		   (isGlobal && sdk instanceof IProjectLocalSDK)) { 
			return false;
		}else { 
			return true;
		}
	}

	private Map<String, TreeSet<SDKVersion>> getSDKVersions() {
		// Versions are collected once, on the first accept, and then kept for the life of this
		// filter. SDKs registered afterwards are not seen.
		if (sdkVersions == null) {
			sdkVersions = new HashMap<>();
			
			if(preFilter!= null) { 
				SDKUtils.filter(preFilter).forEach(sdk -> addVersion(sdk));
			}else { 
				SDKUtils.filter(SDKUtils.NO_FILTER).forEach(sdk -> addVersion(sdk));
			}
		}
		return sdkVersions;
	}
	
	private void addVersion(ISDK sdk) { 
		String key = getVerionsMapKey(sdk);

		TreeSet<SDKVersion> versions = sdkVersions.get(key);
		if(versions == null) { 
			versions = new TreeSet<>();
		}
		// The TreeSet orders by SDKVersion.compareTo, so last() is the highest version. Versions
		// that compare equal are kept once.
		versions.add(sdk.getHeader().getVersion());
		
		sdkVersions.put(key, versions);
	}
	
	private String getVerionsMapKey(ISDK sdk) { 
		// Only the name is lower-cased, so names that differ just in case share one version set,
		// while different types stay separate.
		return new StringBuilder().append(sdk.getName().toLowerCase()).append("@").append(sdk.getType()).toString();
	}
}
