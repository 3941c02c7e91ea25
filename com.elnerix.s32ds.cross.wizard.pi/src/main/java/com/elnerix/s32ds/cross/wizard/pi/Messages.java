/*
 * Holds the localized user-facing strings of the project-info import and export wizards as public
 * static fields, which the static initializer fills from a properties bundle through the Eclipse
 * NLS mechanism. NLS binds each field to the bundle key of the same name, so other classes read
 * the fields directly once the class is loaded, and renaming a field without renaming its key
 * leaves that field without its bundle text.
 */
package com.elnerix.s32ds.cross.wizard.pi;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages
 **/
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, given as a package-qualified name, so it must match the
	 * package and file name of the messages properties file that ships with the plug-in.
	 */
	private static final String BUNDLE_NAME = "com.elnerix.s32ds.cross.wizard.pi.messages"; //$NON-NLS-1$

	/**
	 * Private so the class is never instantiated; its only use is through the static fields.
	 */
	private Messages() {
	}

	/**
	 * Each field name must equal a key in the bundle, since NLS matches by name: a key with no
	 * field is ignored, and a field with no key gets a placeholder string instead of real text.
	 */
	public static String AbstractImportPage_NewProjectName, ImportPIErrorDialog_cannot_read,
			ImportPIErrorDialog_error, ImportPIErrorDialog_message, ImportPIErrorDialog_name,
			ImportPIErrorDialog_not_exist, ImportPIErrorDialog_root, ImportPIErrorDialog_root_absent,
			ImportPIErrorDialog_root_not_dir, ImportPIErrorDialog_root_not_read, ImportPIErrorDialog_root_null,
			ImportPIErrorDialog_title, ImportPIErrorDialog_type, ImportPIPage_analyzing, ImportPIPage_bad_xml, 
			ImportPIPage_Browse, ImportPIPage_cannot_read,
			ImportPIPage_ConvertProjectInfo, ImportPIPage_CreateProjectFromProjectInfo, ImportPIPage_DefineExtraParameters,
			ImportPIPage_ExistingFile, ImportPIPage_GCCIAR_only, ImportPIPage_no_processor, 
            ImportPIPage_NoConverterFound,
			ImportPIPage_NoProjectTypeFound, ImportPIPage_NoCoreFound, ImportPIPage_NoExtraParameters, ImportPIPage_NoProjectInfo,
			ImportPIPage_NoProjectTypes, ImportPIPage_Null_data, ImportPIPage_ProjectExists, ImportPIPage_provide_file, 
			ImportPIPage_root_error, ImportPIPage_Search,
			ImportPIPage_SelectFileToProcess, ImportPIPage_SelectProjectType, ImportPIWizard_conflict, ImportPIWizard_copy_error,
			ImportPIWizard_creation_problems, ImportPIWizard_gen, ImportPIWizard_inc, ImportPIWizard_interrupt,
			ImportPIWizard_ld, ImportPIWizard_lib, ImportPIWizard_root, ImportPIWizard_src, ImportPIWizard_title,
			ImportPIWizard_win_title;
    
	public static String ImportPIPage_no_Selected_debug_configuration; 

	public static String ExportInfoPage_generate, ExportInfoPage_absolute, ExportInfoPage_browse,
			ExportInfoPage_cannot_export_link, ExportInfoPage_cannot_export_sdk, ExportInfoPage_info_will_be_written,
			ExportInfoPage_No_config, ExportInfoPage_default, ExportInfoPage_LinkerResourceError,
			ExportInfoPage_nothing_to_do, ExportInfoPage_OK, ExportInfoPage_project, ExportInfoPage_Project,
			ExportInfoPage_select, ExportInfoPage_set_output, ExportInfoPage_substitute, ExportInfoPage_Status;
	
	public static String ProjectInfoExporter_export_error, ProjectInfoExporter_export_error_title;
	
	/**
	 * Suffixes such as _1, _43 or _XZ are plain key names and are matched by name like every other
	 * field, so they must stay identical to the keys in the bundle.
	 */
	public static String ProjectInfoExportWizard_1,
			ProjectInfoExportWizard_43, ProjectInfoExportWizard_74, ProjectInfoExportWizard_bad_cproject_empty,
			ProjectInfoExportWizard_bad_cproject_no_tc, ProjectInfoExportWizard_bad_cproject_no_tc_id, 
			ProjectInfoExportWizard_bad_cproject_tc_not_closed, ProjectInfoExportWizard_c0,
			ProjectInfoExportWizard_cannot_create, ProjectInfoExportWizard_cannot_create_xml,
			ProjectInfoExportWizard_cannot_get_props,
			ProjectInfoExportWizard_cannot_read, ProjectInfoExportWizard_cannot_set_props, ProjectInfoExportWizard_cproject_not_found,
			ProjectInfoExportWizard_exception, ProjectInfoExportWizard_export, ProjectInfoExportWizard_export_done,
			ProjectInfoExportWizard_export_error, ProjectInfoExportWizard_export_from, ProjectInfoExportWizard_export_to_PI,
			ProjectInfoExportWizard_list_of_projects, ProjectInfoExportWizard_no_project,
			ProjectInfoExportWizard_no_projects, ProjectInfoExportWizard_project_is_null, ProjectInfoExportWizard_project_not_c,
			ProjectInfoExportWizard_project_not_exist,
			ProjectInfoExportWizard_select_project,
			ProjectInfoExportWizard_toolchain_error, ProjectInfoExportWizard_toolchain_missing, 
			ProjectInfoExportWizard_unknown_toolchain, ProjectInfoExportWizard_xml_error,
			ProjectInfoExportWizard_XZ;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
