/*
 * Object data for a coreKind element; it adds no behavior beyond ObjectData.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import org.eclipse.core.runtime.IConfigurationElement;

public class CoreKindData extends ObjectData {

	public CoreKindData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
	}
}
