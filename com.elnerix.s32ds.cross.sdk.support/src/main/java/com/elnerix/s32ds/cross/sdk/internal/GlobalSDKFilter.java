package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;

/**
 * Accepts all SDKs which are not local to a project.
 *
 */
public class GlobalSDKFilter implements ISDKFilter {

    @Override
    public boolean accept(ISDK sdk) {
        // Rejects project-local SDKs. A null sdk is accepted, since instanceof is false for null.
        return !(sdk instanceof IProjectLocalSDK);
    }

}
