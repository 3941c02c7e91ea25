/*
 * A core whose type comes from its 'coreType' child and whose kind comes from that type; a
 * MemoryInitialyzer is set when none was given.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class CoreData extends CoreNatureMasterData {

	public CoreData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
		if (getInitialyzer() == null) {
			setInitialyzer(new MemoryInitialyzer());
		}
	}

	@Override
	public CoreTypeData getCoreType() {
		return (CoreTypeData) getElement("coreType");
	}

	@Override
	public CoreKindData getCoreKind() {
		if (getCoreType() == null) {
			return null;
		}
		return getCoreType().getCoreKind();
	}

	@Override
	public boolean isAutoStart() {
		ProcessorData processor = getProcessor();
		// A processor with exactly one core always auto-starts it; otherwise the 'autoStart'
		// attribute decides.
		if (processor != null && processor.getCores().size() == 1) {
			return true;
		}
		return getBooleanValue("autoStart");
	}

	@Override
	protected List<ConfigurationData> getElements(String tag, boolean globalSearch, boolean cache) {
		return super.getElements(tag, globalSearch, cache);
	}
}
