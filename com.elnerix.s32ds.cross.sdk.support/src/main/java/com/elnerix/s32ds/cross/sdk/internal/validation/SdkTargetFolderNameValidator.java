/*
 * Validates an SDK target folder name, treating a missing or empty name as valid. Otherwise the
 * name needs a leading letter, at most 250 characters, and only ASCII letters, digits and
 * underscores, each failure returning its own message in that order.
 */
package com.elnerix.s32ds.cross.sdk.internal.validation;

import com.elnerix.s32ds.cross.sdk.Messages;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SdkTargetFolderNameValidator implements IValidator {

    private static final String SDK_TARGET_FOLDER_NAME_PATTERN = "^[a-zA-Z0-9_]*$"; //$NON-NLS-1$
    private static final int SDK_TARGET_FOLDER_NAME_MAX_LENGTH = 250;

    @Override
    public IStatus validate(Object value) {
        if (value != null && !(value instanceof String)) {
            return ValidationStatus.error("Unexpected input"); //$NON-NLS-1$
        }

        String targetFolderName = (String) value;
        if (targetFolderName == null || targetFolderName.isEmpty()) {
            return Status.OK_STATUS;
        }

        // Character.isLetter accepts any Unicode letter, so a name starting with a non-ASCII
        // letter passes here but fails the pattern check below.
        if (!Character.isLetter(targetFolderName.charAt(0))) {
            return ValidationStatus.error(Messages.SDKDialog_target_folder_name_start_letter_error);
        }

        if (targetFolderName.length() > SDK_TARGET_FOLDER_NAME_MAX_LENGTH) {
            return ValidationStatus.error(NLS.bind(Messages.SDKDialog_target_folder_name_too_long_error,
                    Integer.valueOf(SDK_TARGET_FOLDER_NAME_MAX_LENGTH)));
        }

        // The pattern also matches an empty string, but empty names have already returned OK
        // above.
        if (!targetFolderName.matches(SDK_TARGET_FOLDER_NAME_PATTERN)) {
            return ValidationStatus.error(Messages.SDKDialog_target_folder_name_symbols_error);
        }

        return Status.OK_STATUS;
    }
}
