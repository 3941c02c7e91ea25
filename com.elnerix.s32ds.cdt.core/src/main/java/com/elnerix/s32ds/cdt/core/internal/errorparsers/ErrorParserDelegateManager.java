/*
 * Collects the IErrorParserManagerDelegate implementations contributed through the
 * ErrorParserManagerDelegate extension point, which is looked up under the
 * com.elnerix.s32ds.cdt.core id. A static initializer fills one shared static list when the class
 * is first used, and loadExtensions can rebuild it. getDelegates returns the current contents as a
 * new array.
 */
package com.elnerix.s32ds.cdt.core.internal.errorparsers;

import com.elnerix.s32ds.cdt.core.IErrorParserManagerDelegate;

import java.util.ArrayList;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ErrorParserDelegateManager {
	private static final String EXTENSION_POINT_ERROR_PARSER_MANAGER_DELEGATE = "ErrorParserManagerDelegate";

	private static final String ELEM_DELEGATE = "delegate";
	private static final String ATTR_CLASS = "class";
	
	/**
	 * Shared by every caller; loadExtensions holds the class lock while it clears and refills it.
	 */
	private static ArrayList<IErrorParserManagerDelegate> fDelegates = new ArrayList<IErrorParserManagerDelegate>();
	
	static {
		loadExtensions();
	}
	
	/**
	 * Load all instances of IErrorParserManagerDelegate specified in the extension point.
	 */
	public synchronized static void loadExtensions() {
		// Clearing first makes a reload replace the earlier delegates instead of appending
		// duplicates.
		fDelegates.clear();
		IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(
				"com.elnerix.s32ds.cdt.core",
				EXTENSION_POINT_ERROR_PARSER_MANAGER_DELEGATE);
		if (extension != null) {
			IExtension[] extensions = extension.getExtensions();
			for (IExtension ext : extensions) {
				// A failure in one extension is logged and drops its remaining elements, while the
				// other extensions are still loaded.
				try {
					IConfigurationElement[] cfgEls = ext.getConfigurationElements();
					for (IConfigurationElement cfgEl : cfgEls) {
						// Only delegate elements that name a class are instantiated; any other
						// element is ignored.
						if (cfgEl.getName().equals(ELEM_DELEGATE) && cfgEl.getAttribute(ATTR_CLASS) != null) {
							IErrorParserManagerDelegate delegate = (IErrorParserManagerDelegate)cfgEl.createExecutableExtension(ATTR_CLASS);
							if (delegate != null)
								fDelegates.add(delegate);
						}
					}
				} catch(Exception e) {
					CCorePlugin.log("Cannot load ErrorParserManagerDelegate extension " + ext.getUniqueIdentifier(), e); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Get the array of loaded IErrorParserManagerDelegates.
	 * 
	 * @return The array of IErrorParserManagerDelegates.
	 */
	public static IErrorParserManagerDelegate[] getDelegates() {
		// Returns a new array each time, which is empty, not null, when nothing was loaded.
		return fDelegates.toArray(new IErrorParserManagerDelegate[0]);
	}
}
