package com.elnerix.s32ds.cross.wizard.pi;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.core.model.data.ObjectData;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class S32DSWizardPiPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.elnerix.s32ds.cross.wizard.pi"; //$NON-NLS-1$
	/** Extension point: Participants */
	public static final String PT_PARTICIPANTS = "participants"; //$NON-NLS-1$
	/** Extension point element: participant */
	public static final String PT_PARTICIPANTS_PARTICIPANT = "participant"; //$NON-NLS-1$
	/** EXtension point attribute : class */
	public static final String PT_PARTICIPANT_CLASS = "class"; //$NON-NLS-1$

	// The shared instance
	private static S32DSWizardPiPlugin plugin;

	/**
	 * The constructor
	 */
	public S32DSWizardPiPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault() is null outside the span from start to stop. The static log helpers rely on
		// it.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so no later call reaches a plugin that is shutting down.
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Joins the lists from every hardware model, then filters them. The stream is lazy. The mapper
	 * must not return null, because Collection::stream is applied to each result.
	 */
	public static <T extends ObjectData> Stream<T> getFromHWModel(Function<HWModel, List<T>> mapper, Predicate<T> filter) {
		return Hardware.instance().getModels().stream().
				map(mapper).
				flatMap(Collection::stream).
				filter(filter);
	}

	/**
	 * A JAXB context of the given classes. The JAXB API loads the runtime that jaxb.properties
	 * names beside them through the thread's context class loader, which is this bundle's for the
	 * call.
	 */
	public static JAXBContext newJAXBContext(Class<?>... classes) throws JAXBException {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(S32DSWizardPiPlugin.class.getClassLoader());
		try {
			return JAXBContext.newInstance(classes);
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static S32DSWizardPiPlugin getDefault() {
		return plugin;
	}

	/**
	 * Log status.
	 * 
	 * @param status
	 *            Status to log
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Log throwable.
	 * 
	 * @param t
	 *            Throwable to log
	 */
	public static void log(Throwable t) {
		// t.getMessage() may be null. The throwable itself is still attached to the status.
		final Status status = new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t);
		log(status);
	}

	/**
	 * Log throwable.
	 * 
	 * @param t
	 *            Throwable to log
	 * @param message
	 *            Message to display in greater context
	 */
	public static void log(Throwable t, String message) {
		final Status status = new Status(IStatus.ERROR, PLUGIN_ID, message, t);
		log(status);
	}

	/**
	 * Log a warning
	 * 
	 * @param warningMessage
	 *            Warning text to log
	 */
	public static void logWarning(String warningMessage) {
		final Status status = new Status(IStatus.WARNING, PLUGIN_ID, warningMessage);
		log(status);
	}
}
