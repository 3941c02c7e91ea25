package com.elnerix.s32ds.license;

import com.elnerix.license.cll.LicenseException;

import java.util.Map;
import java.util.Set;

/**
 * The license backend interface
 *
 */
public interface ILicenseModel
{
	/**
	 * @param featureId
	 * @return the feature status
	 */
	LicenseStatus getStatus(IFeatureId featureId);
	
	/**
	 * @param featureId
	 * @return number of evaluation days remaining for feature with given ID or zero
	 */
	int getEvaluationDays(IFeatureId featureId);

	/**
	 * @return number of evaluation days before warning about license status
	 */
	int getEvaluationWarningDays();
	
	/**
	 * @return the descriptive information about licensing backend and it's current status
	 */
	String getModelDetails();

	/**
	 * @param featureId
	 * @return human readable information about feature
	 */
	String getFeatureDetails(IFeatureId featureId);
	
	/**
	 * Activates licensing model using external activation string
	 * 
	 * @param activation
	 * @param parameters
	 * @throws LicenseException
	 */
	void activate(String activation, Map<String,String> parameters) throws LicenseException;

	
	/**
	 * @param parameters
	 * @param products
	 * @throws Exception
	 */
	public void init(Map<String, String> parameters, Set<String> products) throws Exception;
	 
	
	/**
	 * @param featureId
	 * @return the activation ID for a provided feature ID
	 */
	String getActivationId(IFeatureId featureId);
	
	/**
	 * @param parameters
	 * @return feature ID for a feature product name, version and ID
	 * 
	 * Note that each model may interpret these fields in it's own way
	 */
	IFeatureId createFeatureId(Map<String,String> parameters);
	
	/**
	 * @return true if test mode active
	 */
	boolean isTestMode();

	/**
	 * Refresh rights of the feature
	 * @param featureId
	 */
	void refreshFeature(IFeatureId featureId);

	/**
	 * Return the rights of the feature
	 * @param returnId
	 * @param parameters
	 * @throws LicenseException 
	 */
	void returnFeature(String returnId, Map<String,String> parameters) throws LicenseException;
}
