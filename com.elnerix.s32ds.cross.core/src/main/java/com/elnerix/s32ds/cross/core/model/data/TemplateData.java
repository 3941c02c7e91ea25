/*
 * Builds a template entry from a configuration element, reading its "executable" and "library"
 * children to get CDT template IDs and resolving them to CdtTemplateInfo through the registry
 * during construction. It also registers itself with each CoreNatureData reached through
 * "coreTypeRef", "coreRef" and "coProcessorRef" children, and collects the names of dynamic and
 * value variables. Context parts for the executable and library sides are created on first request
 * and cached. Template infos must already be registered in the ModelRegistry when this constructor
 * runs, since they are looked up only once here.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.CdtTemplateInfo;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class TemplateData extends ObjectData {
	
	private final ObjectData executableData;
	private final ObjectData libraryData;
		
	/**
	 * Null until the first getter call; a missing executable or library child yields an empty
	 * ContextPart rather than null.
	 */
	private ContextPart executableContextPart;
	private ContextPart libraryContextPart;
	
	private final String executableTemplateId;
	private final String libraryTemplateId;
	
	private final CdtTemplateInfo executableInfo;
	private final CdtTemplateInfo libraryInfo;
	
	private final List<String> valueVariables = new ArrayList<>();
	private final List<String> dynamicVariables = new ArrayList<>();
	
	public TemplateData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
		// The cast assumes the child with this tag is an ObjectData; any other ConfigurationData
		// subtype throws ClassCastException.
		this.executableData = (ObjectData)getElement("executable");
		this.executableTemplateId = executableData != null ? executableData.getId() : null;
		this.libraryData = (ObjectData)getElement("library");
		this.libraryTemplateId = libraryData != null ? libraryData.getId() : null;
		// A template ID with no registered info leaves the field null, and the lookup is never
		// retried later.
		this.executableInfo = executableTemplateId != null ? registry.getCdtTemplateInfo(executableTemplateId) : null;
		this.libraryInfo = libraryTemplateId != null ? registry.getCdtTemplateInfo(libraryTemplateId) : null;
		// Hands out this before construction finishes, so each CoreNatureData receives the
		// template while dynamicVariables and valueVariables are still empty.
		addTemplateToElements("coreType");
		addTemplateToElements("core");
		addTemplateToElements("coProcessor");
		dynamicVariables.addAll(getVariables("dynamicVariable"));
		valueVariables.addAll(getVariables("valueVariable"));
	}

	public ContextPart getExecutableContextPart() {
		if (executableContextPart == null) {
			executableContextPart = createContextPart(executableData, getRegistry());
		}
		return executableContextPart;
	}

	public ContextPart getLibraryContextPart() {
		if (libraryContextPart == null) {
			libraryContextPart = createContextPart(libraryData, getRegistry());
		}
		return libraryContextPart;
	}

	public String getExecutableTemplateId() {
		return executableTemplateId;
	}

	public String getLibraryTemplateId() {
		return libraryTemplateId;
	}

	public CdtTemplateInfo getExecutableInfo() {
		return executableInfo;
	}

	public CdtTemplateInfo getLibraryInfo() {
		return libraryInfo;
	}
	
	/**
	 * true selects the executable info, false the library info; either result may be null.
	 */
	public CdtTemplateInfo getTemplateInfo(final boolean executable) {
		return executable ? getExecutableInfo() : getLibraryInfo();
	}
	
	public List<String> getValueVariables() {
		return Collections.unmodifiableList(valueVariables);
	}
	
	public List<String> getDynamicVariables() {
		return Collections.unmodifiableList(dynamicVariables);
	}
	
	private void addTemplateToElements(final String tag) {
		// For tag "core" the reference tag is "coreRef"; each reference's child with the plain tag
		// gets this template if it is a CoreNatureData, and other types are skipped.
		final String refTag = new StringBuilder(tag).append("Ref").toString();
		final List<ConfigurationData> refs = getElements(refTag);
		for (final ConfigurationData ref : refs) {
			final ConfigurationData element = ref.getElement(tag);
			if (element instanceof CoreNatureData) {
				((CoreNatureData)element).addTemplate(this);
			}
		}
	}
	
	private ContextPart createContextPart(final ObjectData data, final ModelRegistry registry) {
		if (data == null) return new ContextPart();
		else {
			// Builds the part from the child's parameters, placed with this template's context
			// position type.
			return new ContextPart(data.getParameterMap().values(), getContextPositionType());
		}
	}
	
	private Set<String> getVariables(final String tag) {
		// Looks for a wrapper element named with an "s" appended, such as "dynamicVariables", and
		// reads only the first one; variable names are deduplicated in order of first appearance.
		final List<ConfigurationData> elements = getElements(new StringBuilder(tag).append("s").toString());
		if (elements.size() > 0) {
			final List<ConfigurationData> variableData = elements.get(0).getElements(tag);
			final Set<String> result = new LinkedHashSet<>();
			for (final ConfigurationData variable : variableData) {
				result.add(variable.getName());
			}
			return result;
		} else return Collections.emptySet();
	}
	
}
