package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import java.util.List;

/**
 * The affected type.
 *
 */
public enum AffectType {

	/** All projects are affected */
	ALL,

	/** No project is affected */
	NONE,

	/** Multiple core project is affected */
	MULTIPLE_PROJECT,

	/** Multiple core executable project is affected */
	MULTIPLE_PROJECT_EXECUTABLE,

	/** Multiple core library project is affected */
	MULTIPLE_PROJECT_LIBRARY,

	/** Single core project is affected */
	SINGLE_PROJECT,

	/** Single core executable project is affected */
	SINGLE_PROJECT_EXECUTABLE,

	/** Single core library project is affected */
	SINGLE_PROJECT_LIBRARY,

	/**
	 * Affected if any core contains the parameter tag
	 * or the tag of its referenced parameter type.
	 */
	CONTENT_EXIST;

	/**
	 * Is Affected
	 *
	 * @param parameter
	 *            the parameter
	 * @param cores
	 *            the cores
	 * @param executable
	 *            executable project
	 * @return <code>true</code> in case core is affected else <code>false</code>..
	 */
	public static boolean isAffected(Parameter parameter, List<CoreNatureData> cores, boolean executable) {
		if (parameter == null)
			return false;

		AffectType affectType = parameter.getAffectType();

		// Resolve tags
		String tag = parameter.getTag();
		// getType() must not return null. The reference tag stays null when the type has no
		// referenced parameter type.
		ParameterType refParameterType = parameter.getType().getRefParameterType();
		String refTag = refParameterType != null ? refParameterType.getTag() : null;

		// Resolve State
		boolean multiple = cores.size() > 1;
		if (cores.size() == 1) {
			ProcessorData proc = cores.get(0).getProcessor();
			multiple = proc != null ? proc.getCores().size() > 1 : false;
		}

		// A null affect type matches none of the branches below and falls through to the default
		// true.
		if (affectType == AffectType.ALL)
			return true;

		if (affectType == AffectType.NONE)
			return false;

		if (affectType == AffectType.MULTIPLE_PROJECT)
			return multiple;

		if (affectType == AffectType.MULTIPLE_PROJECT_EXECUTABLE) {
			if (multiple && executable)
				return true;
			return false;
		}

		if (affectType == AffectType.MULTIPLE_PROJECT_LIBRARY) {
			if (multiple && !executable)
				return true;
			return false;
		}

		if (affectType == AffectType.SINGLE_PROJECT)
			return !multiple;

		if (affectType == AffectType.SINGLE_PROJECT_EXECUTABLE) {
			if (!multiple && executable)
				return true;
			return false;
		}

		if (affectType == AffectType.SINGLE_PROJECT_LIBRARY) {
			if (!multiple && !executable)
				return true;
			return false;
		}

		if (affectType == AffectType.CONTENT_EXIST) {
			// An empty core list is never affected. A match on either the parameter's own tag or
			// its reference tag is enough.
			for (CoreNatureData core : cores) {
				// Check for concrete tag
				if (core.getElement(tag) != null)
					return true;
				// Check for reference tag
				if (refTag != null && core.getElement(refTag) != null)
					return true;
			}
			return false;
		}

		// By default
		return true;
	}
}
