package com.elnerix.s32ds.cross.sdk.ui.internal.handler;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.internal.SDKValidator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.TitleAreaDialog;

/**
 * Each validate method returns false on failure and, where the result has a message, sets it as
 * the dialog error; no method here ever clears an earlier message.
 */
public class SDKEditDialogHandler extends SDKDialogHandler{

    public SDKEditDialogHandler(TitleAreaDialog dialog, IProject project) {
        super(dialog, project);
    }
    
    /**
     * Validate SDK name
     * 
     * @param sdkName
     * 
     * @return validation status, true - valid SDK name, false - invalid SDK name
     */
    public boolean validateName(String sdkName) {
        SDKValidator.Result validationResult = validator.validateName(sdkName);

        switch (validationResult) {
        case VALIDATION_OK:
            return true;
        case FIELD_EMPTY:
            dialog.setErrorMessage(Messages.SDKDialog_empty_name_error_text);
            return false;
        case FIELD_FIRST_LETTER_ERROR:
            dialog.setErrorMessage(Messages.SDKDialog_start_name_error_text);
            return false;
        case FIELD_CHARS_ERROR:
            dialog.setErrorMessage(Messages.SDKDialog_lnu_name_error_text);
            return false;
        case FIELD_LENGTH_ERROR:
            dialog.setErrorMessage(Messages.SDKEditDialog_name_too_long);
            return false;
        // Any other result is rejected without changing the shown error message.
        default:
            return false;
        }
    }

    /**
     * Validate SDK version
     * 
     * @param sdkVersion
     * 
     * @return validation status, true - valid SDK version, false - invalid SDK version
     */
    public boolean validateVersion(String sdkVersion) {
        SDKValidator.Result validationResult = validator.validateVersion(sdkVersion);

        switch (validationResult) {
        case VALIDATION_OK:
            return true;
        case FIELD_EMPTY:
            dialog.setErrorMessage(Messages.SDKDialog_empty_version_error_text);
            return false;
        case FIELD_CHARS_ERROR:
            dialog.setErrorMessage(Messages.SDKEditDialog_VERSION_REQ);
            return false;
        // Results other than the two above fail without setting a message.
        default:
            return false;
        }
    }

    /**
     * Validate that a SDK with the same name doesn't exist.
     * 
     * @param sdkName
     * @param sdkVersion 
     * 
     * @return validation status, true - SDK can be created, false - SDK already exists
     */
    public boolean validateExists(String sdkName, String sdkVersion) {
        SDKValidator.Result validationResult = validator.validateExists(sdkName, sdkVersion);

        // Only these two results fail. Every other result counts as valid, unlike the switch-based
        // methods, which reject unknown results.
        if (SDKValidator.Result.SDK_EXISTS == validationResult) {
            dialog.setErrorMessage(Messages.SDKEditDialog_same_name_exists);
            return false;
        } else if (SDKValidator.Result.ENV_VAR_EXISTS == validationResult) {
            // The message names the SDK id built from name and version, not the raw name.
            dialog.setErrorMessage(String.format(Messages.SDKDialog_existing_env_variable_error_text, SDKHeader.makeId(sdkName, sdkVersion)));
            return false;
        }
        return true;
    }

    /**
     * Validate that a field doesn't exceed max size
     * 
     * @param fieldText
     * 
     * @return validation status, true - field text value OK, false - field text value exceeded max size
     */
    public boolean validateEnvText(String fieldText) {
        // Only a length error fails; any other result passes.
        SDKValidator.Result validationResult = validator.validateFieldLength(fieldText);
        if (SDKValidator.Result.FIELD_LENGTH_ERROR == validationResult) {
            dialog.setErrorMessage(Messages.SDKEditDialog_env_too_long);
            return false;
        }
        return true;
    }
    
    /**
     * Validate path
     * 
     * @param pathText
     * 
     * @return validation status, true - path OK, false - path is NULL or empty
     */
    public boolean validatePathText(String pathText) {
        // Only an empty result fails. Whether the path exists is checked separately by
        // validatePath.
        SDKValidator.Result validationResult = validator.validateFieldIsNullOrEmpty(pathText);
        if (SDKValidator.Result.FIELD_EMPTY == validationResult) {
            dialog.setErrorMessage(Messages.SDKDialog_empty_path_error_text);
            return false;
        }
        return true;
    }
    
    /**
     * Validate environment variable
     * 
     * @param envName
     * @param isSystem
     * 
     * @return validation status, true - environment variable can be created, false - environment variable can't be created
     */
    public boolean validateEnv(String envName, boolean isSystem) {
        // Always shows the error message on failure.
        return validateEnv(envName, isSystem, true);
    }
    
    /**
     * Validate environment variable
     * 
     * @param envName
     * @param isSystem
     * @param showMessage
     * 
     * @return validation status, true - environment variable can be created, false - environment variable can't be created
     */
    public boolean validateEnv(String envName, boolean isSystem, boolean showMessage) {
        // With showMessage false, the result is computed without touching the dialog.
        SDKValidator.Result validationResult = validator.validateEnv(envName, isSystem);

        switch (validationResult) {
        case VALIDATION_OK:
            return true;
        case FIELD_EMPTY:
            if (showMessage)
                dialog.setErrorMessage(Messages.SDKDialog_empty_env_variable_name_error_text);
            return false;
        case FIELD_FIRST_LETTER_ERROR:
            if (showMessage)
                dialog.setErrorMessage(Messages.SDKEditDialog_env_var_must_start_with_letter);
            return false;
        case FIELD_CHARS_ERROR:
            if (showMessage)
                dialog.setErrorMessage(Messages.SDKEditDialog_env_name_error);
            return false;
        case ENV_VAR_EXISTS:
            if (showMessage)
                dialog.setErrorMessage(String.format(Messages.SDKDialog_existing_env_variable_error_text, envName));
            return false;
        default:
            return false;
        }
    }
    

    /**
     * Validate the environment variable against existing ones
     * 
     * @param envName
     * 
     * @return validation status, true - validation OK, false - environment variable already exists
     */
    public boolean validateEnvVariableExist(String envName) {
        SDKValidator.Result validationResult = validator.validateEnvVariableExist(envName);

        // Unlike validateExists, any non-OK result is reported as an already existing variable.
        if (SDKValidator.Result.VALIDATION_OK != validationResult) {
            dialog.setErrorMessage(String.format(Messages.SDKDialog_existing_env_variable_error_text, envName));
            return false;
        }
        return true;
    }


    /**
     * Validate path
     * 
     * @param path
     * @param envVariable
     * @param showMessage
     * 
     * @return validation status, true - path valid, false - path invalid (e.g. doesn't exist or isn't a directory)
     */
    public boolean validatePath(String path, String envVariable, boolean showMessage) {
        SDKValidator.Result pathValidationResult = validator.validatePath(path, envVariable);
        // Results other than the two path errors fail without a message, even when showMessage is
        // true.
        if (SDKValidator.Result.VALIDATION_OK != pathValidationResult) {
            if (showMessage) {
                if (SDKValidator.Result.PATH_NOT_EXISTS == pathValidationResult) {
                    dialog.setErrorMessage(Messages.SDKDialog_path_not_exists_error_text);
                } else if (SDKValidator.Result.PATH_NOT_DIR == pathValidationResult) {
                    dialog.setErrorMessage(Messages.SDKDialog_path_is_not_dir_error_text);
                }
            }
            return false;
        }

        return true;
    }

}
