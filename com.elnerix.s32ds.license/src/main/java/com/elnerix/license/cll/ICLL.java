package com.elnerix.license.cll;

/**
 * Most operations return a CLLReason instead of throwing, so test isError() on it. listFeatures
 * and listActivatedFeatures return a CLLFeatureDetail and take the CLLReason as an argument.
 * checkinFeature and setFNOUrlForTesting return nothing, so they report no outcome.
 * activateLicense takes duration and quantity as Long objects, and CLL unboxes them, so null there
 * throws NullPointerException.
 */
public interface ICLL {
	/**
	 * Installs the local license service.
	 * 
	 * @param productName
	 *            the product name.
	 * @return CLL Reason object.
	 */
	CLLReason installService(String productName);

	/**
	 * Uninstalls the local license service.
	 */
	CLLReason uninstallService(String productName);

	/**
	 * Is used to verify whether feature is available to use.
	 */
	CLLReason verifyLicenseAvailability(String productName,
			String featureName, String version);

	/**
	 * Returns a structure CLLFeatureDetail that represents activated features.
	 */
	CLLFeatureDetail listActivatedFeatures(String activationID,
			CLLReason ppReason);

	/**
	 * Loads information about features from an ASR file.
	 */
	CLLReason loadASR(String ASRFileName);

	/**
	 * Sets the license location: a directory or a license server.
	 * 
	 */
	CLLReason setLicenseLocation(String directory,
			String serverNameOrIP, int serverPort);

	/**
	 * Configures a proxy which will be used for communication with activation
	 * services.
	 */
	CLLReason configureProxy(String proxyHost, int proxyPort, String proxyUser,
			String proxyPassword);

	/**
	 * Activates license.
	 */
	CLLReason activateLicense(String activationID, CLLActivationType activationType,
			String saveFileName, Long duration, Long quantity);

	/**
	 * Processes response for Offline activation.
	 */
	CLLReason processOfflineResponse(String responseFileName);

	/**
	 * Repairs previously activated license.
	 */
	CLLReason repairLicense(String activationID, boolean bOfflineFNO, String saveFileName);

	/**
	 * Returns activated license.
	 */
	CLLReason returnLicense(String activationID, boolean bOfflineFNO,
			String saveFileName);

	/**
	 * Returns detailed list of features.
	 */
	CLLFeatureDetail listFeatures(String productName, String featureName,
			String version, CLLReason ppReason);

	/**
	 * Checks out a feature.
	 */
	CLLReason checkoutFeature(String productName,
			String featureName, String version,
			CLLFeatureDetail ppFeatureDetail, boolean bTest);

	/**
	 * Refreshes activation information of a license.
	 */
	CLLReason refreshLicense(String activationID, boolean bOfflineFNO,
			String saveFileName, long duration, long quantity);

	/**
	 * Checks in an already retrieved feature.
	 */
	void checkinFeature(String featureName);

	/**
	 * Selects the test server for FNO operations (default is Production
	 * server)
	 */
	void setFNOUrlForTesting(boolean bUseTestUrl);

}
