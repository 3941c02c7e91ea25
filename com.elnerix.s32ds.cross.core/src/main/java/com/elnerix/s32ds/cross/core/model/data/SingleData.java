/*
 * Abstract base for configuration data that stands for one element; it adds nothing to
 * ConfigurationData beyond three constructors that forward each argument list unchanged to the
 * matching superclass constructor.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class SingleData extends ConfigurationData {
	
	public SingleData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
	}

	public SingleData(String tag, ConfigurationData parent, ModelRegistry registry) {
		super(tag, parent, registry);
	}
	
	public SingleData(String tag, String id, String name, String description, ConfigurationData parent, ModelRegistry registry) {
		super(tag, id, name, description, parent, registry);
	}

}
