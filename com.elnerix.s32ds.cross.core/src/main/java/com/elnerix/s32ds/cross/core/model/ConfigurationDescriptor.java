package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.DebuggerDescriptor;

import java.util.Collections;
import java.util.List;

/**
 * Fake descriptor based on the debugger name and id.
 * it is used to be able to have all the debuggers registered in model.
 *
 */
public class ConfigurationDescriptor extends ConfigurationData {

	/**
	 * Constructor.
	 *
	 * @param debuggerDescriptor
	 *            the debugger descriptor
	 * @param template
	 *            the template
	 * @param registry
	 *            the registry which contains the description
	 */
	public ConfigurationDescriptor(DebuggerDescriptor debuggerDescriptor, String template, ModelRegistry registry) {
		// The id, name and description come from the debugger descriptor. The instance only stands
		// for that debugger and carries no child data.
		super(template, debuggerDescriptor.getId(), debuggerDescriptor.getName(),
				debuggerDescriptor.getDescription(), null, registry);
	}

	/**
	 * Constructor.
	 *
	 * @param tag
	 *            the tag
	 * @param parent
	 *            the parent
	 * @param registry
	 *            the registry
	 */
	ConfigurationDescriptor(String tag, ConfigurationData parent, ModelRegistry registry) {
		super(tag, parent, registry);
	}

	/**
	 * Every tag resolves to the descriptor's name, so the tag argument is ignored.
	 */
	@Override
	public String getValue(String tag) {
		return super.getName();
	}

	@Override
	public String getDisplayValue(String tag) {
		return super.getName();
	}

	@Override
	public ConfigurationData getElement(String tag) {
		// There are no child elements. Element lookups give null and list lookups give an empty,
		// unmodifiable list.
		return null;
	}

	@Override
	public List<ConfigurationData> getElements() {
		return Collections.emptyList();
	}

	@Override
	public List<ConfigurationData> getElements(final String tag) {
		return Collections.emptyList();
	}

	@Override
	public List<ConfigurationData> getElements(final String tag, final boolean considerSetElementTag) {
		return Collections.emptyList();
	}

	@Override
	protected List<ConfigurationData> getElements(final String tag, final boolean parentSearch,
			final boolean childrenSearch) {
		return Collections.emptyList();
	}
}
