/*
 * Acts as the license model for a backend that could not be created or initialized, and keeps the
 * exception that caused it; FSLicenseService.createModel stores one of these under the failed
 * model's id. Every status query answers INITIALIZATION_ERROR and every numeric query answers
 * zero. Activation, init, refresh and return do nothing, so features bound to it can still be
 * built and listed. getModelDetails turns the stored exception chain into readable text, innermost
 * cause first.
 */
package com.elnerix.s32ds.license;

import com.elnerix.license.cll.LicenseException;

import java.util.Map;
import java.util.Set;

public class BrokenLicenseBackend implements ILicenseModel
{
	/**
	 * Must not be null, since reverseExceptionCouses dereferences it; getModelDetails and
	 * getFeatureDetails both read it.
	 */
	private final Exception exception;
	public BrokenLicenseBackend(Exception exception)
	{
		this.exception = exception;
	}
	
	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#getStatus(com.elnerix.s32ds.license.IFeatureId)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public LicenseStatus getStatus(IFeatureId featureId)
	{
		// Fixed status whatever the feature ID, so LicenseFeature.isEnabled reports false for
		// every feature backed by this model.
		return LicenseStatus.INITIALIZATION_ERROR;
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#getEvaluationDays(com.elnerix.s32ds.license.IFeatureId)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public int getEvaluationDays(IFeatureId featureId)
	{
		// LicenseFeature.getStatusText never reads this value here, because it only asks for days
		// when the status is EVALUATION.
		return 0;
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#getEvaluationWarningDays()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public int getEvaluationWarningDays()
	{
		return 0;
	}

	
	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#getModelDetails()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public String getModelDetails()
	{
		StringBuilder sb = new StringBuilder();
		reverseExceptionCouses(exception, sb);
		// The text is the fixed prefix followed by one block per exception in the chain.
		return "Faild to initialize license backend: "+sb.toString();
	}

	/**
	 * Recurses to the end of the cause chain before appending anything, so the innermost cause is
	 * written first and the outermost exception last. Each exception adds its message, a blank
	 * line, one line per stack frame and a closing blank line. Example: for A caused by B, B's
	 * block comes before A's.
	 */
	private static void reverseExceptionCouses(Throwable exception, StringBuilder sb)
	{
		if(exception.getCause()!=null)
		{
			reverseExceptionCouses(exception.getCause(), sb);
		}
		// A null message is appended by StringBuilder as the text "null".
		sb.append(exception.getMessage());
		sb.append("\n");
		sb.append("\n");
		exception.getCause();
		for(StackTraceElement st: exception.getStackTrace())
		{
			sb.append(st.toString());
			sb.append("\n");
		}
		sb.append("\n");
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#getFeatureDetails(com.elnerix.s32ds.license.IFeatureId)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public String getFeatureDetails(IFeatureId featureId)
	{
		// Unlike getModelDetails, this uses only the exception's toString, which gives the class
		// name and message but no causes or stack trace.
		return "Faild to initialize license backend: "+exception;
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#activate(java.lang.String, java.util.Map)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public void activate(String activation, Map<String, String> parameters) throws LicenseException
	{
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#init(java.util.Map, java.util.Set)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public void init(Map<String, String> parameters, Set<String> products) throws LicenseException
	{
	}


	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#getActivationId(com.elnerix.s32ds.license.IFeatureId)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public String getActivationId(IFeatureId featureId)
	{
		// Empty string rather than null, so callers that display or concatenate the ID need no
		// null check.
		return "";
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#createFeatureId(java.util.Map)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public IFeatureId createFeatureId(Map<String, String> parameters)
	{
		// Each call returns a new anonymous ID that does not override equals, so two such IDs are
		// equal only when they are the same object. FSLicenseService.getFeature therefore matches
		// such a feature only with the exact instance held by its LicenseFeature.
		return new IFeatureId(){
				public String getVersion()
				{
					return "n/a";
				}};
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#isTestMode()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public boolean isTestMode()
	{
		// Never test mode, so LicenseFeature.getLabel adds no suffix.
		return false;
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#refreshFeature(com.elnerix.s32ds.license.IFeatureId)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public void refreshFeature(IFeatureId featureId)
	{
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.ILicenseModel#returnFeature(java.lang.String, java.util.Map)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public void returnFeature(String returnId, Map<String, String> parameters) throws LicenseException
	{
	}
}
