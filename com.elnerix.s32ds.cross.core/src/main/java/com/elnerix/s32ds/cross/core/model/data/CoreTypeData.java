/*
 * A core type acts as its own core type, never auto-starts, and gathers the cores of its processor
 * that refer to it. Templates added to the type are also added to each of those cores.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class CoreTypeData extends CoreNatureMasterData {
	private final List<CoreData> cores = new ArrayList<CoreData>();

	public CoreTypeData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
	}

	@Override
	public boolean isAutoStart() {
		return false;
	}

	public List<CoreData> getCores() {
		// Filled lazily from the processor's cores; while no core matches, the list stays empty
		// and the scan repeats on every call.
		if (cores.isEmpty()) {
			List<CoreData> pcs = getProcessor().getCores();
			for (CoreData c : pcs) {
				if (equals(c.getCoreType())) {
					cores.add(c);
				}
			}
		}
		return Collections.unmodifiableList(cores);
	}

	@Override
	public CoreTypeData getCoreType() {
		return this;
	}

	@Override
	protected void addTemplate(TemplateData template) {
		super.addTemplate(template);
		// register bindings from type to all cores for later use by cores
		List<CoreData> cores = getCores();
		for (CoreData c : cores) {
			c.addTemplate(template);
		}
	}
}
