/*
 * Checks an SDK version string: it rejects non-strings, null and empty, then lets
 * SDKVersion.parseVersion judge the format and returns that exception's message as the error.
 */
package com.elnerix.s32ds.cross.sdk.internal.validation;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.internal.SDKVersion;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Input String format validator for SDK version.
 * @see IValidator
 * 
 */
public class SDKVersionValidator implements IValidator {

   /* (non-Javadoc)
    * @see org.eclipse.core.databinding.validation.IValidator#validate(java.lang.Object)
    */
   @Override
   public IStatus validate(Object value) {
    if (value != null && !(value instanceof String)) {
      return ValidationStatus.error("Unexpected input");
    }
    String version = (String) value;
    if (version == null || version.isEmpty()) {
      return ValidationStatus.error(NLS.bind(Messages.SDKDialog_empty_version_error_text, null));
    }
    // Only whether parsing throws matters; the parsed value is discarded, and exception types
    // other than IllegalArgumentException propagate to the caller.
    try {
      SDKVersion.parseVersion(version);
    } catch (IllegalArgumentException iae) {
      return ValidationStatus.error(iae.getMessage());
    }
    return Status.OK_STATUS;
   }
}
