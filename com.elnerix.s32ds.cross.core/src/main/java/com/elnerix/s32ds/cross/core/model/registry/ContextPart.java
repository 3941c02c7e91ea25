/*
 * Groups parameters for one context part, keyed by the tag of each parameter's type, together with
 * the list of those types and a position type. A later parameter with the same type tag replaces
 * the earlier one in the map, while the type list keeps every entry, so the two can differ in
 * size.
 */
package com.elnerix.s32ds.cross.core.model.registry;

import com.elnerix.s32ds.cross.core.model.IParameterHandler;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.PositionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContextPart {
	
	private final Map<String, Parameter> parameterMap = new LinkedHashMap<>();
	private final List<ParameterType> parameterTypes = new ArrayList<>();
	private final PositionType positionType;
	
	public ContextPart() {
		// The raw empty list gives a part with no parameters and CENTER position.
		this(Collections.EMPTY_LIST);
	}
	
	public ContextPart(final Collection<Parameter> parameters) {
		this(parameters, PositionType.CENTER);
	}
	
	public ContextPart(final Collection<Parameter> parameters, final PositionType positionType) {
		this.positionType = positionType;
		for (final Parameter parameter : parameters) {
			parameterTypes.add(parameter.getType());
			// Two parameters whose types share tag "x" leave only the second in the map, yet both
			// types stay in parameterTypes.
			parameterMap.put(parameter.getType().getTag(), parameter);
		}
	}
	
	public PositionType getPositionType() {
		return positionType;
	}

	public List<ParameterType> getParameterTypes() {
		return Collections.unmodifiableList(parameterTypes);
	}
	
	public Parameter getParameter(final String tag) {
		return parameterMap.get(tag);
	}

	public Collection<Parameter> getParameters() {
		// Returns the live map view in insertion order, not a copy.
		return parameterMap.values();
	}
	
	public IParameterHandler getParameterHandler(final String tag) {
		final Parameter parameter = getParameter(tag);
		return (parameter != null) ? parameter.getHandler() : null; 
	} 

}
