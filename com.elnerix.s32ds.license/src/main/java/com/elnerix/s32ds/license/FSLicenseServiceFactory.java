/*
 * Gives the workbench one shared license service instance for IFSLicenseService requests and
 * answers null for any other interface.
 */
package com.elnerix.s32ds.license;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * The service factory for Elnerix License service
 *
 */
public class FSLicenseServiceFactory extends AbstractServiceFactory
{
	/**
	 * Created together with the factory, so the service constructor's proxy lookup and extension
	 * loading run once per factory, and every create call returns this same object.
	 */
	private final IFSLicenseService licenseService= new FSLicenseService();
	
	/*---------------------------------------------------------------------------------------------------------------------
	 * @see org.eclipse.ui.services.AbstractServiceFactory#create(java.lang.Class, org.eclipse.ui.services.IServiceLocator,
	 *      org.eclipse.ui.services.IServiceLocator)
	 *-------------------------------------------------------------------------------------------------------------------*/
	@SuppressWarnings("unchecked")
	@Override
	public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator,
			IServiceLocator locator)
	{
		if(serviceInterface.equals(IFSLicenseService.class))
		{
			return licenseService;
		}
		return null;
	}
}
