/*
 * Pairs one feature ID with the model that decides its licensing, and adds display data from the
 * extension registry plus a cached status. getStatus asks the model once and reuses that answer
 * until activate, refresh, returnLicense or resetCache clears the cache. Callers that change
 * rights in any other way must call resetCache before they can see the change.
 */
package com.elnerix.s32ds.license;

import com.elnerix.license.cll.LicenseException;

import java.util.Map;

/**
 * The generic license feature implementation
 *
 */
public class LicenseFeature
{
	private final IFeatureId licenseFeatureId;
	private String label;
	private boolean required;
	private boolean refresh = true;
	/**
	 * Null means not yet fetched; each state-changing method resets it to null before delegating
	 * to the model.
	 */
	private LicenseStatus cachedStatus = null;
	private final ILicenseModel licenseModel;
	private String howToActivate;
	private String howToProlonge;
	
	/**
	 * @param licenseFeatureId
	 * @param licenseModel
	 */
	public LicenseFeature(IFeatureId licenseFeatureId, ILicenseModel licenseModel)
	{
		this.licenseFeatureId = licenseFeatureId;
		this.licenseModel = licenseModel;
	}

	/**
	 * @return the licence model
	 */
	public ILicenseModel getLicenseModel()
	{
		return licenseModel;
	}

	
	/**
	 * @return the label
	 */
	public String getLabel()
	{
		// Example: a label "Debugger" under a test-mode model reads "Debugger (TEST MODE!)", and a
		// null label gives "null (TEST MODE!)".
		if(licenseModel.isTestMode())
		{
			return label+" (TEST MODE!)";
		}
		return label;
	}

	/**
	 * Set the label for feature. 
	 * Must be set manually as features can be provided by different products
	 * @param label the label to set
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDescription()
	{
		return getLicenseModel().getModelDetails();
	}

	public boolean isEnabled()
	{
		// True only for ACTIVATED and EVALUATION; the second getStatus call is answered from the
		// cache the first call filled.
		if (getStatus() == LicenseStatus.ACTIVATED
				|| getStatus() == LicenseStatus.EVALUATION)
		{
			return true;
		}
		return false;
	}

	public IFeatureId getFeatureId()
	{
		return licenseFeatureId;
	}

	public String getStatusText()
	{
		switch (getStatus())
		{
			case ACTIVATED:
				return Messages.getString("Extension_activated", null); //$NON-NLS-1$
			case EVALUATION:
				int daysLeft = getDaysLeft();
				// A negative day count is treated as unreliable, so the cache is cleared and the
				// status fetched again. If the model still says EVALUATION, an error text is
				// returned. Otherwise the method recurses once to describe the new status, and
				// that call cannot reach this branch again.
				if(daysLeft<0)
				{
					resetCache();
					if(getStatus()==LicenseStatus.EVALUATION)
					{
						//we cannot get number of days left so should return error message
						return Messages.getString("Extension_initError", new Object[] { "unknown error" });
					}
					else
					{
						return getStatusText();
					}

				}
				// Example: 12 days left formats the Extension_licenseExpiring text with 12 as its
				// first argument.
				return Messages.getString("Extension_licenseExpiring", new Object[] { daysLeft });
			case EXPIRED:
				return Messages.getString("Extension_licenseExpired", null); //$NON-NLS-1$
			case MISSED:
				return Messages.getString("Extension_licenseMissing", null); //$NON-NLS-1$
			case INITIALIZATION_ERROR:
				return Messages.getString("Extension_initError", new Object[] { "unknown error" });
		}
		return "";
	}

	public int getEvaluationDays()
	{
		return getDaysLeft();
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see java.lang.Object#toString()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("LicenseFeature [id=");
		builder.append(licenseFeatureId);
		builder.append(", label=");
		builder.append(label);
		builder.append(", licenseModel=");
		builder.append(licenseModel);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * -1 signals that there is no model, and getStatusText treats it as an unreliable count.
	 */
	private int getDaysLeft()
	{
		if (licenseModel == null)
			return -1;

		return licenseModel.getEvaluationDays(licenseFeatureId);
	}

	/**
	 * @return the product feature status
	 */
	public LicenseStatus getStatus()
	{
		// Without a model the status is always INITIALIZATION_ERROR, and nothing is cached.
		if (licenseModel == null)
			return LicenseStatus.INITIALIZATION_ERROR;
		if (cachedStatus == null)
		{
			cachedStatus = licenseModel.getStatus(licenseFeatureId);
		}
		return cachedStatus;
	}

	/**
	 * @return the activation ID for a product feature
	 */
	public String getActivationId()
	{
		if (licenseModel == null)
			return "ERROR";
		return licenseModel.getActivationId(licenseFeatureId);
	}

	/**
	 * @return the licenseId
	 */
	public IFeatureId getLicenseFeatureId()
	{
		return licenseFeatureId;
	}
	/**
	 * @return the required
	 */
	public boolean isRequired()
	{
		return required;
	}
	
	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * Delegates to the ID, so the version comes from whichever model created it; for example, IDs
	 * from BrokenLicenseBackend give "n/a".
	 */
	public String getVersion()
	{
		return getFeatureId().getVersion();
	}

	public void activate(String activationKey, Map<String, String> params) throws LicenseException
	{
		// Cleared before the call, so even if activation throws, the next getStatus asks the model
		// afresh.
		cachedStatus = null;
		licenseModel.activate(activationKey, params);
	}

	public void refresh()
	{
		cachedStatus = null;
		licenseModel.refreshFeature(licenseFeatureId);
	}
	 
	public void returnLicense(String returnId, Map<String, String> params) throws LicenseException
	{
		cachedStatus = null;
		licenseModel.returnFeature(returnId, params);
	}

	public String getHowToActivate()
	{
		return howToActivate;
	}

	public void setHowToActivate(String howToActivate)
	{
		this.howToActivate = howToActivate;
	}

	public String getHowToProlonge()
	{
		return howToProlonge;
	}

	public void setHowToProlonge(String howToProlonge)
	{
		this.howToProlonge = howToProlonge;
	}

	/**
	 * @return the refresh
	 */
	public boolean isRefresh()
	{
		return refresh;
	}

	/**
	 * @param refresh the refresh to set
	 */
	public void setRefresh(boolean refresh)
	{
		this.refresh = refresh;
	}
	
	/**
	 * Force reset status cache
	 */
	public void resetCache()
	{
		cachedStatus = null;
	}	
}
