/*
 * Describes a processor together with its chosen core nature configurations and its executable or
 * library mode. The string key identifies the configuration; GeneralContext uses it to cache
 * ProcessorContexts. Fields are final and the map is only exposed as a copy or a read-only view.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessorConfiguration {

	private final ProcessorData processor;
	/**
	 * Keyed by core nature id. A repeated id replaces the earlier value but keeps its original
	 * position in the iteration order.
	 */
	private final Map<String, CoreNatureConfiguration> coreNatureCnfigurationMap = new LinkedHashMap<String, CoreNatureConfiguration>();
	private final boolean executable;
	private final String key;

	public ProcessorConfiguration(ProcessorData processor, Collection<CoreNatureConfiguration> configurations,
			boolean executable) {

		this.processor = processor;
		this.executable = executable;

		// The key is built from the passed collection, so repeated ids still appear twice in the
		// key even though the map holds them once.
		key = createKey(processor, configurations);

		for (CoreNatureConfiguration c : configurations) {
			coreNatureCnfigurationMap.put(c.getCoreNature().getId(), c);
		}
	}

	public ProcessorData getProcessor() {
		return processor;
	}

	/**
	 * Returns a fresh copy on each call, so changing the list does not touch the configuration.
	 */
	public List<CoreNatureConfiguration> getCoreNatureConfigurations() {
		return new ArrayList<CoreNatureConfiguration>(coreNatureCnfigurationMap.values());
	}

	public Map<String, CoreNatureConfiguration> getCoreNatureConfigurationMap() {
		return Collections.unmodifiableMap(coreNatureCnfigurationMap);
	}

	public boolean isExecutable() {
		return executable;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Joins the processor id and each configuration key with colons; for example, processor "P"
	 * with keys "a" and "b" gives "P:a:b". Order matters, and the executable flag is not part of
	 * the key.
	 */
	public static String createKey(ProcessorData processor, Collection<CoreNatureConfiguration> configurations) {

		StringBuilder sb = new StringBuilder(processor.getId());

		for (CoreNatureConfiguration c : configurations) {
			sb.append(":");
			sb.append(c.getKey());
		}

		return sb.toString();
	}
}
