/*
 * Static helpers used around project creation. removeLanguageSettingsProviders and
 * addLanguageSettingsProviders work as a pair: the first strips each configuration's language
 * settings providers and returns them keyed by configuration id, and the second puts them back.
 * mapProjectContext flattens a project context into string pairs, adding attached uct SDK entries,
 * a core fallback for libraries, and project settings attributes.
 */
package com.elnerix.s32ds.cross.wizard.backend;

import com.elnerix.s32ds.cross.core.ProjectContextSettings;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.context.LibraryContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKContextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.internal.dataprovider.BuildConfigurationData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class WizardUtils {
    
    private static final String KEY_SDK_UCT = "uctSdk";
    private static final String KEY_SDK_EXTERNAL_ID = "sdkExternalId";
    
    private WizardUtils() {}
    
    /**
     * Takes a writable project description, records each configuration's providers under its id,
     * then replaces them with an empty list. The description is saved once at the end, and the
     * returned map is the input addLanguageSettingsProviders expects.
     */
    public static Map<String, List<ILanguageSettingsProvider>> removeLanguageSettingsProviders(IProject project) throws CoreException {
			final ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
			final Map<String, List<ILanguageSettingsProvider>> result = new HashMap<String, List<ILanguageSettingsProvider>>();
			final ICProjectDescription cProject = CCorePlugin.getDefault().getProjectDescription(project, true);
			for (final ICConfigurationDescription cfg : cProject.getConfigurations()) {
				// Every configuration description must implement the keeper interface, or the cast
				// throws ClassCastException.
				final ILanguageSettingsProvidersKeeper keeper = (ILanguageSettingsProvidersKeeper) cfg;
				result.put(cfg.getId(), keeper.getLanguageSettingProviders());
				keeper.setLanguageSettingProviders(Collections.<ILanguageSettingsProvider>emptyList());
	    }
	    // The emptied provider lists take effect only once the modified description is saved back
	    // to the project.
	    mngr.setProjectDescription(project, cProject);
	    
	    return result;
    }
    
    /**
     * Applies the saved providers to a fresh writable description and saves it once after all
     * configurations are handled.
     */
    public static void addLanguageSettingsProviders(Map<String, List<ILanguageSettingsProvider>> listeners, IProject project) throws CoreException {
            ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();            
            final ICProjectDescription cProject = CCorePlugin.getDefault().getProjectDescription(project, true);
            ICConfigurationDescription[] projectConfigs = cProject.getConfigurations();
						for (final ICConfigurationDescription cfg : projectConfigs) {
            			ILanguageSettingsProvidersKeeper keeper = (ILanguageSettingsProvidersKeeper) cfg;

            			// A configuration missing from the map copies the providers of any other
            			// configuration whose build configuration has the same parent id. If
            			// several match, the last one in array order wins; if none match, its
            			// providers stay unchanged.
            			if (!listeners.containsKey(cfg.getId())) {
            				String configId = ((BuildConfigurationData) cfg.getConfigurationData())
        							.getConfiguration().getParent().getId();

            				for (final ICConfigurationDescription conf : projectConfigs) {
            					if (!conf.equals(cfg)) {
            						String parentId = ((BuildConfigurationData) conf.getConfigurationData())
            								.getConfiguration().getParent().getId();

            						if (configId.equals(parentId) && listeners.containsKey(conf.getId())) {
            							keeper.setLanguageSettingProviders(listeners.get(conf.getId()));
            						}
            					}
            				}
            			} else {
            				keeper.setLanguageSettingProviders(listeners.get(cfg.getId()));
            			}
            }
            mngr.setProjectDescription(project, cProject);
    }
    
    /**
     * Keys are parameter tags, and values are the context's string value for each tag. Later steps
     * add or overwrite entries, and project settings attributes go in last, so they win on equal
     * keys.
     */
    public static Map<String, String> mapProjectContext(ProjectContext projectContext) {
        // Collectors.toMap throws IllegalStateException on duplicate tags and NullPointerException
        // when a tag's string value is null.
        Map<String, String> contextMap = projectContext.getParameters()
                                                       .stream()
                                                       .map(Parameter::getTag)
                                                       .collect(Collectors.toMap(Function.identity(), projectContext::getStringValue));
        if (projectContext instanceof CProjectContext) {
        	Map<String, List<ISDK>> attachedSdksByTags = SDKContextUtil.getSdksGroupByTags((CProjectContext)projectContext);

            if (attachedSdksByTags != null) {
                List<ISDK> uctSdks = attachedSdksByTags.get("uct");
                if (uctSdks != null) {
                    // With several SDKs tagged uct, the two fixed keys end up holding the last
                    // SDK's id and external id. Each SDK still gets its own entry keyed by its id,
                    // holding its environment value or null.
                    for (ISDK sdk : uctSdks) {
                        contextMap.put(KEY_SDK_UCT, sdk.getId());
                        contextMap.put(KEY_SDK_EXTERNAL_ID, sdk.getExternalId());
                        contextMap.put(sdk.getId(), sdk.getEnv() == null ? null : sdk.getEnv().getValue());
                    }
                }
            }
        }
        if (projectContext instanceof LibraryContext) {
            String coreValue = contextMap.get("core");
            // For a library, a missing or empty core falls back to the core parameter of the
            // current processor context. With no general context, the entry is left as it was.
            if (coreValue == null || coreValue.isEmpty()) {// fall back to the core of the current processor
                LibraryContext lc = (LibraryContext)projectContext;
                GeneralContext context = lc.getGeneralContext();
                if (context != null) {
                    String core = context.getCurrentProcessorContext().getStringValue("core");
                    contextMap.put("core", core);
                }
            }
        }
        
        IProject project = projectContext.getProject();
        ProjectContextSettings contextProvider = new ProjectContextSettings(project);
        contextMap.putAll(contextProvider.getProjectContextAttributes());
        
        return contextMap;
    }
}
