/*
 * Yields the string "true" when the context's string value for contextTag equals the expected
 * value, and "false" otherwise, including when that value is null.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.context.AbstractContext;

public class EqualsVariableProvider implements ITemplateVariableProvider {

  @Override
  public String createValue(String expectedValue, String contextTag, AbstractContext context) {
    Object value = context.getStringValue(contextTag);
    return Boolean.toString(value != null && value.equals(expectedValue));
  }
}
