/*
 * Co-processor nature with no co-processors of its own: it reports an empty slave list and returns
 * null for every alias lookup.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class CoProcessorData extends CoreNatureSlaveData {

	public CoProcessorData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
	}

	@Override
	public List<CoreNatureSlaveData> getSlaves() {
		return Collections.emptyList();
	}

	@Override
	public CoreNatureSlaveData getSlave(String alias) {
		return null; // TODO - co-processor could have co-processor
	}
}
