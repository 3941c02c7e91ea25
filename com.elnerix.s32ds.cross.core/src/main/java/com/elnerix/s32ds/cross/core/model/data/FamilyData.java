/*
 * Family data that finds its processors by scanning all processor data in the registry and keeping
 * those whose family value equals this family's id.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 *Family data object for %PRODUCT_NAME%.
 */
public class FamilyData extends ObjectData {

	private final List<ProcessorData> processors = new ArrayList<ProcessorData>();

	public FamilyData(IConfigurationElement ce, ConfigurationData parent, ModelRegistry registry) {
		super(ce, parent, registry);
	}

	/**
	 * @return the processors data list that corresponds to this family
	 */
	public List<ProcessorData> getProcessors() {
		// An empty list counts as not yet filled, so the scan runs on the first call and runs
		// again on later calls while no processor matches.
		if (processors.isEmpty()) {
			Collection<ConfigurationData> all = getRegistry().getDatas("processor"); //$NON-NLS-1$
			for (ConfigurationData p : all) {
				if (getId().equals(p.getStringValue("family"))) { //$NON-NLS-1$
					processors.add((ProcessorData) p);
				}
			}
		}
		return Collections.unmodifiableList(processors);
	}

}
