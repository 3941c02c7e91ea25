/*
 * Checks user-entered SDK fields and returns a Result code for each check instead of throwing, so
 * callers can map the first failing rule to a message. Text fields go through ordered checks
 * (empty, first letter, allowed characters, length), and the first failure wins. Paths are checked
 * on disk after variable substitution, and archives are opened to look for a descriptor entry.
 * Environment-variable checks consult the process environment, CDT user-defined variables without
 * a configuration, and project-level variables of either the project given to the constructor or,
 * when that is null, every project from SDKUtils.listProjects.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariable;
import org.eclipse.core.resources.IProject;

/**
 * Class for validating SDK-fields
 *
 */
public class SDKValidator {

    /**
     * Names allow only ASCII letters, digits and underscore; the '*' would admit an empty string,
     * but isMatch rejects empty input before matching.
     */
    private static final String SDK_NAME_PATTERN = "^[a-zA-Z0-9_]*$";
    /**
     * Versions and environment names also allow dots, e.g. "1.0.2" passes; this is only a
     * character check, and leading zeros or part counts are not examined here.
     */
    private static final String SDK_VERS_PATTERN = "^[a-zA-Z0-9_.]*$";
    private static final String ENV_NAME_PATTERN = "^[a-zA-Z0-9_.]*$";
    
    /**
     * Inclusive upper bound on length: a 250-character value passes, 251 fails.
     */
    private static final int MAX_LEN = 250;
    
    /**
     * Scope for project-level variable checks; null means all listed projects are scanned.
     */
    private IProject project;
    
    /**
     * Outcome codes; only VALIDATION_OK means the value passed.
     */
    public enum Result{
    	
    	VALIDATION_OK,
    	
    	FIELD_EMPTY,
    	FIELD_FIRST_LETTER_ERROR,
    	FIELD_CHARS_ERROR,
    	FIELD_LENGTH_ERROR,
    	
    	PATH_NOT_EXISTS,
    	PATH_NOT_DIR,
    	
    	SDK_EXISTS,
    	ENV_VAR_EXISTS,
    	DESCRIPTOR_NOT_EXISTS, }
    /**
     * SDKValidator constructor
     */
    public SDKValidator(IProject project) {
    	this.project = project;
    }

    /**
     * Validates SDK name
     */
    public Result validateName(String name) {
        // Order matters: a non-letter first character is reported before bad characters, so "1a-b"
        // yields FIELD_FIRST_LETTER_ERROR. Character.isLetter accepts non-ASCII letters, which the
        // pattern then rejects as FIELD_CHARS_ERROR.
        if (Result.VALIDATION_OK != validateFieldIsNullOrEmpty(name)) {
            return Result.FIELD_EMPTY;
        } else if (!validateFirstLetter(name)) {
            return Result.FIELD_FIRST_LETTER_ERROR;
        } else if (!validateNameChars(name)) {
            return Result.FIELD_CHARS_ERROR;
        } else if (Result.VALIDATION_OK != validateFieldLength(name)) {
            return Result.FIELD_LENGTH_ERROR;
        }
        return Result.VALIDATION_OK;
    }

    /**
     * Validates SDK version
     */
    public Result validateVersion(String version) {
        // Only emptiness and characters are checked; there is no first-letter or length rule, so
        // "1.0" is valid here.
        if (Result.VALIDATION_OK != validateFieldIsNullOrEmpty(version)) {
            return Result.FIELD_EMPTY;
        } else if (!validateVersionChars(version)) {
            return Result.FIELD_CHARS_ERROR;
        }
        return Result.VALIDATION_OK;
    }

    /**
     * Validates if SDK already exists
     */
    public Result validateExists(String sdkName, String sdkVersion){ 
        // An SDK with this name and version is reported as existing first; otherwise, if one is
        // found under the ID built from the pair, the outcome depends on whether that ID is also a
        // variable known to the plugin.
        if (SDKUtils.exists(sdkName, sdkVersion)) {
            return Result.SDK_EXISTS;
        } else {
            String id = SDKHeader.makeId(sdkName, sdkVersion);
            if (SDKUtils.getSDKbyID(id) != null) {
                return validateEnvVariableExist(id);
            }
        }
        return Result.VALIDATION_OK;
    }   
    
    /**
     * Validates that the SDK path, after substituting the path variable, exists and is a directory
     */
    public Result validatePath(String path, String pathVariable) {
        // A null path counts as not existing; the path is resolved through the plugin's string
        // substitution with pathVariable before the file system is touched.
        if (path != null) {
            File folder = new File(SDKSupportPlugin.performStringSubstitution(path, pathVariable));
            if (!folder.exists()) {
                return Result.PATH_NOT_EXISTS;
            } else if (!folder.isDirectory()) {
                return Result.PATH_NOT_DIR;
            }
            return Result.VALIDATION_OK;
        }
        return Result.PATH_NOT_EXISTS;
    }

    /**
     * Validates SDK environmental variable
     */
    public Result validateEnv(String name, boolean isSystemVariable) {
        if (Result.VALIDATION_OK != validateFieldIsNullOrEmpty(name)) {
            return Result.FIELD_EMPTY;
        } else if (!validateFirstLetter(name)) {
            return Result.FIELD_FIRST_LETTER_ERROR;
        } else if (name.length() > MAX_LEN) {
            return Result.FIELD_LENGTH_ERROR;
        } else if (!validateEnvNameChars(name)) {
            return Result.FIELD_CHARS_ERROR;
        } else if (!validateEnvVariableExist(name, isSystemVariable)){ 
        	return Result.ENV_VAR_EXISTS;
        }
        return Result.VALIDATION_OK;
    }

    /**
     * Returns ENV_VAR_EXISTS only for names the plugin knows as variables that are absent from the
     * process environment; a name also set in the system environment passes.
     */
    public Result validateEnvVariableExist(String name) { 
    	if (SDKSupportPlugin.isVariableExists(name)) {
    		if (System.getenv().get(name) == null) {
    			return Result.ENV_VAR_EXISTS;
    		}
    	}
    	
    	return Result.VALIDATION_OK;
    }
    /**
	 * Check that variable with given <code>name</code> could be added either as a project-, workspace- or system-level variable,
	 * depending on <code>isSystemVariable</code>. 
	 */
	 public boolean validateEnvVariableExist(String name, boolean isSystemVariable){ 
		 // The process environment blocks the name only when a non-system variable is requested;
		 // with isSystemVariable true this check is skipped.
		 if (!isSystemVariable && System.getenv().containsKey(name)) { 
	        	return false;
	     }

		ICdtVariableManager vmgr = CCorePlugin.getDefault().getCdtVariableManager();
		
		// Looked up without a configuration; only user-defined (storable) variables block the
		// name, so other CDT variables with the same name do not.
		ICdtVariable var = vmgr.getVariable(name, null);
		if (var instanceof StorableCdtVariable) { // if variable is user-defined.
			return false;
		}
		
		// With a project set, only that project is checked; otherwise the scan stops at the first
		// project that defines the name.
		if(project!= null) { 
			if(isProjectLocalVariableExist(name, project)) { 
				return false;
			}
		}else { 
			for(IProject prj: SDKUtils.listProjects()) { 
				if(isProjectLocalVariableExist(name, prj)) { 
					return false;
				}
			}
		}
		return true;
	}
	
	public Result validateFieldLength(String field) {
	    	// Null passes here; emptiness is a separate check.
	    	return (field != null && field.length() > MAX_LEN) ? Result.FIELD_LENGTH_ERROR : Result.VALIDATION_OK;
	}
	    
	public Result validateFieldIsNullOrEmpty(String field) {
    	return (field == null || field.isEmpty()) ? Result.FIELD_EMPTY : Result.VALIDATION_OK;
	}

    /**
     * Validates if archive contains <code>sources.xml</code> descriptor
     */
    public Result validateArchiveDescriptor(String archivePath) {
        Result result = Result.VALIDATION_OK;
        ZipFile zipFile;
        try {
                // Any exception here, such as a missing or non-zip file, is logged, and
                // DESCRIPTOR_NOT_EXISTS is returned.
                zipFile = new ZipFile(archivePath);
                try {
                    // Lookup is by exact entry name at the archive root, so a descriptor inside a
                    // subfolder is not found.
                    ZipEntry entry = zipFile.getEntry("sources.xml");
                    if (entry == null) {
                        result = Result.DESCRIPTOR_NOT_EXISTS;
                    }
                } finally {
                    // Closed in finally so the handle is released even when the lookup throws; a
                    // failure while closing is caught below as well and turns the result into
                    // DESCRIPTOR_NOT_EXISTS.
                    zipFile.close();
                }
        } catch (Exception e1) {
            SDKSupportPlugin.error(Messages.SDKImportDialog_exception, e1);
            result = Result.DESCRIPTOR_NOT_EXISTS;
        }
        return result;
    }   
    
    public boolean validateFirstLetter(String name){ 
    	// Null or empty names fail here instead of throwing on charAt.
    	return name != null && !name.isEmpty() && Character.isLetter(name.charAt(0));
    }
    
    public boolean validateNameChars(String name){    	
    	return isMatch(name, SDK_NAME_PATTERN);
    }
    
    public boolean validateVersionChars(String name){
    	return isMatch(name, SDK_VERS_PATTERN);
    }
    
    public boolean validateEnvNameChars(String name){
    	return isMatch(name, ENV_NAME_PATTERN);
    }
    
    private boolean isMatch(String value, String pattern){   	
    	// matches() requires the whole string to fit the pattern; null and empty values fail
    	// before it is called.
    	return value != null && !value.isEmpty() && value.matches(pattern);
    }
    
    /**
     * Only the project's default setting configuration is inspected; a project without a CDT
     * description or configuration reports false.
     */
    private boolean isProjectLocalVariableExist(String name, IProject project) { 
    	ICdtVariableManager vmgr = CCorePlugin.getDefault().getCdtVariableManager();

    	ICProjectDescription prjd = CoreModel.getDefault().getProjectDescription(project);
		if(prjd!= null) { 
			ICConfigurationDescription cfg = prjd.getDefaultSettingConfiguration();
			if(cfg!= null) { 
				ICdtVariable var = vmgr.getVariable(name, cfg);
				if(var instanceof StorableCdtVariable) { 
					if (vmgr.getVariable(name, cfg) != null) { // if variable is user-defined.
			    		return true;
			    	}
				}
			}
		}
		return false;
    }
}
