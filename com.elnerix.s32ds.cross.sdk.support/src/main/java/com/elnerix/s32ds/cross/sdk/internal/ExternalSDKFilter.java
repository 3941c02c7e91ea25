package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IExternalSDK;
import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;

/**
 * Filters only external SDKs. Accepts all {@link IExternalSDK} but not subclasses of {@link IProjectLocalSDK}
 *
 */
public class ExternalSDKFilter implements ISDKFilter {

	@Override
	public boolean accept(ISDK sdk) {

		// A project-local SDK is rejected even when it also implements IExternalSDK.
		if( sdk instanceof IExternalSDK && !( sdk instanceof IProjectLocalSDK ) ) {
			return true;
		}

		return false;
	}

}
