/* Stand-in for CDT DSF's service type: services are OSGi services carrying the id of their session. */
package org.eclipse.cdt.dsf.service;

public interface IDsfService {
	String PROP_SESSION_ID = "org.eclipse.cdt.dsf.service.IService.session_id"; //$NON-NLS-1$
}
