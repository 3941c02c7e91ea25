/*
 * Checks an SDK name string step by step and returns the first failure as an error status, or
 * OK_STATUS when the name is non-empty, starts with a letter, has at most 250 characters and holds
 * only ASCII letters, digits and underscores.
 */
package com.elnerix.s32ds.cross.sdk.internal.validation;

import com.elnerix.s32ds.cross.sdk.Messages;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Input String format validator for SDK name.
 * @see IValidator
 * 
 */
public class SDKNameValidator implements IValidator {

   /**
    * Regular expression for legal SDK name,
    */
   private static final String SDK_NAME_PATTERN = "^[a-zA-Z0-9_]*$";

   /**
    * Maximum length of SDK name.
    */
   private static final int SDK_NAME_MAX_LENGTH = 250;

   /* (non-Javadoc)
    * @see org.eclipse.core.databinding.validation.IValidator#validate(java.lang.Object)
    */
   @Override
   public IStatus validate(Object value) {
      // Null passes this type check so that it reaches the empty-name message below rather than
      // the generic one.
      if (value != null && !(value instanceof String)) {
         return ValidationStatus.error("Unexpected input");
      }
      String name = (String) value;
      if (name == null || name.isEmpty()) {
         return ValidationStatus.error(NLS.bind(Messages.SDKDialog_empty_name_error_text, null));
      }
      // Character.isLetter also accepts letters outside ASCII, so a name starting with an accented
      // letter passes here and is rejected later by the pattern.
      if (!Character.isLetter(name.charAt(0))) {
         return ValidationStatus.error(NLS.bind(Messages.SDKDialog_start_name_error_text, null));
      }
      // Length is checked before the pattern, so a 300-character name containing a hyphen reports
      // the length error, not the character error.
      if (name.length() > SDK_NAME_MAX_LENGTH) {
         return ValidationStatus.error(NLS.bind(Messages.SDKEditDialog_name_too_long, null));
      }
      if (!name.matches(SDK_NAME_PATTERN)) {
         return ValidationStatus.error(NLS.bind(Messages.SDKDialog_lnu_name_error_text, null));
      }
      return Status.OK_STATUS;
   }
}
