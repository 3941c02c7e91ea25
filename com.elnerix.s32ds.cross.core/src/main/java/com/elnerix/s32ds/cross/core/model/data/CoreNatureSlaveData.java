/*
 * Co-processor side of a core nature: it never auto-starts, and its processor and core type come
 * from the master set by CoreNatureMasterData.getSlaves, so both stay null until a master has
 * resolved it.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class CoreNatureSlaveData extends CoreNatureData {
	private CoreNatureMasterData master;
	/**
	 * Default alias until a master's reference sets one.
	 */
	private String alias = "coProcessor";

	public CoreNatureSlaveData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
	}

	@Override
	public boolean isAutoStart() {
		return false;
	}

	@Override
	public String getSuffix() {
		String sf = getStringValue("suffix");
		// Falls back to the id when no suffix attribute is set.
		return sf != null ? sf : getId();
	}

	public CoreNatureData getMaster() {
		return master;
	}

	void setMaster(CoreNatureMasterData owner) {
		master = owner;
	}

	public boolean hasProject() {
		return getBooleanValue("hasProject");
	}

	public String getAlias() {
		return alias;
	}

	void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public ProcessorData getProcessor() {
		return master != null ? master.getProcessor() : null;
	}

	@Override
	public CoreTypeData getCoreType() {
		return master != null ? master.getCoreType() : null;
	}
}
