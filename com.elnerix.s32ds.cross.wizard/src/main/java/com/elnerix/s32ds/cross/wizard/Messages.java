/*
 * Holds the wizard's user-visible strings as static fields that NLS fills from the bundle when the
 * class loads. Code reads the fields directly: as plain text in status results and window titles,
 * or as a pattern for NLS.bind when the text needs an argument such as a device id.
 */
package com.elnerix.s32ds.cross.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * Localized wizard strings. NLS fills each public static String field from the properties key with
 * the same name, so renaming a field also requires renaming its key.
 */
@SuppressWarnings("javadoc")
public class Messages extends NLS {
    /**
     * Names the messages.properties file in this package, along with its locale variants.
     */
    private static final String BUNDLE_NAME = "com.elnerix.s32ds.cross.wizard.messages"; //$NON-NLS-1$
    /**
     * Fields must stay public, static, non-final Strings; otherwise NLS cannot assign them.
     */
    public static String AbstractImportPage_SearchForProjects;
    /**
     * Declaration order carries no meaning, because NLS matches each field to a key by its name.
     * The prefix before the underscore only groups related strings, so a new string can go
     * anywhere among these fields.
     */
    public static String AbstractImportPage_NewProjectName;
    /**
     * AbstractPIConverter.fits returns this when a strict core check finds no core option value in
     * the .cproject, or finds one the hardware registry does not know. fits returns null only when
     * the project fits.
     */
    public static String AbstractPIConverter_NoOption;
    /**
     * AbstractPIConverter.fits returns this when the .cproject lacks the managed-build system
     * marker. An unreadable .cproject is read as empty text, so it also gets this message.
     */
    public static String AbstractPIConverter_NoExtraData;
    public static String ImportExeWizard_ArmIsNotInTheLingvo;
    public static String ImportExeWizard_NeitherArmNorPower;
    public static String ImportPage_ActiveConverter;
    public static String ImportPage_AllowImportWithPE;
    public static String ImportPage_Browse;
    public static String ImportPage_ConvertAutomotiveProject;
    public static String ImportPage_CopyIntoWorkspace;
    public static String ImportPage_CreateNewProject;
    public static String ImportPage_DirectoryNotValid;
    public static String ImportPage_DirectoryReadOnly;
    public static String ImportPage_ExistingProjectLocation;
    public static String ImportPage_ListOfImporters;
    public static String ImportPage_NoCprojects;
    public static String ImportPage_ProjectAlreadyExists;
    public static String ImportPage_ProjectNotSupported;
    public static String ImportPage_SelectedImporterDescription;
    public static String ImportPage_SelectExistingProject;
    public static String ImportPage_SelectProjectTypes;
    public static String ImportPage_SupportedProcessorTypes;
    public static String ImportPage_ThisProjectAllows;
    public static String ImportPage_ToolchainToBeApplied;
    public static String ImportPage_UpdateProjectName;
    public static String AbstractImportPage_FromHardDisk;
    public static String AbstractImportPage_FromUserDirectory;
    
    

    public static String AbstractImportPage_search;
    public static String ExcludeResources_no_CDT_project;
    public static String ExcludeResources_no_configuration;
    public static String ImportWizard_WarningBackupFileNotDeleted;
    public static String ImportWizard_WarningFileNotRenamed;
    public static String ImportWizard_CreateProblem;
    public static String ImportWizard_ProjectExists;
    public static String ImportWizard_NameConflict;
    public static String ImportWizard_ImportToS32DS;
    public static String ImportWizard_NoProjectDetected;
    public static String ImportWizard_ProjectImportFailure;
    public static String ImportWizard_ChooseAnother;
    /**
     * ImportExeWizard.init also sets this string as the wizard's window title.
     */
    public static String ImportExePage3_choose_executable;
    public static String ImportExePage3_select_processor;
    public static String ImportExePage3_description;
    public static String ImportExePage3_browse_binary;
    public static String ImportExePage3_select_executable;
    public static String ImportExePage3_browse;
    /**
     * ImportExeWizard.performFinish passes this to NLS.bind with the device id as the only
     * argument. A {0} in the text shows the device id, or the processor id when the processor
     * names no device.
     */
    public static String ImportExeWizard_NoLaunchType;
    /**
     * ElfImporterValidator returns this in an error status when the path is not an existing
     * regular file.
     */
    public static String ElfImporterValidator_NoFile;
    /**
     * ElfImporterValidator returns this when the ELF reader throws IOException, and attaches that
     * exception to the status.
     */
    public static String ElfImporterValidator_NotElf;
    /**
     * AbstractPIConverter.fits returns this when ProcessorExpert.pe exists in the project folder
     * and the caller does not allow such projects. This check runs after the build-system check
     * and before the core check.
     */
    public static String AbstractPIConverter_ProcessorExpert;
    public static String LocationArea_browse;
    public static String LocationArea_current_location;
    public static String LocationArea_Dir_cannot_symbol;
    public static String LocationArea_invalid_path;
    public static String LocationArea_location;
    public static String LocationArea_select_dir;
    public static String LocationArea_specify_dir;
    public static String LocationArea_Use_default_loc;
    public static String S32DSMultiPageOne_data_not_init;
    public static String S32DSMultiPageOne_no_templates;
    public static String S32DSMultiPageOne_no_toolchains;
    public static String S32DSMultiPageOne_page_name;
    public static String S32DSMultiPageOne_processor_not_selected;
    public static String S32DSMultiProjectWizard_cannot_create_prj;
    public static String S32DSMultiProjectWizard_error_exec;
    public static String S32DSMultiProjectWizard_for_subproject;
    public static String S32DSMultiProjectWizard_making_refs;
    public static String S32DSMultiProjectWizard_no_project_for_ctx;
    public static String S32DSMultiProjectWizard_prj_already_exists;
    public static String S32DSMultiProjectWizard_select_another;
    public static String S32DSMultiProjectWizard_processors;
    public static String S32DSMultiProjectWizard_toolchain_selection;
    public static String S32DSMultiProjectWizard_toolchain_description;
    public static String S32DSMultiProjectWizard_toolchain_templates_not_found;
    public static String S32DSMultiProjectWizard_toolchain_for_toolchain_ID_0_not_registered;
    public static String S32DSMultiProjectWizard_help_text;
    public static String SearchDialog_ClickForPause;
    public static String SearchDialog_Paused;
    public static String SearchDialog_SearchProject;
    public static String SearchDialog_SelectProject;
    public static String SearchDialog_PressOkOrCancel;
    public static String SearchDialog_SearchInterrupted;
    public static String SearchDialog_SearchFinished;
    public static String SearchDialog_NothingFound;
    public static String SearchDialog_TotalProjectsFound;

    public static String S32DSProjectWizard_processor_configuration_error;
    public static String S32DSProjectWizard_deviceCore_not_defined_error;
    public static String S32DSProjectWizard_family_not_defined_error;
    public static String S32DSProjectWizard_core_not_defined_error;
    public static String S32DSProjectWizard_project_creation_time;
    public static String S32DSMultiProjectWizard_creating_projects;
    public static String OpenFileDialog_title;
    public static String DisabledBuild_Error_Parameters;
    /**
     * A field without a matching key gets a "missing message" placeholder from NLS instead of
     * staying null.
     */
    public static String DisabledBuild_Error_Build_Spec;
    static {// initialize resource bundle
        // Runs once when the class is first used, so every field is set before any access.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only the static fields are used, so the class is never instantiated.
     */
    private Messages() {
    }


}
