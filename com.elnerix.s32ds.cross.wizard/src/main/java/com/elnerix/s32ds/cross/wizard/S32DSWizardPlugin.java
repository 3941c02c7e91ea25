package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.utils.ExtensionUtils;
import com.ralvelor.s32ds.ext.ide.core.IProjectParticipant;
import com.ralvelor.s32ds.ext.ide.core.IProjectParticipantService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.HelpSystem;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Bundle activator. The static log helpers go through getDefault(), so they work only between
 * start and stop, while the instance is set.
 */
public class S32DSWizardPlugin extends AbstractUIPlugin {
    /**
     * <p>Tag name constant for <code>participants</code> element.</p>
     */
    public static final String PT_PARTICIPANTS = "participants";

    /**
     * <p>Tag name constant for <code>participant</code> element.</p>
     */
    public static final String PT_PARTICIPANTS_PARTICIPANT = "participant";

    /**
     * <p>Attribute name constant for the <code>class</code> attribute.</p>
     */
    public static final String PT_PARTICIPANT_CLASS = "class";

    /**
     * <p>The plug-in ID
     */
    public static final String PLUGIN_ID = "com.elnerix.s32ds.cross.wizard";

    public static final String SCROLLABLE_REQUIRED_FOR_TREE_COMPOSITE = "Composite must be a scrollable for NPW tree";

    private static S32DSWizardPlugin plugin;

    private List<IWizardParticipant> wizardParticipants;
    private List<IProjectParticipant> projectParticipants;

    private static String productVersion = null;

    public static String makeHelpContextId(WizardArtifactType type, int pageNumber) {
    	return makeHelpContextId(type, pageNumber, true, null);
    }
    
    /**
     * Builds the id as PLUGIN_ID + ".NEW_" + type + "_WIZ_PAGE" + page + optional suffix +
     * "_context". For example, APPLICATION on page 1 with no processor gives
     * "com.elnerix.s32ds.cross.wizard.NEW_APPLICATION_WIZ_PAGE1_context".
     */
    public static String makeHelpContextId(WizardArtifactType type, int pageNumber, boolean fpuSupport, ProcessorData processorData) {
    	StringBuilder sb = new StringBuilder();
        sb.append(PLUGIN_ID + ".NEW_" + type + "_WIZ_PAGE" + pageNumber);

        if (processorData != null) {
            sb.append("_");
            sb.append(processorData.getId());
        } else {
            // The FPU suffix is added only for library page 2 when there is no processor data. In
            // every other case fpuSupport is ignored.
            if (pageNumber == 2 && type == WizardArtifactType.LIBRARY) {
                sb.append(fpuSupport ? "_with" : "_without");
                sb.append("_fpu");
            }
        }
        sb.append("_context");

    	String contextId = sb.toString();

        // if help is missing, fall back to the processor-independent context or warn
        if (HelpSystem.getContext(contextId) != null) {
            return contextId;
        } else {
            // Retries with processorData null, so the recursion goes at most one level deep. The
            // retry can then pick up the FPU suffix.
            if (processorData != null)
                return makeHelpContextId(type, pageNumber, fpuSupport, null);
            else {
                logWarning("Help for context " + contextId + " is missing.");
                // The id is returned even though no help exists for it, so callers always get a
                // non-null id.
                return contextId;
            }
        }
    }

	public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;

        // Loaded once per start. The getters hand out copies of this list.
        wizardParticipants = ExtensionUtils.getExecutableExtensions(PLUGIN_ID, PT_PARTICIPANTS, PT_PARTICIPANTS_PARTICIPANT,
        		PT_PARTICIPANT_CLASS, IWizardParticipant.class);

        // Project participants are taken from the OSGi service once, at start.
        ServiceReference<IProjectParticipantService> ref = context.getServiceReference(IProjectParticipantService.class);
        IProjectParticipantService pps = ref != null ? context.getService(ref) : null;
        if (pps != null)
            projectParticipants = pps.getParticipants();
	}

	public void stop(BundleContext context) throws Exception {
        // Both lists are cleared and nulled, so the getters return empty lists after stop.
        if(wizardParticipants != null) {
            wizardParticipants.clear();
            wizardParticipants = null;
        }
        if(projectParticipants != null) {
            projectParticipants.clear();
            projectParticipants = null;
        }

        plugin = null;
        super.stop(context);

	}

	/**
	 * Computed once and cached statically. For example, mappings with 1=3.5 and 0=12 give "v3.5
	 * b12 ", with a trailing space. Without a product the empty string is cached.
	 */
	public static String getProductVersion() {
		if (productVersion != null) {
			return productVersion;
		}

		String versionLocal = "";

		IProduct product = Platform.getProduct();

		if (product != null) {
        	// Key "1" supplies the part prefixed with v and key "0" the part prefixed with b. A
        	// missing or empty value is skipped.
        	URL url = product.getDefiningBundle().getResource("about.mappings");
        	if (url != null)
            try (InputStream inputStream = url.openConnection().getInputStream()) {
                Properties properties = new Properties();
                properties.load(inputStream);
                String v = properties.getProperty("1"); //$NON-NLS-1$
                String b = properties.getProperty("0"); //$NON-NLS-1$
                if (v != null && !v.isEmpty()) {
                    versionLocal = versionLocal.concat("v" + v + " "); //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (b != null && !b.isEmpty()) {
                    versionLocal = versionLocal.concat("b" + b + " "); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } catch (IOException e) {
            	// On a read error, whatever was appended so far is cached and the read is never
            	// retried.
            	log(e);
            }
		}

		productVersion = versionLocal;
		return productVersion;
	}


	/**
	 * Returns the singleton instance of this plugin
	 *
	 * @return the singleton instance
	 */
	public static S32DSWizardPlugin getDefault() {
		return plugin;
	}

    /**
     * Log the status to this plug-in's log file.
     *
     * @param status the status to log
     */
    public static void log(IStatus status) {
        getDefault().getLog().log(status);
    }

    /**
     * Log the throwable as an error to this plug-in's log file.
     * Uses the Throwable's message as the status message.
     *
     * @param t the throwable to log
     */
    public static void log(Throwable t) {
        // The status message is t.getMessage(), which can be null.
        IStatus s = new Status(Status.ERROR, PLUGIN_ID, t.getMessage(), t);
        log(s);
    }

    /**
     * Log the throwable as an error to this plug-in's log file
     * with the given message.
     *
     * @param t the throwable to log
     */
    public static void log(Throwable t, String message) {
        IStatus s = new Status(Status.ERROR, PLUGIN_ID, message, t);
        log(s);
    }

    /**
     * Log the message as a warning to this plug-in's log file.
     *
     * @param warningMessage the message to log
     */
    public static void logWarning(String warningMessage) {
        IStatus s = new Status(Status.WARNING, PLUGIN_ID, warningMessage);
        log(s);
    }

    /**
     * Log the message as an information to this plug-in's log file.
     *
     * @param infoMessage the message to log
     */
    public static void logInfo(String infoMessage) {
        IStatus s = new Status(Status.INFO, PLUGIN_ID, infoMessage);
        log(s);
    }

    /**
     * Returns the project participants obtained from the project participant service.
     * An empty list is returned if no participants could be loaded.
     *
     * @return a list of the <code>IProjectParticipant</code>s
     */
    public List<IProjectParticipant> getProjectParticipants() {
        // Returns a copy, so callers cannot change the held list. The result is empty before start
        // and after stop.
        if (projectParticipants == null)
            return Collections.emptyList();
        return new ArrayList<IProjectParticipant>(projectParticipants);
    }

    /**
     * Returns the wizard participants that have been loaded from plug-in manifest files.
     * An empty list is returned if no participants could be loaded.
     *
     * @return a list of the <code>IWizardParticipant</code>s which have been loaded from plug-in manifest files
     */
    public List<IWizardParticipant> getWizardParticipants() {
        if (wizardParticipants == null)
            return Collections.emptyList();
        return new ArrayList<IWizardParticipant>(wizardParticipants);
    }
}
