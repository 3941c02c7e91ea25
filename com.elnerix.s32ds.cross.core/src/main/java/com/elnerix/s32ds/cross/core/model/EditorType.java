/*
 * Lists the editor kinds, from a plain label through selections to a custom editor and a spinner.
 */
package com.elnerix.s32ds.cross.core.model;

public enum EditorType {
  LABEL,
  CHECKBOX,
  TEXT,
  SELECTION,
  MULTI_SELECTION,
  CUSTOM, 
  SPINNER;
}
