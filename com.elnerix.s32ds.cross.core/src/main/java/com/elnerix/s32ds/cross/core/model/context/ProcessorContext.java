/*
 * Holds the state for one processor configuration. It builds a project context for each core
 * nature of the expected kind: an ExecutableContext for cores or a LibraryContext for core types,
 * keyed by core nature id in configuration order. It then answers which project contexts are
 * active, auto-started or bound to an Eclipse project. GeneralContext creates it lazily, and it
 * hands toolchain and base-name queries back to that parent. initData and reset cascade to every
 * project context.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.AffectType;
import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.CoreTypeData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.registry.ContextDefinition;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;

public class ProcessorContext extends AbstractContext {

	/**
	 * Returned directly by getDataMap, so callers fill and read it in place.
	 */
	private final Map<String, ConfigurationData> dataMap = new HashMap<String, ConfigurationData>();

	private final List<CoreNatureData> coreNatures;
	private final List<CoreNatureConfiguration> coreNatureConfigurations = new ArrayList<CoreNatureConfiguration>();

	// coreNatureId -> projectContext
	private final Map<String, CProjectContext> projectContextMap = new LinkedHashMap<String, CProjectContext>();

	private final ContextType projectContextType;

	/**
	 * Starts as the first matched core nature id, or stays null when none matched.
	 */
	private String currentCoreNatureId;

	private final ProcessorConfiguration configuration;

	public ProcessorContext(ProcessorConfiguration configuration, GeneralContext parent) {

		super(configuration.getProcessor(), //
				getContextDefenition(configuration, parent), //
				getInsertionParts(configuration), //
				parent.getRegistry(), //
				parent);

		// Only logs a warning; construction continues.
		if (!getProcessor().isProcessor()) {
			Activator.logWarning("Incorrect ProcessorContext creation " + getProcessor().getId());
		}

		this.configuration = configuration;

		coreNatures = new ArrayList<CoreNatureData>();

		// Requires an exact class match rather than instanceof: in executable mode only CoreData
		// instances are kept, and a CoreTypeData or any subclass is skipped.
		Class<?> expected = configuration.isExecutable() ? CoreData.class : CoreTypeData.class;

		for (CoreNatureConfiguration cConfiguration : configuration.getCoreNatureConfigurations()) {

			CoreNatureData cNature = cConfiguration.getCoreNature();
			if (cNature.getClass().equals(expected)) {

				coreNatures.add(cNature);
				coreNatureConfigurations.add(cConfiguration);

				// Each project context receives this instance while the map is still being filled,
				// so a LibraryContext sees only the entries created before it.
				CProjectContext projectContext = configuration.isExecutable() //
						? new ExecutableContext(cConfiguration, this) : new LibraryContext(cConfiguration, this);

				projectContextMap.put(cNature.getId(), projectContext);
			}
		}

		projectContextType = configuration.isExecutable() //
				? ContextType.PROJECT_EXECUTABLE : ContextType.PROJECT_LIBRARY;

		if (coreNatures.size() > 0) {
			currentCoreNatureId = coreNatures.get(0).getId();
		}
	}

	/**
	 * Static because it runs in the super constructor arguments, before any field of this object
	 * is set.
	 */
	private static List<ContextPart> getInsertionParts(ProcessorConfiguration configuration) {

		return CoreNatureConfiguration.getContextParts( //
				configuration.getCoreNatureConfigurations(), configuration.getProcessor(), configuration.isExecutable());
	}

	private static ContextDefinition getContextDefenition(ProcessorConfiguration configuration, GeneralContext parent) {

		return parent.getRegistry().getContextDefinition(configuration.isExecutable() //
				? ContextType.PROCESSOR_EXECUTABLE : ContextType.PROCESSOR_LIBRARY);
	}

	public ProcessorConfiguration getConfiguration() {
		return configuration;
	}

	public List<CoreNatureConfiguration> getCoreNatureConfigurations() {
		return Collections.unmodifiableList(coreNatureConfigurations);
	}

	@Override
	public void initData() {

		// This context's own data is initialised first, then each project context in map order.
		super.initData();

		for (CProjectContext pc : projectContextMap.values()) {
			pc.initData();
		}
	}

	@Override
	public List<AbstractContext> getChildren() {
		return new ArrayList<AbstractContext>(projectContextMap.values());
	}

	@Override
	public AbstractContext getMainChildContext() {

		// Library contexts have no main child.
		return isExecutable() ? getAutoStartProjectContext() : null;
	}

	@Override
	public void reset() {

		for (CProjectContext pc : projectContextMap.values()) {
			pc.reset();
		}
	}

	@Override
	public GeneralContext getParent() {
		return (GeneralContext) super.getParent();
	}

	@Override
	public boolean isAffected(String tag) {
		Parameter parameter = getParameter(tag);
		boolean affect = AffectType.isAffected(parameter, getCoreNatures(), isExecutable());
		return affect;
	}

	public List<IToolChain> getSelectedToolChains() {
		return getParent().getSelectedToolChains();
	}

	/**
	 * Reads the context type chosen from the registry in the constructor rather than the
	 * configuration's flag.
	 */
	public boolean isExecutable() {

		if (ContextType.PROCESSOR_EXECUTABLE == getContextType()) {
			return true;
		}

		return false;
	}

	public ContextType getProjectContextType() {
		return projectContextType;
	}

	public Map<String, ConfigurationData> getDataMap() {
		return dataMap;
	}

	public ProcessorData getProcessor() {
		return (ProcessorData) getRootData();
	}

	public FamilyData getFamily() {

		return (FamilyData) getRootData().getElement("family");
	}

	public String getProcessorId() {
		return getProcessor().getId();
	}

	public CProjectContext getProjectContext(String coreNatureId) {
		return projectContextMap.get(coreNatureId);
	}

	public Map<String, CProjectContext> getProjectContextMap() {
		return Collections.unmodifiableMap(projectContextMap);
	}

	public List<CProjectContext> getProjectContexts() {
		return new ArrayList<CProjectContext>(projectContextMap.values());
	}

	/**
	 * Returns the first auto-start context in map order; always returns null in library mode.
	 */
	public CProjectContext getAutoStartProjectContext() {

		if (isExecutable()) {

			List<CProjectContext> pcs = getProjectContexts();
			for (CProjectContext pc : pcs) {
				if (pc.isAutoStart()) {
					return pc;
				}
			}
		}

		return null;
	}

	/**
	 * Falls back to the first project context, or null when there are none.
	 */
	public CProjectContext getDefaultEnabledProjectContext() {

		CProjectContext autoStart = getAutoStartProjectContext();
		if (autoStart != null) {
			return autoStart;
		}

		List<CProjectContext> pcs = getProjectContexts();
		return pcs.size() > 0 ? pcs.get(0) : null;
	}

	public List<CoreNatureData> getCoreNatures() {
		return Collections.unmodifiableList(coreNatures);
	}

	/**
	 * Checks each project context and then its related contexts; the first match wins. A null
	 * project gives null.
	 */
	public ProjectContext getProjectContext(IProject project) {

		if (project == null) {
			return null;
		}

		for (CProjectContext context : projectContextMap.values()) {

			if (project.equals(context.getProject())) {
				return context;
			}

			List<ProjectContext> rcs = context.getRelatedContexts();
			for (ProjectContext related : rcs) {

				if (project.equals(related.getProject())) {
					return related;
				}
			}
		}

		return null;
	}

	public String getCurrentCoreNatureId() {
		return currentCoreNatureId;
	}

	public void setCurrentCoreNatureId(String currentCoreNatureId) {
		this.currentCoreNatureId = currentCoreNatureId;
	}

	public CProjectContext getCurrentProjectContext() {
		return getProjectContext(currentCoreNatureId);
	}

	/**
	 * Gathers the active project contexts plus their related contexts that are CProjectContexts
	 * and active. The HashSet drops a related context that is also active in its own right, but
	 * the returned order is not defined.
	 */
	public List<ProjectContext> getResultProjectContexts() {

		Set<ProjectContext> result = new HashSet<ProjectContext>();

		List<CProjectContext> active = getActiveProjectContexts();

		for (CProjectContext context : active) {

			result.add(context);

			List<ProjectContext> relatedContexts = context.getRelatedContexts();

			for (ProjectContext ctx : relatedContexts) {

				if (ctx instanceof CProjectContext) {
					CProjectContext cpx = (CProjectContext) ctx;

					if (cpx.isActive()) {

						result.add(ctx);
					}
				}
			}
		}

		return new ArrayList<ProjectContext>(result);
	}

	public List<CProjectContext> getActiveProjectContexts() {

		List<CProjectContext> result = new ArrayList<CProjectContext>();
		for (CProjectContext pc : projectContextMap.values()) {

			if (pc.isActive()) {
				result.add(pc);
			}
		}

		return result;
	}

	/**
	 * Counts all project contexts, whether active or not.
	 */
	public boolean isMultiple() {

		if (projectContextMap.size() > 1) {
			return true;
		}

		return false;
	}

	/**
	 * Reads "core" elements for PROCESSOR_EXECUTABLE and "coreType" elements for any other type.
	 */
	public static List<ConfigurationData> getCoreNatures(ConfigurationData processor, ContextType contextType) {
		return ContextType.PROCESSOR_EXECUTABLE == contextType
				? processor.getElements("core")
				: processor.getElements("coreType");
	}

	/**
	 * Returns the first core nature whose autoStart value is true, or null.
	 */
	public static ConfigurationData findAutostartCoreNature( //
			ConfigurationData processor, ContextType contextType) {

		List<ConfigurationData> coreNatures = getCoreNatures(processor, contextType);
		for (ConfigurationData coreNature : coreNatures) {
			if (coreNature.getBooleanValue("autoStart")) {
				return coreNature;
			}
		}

		return null;
	}

	/**
	 * Returns an empty string when no project context exists for the id.
	 */
	public String getProjectName(String coreNatureId) {

		CProjectContext pc = getProjectContext(coreNatureId);
		return pc != null ? pc.getProjectName() : "";
	}

	public String getProjectBaseName() {
		return getParent().getProjectBaseName();
	}

	public String getKey() {
		return configuration.getKey();
	}
	
}
