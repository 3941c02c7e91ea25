/*
 * Central store for one model: it keeps per-tag DataRegistry instances, CDT template infos by ID,
 * context definitions by type, template variables and a wizard value provider, and delegates
 * parameter and toolchain lookups to the registries passed in. Data is filed under its own tag,
 * creating the tag's DataRegistry on first use, so getDatas for an unknown tag returns an empty
 * collection. Definitions for five context types are seeded in the constructor and can be replaced
 * through addContextDefinition. Parameter and template-variable registration keep the first entry
 * for an ID, while data and template infos overwrite.
 */
package com.elnerix.s32ds.cross.core.model.registry;

import com.elnerix.s32ds.cross.core.model.CdtTemplateInfo;
import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.DefaultWizardValueProvider;
import com.elnerix.s32ds.cross.core.model.IWizardValueProvider;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.TemplateVariable;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.DataSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class ModelRegistry {
	
	private final String id;
	private String name;
	/**
	 * The name defaults to the ID in the constructor; the description starts as an empty string.
	 */
	private String description = "";
	
	/**
	 * Tags are tracked apart from dataRegistryMap, because getDataRegistry creates registries for
	 * any tag queried while only registerTag and registerData add to this set.
	 */
	private final Set<String> tags = new HashSet<>();
	private final Map<String, DataRegistry> dataRegistryMap = new HashMap<>();
	private final ParameterRegistry parameterRegistry;
	private final Map<String, CdtTemplateInfo> cdtTemplateInfoMap = new HashMap<>();
	
	private Map<ContextType, ContextDefinition> contextDefinitionMap = new HashMap<>();

	private Map<String, TemplateVariable> templateVariableMap = new LinkedHashMap<>();
	
	private IWizardValueProvider valueProvider = new DefaultWizardValueProvider();
	private final ToolchainRegistry toolchainRegistry;
	
	public ModelRegistry(final String id, final ParameterRegistry parameterRegistry, final ToolchainRegistry toolchainRegistry) {
		this.id = id;
		this.name = id;
		this.parameterRegistry = parameterRegistry;
		this.toolchainRegistry = toolchainRegistry;
		contextDefinitionMap.put(ContextType.GENERAL, new ContextDefinition(ContextType.GENERAL));
		contextDefinitionMap.put(ContextType.PROCESSOR_EXECUTABLE, new ContextDefinition(ContextType.PROCESSOR_EXECUTABLE));
		contextDefinitionMap.put(ContextType.PROCESSOR_LIBRARY, new ContextDefinition(ContextType.PROCESSOR_LIBRARY));
		contextDefinitionMap.put(ContextType.PROJECT_EXECUTABLE, new ContextDefinition(ContextType.PROJECT_EXECUTABLE));
		contextDefinitionMap.put(ContextType.PROJECT_LIBRARY, new ContextDefinition(ContextType.PROJECT_LIBRARY));
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void registerTag(String tag) {
		tags.add(tag);
	}
	
	public Set<String> getTags() {
		return Collections.unmodifiableSet(tags);
	}
	
	/**
	 * Creates and caches an empty registry on demand, so even a read such as getData with a new
	 * tag leaves an entry in the map.
	 */
	public DataRegistry getDataRegistry(String tag) {
		DataRegistry dataRegistry = dataRegistryMap.get(tag);
		if (dataRegistry == null) {
			dataRegistry = new DataRegistry(tag);
			dataRegistryMap.put(tag, dataRegistry);
		}
		return dataRegistry;
	}
	
	public ConfigurationData getData(String tag, String dataId) {
		return getDataRegistry(tag).getDataMap().get(dataId);
	}
	
	public DataSet getDataSet(String dataSetTag, String dataId) {
		// The cast throws ClassCastException if the entry under that ID is not a DataSet; a
		// missing ID returns null.
		return (DataSet)getDataRegistry(dataSetTag).getDataMap().get(dataId);
	}
	
	public void registerData(ConfigurationData data) {
		// Makes containsTag and getTags report every tag that has data; repeating registerTag
		// changes nothing because tags is a set.
		if (!tags.contains(data.getTag())) {
			registerTag(data.getTag());
		}
		getDataRegistry(data.getTag()).register(data);
	}
	
	public Collection<ConfigurationData> getDatas(String tag) {
		return getDataRegistry(tag).getDataMap().values();
	}
	
	public boolean containsTag(String tag) {
		return tags.contains(tag);
	}
	
	public ParameterRegistry getParameterRegistry() {
		return parameterRegistry;
	}

	public ParameterType registerParameterType(final ParameterType parameterType) {
		// Returns the type already registered for that tag if one exists, so callers should keep
		// the returned instance.
		return parameterRegistry.registerType(parameterType);
	}
	
	public Parameter registerParameter(final Parameter parameter) {
		return parameterRegistry.register(parameter);
	}
	
	public ParameterType getParameterType(final String tag) {
		return getParameterRegistry().getParameterType(tag);
	}
	
	public Parameter getParameter(final String id) {
		return getParameterRegistry().getParameter(id);
	}
	
	public void addContextDefinition(final ContextDefinition definition) {
		if (definition != null) {
			contextDefinitionMap.put(definition.getType(), definition);
		}
	}
	
	public ContextDefinition getContextDefinition(final ContextType contextType) {
		final ContextDefinition definition = contextDefinitionMap.get(contextType);
		// An unseeded type gets a fresh default definition on every call, which is not stored, so
		// changes made to it are lost.
		return (definition != null) ? definition : new ContextDefinition(contextType);
	}
	
	public void registerCdtTemplateInfo(final CdtTemplateInfo templateInfo) {
		cdtTemplateInfoMap.put(templateInfo.getTemplateId(), templateInfo);
	}
	
	public CdtTemplateInfo getCdtTemplateInfo(final String templateId) {
		return cdtTemplateInfoMap.get(templateId);
	}
	
	public Collection<TemplateVariable> getTemplateVariables() {
		return Collections.unmodifiableCollection(templateVariableMap.values());
	}
	
	public void registerTemplateVariable(final TemplateVariable templateVariable) {
		// Keeps the first variable for an ID and drops later ones; iteration follows first
		// registration order.
		if (!templateVariableMap.containsKey(templateVariable.getId())) {
			templateVariableMap.put(templateVariable.getId(), templateVariable);
		}
	}
	
	public IWizardValueProvider getValueProvider() {
		return valueProvider ;
	}
	
	public void setValueProvider(final IWizardValueProvider valueProvider) {
		// Accepts null, in which case getValueProvider returns null.
		this.valueProvider = valueProvider;
	}
	
	public ToolchainRegistry getToolchainRegistry() {
		return toolchainRegistry;
	}
	
	public IToolChain getToolChain(final String toolChainId) {
		return toolchainRegistry.getToolchain(toolChainId);
	}

}
