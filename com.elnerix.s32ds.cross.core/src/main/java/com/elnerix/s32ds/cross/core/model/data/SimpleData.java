/*
 * Models a leaf configuration entry that holds one tag and one string value and answers every tag
 * query only about itself. Lookups by tag return this object, its value or a one-element list when
 * the tag matches, and null or an empty list otherwise. The typed getters hand the raw string to
 * ModelUtil parsers.
 */
package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.ModelUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SimpleData extends SingleData {
	
	private final String value;
	/**
	 * A single-element list holding this object, built once in the constructor so that element
	 * queries can return it without allocating.
	 */
	private final List<ConfigurationData> dataSet;
	
	/**
	 * Package-private; the parent supplies the registry, so a null parent makes this constructor
	 * throw NullPointerException.
	 */
	SimpleData(String attributeName, String attributeValue, ConfigurationData parent){
		super(attributeName, parent, parent.getRegistry());
		this.value = attributeValue;
		this.dataSet = Collections.unmodifiableList(Arrays.asList(this));
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public ConfigurationData getElement(final String tag) {
		return getTag().equals(tag) ? this : null;
	}
	
	@Override
	public String getValue(final String tag) {
		return getTag().equals(tag) ? getValue() : null;
	}
	
	@Override
	public String getDisplayValue(final String tag) {
		final String result = getValue(tag);
		return (result != null) ? result : null;
	} 
	
	@Override
	public List<ConfigurationData> getElements() {
		return Collections.unmodifiableList(dataSet);
	}

	@Override
	public List<ConfigurationData> getElements(final String tag) {
		// The overloads below ignore their extra search flags and delegate here, so a leaf matches
		// only on its own tag.
		if (getTag().equals(tag)) {
			return dataSet;
		}
		return Collections.emptyList();
	}

	@Override
	public List<ConfigurationData> getElements(String tag, boolean considerSetElementTag) {
		return getElements(tag);
	}
	
	@Override
	public List<ConfigurationData> getElements(String tag, boolean parentSearch, boolean childrenSearch) {
		return getElements(tag);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares tag and value only, not parent or registry; two null values under the
		// same tag are equal.
		if (obj instanceof SimpleData) {
			final SimpleData other = (SimpleData)obj;
			if (!getTag().equals(other.getTag())) return false;
			if (value == null && other.getValue() == null) return true;
			if (value == null || other.getValue() == null) return false;
			return value.equals(other.getValue());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses only the value, which stays consistent with equals because equal objects always
		// have equal values; entries with different tags but the same value share a hash.
		return (value != null) ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		return new StringBuilder("{").append(getBaseInfo()).append(":").append(value).append("}").toString();
	}
	
	public String gettValue() {
		return getValue();
	}
	 
	public int getIntValue() {
		return ModelUtil.parseInteger(gettValue());
	}
	
	public String getStringValue() {
		return gettValue();
	}

	public long getLongValue() {
		// Passes 16 to ModelUtil.parseLong along with the text; how the text is read is decided
		// there.
		return ModelUtil.parseLong(gettValue(), 16);
	}

	public Boolean getBooleanValue() {
		return ModelUtil.parseBoolean(gettValue());
	}

}
