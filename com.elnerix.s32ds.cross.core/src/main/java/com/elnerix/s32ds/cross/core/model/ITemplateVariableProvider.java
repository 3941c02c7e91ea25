/*
 * Computes a template variable's string value from a tag and the context value under contextTag.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.context.AbstractContext;

public interface ITemplateVariableProvider {

  String createValue(String tag, String contextTag, AbstractContext context);
}
