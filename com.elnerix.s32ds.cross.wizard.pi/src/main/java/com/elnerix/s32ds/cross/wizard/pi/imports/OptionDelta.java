/*
 * Holds one pending value for a single managed-build option of a CDT configuration, together with
 * the configuration and option holder it belongs to. Each of the three constructors stores its
 * value and records its kind, and apply() later uses that kind to call the matching
 * ManagedBuildManager.setOption overload. Nothing is written to the configuration until apply() is
 * called.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class OptionDelta {
	
	/**
	 * Records which constructor built the delta, so apply() and toString() know how to cast the
	 * stored value.
	 */
	private enum OptionDeltaType {
		STRING, ARRAY, BOOLEAN
	}
	
	private final IConfiguration cfg;
	private final IHoldsOptions holdsOptions;
	private final IOption option;
	/**
	 * Holds a String, String[] or Boolean, matching the recorded kind.
	 */
	private final Object value;
	private final OptionDeltaType type;
	
	public OptionDelta(IConfiguration cfg, IHoldsOptions holdsOptions, IOption option, String value) {
		this.cfg = cfg;
		this.holdsOptions = holdsOptions;
		this.option = option;
		this.value = value;
		this.type = OptionDeltaType.STRING;
	}

	public OptionDelta(IConfiguration cfg, IHoldsOptions holdsOptions, IOption option, String[] value) {
		this.cfg = cfg;
		this.holdsOptions = holdsOptions;
		this.option = option;
		this.value = value;
		this.type = OptionDeltaType.ARRAY;
	}
	
	public OptionDelta(IConfiguration cfg, IHoldsOptions holdsOptions, IOption option, Boolean value) {
		this.cfg = cfg;
		this.holdsOptions = holdsOptions;
		this.option = option;
		this.value = value;
		this.type = OptionDeltaType.BOOLEAN;
	}

	public IConfiguration getCfg() {
		return cfg;
	}

	public IHoldsOptions getHoldsOptions() {
		return holdsOptions;
	}

	public IOption getOption() {
		return option;
	}

	public Object getValue() {
		return value;
	}
	
	/**
	 * The type is set once by the constructor, so exactly one branch runs, and its cast always
	 * fits the stored value.
	 */
	public void apply() {
		if(type.equals(OptionDeltaType.STRING)) 
			ManagedBuildManager.setOption(getCfg(), getHoldsOptions(), getOption(), (String)getValue());
		
		if(type.equals(OptionDeltaType.ARRAY)) 
			ManagedBuildManager.setOption(getCfg(), getHoldsOptions(), getOption(), (String[])getValue());
		
		if(type.equals(OptionDeltaType.BOOLEAN)) 
			ManagedBuildManager.setOption(getCfg(), getHoldsOptions(), getOption(), (Boolean)getValue());
		
	}
	
	@Override
	public String toString() {
		// Arrays are printed element by element because an array's own toString shows only its
		// identity.
		return "OptionDelta [cfg=" + cfg + ", holdsOptions=" + holdsOptions + ", option=" + option + ", value="
				+ (type == OptionDeltaType.ARRAY ?  Arrays.toString((String[]) value) : value) + ", type=" + type + "]";
	}
}
