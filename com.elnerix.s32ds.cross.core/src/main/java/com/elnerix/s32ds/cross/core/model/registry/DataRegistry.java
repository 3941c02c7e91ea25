/*
 * Holds the configuration data for one tag, keyed by data ID in registration order. Data with a
 * different tag is ignored, and a repeated ID replaces the earlier entry while keeping its
 * original position.
 */
package com.elnerix.s32ds.cross.core.model.registry;

import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataRegistry {

	private final String tag;
	private final Map<String, ConfigurationData> dataMap = new LinkedHashMap<>();
	
	public DataRegistry(String tag) {
		this.tag = tag;
	}
	
	public Map<String, ConfigurationData> getDataMap() {
		return dataMap;
	}
	
	public void register(ConfigurationData data) {
		if (tag.equals(data.getTag())) {
			dataMap.put(data.getId(), data);
		}
	}
	
	public ConfigurationData getDefaultData() {
		// Returns the first registered entry; throws NoSuchElementException when nothing has been
		// registered.
		return dataMap.values().iterator().next();
	}
	
	public Collection<ConfigurationData> getDatas() {
		return dataMap.values();
	}
	
	@Override
	public String toString() {
		return new StringBuilder("{").append(tag).append("=").append(dataMap.toString()).append("}").toString();
	}
	
}
