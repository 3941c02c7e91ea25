/*
 * Publishes one expression variable to the Eclipse workbench that tells whether the license
 * service currently offers any features. getCurrentState recomputes the value on every call.
 * updateRights pushes that fresh state to listeners through fireSourceChanged, so it must be
 * called after the feature list changes before expressions can see the change.
 */
package com.elnerix.s32ds.license;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.PlatformUI;

public class AvailableElnerixLicensesProvider extends AbstractSourceProvider
{
	/**
	 * The variable name that can be used in the expressions
	 */
	public static final String VARIABLE_NAME="com.elnerix.core.ide.license.availableElnerixLicenses";
	
	/**
	 * Static, so every instance of this provider writes into and returns the same map; it only
	 * ever holds the single VARIABLE_NAME entry.
	 */
	private static final Map<String,String> stateMap = new HashMap<String, String>();
	
	/*---------------------------------------------------------------------------------------------------------------------
	 * @see org.eclipse.ui.ISourceProvider#getCurrentState()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public Map<String, String> getCurrentState()
	{
		IFSLicenseService ls = (IFSLicenseService) PlatformUI.getWorkbench().getService(IFSLicenseService.class);
		// Example: a service reporting zero features yields "empty", while one or more features
		// yield "notEmpty".
		stateMap.put(VARIABLE_NAME, ls.getFeatures().length==0?"empty":"notEmpty");
		return stateMap;
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public String[] getProvidedSourceNames()
	{
		return new String[0];
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see org.eclipse.ui.ISourceProvider#dispose()
	 *-------------------------------------------------------------------------------------------------------------------*/
	public void dispose()
	{

	}

	/**
	 * Should be called if there was a change in product rights (the list of available features has changed)
	 */
	public void updateRights() 
	{
		fireSourceChanged(0,getCurrentState());
	}
}
