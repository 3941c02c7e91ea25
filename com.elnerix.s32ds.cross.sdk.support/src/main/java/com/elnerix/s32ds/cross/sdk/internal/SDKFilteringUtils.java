package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Support utility class which helps to determine whether the SDK compatible with the project and device
 */
public class SDKFilteringUtils {

	/**
	 * Extension point whose "hardware" contributions supply the device core id to core kind id
	 * mapping read by loadCoreKindsMap.
	 */
	private static final String EP_HARDWARE = "com.elnerix.s32ds.cross.core.Hardware";
	
	private static final String ELEMENT_HARDWARE = "hardware";
	private static final String ELEMENT_PROCESSORS = "processors";
	private static final String ELEMENT_PROCESSOR = "processor";
	private static final String ELEMENT_CORE_TYPES = "coreTypes";
	private static final String ELEMENT_CORE_TYPE = "coreType";
	private static final String ATTRIBUTE_ID = "id";
	private static final String ATTRIBUTE_CORE_KIND_ID = "coreKindId";
	
	/**
	 * Containing the mapping of device core-id to core kind-id
	 */
	private static Map<String, String> coreKindsMap = loadCoreKindsMap();

	/**
	 * This method returns the core kind id mapped with the provided device core Id.
	 * 
	 * @param deviceCoreId - device core ID
	 * @return the core kind id mapped with the provided device core Id, or <code>deviceCoreId</code> itself if there is no mapping
	 */
	public static String getCoreKind(String deviceCoreId) {
		// Ids with no mapping come back unchanged, so unknown core ids still compare as
		// themselves.
		String coreKind = coreKindsMap.get(deviceCoreId);
		return coreKind != null ? coreKind : deviceCoreId;
	}

	/**
	 * Checks whether the <code>sdk</code> is compatible with provided device and core
	 * 
	 * @param sdk - sdk to check the compatibility
	 * @param projectDeviceId - project's device
	 * @param projectDeviceCoreId - project's device.core
	 * @param projectCoreId - project's core ID
	 * @return true if the <code>sdk</code> is compatible with provided device and core, otherwise - false
	 */
	public static boolean isSdkAcceptsProjectComponentHardwareIds(ISDK sdk, String projectDeviceId, String projectDeviceCoreId, String projectCoreId) {
		String[] sdkCoreOptions = sdk.getFilterOptions().getCores();			
		return isSdkAcceptsProjectComponentHardwareIds(sdkCoreOptions, projectDeviceId, projectDeviceCoreId, projectCoreId);
	}
	
	/**
	 * Checks whether the <code>sdkCoreOptions</code> is compatible with provided device and core
	 * 
	 * @param sdkCoreOptions - SDK's core options
	 * @param projectDeviceId - project's device
	 * @param projectDeviceCoreId - project's device.core
	 * @param projectCoreId - project's core ID
	 * @return true if the <code>sdkCoreOptions</code> is compatible with provided device and core, otherwise - false
	 */
	public static boolean isSdkAcceptsProjectComponentHardwareIds(String[] sdkCoreOptions, String projectDeviceId, String projectDeviceCoreId, String projectCoreId) {
		// An SDK that lists no core options places no restriction and matches every project, even
		// one with no ids at all.
		if (sdkCoreOptions.length == 0) {
			return true;
		}

		// The SDK does restrict cores but the project gives nothing to compare, so it is rejected.
		if (projectDeviceId.isEmpty() && projectDeviceCoreId.isEmpty() && projectCoreId.isEmpty()) {
			return false;
		}
		
		List<String> sdkDeviceIdList = SDKUtils.getDevicesbyOption(sdkCoreOptions);
		List<String> sdkDeviceCoreIdList = SDKUtils.getDeviceCoresbyOption(sdkCoreOptions);
		List<String> sdkCoreIdList = SDKUtils.getCoresbyOption(sdkCoreOptions);
		
		boolean isAccepted = true;
		boolean hasIds = false;

		// Each kind of id is compared only when both the project id and the SDK's list of that
		// kind are non-empty. A kind the SDK does not list never restricts, and once a check fails
		// the later ones are skipped.
		if (!projectDeviceCoreId.isEmpty() && !sdkDeviceCoreIdList.isEmpty()) {
			isAccepted = sdkDeviceCoreIdList.contains(projectDeviceCoreId);
			hasIds = true;
		}
		
		if (isAccepted && !projectDeviceId.isEmpty() && !sdkDeviceIdList.isEmpty()) {
			isAccepted = sdkDeviceIdList.contains(projectDeviceId);
			hasIds =true;
		}

		if (isAccepted && !projectCoreId.isEmpty() && !sdkCoreIdList.isEmpty()) {
			isAccepted = sdkCoreIdList.contains(projectCoreId);
			hasIds =true;
		}
		
		// If no kind was actually compared, the SDK is rejected rather than accepted by default.
		// For example, an SDK that lists only device ids and a project that gives only a core id
		// yields false.
		boolean result = hasIds ? isAccepted : false;

		if (result) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Load device core-id to core kind-id mapping
	 * 
	 * @return map containing the device core-id to core kind-id mapping
	 */
	private static Map<String, String> loadCoreKindsMap() {
    	Map<String, String> coreKinds = new HashMap<>();
    	
		// Without the extension point an empty map is returned, and the legacy mappings are not
		// added either.
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(EP_HARDWARE);
		if (ep == null) {
			return new HashMap<>();
		}

		for (IExtension ext : ep.getExtensions()) {
			for (IConfigurationElement hardware : ext.getConfigurationElements()) {
				if (ELEMENT_HARDWARE.equals(hardware.getName())) {
					for (IConfigurationElement processors : hardware.getChildren(ELEMENT_PROCESSORS)) {
						for (IConfigurationElement processor : processors.getChildren(ELEMENT_PROCESSOR)) {
							for (IConfigurationElement coreTypes : processor.getChildren(ELEMENT_CORE_TYPES)) {
								for (IConfigurationElement coreType : coreTypes.getChildren(ELEMENT_CORE_TYPE)) {
									// A later contribution with the same core id overwrites an
									// earlier one. A missing attribute stores null, and
									// getCoreKind treats a null kind as unmapped.
									coreKinds.put(coreType.getAttribute(ATTRIBUTE_ID), coreType.getAttribute(ATTRIBUTE_CORE_KIND_ID));
								}
							}
						}
					}
				}
			}
		}

		// Added last, so these entries override any contributed mapping for the same core ids.
		addLegacySDKs(coreKinds);
		
		return coreKinds;
    }

    /**
     * Add legacy SDKs settings to Map
     * @param coreKinds - map to add the legacy mappings to
     */
	private static void addLegacySDKs(Map<String, String> coreKinds) {
    	coreKinds.put("M0plus", "cortex-m0plus");
    	coreKinds.put("S32V_M0plus", "cortex-m0plus");
    	coreKinds.put("M4", "cortex-m4");
    	coreKinds.put("A5", "cortex-a5");
    }
}
