/*
 * Narrows a C project context's SDK list to the entries that implement ISDK and answers questions
 * about them: whether any is a PEx SDK, and groupings by tag, target project template id and
 * platform id. Each grouping method applies the same instanceof filter and cast, then delegates to
 * the matching SDKUtils method, so entries of other types are silently dropped.
 */
package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SDKContextUtil {

    /**
     * anyMatch stops at the first PEx SDK and returns false for an empty list or one holding no
     * ISDK entries.
     */
    public static boolean isPex(CProjectContext projectContext) {
        return projectContext.getSdkList().stream()
                             .filter(sdk -> sdk instanceof ISDK)
                             .map(sdk -> (ISDK) sdk)
                             .anyMatch(ISDK::isPex);
    }

    public static Map<String, List<ISDK>> getSdksGroupByTags(CProjectContext projectContext) {
        List<ISDK> sdkList = projectContext.getSdkList().stream()
                                           .filter(sdk -> sdk instanceof ISDK)
                                           .map(sdk -> (ISDK) sdk)
                                           .collect(Collectors.toList());
        return SDKUtils.groupSdksByTag(sdkList);
    }

    public static Map<String, List<ISDK>> getSdksTargetProjectTemplateIds(CProjectContext projectContext) {
        List<ISDK> sdkList = projectContext.getSdkList().stream()
                                           .filter(sdk -> sdk instanceof ISDK)
                                           .map(sdk -> (ISDK) sdk)
                                           .collect(Collectors.toList());
        return SDKUtils.groupSdksByTargetProjectTemplateId(sdkList);
    }

    public static Map<String, List<ISDK>> getSdksGroupByPlatformId(CProjectContext projectContext) {
        List<ISDK> sdkList = projectContext.getSdkList().stream()
                                           .filter(sdk -> sdk instanceof ISDK)
                                           .map(sdk -> (ISDK) sdk)
                                           .collect(Collectors.toList());
        return SDKUtils.groupSdksByPlatformId(sdkList);
    }
}
