package com.elnerix.s32ds.license;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class LicenseActivator extends AbstractUIPlugin
{
	private IPersistentPreferenceStore configurationStore;
	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.elnerix.s32ds.license";

	/** The shared instance */
	private static LicenseActivator plugin;

	/**
	 * The mutex itself
	 */
	static public class CLLMutext implements ISchedulingRule
	{
		/**
		 * Volatile so a value set on one thread is seen by jobs running on other threads.
		 */
		private volatile boolean needWindow = true;
		/*---------------------------------------------------------------------------------------------------------------------
		 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
		 *-------------------------------------------------------------------------------------------------------------------*/
		public boolean isConflicting(ISchedulingRule rule)
		{
			// Conflicts only with itself, so jobs holding this rule run one at a time, while jobs
			// with other rules are unaffected.
			if (rule == this)
			{
				return true;
			}
			return false;
		}

		/*---------------------------------------------------------------------------------------------------------------------
		 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
		 *-------------------------------------------------------------------------------------------------------------------*/
		public boolean contains(ISchedulingRule rule)
		{
			// Contains only itself, so a job holding this rule cannot begin any other rule nested
			// inside it.
			if (rule == this)
			{
				return true;
			}
			return false;
		}

		/**
		 * @param need
		 */
		public void setWindowNeeded(boolean need)
		{
			this.needWindow = need;
		}

		/**
		 * @return true if auxilary CLL plugin wait window should be displayed
		 */
		public boolean isNeedWindow()
		{
			return needWindow;
		}
	}

	/**
	 * A single shared instance. Mutual exclusion holds only if every user obtains it through
	 * getCLLMutex.
	 */
	private static final CLLMutext cllMutex = new CLLMutext();

	/**
	 * The constructor
	 */
	public LicenseActivator()
	{
		// The shared instance is set when the framework constructs the activator and cleared in
		// stop.
		plugin = this;
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Configuration-scope preferences stored under the bundle's symbolic name; the field is
		// null until start has run.
		configurationStore = new ScopedPreferenceStore(ConfigurationScope.INSTANCE, getBundle().getSymbolicName());		
	}

	/*---------------------------------------------------------------------------------------------------------------------
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 *-------------------------------------------------------------------------------------------------------------------*/
	public void stop(BundleContext context) throws Exception
	{
		// After this, getDefault returns null, so log must not be called once the plug-in has
		// stopped.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the preference store
	 */
	public IPersistentPreferenceStore getConfigurationStore()
	{
		return configurationStore;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static LicenseActivator getDefault()
	{
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}


	/**
	 * @param status severity
	 * @param message info message
	 * @param exception exception to log
	 */
	public static void log(int status, String message, Throwable exception)
	{
		// Needs a live shared instance, which exists only between construction and stop.
		getDefault().getLog().log(new Status(status, PLUGIN_ID, message, exception));
	}

	/**
	 * @return CLL mutex
	 */
	public static CLLMutext getCLLMutex()
	{
		return cllMutex;
	}
}
