/*
 * Collects the ICompilationPathResolver implementations contributed through the
 * CompilationPathResolver extension point, which is looked up under the CDT core plugin's id. A
 * static initializer fills one shared static list when the class is first used, and loadExtensions
 * can be called again later to rebuild it. getResolvers returns the current contents as a new
 * array.
 */
package com.elnerix.s32ds.cdt.core.internal.errorparsers;

import com.elnerix.s32ds.cdt.core.ICompilationPathResolver;

import java.util.ArrayList;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class CompilationPathResolverManager {
	private static final String EXTENSION_POINT_COMPILATION_PATH_RESOLVER = "CompilationPathResolver"; //$NON-NLS-1$

	private static final String ELEM_RESOLVER = "resolver"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	/**
	 * Shared by every caller; loadExtensions holds the class lock while it clears and refills it.
	 */
	private static ArrayList<ICompilationPathResolver> fResolvers = new ArrayList<>();
	static {
		loadExtensions();
	}
	
	/**
	 * Load all instances of ICompilationPathResolver specified in the extension point.
	 */
	public synchronized static void loadExtensions() {
		// Clearing first makes a reload replace the earlier set instead of appending duplicates to
		// it.
		fResolvers.clear();
		IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(
				CCorePlugin.PLUGIN_ID,
				EXTENSION_POINT_COMPILATION_PATH_RESOLVER);
		if (extension != null) {
			IExtension[] extensions = extension.getExtensions();
			for (IExtension ext : extensions) {
				// An exception while reading or instantiating one extension is logged and skips
				// the rest of that extension's elements, while the other extensions still load.
				try {
					IConfigurationElement[] cfgEls = ext.getConfigurationElements();
					for (IConfigurationElement cfgEl : cfgEls) {
						// Elements with another name, or without a class attribute, are skipped
						// without logging.
						if (cfgEl.getName().equals(ELEM_RESOLVER) && cfgEl.getAttribute(ATTR_CLASS) != null) {
							ICompilationPathResolver resolver = (ICompilationPathResolver)cfgEl.createExecutableExtension(ATTR_CLASS);
							if (resolver != null)
								fResolvers.add(resolver);
						}
					}
				} catch(Exception e) {
					CCorePlugin.log("Cannot load CompilationPathResolver extension " + ext.getUniqueIdentifier(), e); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Get the array of loaded ICompilationPathResolvers.
	 * 
	 * @return The array of ICompilationPathResolvers.
	 */
	public static ICompilationPathResolver[] getResolvers() {
		// A zero-length array makes toArray allocate one sized to the list, so an empty list gives
		// an empty array rather than null.
		return fResolvers.toArray(new ICompilationPathResolver[0]);
	}
}
