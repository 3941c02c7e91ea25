/*
 * Builds an SWT editor control for a data id, given a context and a parent control.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.context.AbstractContext;

import org.eclipse.swt.widgets.Control;

public interface IEditorFactory {
  Control createEditor(String DataId, AbstractContext context, Control parent);
}
