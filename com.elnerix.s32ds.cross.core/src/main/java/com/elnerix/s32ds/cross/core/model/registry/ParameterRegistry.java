/*
 * Keeps parameter types by tag and parameters by ID, each storing the first instance seen and
 * handing it back on later attempts. The map getters return read-only views, while
 * getParameterTypes and getParameters return the live value collections.
 */
package com.elnerix.s32ds.cross.core.model.registry;

import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ParameterRegistry {
	
	private final Map<String, ParameterType> parameterTypeMap = new HashMap<>();
	private final Map<String, Parameter> parameterMap = new HashMap<>();
	
	public Map<String, ParameterType> getParameterTypeMap() {
		return Collections.unmodifiableMap(parameterTypeMap);
	}
	
	public Map<String, Parameter> getParameterMap() {
		return Collections.unmodifiableMap(parameterMap);
	}
	
	/**
	 * Registering a second type with tag "x" returns the first one and leaves the map unchanged;
	 * callers should switch to the returned instance.
	 */
	public ParameterType registerType(final ParameterType parameterType) {
		final String tag = parameterType.getTag();
		ParameterType existing = parameterTypeMap.get(tag);
		if (existing != null) {
			return existing;
		} else {
			parameterTypeMap.put(tag, parameterType);
			return parameterType;
		}
	}
	
	public ParameterType getParameterType(final String tag) {
		return parameterTypeMap.get(tag);
	}
	
	public Collection<ParameterType> getParameterTypes() {
		return parameterTypeMap.values();
	}
	
	/**
	 * Same first-wins rule by ID; the returned instance is the one that later lookups will find.
	 */
	public Parameter register(final Parameter parameter) {
		final String id = parameter.getId();
		Parameter existing = parameterMap.get(id);
		if (existing != null) {
			return existing;
		} else {
			parameterMap.put(id, parameter);
			return parameter;
		}
	}
	
	public Parameter getParameter(final String id) {
		return parameterMap.get(id);
	}
	
	public Collection<Parameter> getParameters() {
		return  parameterMap.values();
	}
	
}
