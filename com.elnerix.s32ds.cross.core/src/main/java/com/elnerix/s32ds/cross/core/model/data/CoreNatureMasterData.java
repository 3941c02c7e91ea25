/*
 * Base for natures that own co-processors. init fills in a missing suffix from the id and makes it
 * unique among the processor's earlier natures. getSlaves resolves the co-processor references
 * under the first child through the registry, binding each found co-processor to this master with
 * its alias.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class CoreNatureMasterData extends CoreNatureData {
	private List<CoreNatureSlaveData> slaves; // co-processors for this core

	public CoreNatureMasterData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
	}

	@Override
	public void init() {
		super.init();
		ConfigurationData suffixData = (ConfigurationData) getAttributesDataMap().get("suffix");
		String suffix = suffixData != null ? suffixData.getStringValue("suffix") : null;
		// Without a 'suffix' attribute the text after the first underscore of the id is used, e.g.
		// id 'core_m7' gives 'm7'; with no underscore, or one at the end, the suffix stays null
		// until the uniqueness step.
		if ((suffix == null || suffix.isEmpty())) {
			int sIndex = getId().indexOf('_');
			if (sIndex >= 0 && sIndex + 1 < getId().length()) {
				suffix = getId().substring(sIndex + 1);
			}
			suffix = getUniqueSuffix(suffix);
			ConfigurationData sd = ConfigurationData.getData("suffix", suffix, this, true);
			if (sd != null) {
				addAttribute(sd);
			}
		}
	}

	@Override
	public String getSuffix() {
		return getValue("suffix");
	}

	public ProcessorData getProcessor() {
		// Assumes the grandparent is the processor node; any other node there makes the cast fail.
		return (ProcessorData) getParent().getParent();
	}

	public List<CoreNatureSlaveData> getSlaves() {
		if (slaves == null) {
			slaves = new ArrayList<CoreNatureSlaveData>();
			List<ConfigurationData> elementRefRoots = getChildren();
			if (elementRefRoots.size() > 0) {
				ConfigurationData root = elementRefRoots.get(0);
				List<ConfigurationData> refs = root instanceof ObjectData ? ((ObjectData) root).getChildren() : root.getElements();
				for (ConfigurationData ref : refs) {
					String coProcessorId = ref.getStringValue("coProcessorId");
					ConfigurationData element = getRegistry().getData("coProcessor", coProcessorId);
					if (element instanceof CoreNatureSlaveData) {
						CoreNatureSlaveData slave = (CoreNatureSlaveData) element;
						// The co-processor node comes from the registry, so master and alias are
						// set on that shared registered instance.
						slave.setMaster(this);
						slave.setAlias(ref.getStringValue("alias"));
						// TODO - avoid of duplication
						slaves.add(slave);
					}
				}
			}
		}
		return Collections.unmodifiableList(slaves);
	}

	public CoreNatureSlaveData getSlave(String alias) {
		List<CoreNatureSlaveData> svs = getSlaves();
		for (CoreNatureSlaveData sv : svs) {
			if (Objects.equals(sv.getAlias(), alias)) {
				return sv;
			}
		}
		return null;
	}

	/**
	 * Natures of the same kind listed before this one that already use the suffix force a
	 * generated name, e.g. 'm7' clashing with the nature at index 0 becomes 'm7_gen1'; a null
	 * suffix with no clash returns an empty string.
	 */
	private String getUniqueSuffix(String suffix) {
		boolean executable = this instanceof CoreData;
		List<CoreNatureData> cs = getProcessor().getCoreNatures(executable);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cs.size(); i++) {
			CoreNatureData c = cs.get(i);
			if (equals(c)) {
				break;
			}
			if (c.getSuffix().equals(suffix)) {
				sb = sb.append(suffix).append("_gen").append(i + 1);
			}
		}
		// no clash with an earlier core: keep the suffix as it is
		if (sb.length() == 0 && suffix != null) {
			return suffix;
		}
		return sb.toString();
	}
}
