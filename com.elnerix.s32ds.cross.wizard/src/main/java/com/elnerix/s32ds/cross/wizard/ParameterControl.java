/*
 * Ties a wizard widget to the parameter type, grid row and column, and processor context it was
 * built for, and resolves the project context for its context key once at construction.
 * updateState and updateOpModeState match the widget's enablement to whether that project context
 * is active, and updateOpModeState also matches the check box selection for the "core" tag. The
 * static filterControls overloads pick controls by context key and tags through a
 * ContextQualifier, by a plain tag list, or by a project context's core nature id. An empty tag
 * set there keeps every tag of the key.
 */
package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * Tag control which holds the implementation for wizard. 
 */
public class ParameterControl {

	private final String contextKey;
	private final int columnIndex;
	private final int rowIndex;
	private final Control control;
	private final ParameterType parameterType;
	private final CProjectContext projectContext;
	private final ProcessorContext processorContext;
	private final boolean containsData;

	public ParameterControl(String contextKey, ProcessorContext processorContext, ParameterType parameterType,
			Control control, int rowIndex, int columnIndex, boolean containsData) {
		this.contextKey = contextKey;
		this.processorContext = processorContext;
		// Looked up once. It may be null, and the methods below guard for that.
		this.projectContext = processorContext.getProjectContext(contextKey);
		this.parameterType = parameterType;
		this.columnIndex = columnIndex;
		this.rowIndex = rowIndex;
		this.control = control;
		this.containsData = containsData;
	}
	
	public ProcessorContext getProcessorContext() {
		return processorContext;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Control getControl() {
		return control;
	}

	public String getTag() {
		return parameterType.getTag();
	}

	public ParameterType getParameterType() {
		return parameterType;
	}

	public CProjectContext getProjectContext() {
		return projectContext;
	}

	public String getContextKey() {
		return contextKey;
	}

	/**
	 * @return True when parameter control contains data.
	 */
	public boolean containsData() {
		return containsData;
	}
	
	/**
	 * @return True when parameter control represent single value.
	 */
	public boolean isSingle() {
		// A control without a project context never counts as single.
		return projectContext != null ? projectContext.isParameterSingle(parameterType.getTag()) : false;
	}
	
	public void updateState() {
		// Core (and core type) controls are left out, because their enablement is handled by
		// updateOpModeState.
		if (parameterType == null || parameterType.getTag().equals("core") || parameterType.getTag().equals("coreType"))
			return;
		// Disposed widgets and controls without a project context are left alone.
		if (control != null && !control.isDisposed() && projectContext != null)
			control.setEnabled(projectContext.isActive());
	}
	
	/**
	 * Syncs the core check box selection and the control enablement with the project context activity.
	 */
	public void updateOpModeState() {
		if (parameterType == null)
			return;
		// Only the "core" tag drives a check box selection, while "coreType" gets just the
		// enablement below.
		if (parameterType.getTag().equals("core")) {
			if (control instanceof Button && projectContext != null)
				((Button) control).setSelection(projectContext.isActive());
		}
		if (control != null && !control.isDisposed() && projectContext != null)
			control.setEnabled(projectContext.isActive());
	}

	@Override
	public String toString() {
		return parameterType.toString();
	}

	public static List<ParameterControl> filterControls(ContextQualifier contextQualifier, Collection<ParameterControl> controls) {
		List<ParameterControl> result = new ArrayList<>();
		for (ParameterControl c : controls) {
			// Controls whose context key the qualifier does not list are dropped.
			if (contextQualifier.getContextKeys().contains(c.getContextKey())) {
				Collection<String> ps = contextQualifier.getParameters(c.getContextKey());
				// An empty tag collection accepts all tags. For example, a qualifier {"c1": []}
				// keeps every control keyed "c1", while {"c1": ["core"]} keeps only its core
				// control.
				if (ps.isEmpty() || ps.contains(c.getTag()))
					result.add(c);
			}
		}
		return (result);
	}

	public static List<ParameterControl> filterControls(Collection<String> tags, Collection<ParameterControl> controls) {
		List<ParameterControl> result = new ArrayList<>();
		for (ParameterControl c : controls) {
			if (tags.contains(c.getTag()))
				result.add(c);
		}
		return (result);
	}

	/**
	 * Calling with no tags gives an empty tag list, so the result is empty.
	 */
	public static List<ParameterControl> filterControls(Collection<ParameterControl> controls, String ... tags) {
		return filterControls(Arrays.asList(tags), controls);
	}

	public static List<ParameterControl> filterControls(CProjectContext projectContext, List<ParameterControl> controls) {
		ContextQualifier contextQualifier = new ContextQualifier();
		// The empty tag array becomes an empty set, so every control whose key equals the core
		// nature id is kept.
		contextQualifier.add(projectContext.getCoreNatureId(), new String[] {});
		return ParameterControl.filterControls(contextQualifier, controls);
	}

}
