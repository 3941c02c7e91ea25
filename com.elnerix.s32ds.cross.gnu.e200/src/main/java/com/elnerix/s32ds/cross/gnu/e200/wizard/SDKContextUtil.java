/*
 * Reports whether a C project context lists at least one SDK that is an ISDK flagged as PEx. SDKs
 * of other types are skipped, and an empty list gives false.
 */
package com.elnerix.s32ds.cross.gnu.e200.wizard;

import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.sdk.ISDK;

import java.util.List;

public class SDKContextUtil {
	
	public static boolean isPex(CProjectContext context) {
		List<? extends IModelSDK> sdkList = context.getSdkList();
		for (IModelSDK sdk : sdkList) {
			if (sdk instanceof ISDK) {
				if (((ISDK) sdk).isPex()) {
					return true;
				}
			}
		}
		return false;
	}
}
