/*
 * Base for the SDK dialog handlers: holds the dialog that shows error messages and a validator
 * built for the given project.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal.handler;

import com.elnerix.s32ds.cross.sdk.internal.SDKValidator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.TitleAreaDialog;

public abstract class SDKDialogHandler {
    protected TitleAreaDialog dialog;
    protected SDKValidator validator;

    /**
     * Subclasses may pass a null project, as the import handler does.
     */
    protected SDKDialogHandler(TitleAreaDialog dialog, IProject project) {
        this.dialog = dialog;
        validator = new SDKValidator(project);
    }

}
