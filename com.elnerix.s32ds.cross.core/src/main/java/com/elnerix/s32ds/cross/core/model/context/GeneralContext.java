/*
 * Holds the top-level selection state for a hardware model and hands out one ProcessorContext per
 * processor configuration. The constructor picks default executable and library configurations.
 * Queries go through getCurrentContext, which creates ProcessorContexts lazily and caches them by
 * configuration key; most queries then delegate to that context. The executable flag chooses both
 * the configuration slot and the cache used, so calling setExecutable changes the result of every
 * later query. reset empties both caches and restores the defaults, so any unsaved per-context
 * state is lost. Project type and template lookups go straight to a TemplateManager built once in
 * the constructor.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.CdtTemplateInfo;
import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.DynamicTemplateSettings;
import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.ui.templateengine.Template;
import org.eclipse.core.resources.IProject;

public class GeneralContext extends AbstractContext {

	/**
	 * Starts true, and the constructor sets it to true again.
	 */
	private boolean executable = true;

	/**
	 * Caches keyed by ProcessorConfiguration.getKey(), kept apart for executable and library mode
	 * so each mode keeps its own contexts; insertion order is creation order.
	 */
	private final Map<String, ProcessorContext> executableContextMap = new LinkedHashMap<String, ProcessorContext>();
	private final Map<String, ProcessorContext> libraryContextMap = new LinkedHashMap<String, ProcessorContext>();

	/**
	 * Stay null when no processor in the model qualifies, and then getCurrentContext returns null.
	 */
	private ProcessorConfiguration currentExecutableConfiguration;
	private ProcessorConfiguration currentLibraryConfiguration;

	/**
	 * Computed once in the constructor; reset copies them back into the current slots.
	 */
	private ProcessorConfiguration defaultExecutableConfiguration;
	private ProcessorConfiguration defaultLibraryConfiguration;

	private final TemplateManager templateManager;
	private final HWModel model;
	private String projectBaseName;

	private String baseProjectPath;

	public GeneralContext(HWModel model) {

		// No root data, no insertion parts and no parent: this is the root of the context tree.
		super(null, //
				model.getRegistry().getContextDefinition(ContextType.GENERAL), //
				Collections.emptyList(), //
				model.getRegistry());

		this.model = model;
		setExecutable(true);
		templateManager = new TemplateManager(new DynamicTemplateSettings(null));

		// Scans processors in model order until both defaults are set; the two defaults can come
		// from different processors. Example: with processor A having only core types and
		// processor B having cores, the library default comes from A and the executable default
		// from B.
		for (ProcessorData processor : model.getProcessors()) {

			if (defaultExecutableConfiguration != null && defaultLibraryConfiguration != null) {
				break;
			}

			if (!processor.getCores().isEmpty() && defaultExecutableConfiguration == null) {

				// Built from the element that the cores' iterator yields first, through
				// CoreNatureConfiguration.getAll.
				defaultExecutableConfiguration = new ProcessorConfiguration( //
						processor, CoreNatureConfiguration.getAll((CoreNatureData) processor.getCores().iterator().next()), true);
			}

			if (!processor.getCoreTypes().isEmpty() && defaultLibraryConfiguration == null) {

				defaultLibraryConfiguration = new ProcessorConfiguration( //
						processor, CoreNatureConfiguration.getAll((CoreNatureData) processor.getCoreTypes().iterator().next()), false);
			}
		}

		// The defaults also become the starting current selections.
		currentExecutableConfiguration = defaultExecutableConfiguration;
		currentLibraryConfiguration = defaultLibraryConfiguration;
	}

	/**
	 * Creates the ProcessorContext on first request and caches it. Later calls with the same
	 * configuration key return the same instance, so edits survive when the user switches
	 * configuration or mode and then switches back.
	 */
	public ProcessorContext getCurrentContext() {

		ProcessorConfiguration pConfiguration = getCurrentProcessorConfiguration();
		if (pConfiguration == null) {
			return null;
		}

		Map<String, ProcessorContext> map = isExecutable() ? executableContextMap : libraryContextMap;

		// The lookup is by key, not by object identity, so a new ProcessorConfiguration with the
		// same processor and the same core nature keys reuses the cached context and its state.
		ProcessorContext processorContext = map.get(pConfiguration.getKey());
		if (processorContext == null) {
			processorContext = new ProcessorContext(pConfiguration, this);
			map.put(pConfiguration.getKey(), processorContext);
		}

		return processorContext;
	}

	public ProcessorConfiguration getCurrentProcessorConfiguration() {
		return isExecutable() ? currentExecutableConfiguration : currentLibraryConfiguration;
	}

	/**
	 * Routes by the configuration's own executable flag, not by the current mode, so setting a
	 * library configuration while in executable mode changes only the library slot. A null
	 * argument is ignored.
	 */
	public void setCurrentProcessorConfiguration(ProcessorConfiguration pConfiguration) {

		if (pConfiguration == null) {
			return;
		}

		if (pConfiguration.isExecutable()) {
			currentExecutableConfiguration = pConfiguration;
		} else {
			currentLibraryConfiguration = pConfiguration;
		}
	}

	/**
	 * Returns an empty list when there is no current configuration.
	 */
	public List<ProjectContext> getResultProjectContexts() {
		ProcessorContext processorContext = getCurrentProcessorContext();
		return (processorContext != null) ? processorContext.getResultProjectContexts() : Collections.emptyList();
	}

	@Override
	public void reset() {

		executableContextMap.clear();
		libraryContextMap.clear();

		currentExecutableConfiguration = defaultExecutableConfiguration;
		currentLibraryConfiguration = defaultLibraryConfiguration;
	}

	public HWModel getModel() {
		return model;
	}

	public boolean isExecutable() {
		return executable;
	}

	public void setExecutable(boolean executable) {
		this.executable = executable;
	}

	@Override
	public List<AbstractContext> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public AbstractContext getMainChildContext() {
		return null;
	}

	/**
	 * Collects the toolchain named by each core nature's template for the current mode. Entries
	 * with no template info or an unknown toolchain id are skipped. The LinkedHashSet keeps the
	 * first-seen order and drops repeats, so two cores sharing one toolchain give a single entry.
	 */
	public List<IToolChain> getSelectedToolChains() {

		Set<IToolChain> toolChains = new LinkedHashSet<IToolChain>();

		ProcessorConfiguration pConfiguration = getCurrentProcessorConfiguration();

		for (CoreNatureConfiguration cc : pConfiguration.getCoreNatureConfigurations()) {

			CdtTemplateInfo templateInfo = cc.getTemplate().getTemplateInfo(pConfiguration.isExecutable());
			if (templateInfo != null) {
				IToolChain toolChain = model.getRegistry().getToolChain(templateInfo.getToolChainId());
				if (toolChain != null) {
					toolChains.add(toolChain);
				}
			}
		}

		return new ArrayList<IToolChain>(toolChains);
	}

	public ProcessorData getCurrentProcessor() {

		ProcessorConfiguration pConfiguration = getCurrentProcessorConfiguration();
		return pConfiguration != null ? pConfiguration.getProcessor() : null;
	}

	public ProcessorContext getCurrentProcessorContext() {
		return getCurrentContext();
	}

	public String getProjectBaseName() {
		return projectBaseName;
	}

	public void setProjectBaseName(String projectBaseName) {
		this.projectBaseName = projectBaseName;
	}

	/**
	 * True only with more than one core nature; for example, two cores give true and one core
	 * gives false.
	 */
	public boolean isMulticore() {

		ProcessorContext context = getCurrentProcessorContext();
		return (context != null) ? context.getCoreNatures().size() > 1 : false;
	}

	/**
	 * Logs a warning and returns an empty string when either the processor context or the project
	 * context for the id is missing.
	 */
	public String getProjectName(String coreNatureId) {

		ProcessorContext processorContext = getCurrentProcessorContext();
		if (processorContext == null) {
			Activator.logWarning("ProcessorContext not found for " + getCurrentProcessor());
			return "";
		}

		CProjectContext projectContext = processorContext.getProjectContext(coreNatureId);
		if (projectContext == null) {
			Activator.logWarning("ProjectContext not found for " + coreNatureId);
			return "";
		}

		return projectContext.getProjectName();
	}

	/**
	 * True when the current processor context has more than one project context, when any active
	 * project context has related contexts, or when any of its parameters whose tag contains
	 * "GraphEnable" is set to true.
	 */
	public boolean isArggregateFolderNeed() {

		ProcessorContext processorContext = getCurrentProcessorContext();
		if (processorContext == null) {
			return false;
		}

		if (processorContext.isMultiple()) {
			return true;
		}

		for (CProjectContext pc : processorContext.getActiveProjectContexts()) {

			if (!pc.getRelatedContexts().isEmpty()) {
				return true;
			}

			List<ParameterType> parameterTypes = pc.getParameterTypes();
			for (ParameterType parameterType : parameterTypes) {
				// This is a substring match, so any tag containing the text qualifies.
				if (parameterType.getTag().contains("GraphEnable")) {
					boolean value = pc.getBooleanValue(parameterType.getTag());
					if (value) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Searches only the current processor context, covering both its project contexts and their
	 * related contexts.
	 */
	public ProjectContext getProjectContext(IProject project) {

		ProcessorContext pc = getCurrentProcessorContext();
		return (pc != null) ? pc.getProjectContext(project) : null;
	}

	public List<IProjectType> getProjectTypes() {
		return templateManager.getProjectTypes();
	}

	public IProjectType getProjectType(String projectTypeId) {
		return templateManager.getProjectType(projectTypeId);
	}

	public Template getCDTTemplate(String templateInfoId) {
		return templateManager.getTemplate(templateInfoId);
	}

	public List<Template> getCDTTemplates() {
		return templateManager.getTemplates();
	}

	/**
	 * Skips contexts that have no project assigned yet and keeps the input order.
	 */
	public static List<IProject> getProjectsFromContexts(List<ProjectContext> projectContexts) {
		List<IProject> allProjects = new ArrayList<>();
		for (ProjectContext projectContext : projectContexts) {
			IProject project = projectContext.getProject();
			if (project != null) {
				allProjects.add(project);
			}
		}
		return allProjects;
	}

	public String getBaseProjectPath() {
		return baseProjectPath;
	}

	public void setBaseProjectPath(String baseProjectPath) {
		this.baseProjectPath = baseProjectPath;
	}
}
