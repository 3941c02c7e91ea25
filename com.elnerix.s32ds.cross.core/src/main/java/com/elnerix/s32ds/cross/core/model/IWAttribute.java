/*
 * Attribute names read from extension configuration elements. The values must match the plugin XML
 * exactly, so changing a spelling, including "initialyzer", breaks lookups of that attribute.
 * Hardware uses ID, NAME, TYPE, TAG_REF and STYLE when it parses wizard contexts and parameter
 * types.
 */
package com.elnerix.s32ds.cross.core.model;

public abstract interface IWAttribute {
  public static final String ID = "id";

  public static final String PARAMETER_ID = "parameterId";

  public static final String NAME = "name";

  public static final String DESCRIPTION = "description";

  public static final String TAG = "tag";

  public static final String TAG_ID = "tagId";

  public static final String TAG_REF = "tagRef";

  public static final String TYPE = "type";

  public static final String TYPE_ID = "typeId";

  public static final String EDITOR_FACTORY = "editorFactory";

  public static final String VALUE_PROVIDER = "valueProvider";

  public static final String VARIABLE_PROVIDER = "variableProvider";

  public static final String UNIT = "unit";

  public static final String AFFECT_TYPE = "affectType";

  public static final String SINGLE = "single";

  public static final String HANDLER = "handler";

  public static final String INITIALYZER = "initialyzer";

  public static final String VISIBLE = "visible";

  public static final String CALCULATE = "calculate";

  public static final String APPLY_ALL = "applyAll";

  public static final String POSITION = "position";

  public static final String STYLE = "style";
}
