/*
 * Represents an SDK whose type and status are both fixed to INTERNAL, passing null as the last
 * StorableSDK constructor argument.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.TCHolder;

public class InternalSdk extends StorableSDK
{
	/**
	 * This one shared filter accepts only SDKs that report the INTERNAL type.
	 */
	private static ISDKFilter sdkFilter = (sdk) -> TYPE.INTERNAL == sdk.getType();
	
	
	public InternalSdk(SDKHeader head, TCHolder root, IFilterOptions filterOptions)
	{
		super(head, root, filterOptions, null);
	}

	@Override
	public TYPE getType()
	{
		return TYPE.INTERNAL;
	}
	
	@Override
	public STATUS getStatus()
	{
		return STATUS.INTERNAL;
	}
	
	public static ISDKFilter getSdkFilter()
	{
		return sdkFilter;
	}
}
