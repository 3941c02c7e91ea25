/*
 * Checks only that an SDK base path is a non-null, non-empty string; the path's form and existence
 * are not inspected.
 */
package com.elnerix.s32ds.cross.sdk.internal.validation;

import com.elnerix.s32ds.cross.sdk.Messages;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Input String format validator for SDK base path.
 * @see IValidator
 * 
 */
public class SdkBasePathValidator implements IValidator {

   /* (non-Javadoc)
    * @see org.eclipse.core.databinding.validation.IValidator#validate(java.lang.Object)
    */
   @Override
   public IStatus validate(Object value) {
    // Null is let through here so it gets the empty-path message instead of the generic input
    // error.
    if (value != null && !(value instanceof String)) {
      return ValidationStatus.error("Unexpected input");
    }
    String path = (String) value;
    if (path == null || path.isEmpty()) {
      return ValidationStatus.error(Messages.SDKDialog_empty_path_error_text);
    }
    return Status.OK_STATUS;
   }
}
