/*
 * An SDK contributed by a plugin that reports both type and status CONTRIBUTED_EXTERNAL, with one
 * shared filter that selects such SDKs by type.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.TCHolder;

/**
 * SDK contributed from a plugin and external to the local SDK installations.
 */
public class ContributedExternalSdk extends ContributedSDK {

	public ContributedExternalSdk(SDKHeader head, TCHolder root,
			IFilterOptions filterOptions, TCHolder[] tcHolders) {

		super(head, root, filterOptions, tcHolders);
	}
	
	@Override
	public ISDK.TYPE getType() {
		
		return ISDK.TYPE.CONTRIBUTED_EXTERNAL;
	}
	
	@Override
	public ISDK.STATUS getStatus() {

		return ISDK.STATUS.CONTRIBUTED_EXTERNAL;
	}
	
	/**
	 * A single static instance, shared by every caller of getSdkFilter.
	 */
	private static ISDKFilter sdkFilter = new  ISDKFilter () {

		@Override
		public boolean accept(ISDK sdk) {
			
			// Matches on getType alone, so any SDK reporting this type passes, whatever its class.
			if (ISDK.TYPE.CONTRIBUTED_EXTERNAL == sdk.getType()) {
				return true;
			}
			else {
				return false;
			}
		}};
		
	public static ISDKFilter getSdkFilter() {
		return sdkFilter;
	}

}
