/*
 * Adapts the licence library to the licence service's model: init creates the library binding and
 * sets its proxy and server, and must run before any other method, since each uses the cll field
 * it fills. Feature IDs from createFeatureId are the keys of every lookup, and status, details and
 * activation ID all come from asking the library to list that feature. Activation, refresh and
 * return pass requests on, and a non-null reason from the library means refusal: check turns it
 * into a LicenseException, while refreshFeature only logs it.
 */
package com.elnerix.s32ds.license.cll;

import com.elnerix.license.cll.CLL;
import com.elnerix.license.cll.CLLActivationType;
import com.elnerix.license.cll.CLLFeatureDetail;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;
import com.elnerix.license.cll.LicenseException;
import com.elnerix.s32ds.license.FSLicenseService;
import com.elnerix.s32ds.license.IFeatureId;
import com.elnerix.s32ds.license.ILicenseModel;
import com.elnerix.s32ds.license.LicenseActivator;
import com.elnerix.s32ds.license.LicenseStatus;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * Licence model backed by the licence library (CLL): a feature is activated when the library
 * lists it. The service's proxy parameters set the library's proxy, and the parameter
 * license.testFNO=true selects its test server.
 */
public class CLLLicenseModel implements ILicenseModel
{
	/**
	 * For the two offline keys only their presence selects the mode; the value is the file handed
	 * to the library.
	 */
	private static final String PARAM_TEST_FNO = "license.testFNO";
	private static final String PARAM_OFFLINE_REQUEST = "offlineRequest";
	private static final String PARAM_OFFLINE_RESPONSE = "offlineResponse";

	private ICLL cll;
	private boolean testMode;

	/**
	 * Product, feature and version as the library names them.
	 */
	static class FeatureId implements IFeatureId
	{
		final String product;
		final String feature;
		final String version;

		FeatureId(String product, String feature, String version)
		{
			this.product = product;
			this.feature = feature;
			this.version = version;
		}

		public String getVersion()
		{
			return version;
		}

		/**
		 * Value equality over all three fields, null-safe through Objects.equals, so IDs made from
		 * the same parameters compare equal; hashCode uses the same fields to keep that contract.
		 */
		@Override
		public boolean equals(Object o)
		{
			return o instanceof FeatureId && Objects.equals(product, ((FeatureId) o).product)
					&& Objects.equals(feature, ((FeatureId) o).feature) && Objects.equals(version, ((FeatureId) o).version);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(product, feature, version);
		}

		@Override
		public String toString()
		{
			return product + " " + feature + " " + version;
		}
	}

	public void init(Map<String, String> parameters, Set<String> products) throws Exception
	{
		try
		{
			// A LinkageError, as from a library that fails to load, is rethrown as a checked
			// Exception so the caller can report it.
			cll = new CLL();
		}
		catch (LinkageError e)
		{
			throw new Exception("Failed to load the licence library", e);
		}
		// The proxy is set only when the flag is exactly "true"; then a missing or non-numeric
		// port fails in Integer.parseInt, and a missing user or password goes in as an empty
		// string.
		if ("true".equals(parameters.get(FSLicenseService.PARAM_MODEL_HTTP_PROXY_SET)))
		{
			cll.configureProxy(parameters.get(FSLicenseService.PARAM_MODEL_HTTP_PROXY_HOST),
					Integer.parseInt(parameters.get(FSLicenseService.PARAM_MODEL_HTTP_PROXY_PORT)),
					Objects.toString(parameters.get(FSLicenseService.PARAM_MODEL_HTTP_PROXY_USER), ""),
					Objects.toString(parameters.get(FSLicenseService.PARAM_MODEL_HTTP_PROXY_PASSWORD), ""));
		}
		// Any value but "true", or none, selects the normal server; the library is told either
		// way.
		testMode = "true".equals(parameters.get(PARAM_TEST_FNO));
		cll.setFNOUrlForTesting(testMode);
	}

	/**
	 * The library's entry for the feature, or null; the reason tells why there is none.
	 */
	private CLLFeatureDetail find(IFeatureId featureId, CLLReason reason)
	{
		// Only IDs from createFeatureId can be looked up; any other IFeatureId fails this cast.
		FeatureId id = (FeatureId) featureId;
		return cll.listFeatures(id.product, id.feature, id.version, reason);
	}

	private static void check(CLLReason reason) throws LicenseException
	{
		// A null reason means the library call succeeded.
		if (reason != null)
		{
			throw new LicenseException(reason.getErrorString());
		}
	}

	public LicenseStatus getStatus(IFeatureId featureId)
	{
		// The reason is discarded, so a failed lookup and an unlisted feature both report MISSED.
		return find(featureId, new CLLReason()) != null ? LicenseStatus.ACTIVATED : LicenseStatus.MISSED;
	}

	/**
	 * The library's entries carry no evaluation period.
	 */
	public int getEvaluationDays(IFeatureId featureId)
	{
		return 0;
	}

	public int getEvaluationWarningDays()
	{
		return 0;
	}

	public String getModelDetails()
	{
		return "Licence library (CLL)" + (testMode ? ", test server" : "");
	}

	public String getFeatureDetails(IFeatureId featureId)
	{
		CLLReason reason = new CLLReason();
		CLLFeatureDetail detail = find(featureId, reason);
		// For an unlisted feature the text joins the ID's toString and the reason: product P,
		// feature F, version 1.0 give "P F 1.0: " followed by the error string.
		return detail != null ? detail.toString() : featureId + ": " + reason.getErrorString();
	}

	/**
	 * Online, or with offlineRequest the request file is written, or with offlineResponse the
	 * response file is processed.
	 */
	public void activate(String activation, Map<String, String> parameters) throws LicenseException
	{
		// An offline response takes precedence when both offline keys are given; otherwise the
		// request file is written, or activation runs online.
		if (parameters.containsKey(PARAM_OFFLINE_RESPONSE))
		{
			check(cll.processOfflineResponse(parameters.get(PARAM_OFFLINE_RESPONSE)));
		}
		else if (parameters.containsKey(PARAM_OFFLINE_REQUEST))
		{
			check(cll.activateLicense(activation, CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO,
					parameters.get(PARAM_OFFLINE_REQUEST), 0L, 0L));
		}
		else
		{
			check(cll.activateLicense(activation, CLLActivationType.CLL_ACTIVATION_TYPE_FNO, null, 0L, 0L));
		}
	}

	public String getActivationId(IFeatureId featureId)
	{
		CLLFeatureDetail detail = find(featureId, new CLLReason());
		return detail != null ? detail.getActivationID() : "";
	}

	public IFeatureId createFeatureId(Map<String, String> parameters)
	{
		// A missing key leaves that field null, which equals and hashCode accept.
		return new FeatureId(parameters.get("productName"), parameters.get("featureId"), parameters.get("featureVersion"));
	}

	public boolean isTestMode()
	{
		return testMode;
	}

	/**
	 * A refusal is logged, as the caller takes no exception.
	 */
	public void refreshFeature(IFeatureId featureId)
	{
		// The activation ID is looked up first, and is empty for a feature the library does not
		// list.
		CLLReason reason = cll.refreshLicense(getActivationId(featureId), false, "", 0L, 0L);
		if (reason != null)
		{
			LicenseActivator.log(IStatus.WARNING, reason.getErrorString(), null);
		}
	}

	/**
	 * Online, or with offlineRequest the return request file is written.
	 */
	public void returnFeature(String returnId, Map<String, String> parameters) throws LicenseException
	{
		// The boolean tells the library the return is offline; the online call passes no file.
		if (parameters.containsKey(PARAM_OFFLINE_REQUEST))
		{
			check(cll.returnLicense(returnId, true, parameters.get(PARAM_OFFLINE_REQUEST)));
		}
		else
		{
			check(cll.returnLicense(returnId, false, null));
		}
	}
}
