/* Stand-in for CDT DSF's services tracker: looks up the OSGi services of one session and releases them on dispose. */
package org.eclipse.cdt.dsf.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class DsfServicesTracker {
	private final BundleContext fContext;
	private final String fFilter;
	private final List<ServiceReference<?>> fReferences = new ArrayList<>();

	public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
		fContext = bundleContext;
		fFilter = "(" + IDsfService.PROP_SESSION_ID + "=" + sessionId + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Each call looks the service up again and records its reference once more, whereas CDT's
	 * tracker caches each service it gets and reuses it.
	 */
	public synchronized <V> V getService(Class<V> serviceClass) {
		try {
			Collection<ServiceReference<V>> references = fContext.getServiceReferences(serviceClass, fFilter);
			for (ServiceReference<V> reference : references) {
				V service = fContext.getService(reference);
				if (service != null) {
					fReferences.add(reference);
					return service;
				}
			}
			return null;
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void dispose() {
		for (ServiceReference<?> reference : fReferences) {
			fContext.ungetService(reference);
		}
		fReferences.clear();
	}
}
