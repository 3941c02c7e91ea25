/*
 * Callbacks for one parameter, identified by tag, within a context: whether it is enabled,
 * reactions to its initial and edited values returned as a ChangeResult, and parsing a raw string
 * into a value.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;

public interface IParameterHandler {

  boolean isEnabled(String paramTag, AbstractContext context);

  ChangeResult onInit(String paramTag, Object paramValue, AbstractContext context);

  ChangeResult onEdit(String paramTag, Object paramValue, AbstractContext context);

  Object parseValue(String paramTag, String paramValue, AbstractContext context);
}
