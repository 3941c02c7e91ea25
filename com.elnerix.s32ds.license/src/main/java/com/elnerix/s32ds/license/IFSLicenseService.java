package com.elnerix.s32ds.license;

/**
 * Interface to elnerix license service
 *
 */
public interface IFSLicenseService
{
	/**
	 * @return the features installed
	 */
	LicenseFeature[] getFeatures();

	/**
	 * @param featureId
	 * @return the feature
	 */
	LicenseFeature getFeature(IFeatureId featureId);
	
	/**
	 * @param featureId
	 * @return feature status
	 */
	LicenseStatus getFeatureStatus(IFeatureId featureId);

	/**
	 * Reset internal status caches
	 */
	void resetCaches();
}
