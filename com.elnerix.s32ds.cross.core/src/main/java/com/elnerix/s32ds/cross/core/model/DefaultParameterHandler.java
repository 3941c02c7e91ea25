/*
 * Gives parameters their default handling, with each lookup going by tag through the context's
 * registry. A parameter is enabled when its type is registered and is not edited as a label. Every
 * edit and every initialization is accepted. Stored text is turned into a typed value according to
 * the registered value type.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;

/**
 * The basic parameter handler implementation
 *
 */
public class DefaultParameterHandler implements IParameterHandler {

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.elnerix.s32ds.cross.core.model.IParameterHandler#isEnabled(java.
	 * lang.String, com.elnerix.s32ds.cross.core.model.context.AbstractContext)
	 */
	@Override
	public boolean isEnabled(final String tag, final AbstractContext ctx) {
		// A tag with no registered type gives null here, and such a parameter is reported as
		// disabled.
		final ParameterType parameterType = ctx.getRegistry().getParameterType(tag);
		if (parameterType != null && EditorType.LABEL != parameterType.getEditorType()) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.elnerix.s32ds.cross.core.model.IParameterHandler#onEdit(java.lang.
	 * String, java.lang.Object,
	 * com.elnerix.s32ds.cross.core.model.context.AbstractContext)
	 */
	@Override
	public ChangeResult onEdit(final String tag, final Object value, final AbstractContext ctx) {
		// Any value for any tag gets the same result, built with true, so this handler never
		// objects to an edit.
		return new ChangeResult(true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.elnerix.s32ds.cross.core.model.IParameterHandler#onInit(java.lang.
	 * String, java.lang.Object,
	 * com.elnerix.s32ds.cross.core.model.context.AbstractContext)
	 */
	@Override
	public ChangeResult onInit(final String tag, final Object value, final AbstractContext ctx) {
		// Initialization is accepted the same way as an edit, whatever the value.
		return new ChangeResult(true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.elnerix.s32ds.cross.core.model.IParameterHandler#parseValue(java.lang.String, java.lang.String, com.elnerix.s32ds.cross.core.model.context.AbstractContext)
	 */
	@Override
	public Object parseValue(final String tag, final String value, final AbstractContext ctx) {
		// The registered value type decides which parser is used; the tag's editor type plays no
		// part here.
		final ParameterType parameterType = (ParameterType) ctx.getRegistry().getParameterType(tag);
		if (ValueType.BOOLEAN == parameterType.getValueType()) {
			return ModelUtil.parseBoolean(value);
		} else if (ValueType.INTEGER == parameterType.getValueType()) {
			return ModelUtil.parseInteger(value);
		} else if (ValueType.LONG == parameterType.getValueType()) {
			// Unlike INTEGER, LONG values go to ModelUtil.parseLong with 16 as the second
			// argument.
			return ModelUtil.parseLong(value, 16);
		} else {
			// Value types other than boolean, integer and long keep the raw text unchanged.
			return value;
		}
	}
}
