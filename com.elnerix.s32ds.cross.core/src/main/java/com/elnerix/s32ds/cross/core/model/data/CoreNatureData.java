/*
 * Common base for cores, core types and co-processors: each keeps an insertion-ordered set of
 * templates keyed by template id, while subclasses define processor, core type, suffix and slave
 * lookups. Family is taken from the processor and core kind from the 'coreKind' child, and the
 * first template added serves as the default.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class CoreNatureData extends ObjectData {
	private Map<String, TemplateData> templateMap = new LinkedHashMap<String, TemplateData>(); // templates for this core

	public CoreNatureData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
	}

	public String getCoreNatureId() {
		return getId();
	}

	public abstract String getSuffix();

	public abstract ProcessorData getProcessor();

	public abstract CoreTypeData getCoreType();

	public abstract boolean isAutoStart();

	public boolean isEnabledByDefault() {
		// Auto-starting natures are always enabled; others read the 'enabledByDefault' child and
		// count as enabled when it is absent.
		if (isAutoStart()) {
			return true; // this should be enabled
		} else {
			ConfigurationData el = getElement("enabledByDefault");
			return el != null ? el.getBooleanValue("enabledByDefault") : true; // enable by default
		}
	}

	public abstract List<CoreNatureSlaveData> getSlaves();

	public abstract CoreNatureSlaveData getSlave(String alias);

	public FamilyData getFamily() {
		ProcessorData processor = getProcessor();
		return processor != null ? processor.getFamily() : null;
	}

	public CoreKindData getCoreKind() {
		return (CoreKindData) getElement("coreKind");
	}

	public String getCoreKindId() {
		CoreKindData coreKind = getCoreKind();
		// Returns the literal 'undefined' when no coreKind child exists.
		return coreKind != null ? coreKind.getId() : "undefined";
	}

	public List<TemplateData> getTemplates() {
		return new ArrayList<TemplateData>(templateMap.values());
	}

	public boolean containsTemplate(TemplateData template) {
		return templateMap.containsKey(template.getId());
	}

	public TemplateData getDefaultTemplate() {
		List<TemplateData> templates = getTemplates();
		return templates.size() > 0 ? templates.get(0) : null;
	}

	protected void addTemplate(TemplateData template) {
		// A template whose id is already present is ignored, so the first one added keeps its
		// place and its default status.
		if (!containsTemplate(template)) {
			templateMap.put(template.getId(), template);
		}
	}
}
