/*
 * Builds the list of licensed features from extension-registry contributions and answers lookups
 * over that list. The constructor collects model parameters from license.* system properties and
 * from the platform proxy settings. loadExtensions then creates each license model once per id and
 * builds a LicenseFeature for each license element, bound to its model through modelId. It drops
 * features whose ID matches a killer-feature element and stores the rest in licenseFeatures.
 * Models must exist before features, because createFeature looks up its model in lmodels.
 */
package com.elnerix.s32ds.license;

import java.net.URI;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

public class FSLicenseService implements IFSLicenseService
{
	/**
	 * Maps a model id to its model. createModel fills it and stores a BrokenLicenseBackend for a
	 * model that fails to load; createFeature reads it.
	 */
	private HashMap<String, ILicenseModel> lmodels = new HashMap<String, ILicenseModel>();

	private LicenseFeature[] licenseFeatures = new LicenseFeature[0];
	private final ServiceTracker<IProxyService, IProxyService> proxyTracker = new ServiceTracker<IProxyService, IProxyService>(
			FrameworkUtil.getBundle(getClass()).getBundleContext(), IProxyService.class.getName(), null);

	public static final String PARAM_MODEL_HTTP_PROXY_PASSWORD = "http.proxyPassword";
	public static final String PARAM_MODEL_HTTP_PROXY_USER = "http.proxyUser";
	public static final String PARAM_MODEL_HTTP_PROXY_PORT = "http.proxyPort";
	public static final String PARAM_MODEL_HTTP_PROXY_HOST = "http.proxyHost";
	public static final String PARAM_MODEL_HTTP_PROXY_SET = "http.proxySet";
	
	private static final String PARAM_FEATURE_REQUIRED = "required";
	private static final String PARAM_FEATURE_PRODUCT_NAME = "productName";
	private static final String PARAM_FEATURE_ID = "featureId";
	private static final String PARAM_FEATURE_VERSION = "featureVersion";
	private static final String PARAM_FEATURE_LABEL = "featureLabel";
	private static final String PARAM_FEATURE_REFRESH = "refresh";
	private static final String PARAM_FEATURE_MODEL_ID = "modelId";
	
	private static final String PARAM_FEATURE_HOWTO_ACTIVATE = "howToActivate";
	private static final String PARAM_FEATURE_HOWTO_PROLONGE = "howToProlonge";

	public FSLicenseService()
	{
		// The tracker must be open before getService can return anything; it returns null when no
		// proxy service is registered.
		proxyTracker.open();
		IProxyService proxyService = proxyTracker.getService();
		// Asks the proxy service which proxies apply to a fixed HTTPS address; the result fills
		// the http.proxy* parameters below.
		IProxyData[] proxyDataForHost = proxyService.select(URI.create("https://google.com/"));
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<Object, Object> entry : System.getProperties().entrySet())
		{
			String key = (String) entry.getKey();
			// Only system properties whose keys start with license. are passed on; for example, a
			// property license.server would reach every model unchanged.
			if (key.startsWith("license."))
			{
				params.put(key, (String) entry.getValue());
			}
		}

		// When several entries have a host, later ones overwrite earlier ones, so the last entry's
		// values win. User and password are copied even from entries without a host.
		for (IProxyData data : proxyDataForHost)
		{
			if (data.getHost() != null)
			{
				params.put(PARAM_MODEL_HTTP_PROXY_SET, "true");
				params.put(PARAM_MODEL_HTTP_PROXY_HOST, data.getHost());

			}
			if (data.getUserId() != null)
			{
				params.put(PARAM_MODEL_HTTP_PROXY_USER, data.getUserId());
			}
			if (data.getPassword() != null)
			{
				params.put(PARAM_MODEL_HTTP_PROXY_PASSWORD, data.getPassword());
			}
			
			if (data.getHost() != null)
			{
				params.put(PARAM_MODEL_HTTP_PROXY_PORT, String.valueOf(data.getPort()));
			}
		}

		loadExtensions(params);

		
	}
	
	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.IFSLicenseService#getFeatures()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public LicenseFeature[] getFeatures()
	{
		return licenseFeatures;
	}

	/**
	 * Public and can be called again. lmodels is reused, so an id created earlier keeps its first
	 * model, while licenseFeatures is rebuilt from scratch.
	 */
	public void loadExtensions(Map<String, String> params)
	{
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(
				"com.elnerix.s32ds.license.ManagedPlugin");

		if (point == null)
		{
			return;
		}
		IExtension[] extensions = point.getExtensions();

		if (extensions == null || extensions.length == 0)
		{
			return;
		}

		Set<IConfigurationElement> licenseElements = new HashSet<IConfigurationElement>();
		for (IExtension ext : extensions)
		{
			for (IConfigurationElement el : ext.getConfigurationElements())
			{
				if (el.getName().equals("license"))
				{
					licenseElements.add(el);
				}
			}
		}
		// Distinct productName values across all license elements, passed to every model's init; a
		// missing attribute adds null to the set.
		Set<String> productNames = new HashSet<String>();
		for (IConfigurationElement el : licenseElements)
		{
			productNames.add(el.getAttribute(PARAM_FEATURE_PRODUCT_NAME));
		}

		// A separate pass over the extensions, so every model is created before any feature that
		// names it, whichever extension declares that model.
		for (IExtension ext : extensions)
		{
			for (IConfigurationElement el : ext.getConfigurationElements())
			{
				if (el.getName().equals("licenseModel"))
				{
					try
					{
						createModel(el, params, productNames);
					}
					catch (Throwable e)
					{
						// A model that fails here is logged and skipped so the others still load;
						// createModel itself already turns most failures into a
						// BrokenLicenseBackend.
						LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
					}
				}
			}
		}

		List<LicenseFeature> featureList = new LinkedList<LicenseFeature>();
		List<IFeatureId> disableFeature = new LinkedList<IFeatureId>();
		for (IConfigurationElement el : licenseElements)
		{
			try
			{
				LicenseFeature feature = createFeature(el);
				// A license element with killerfeature="true" adds no feature of its own; its ID
				// only removes matching features below.
				if ("true".equals(el.getAttribute("killerfeature")))
				{
					disableFeature.add(feature.getFeatureId());
				}
				else
				{
					featureList.add(feature);
				}

			}
			catch (Throwable e)
			{
				
				LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
			}
		}

		// A feature is dropped when its ID equals a killer ID under that ID's equals. Removing
		// through the iterator avoids a ConcurrentModificationException.
		for (Iterator<LicenseFeature> fi = featureList.iterator(); fi.hasNext();)
		{
			LicenseFeature f = fi.next();
			if (disableFeature.contains(f.getFeatureId()))
			{
				fi.remove();
			}
		}
		licenseFeatures = featureList.toArray(new LicenseFeature[0]);

		init();
	}

	private void init()
	{
	}


	/**
	 * An id already in lmodels is skipped, so the first licenseModel element with a given id wins.
	 * Each setting child is put into the shared params map before init, so one model's settings
	 * are also seen by every model created after it.
	 */
	private void createModel(IConfigurationElement modelElement, Map<String, String> params, Set<String> products)
			throws Exception
	{
		String modelId = modelElement.getAttribute("id");
		if (lmodels.containsKey(modelId))
		{
			return;
		}
		try
		{
			ILicenseModel model = (ILicenseModel) modelElement.createExecutableExtension("class");
			IConfigurationElement[] children = modelElement.getChildren();
			for (int j = 0; j < children.length; j++)
			{
				if (children[j].getName().equals("setting"))
				{
					AbstractMap.SimpleEntry<String, String> setting = new AbstractMap.SimpleEntry<>(children[j]
							.getAttribute("name"), children[j].getAttribute("value"));
					params.put(setting.getKey(), setting.getValue());
				}
			}
			model.init(params, products);			
			lmodels.put(modelId, model);
		}
		catch (Exception e)
		{
			LicenseActivator.log(IStatus.ERROR, e.getMessage(), e);
			// Any failure while creating or initializing the model is stored as a
			// BrokenLicenseBackend under the same id, so features naming this model are still
			// built and report INITIALIZATION_ERROR.
			lmodels.put(modelId, new BrokenLicenseBackend(e));
		}
	}

	private static Map<String, String> createParamMap(IConfigurationElement element, String... paramNames)
	{
		Map<String, String> result = new HashMap<String, String>();
		for (String name : paramNames)
		{
			result.put(name, element.getAttribute(name));
		}
		return result;
	}

	private LicenseFeature createFeature(IConfigurationElement element) throws Exception
	{
		String modelId = element.getAttribute(PARAM_FEATURE_MODEL_ID);
		// A missing model is only logged. lmodels.get then returns null and createFeatureId
		// throws; loadExtensions catches and logs that, and the feature is left out.
		if (!lmodels.containsKey(modelId))
		{
			String message = String.format("Model with id %s missing", modelId);
			LicenseActivator.log(IStatus.ERROR, message, new Exception(message));
		}
		Map<String, String> params = createParamMap(element, PARAM_FEATURE_PRODUCT_NAME, PARAM_FEATURE_ID,
				PARAM_FEATURE_VERSION);
		ILicenseModel licenseModel = lmodels.get(modelId);
		IFeatureId fId = licenseModel.createFeatureId(params);
		LicenseFeature feature = new LicenseFeature(fId, licenseModel);
		feature.setLabel(element.getAttribute(PARAM_FEATURE_LABEL));
		// refresh keeps its default of true unless the attribute is present. required becomes
		// false when the attribute is absent, since Boolean.valueOf(null) is false.
		if(element.getAttribute(PARAM_FEATURE_REFRESH)!=null)
		{
			feature.setRefresh(Boolean.valueOf(element.getAttribute(PARAM_FEATURE_REFRESH)));
		}
		feature.setRequired(Boolean.valueOf(element.getAttribute(PARAM_FEATURE_REQUIRED)));
		
		
		// Only the first howToActivate child and the first howToProlonge child are used.
		IConfigurationElement[] htActivateE = element.getChildren(PARAM_FEATURE_HOWTO_ACTIVATE);
		if(htActivateE.length>0)
		{
			feature.setHowToActivate(htActivateE[0].getValue());
		}
		IConfigurationElement[] htProlongeE = element.getChildren(PARAM_FEATURE_HOWTO_PROLONGE);
		if(htProlongeE.length>0)
		{
			feature.setHowToProlonge(htProlongeE[0].getValue());
		}
		return feature;
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.IFSLicenseService#getFeatureStatus(com.elnerix.s32ds.license.IFeatureId)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public LicenseStatus getFeatureStatus(IFeatureId featureId)
	{
		LicenseFeature feature = getFeature(featureId);
		if(feature!=null)
		{
			return feature.getStatus();
		}
		return null;
	}
	
	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.IFSLicenseService#getFeature(com.elnerix.s32ds.license.IFeatureId)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public LicenseFeature getFeature(IFeatureId featureId)
	{
		// Linear scan in load order: the first feature whose ID equals the argument wins, and null
		// means there was no match.
		for(LicenseFeature lf:licenseFeatures)
		{
			if(lf.getLicenseFeatureId().equals(featureId))
			{
				return lf;
			}
		}
		return null;
	}
	

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see com.elnerix.s32ds.license.IFSLicenseService#resetCaches()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public void resetCaches()
	{
		// Only clears cached statuses; the next getStatus on each feature asks its model again.
		for(LicenseFeature f:licenseFeatures)
		{
			f.resetCache();
		}
	}
}
