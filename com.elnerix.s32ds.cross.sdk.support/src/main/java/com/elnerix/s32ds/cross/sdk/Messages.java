/*
 * Loads localized message texts from the messages properties bundle into public static String
 * fields, once, when the class is first initialized. The static initializer passes the bundle name
 * and this class to Eclipse NLS. NLS matches each field to the property key with the same name and
 * assigns that key's text to the field. No instance is ever created, so callers read the texts
 * straight from the static fields.
 */
package com.elnerix.s32ds.cross.sdk;

import org.eclipse.osgi.util.NLS;

/*******************************************************************************
 * Class defines constants for messages used in different plugin classes.
 ******************************************************************************/
public class Messages extends NLS {
	/*Name of property file which is used for labels and messages assigning from.*/
	private static final String BUNDLE_NAME = "com.elnerix.s32ds.cross.sdk.messages";

	/**
	 * Each field gets the text of the property whose key matches the field name exactly. For
	 * example, AbstractSDK_bad_field reads the AbstractSDK_bad_field entry of messages.properties.
	 * Renaming a field without renaming its key leaves the field unmatched. The fields must stay
	 * public, static and non-final, because NLS assigns them by reflection after the class is
	 * loaded.
	 */
	public static String AbstractSDK_bad_field;
	public static String AbstractSDK_bad_format;
	public static String AbstractSDK_bad_xml;
	/**
	 * The two conflict keys here reappear under the ConflictedSDKsHandler prefix below. They are
	 * still separate properties, so editing the text of one leaves the other unchanged.
	 */
	public static String AbstractSDK_project_sdk_id_conflict;
	public static String AbstractSDK_sdk_id_conflict;
	public static String AbstractSDK_exception;
	public static String AbstractSDK_exception_store;
	/**
	 * The error_creating_conflict_marker suffix is also used by a ConflictedSDKsHandler key. Both
	 * entries must exist in the bundle, because each field is filled only from its own key.
	 */
	public static String AbstractSDK_error_creating_conflict_marker;
	
	/**
	 * The prefix only groups related keys in one flat namespace. The bundle has no sections, so
	 * the full field name is the whole key.
	 */
	public static String ConflictedFilesTreeViewer_backup_files_checkbox_text;
	public static String ConflictedFilesTreeViewer_replace_all_checkbox_text;
	public static String ConflictedFilesTreeViewer_replace_all_menu_item_text;
	public static String ConflictedFilesTreeViewer_replace_column_title;
	public static String ConflictedFilesTreeViewer_replace_none_menu_item_text;
	
	public static String ConflictedSDKsHandler_project_sdk_id_conflict;
	public static String ConflictedSDKsHandler_sdk_id_conflict;
	public static String ConflictedSDKsHandler_error_creating_conflict_marker;
	
	public static String ContributedExternalSdk_load_sdk_error;
	public static String CopyProcessor_Interrupted;
	
	public static String Environment_cannot_remove;
	public static String Environment_duplicate;
	public static String Environment_removing;
	public static String Environment_restored;
	public static String Environment_unresolved;
	/**
	 * ExtendedPath keys follow the Environment keys in the same bundle. Their relative order has
	 * no effect on loading, since NLS matches by name, not position.
	 */
	public static String ExtendedPath_exception_sort;
	public static String ExtendedPath_list_is_null;
	public static String ExtendedPath_removed;
	
	/**
	 * The names of the numbered keys IconProvider_0 through IconProvider_7 say nothing about their
	 * content. The text each one holds exists only in the properties bundle, so check it there
	 * before reusing a key for a new purpose.
	 */
	public static String IconProvider_0;
	public static String IconProvider_1;
	public static String IconProvider_2;
	public static String IconProvider_3;
	public static String IconProvider_4;
	public static String IconProvider_5;
	public static String IconProvider_6;
	public static String IconProvider_7;
	
	/**
	 * Handler and dialog keys here share the ImportMcalSdk start but differ in the following word,
	 * Handler or Dialog. That difference alone keeps them apart as keys in the single flat bundle.
	 */
	public static String ImportMcalSdkHandler_create_mcal_descriptor_error;
	public static String ImportMcalSdkHandler_mcal_config_path_not_valid;
	public static String ImportMcalSdkHandler_mcal_config_path_incorrect;
	public static String ImportMcalSdkHandler_mcal_descriptor_invalid_structure;
	public static String ImportMcalSdkHandler_mcal_descriptor_missed_sdk_node;
	public static String ImportMcalSdkHandler_mcal_descriptor_parse_error;
	public static String ImportMcalSdkHandler_mcal_descriptor_read_error;
	public static String ImportMcalSdkHandler_mcal_sdk_id_mask;
	/**
	 * Title, label, browse-title and error keys for the same dialog differ only by their suffix.
	 * Adding a new dialog text means adding both a field here and a property with the identical
	 * name.
	 */
	public static String ImportMcalSdkDialog_title;
	public static String ImportMcalSdkDialog_label_mcal_descriptor;
	public static String ImportMcalSdkDialog_label_mcal_configuration_location;
	public static String ImportMcalSdkDialog_label_sdk_directory_location;
	public static String ImportMcalSdkDialog_title_browse_mcal_descriptor;
	public static String ImportMcalSdkDialog_title_browse_mcal_configuration;
	public static String ImportMcalSdkDialog_title_browse_mcal_sdk_directory;
	public static String ImportMcalSdkDialog_error_select_mcal_descriptor;
	public static String ImportMcalSdkDialog_error_select_mcal_configuration_location;
	public static String ImportMcalSdkDialog_error_select_sdk_location;
	public static String ImportMcalSdkDialog_error_define_sdk_name;
	public static String ImportMcalSdkDialog_error_define_sdk_version;
	
	public static String HeaderFilesTreeViewer_include_files_column_title;
	public static String HeaderFilesTreeViewer_menuitem_include_all_title;
	public static String HeaderFilesTreeViewer_menuitem_include_none_title;
	
	/**
	 * LocationEditDialog_2 sits among named keys, and its number says nothing about its content.
	 * Like the numbered icon keys, it must keep this exact spelling to pick up its property.
	 */
	public static String LocationEditDialog_2;
	public static String LocationEditDialog_Dont_ask_again;
	public static String LocationEditDialog_env_var_error;
	public static String LocationEditDialog_loc_invalid;
	public static String LocationEditDialog_location_title;
	public static String LocationEditDialog_title;
	public static String LocationEditDialog_total_files;
	public static String LocationEditDialog_variable_button_text;
	public static String LocationEditDialog_browse_button_text;
	public static String LocationEditDialog_define_new_variable_button_text;
	public static String LocationEditDialog_select_system_variable_button_text;
	
	public static String LibraryFilesControl_ordering_items_list_label;
	public static String LibraryFilesControl_ordering_list_button_up_text;
	public static String LibraryFilesControl_ordering_list_button_down_text;
	
	/**
	 * The upper-case suffixes must appear in the same case in the properties file, because key
	 * lookup compares names exactly. RenameDialog_TITLE and a key spelled RenameDialog_title would
	 * be two different keys.
	 */
	public static String RenameDialog_INVALID_NAME;
	public static String RenameDialog_INVALID_VERS;
	public static String RenameDialog_NAME_LABEL;
	public static String RenameDialog_PROVIDE_ANOTHER;
	public static String RenameDialog_SAME_NAME;
	public static String RenameDialog_TITLE;
	public static String RenameDialog_VERS_LABEL;
	
	/**
	 * SDKAttach keys mix capitalised suffixes such as Attached and Not_found with lower-case ones.
	 * Each is matched by its exact spelling, whatever the case.
	 */
	public static String SDKAttach_Attached;
	public static String SDKAttach_conflict_message;
	public static String SDKAttach_conflict_title;
	public static String SDKAttach_conflict_toggle;
	public static String SDKAttach_Not_attached_to_cfg;
	public static String SDKAttach_Not_attached_to_prj;
	public static String SDKAttach_Not_found;
	public static String SDKAttach_illegal_attach_params;
	public static String SDKAttach_no_configs_to_attach;
	public static String SDKAttach_error_sdk_has_similar_name;
	public static String SDKAttach_warning_sdks_not_attached_message;
	public static String SDKAttach_confirm_attach_sdk_with_same_name;
	public static String SDKAttach_error_not_attached;
	public static String SDKAttach_error_cannot_attach_unavailable_sdk_title;
	public static String SDKAttach_error_cannot_attach_unavailable_sdk_message;
	
	/**
	 * Column header texts are read when a caller builds its table. Because the fields are filled
	 * during class initialization, they are already set by the time any caller can read them.
	 */
	public static String SDKTableViewerHolder_name_column_text;
	public static String SDKTableViewerHolder_version_column_text;
	public static String SDKTableViewerHolder_description_column_text;
	public static String SDKTableViewerHolder_status_column_text;
	
	/**
	 * Header and title keys come in parallel pairs for the import, export, new, edit and view
	 * variants. Each variant needs its own entry in both the header set and the title set.
	 */
	public static String SDKDialog_import_dialog_header_text;
	public static String SDKDialog_export_dialog_header_text;
	public static String SDKDialog_new_dialog_header_text;
	public static String SDKDialog_edit_dialog_header_text;
	public static String SDKDialog_view_dialog_header_text;
	public static String SDKDialog_select_dialog_title;
	public static String SDKDialog_import_dialog_title;
	public static String SDKDialog_export_dialog_title;
	public static String SDKDialog_new_dialog_title;
	public static String SDKDialog_edit_dialog_title;
	public static String SDKDialog_view_dialog_title;
	public static String SDKDialog_name_label_text;
	public static String SDKDialog_version_label_text;
	public static String SDKDialog_target_folder_name_label_text;
	public static String SDKDialog_description_label_text;
	public static String SDKDialog_env_variable_group_text;
	public static String SDKDialog_location_label_text;
	public static String SDKDialog_resolved_location_label;
	public static String SDKDialog_sources_label_text;
	public static String SDKDialog_headers_label_text;
	public static String SDKDialog_binaries_label_text;
	public static String SDKDialog_others_label_text;
	public static String SDKDialog_defsymbols_label_text;
	public static String SDKDialog_filteroptions_label_text;
	public static String SDKDialog_location_button_text;
	/**
	 * The error texts in this run are separate keys from the label texts above them. A missing
	 * error key does not affect the labels, since each field is resolved on its own.
	 */
	public static String SDKDialog_empty_name_error_text;
	public static String SDKDialog_lnu_name_error_text;
	public static String SDKDialog_start_name_error_text;
	public static String SDKDialog_empty_version_error_text;
	public static String SDKDialog_empty_path_error_text;
	public static String SDKDialog_empty_env_variable_name_error_text;
	public static String SDKDialog_existing_sdk_error_text;
	public static String SDKDialog_existing_env_variable_error_text;
	public static String SDKDialog_invalid_path_error_text;
	public static String SDKDialog_path_is_not_dir_error_text;
	public static String SDKDialog_path_not_exists_error_text;
	public static String SDKDialog_archive_selection_dialog_title;
	public static String SDKDialog_folder_selection_dialog_title;
	public static String SDKDialog_folder_selection_dialog_header_text;
	
	/**
	 * The blank line only separates groups in the source. NLS treats every public static String
	 * field of the class the same way, whatever its grouping or position.
	 */
	public static String SDKDialog_target_folder_name_start_letter_error;
	public static String SDKDialog_target_folder_name_too_long_error;
	public static String SDKDialog_target_folder_name_symbols_error;
	
	/**
	 * SDKEditDialog keys use lower-case, capitalised and fully upper-case suffixes side by side,
	 * for example SDKEditDialog_Change and SDKEditDialog_VERSION_REQ. The properties file must
	 * match each spelling exactly.
	 */
	public static String SDKEditDialog_bad_mode;
	public static String SDKEditDialog_bad_type;
	public static String SDKEditDialog_Change;
	public static String SDKEditDialog_clear;
	public static String SDKEditDialog_cores;
	public static String SDKEditDialog_env_too_long;
	public static String SDKEditDialog_env_var_must_start_with_letter;
	public static String SDKEditDialog_filter_options;
	public static String SDKEditDialog_languages;
	public static String SDKEditDialog_linker_ld_files;
	public static String SDKEditDialog_name_too_long;
	public static String SDKEditDialog_not_changeable;
	public static String SDKEditDialog_not_set;
	public static String SDKEditDialog_question_text;
	public static String SDKEditDialog_same_name_exists;
	public static String SDKEditDialog_select;
	public static String SDKEditDialog_system;
	public static String SDKEditDialog_SDK_src_msg;
	public static String SDKEditDialog_SDK_src_title;
	public static String SDKEditDialog_too_many_files;
	public static String SDKEditDialog_toolchains;
	public static String SDKEditDialog_users;
	public static String SDKEditDialog_Variable;
	public static String SDKEditDialog_VERSION_REQ;
	public static String SDKEditDialog_env_name_error;
	/**
	 * The symbols, defined-symbols and undefined-symbols tab labels are three distinct keys.
	 * Changing one label's text leaves the other two untouched.
	 */
	public static String SDKEditDialog_symbols_tab_label;
	public static String SDKEditDialog_defined_symbols_tab_label;
	public static String SDKEditDialog_undefined_symbols_tab_label;
	
	public static String SDKExplorerLabelProvider_sdk_element_label;
	public static String SDKExplorerLabelProvider_module_element_label;
	
	/**
	 * SDKExportDialog_File and SDKExportDialog_File_Exists share a start but are unrelated keys. A
	 * key is never read as a prefix of a longer one.
	 */
	public static String SDKExportDialog_bad_symbol;
	public static String SDKExportDialog_Cannot_Create;
	public static String SDKExportDialog_Cannot_Rewrite;
	public static String SDKExportDialog_Enter_file_name;
	public static String SDKExportDialog_Export_descriptor;
	public static String SDKExportDialog_File;
	public static String SDKExportDialog_File_Exists;
	public static String SDKExportDialog_Options;
	public static String SDKExportDialog_overwrite;
	public static String SDKExportDialog_title;
	public static String SDKExportDialog_ToArchive;
	public static String SDKExportDialog_use_browse;

	/**
	 * Upper-case and mixed-case suffixes sit side by side here. SDKImportDialog_FROM_DIR and
	 * SDKImportDialog_FROM_DIR_LABEL are two independent entries.
	 */
	public static String SDKImportDialog_DATA_SOURCE;
	public static String SDKImportDialog_Destination_bad;
	public static String SDKImportDialog_exception;
	public static String SDKImportDialog_From_file;
	public static String SDKImportDialog_FROM_DIR;
	public static String SDKImportDialog_FROM_DIR_LABEL;
	public static String SDKImportDialog_FROM_ZIP;
	public static String SDKImportDialog_IMPORT_FROM_EXISTING;
	public static String SDKImportDialog_Into_dir;
	public static String SDKImportDialog_NO_XML;
	public static String SDKImportDialog_ARCH_NO_XML;
	public static String SDKImportDialog_NOT_A_DIR;
	public static String SDKImportDialog_STRUCTURE_SELECTION;
	
	/**
	 * This long SDKManagementWidget run continues after the blank line below. The split has no
	 * effect on loading, because all fields share the one bundle.
	 */
	public static String SDKManagementWidget_add_sdk_button_text;
	public static String SDKManagementWidget_cannot_clone_sdk;
	public static String SDKManagementWidget_Clone_from_git;
	public static String SDKManagementWidget_dir;
	public static String SDKManagementWidget_edit_sdk_button_text;
	public static String SDKManagementWidget_Error;
	public static String SDKManagementWidget_remote_url;
	public static String SDKManagementWidget_remove_sdk_button_text;
	public static String SDKManagementWidget_reset;
	public static String SDKManagementWidget_make_global_sdk_button_text;
	public static String SDKManagementWidget_msg;
	public static String SDKManagementWidget_import_sdk_button_text;
	public static String SDKManagementWidget_export_sdk_button_text;
	public static String SDKManagementWidget_file;
	public static String SDKManagementWidget_git_path_not_set;
	public static String SDKManagementWidget_git_path_not_valid;
	public static String SDKManagementWidget_need_load_sources;
	public static String SDKManagementWidget_not_found;
	public static String SDKManagementWidget_sdk_exists;
	public static String SDKManagementWidget_select_dest_folder;
	public static String SDKManagementWidget_show_all_sdks;
	public static String SDKManagementWidget_show_attached_button_text;
	public static String SDKManagementWidget_title;
	public static String SDKManagementWidget_show_latest_sdk_versions_only;
	
	public static String SDKManagementWidget_attach_sdk_button_text;
	public static String SDKManagementWidget_bad_name;
	public static String SDKManagementWidget_bad_version;
	public static String SDKManagementWidget_NO_SDK;
	public static String SDKManagementWidget_remove_sdk_confirmation_title;
	public static String SDKManagementWidget_remove_sdk_confirmation_text;
	public static String SDKManagementWidget_SDK_info;
	public static String SDKManagementWidget_SDK_Status;
	public static String SDKManagementWidget_detach_unavailable_sdk_confirmation_title;
	public static String SDKManagementWidget_detach_unavailable_sdk_confirmation_message;
	
	/**
	 * StorableSDK keys are upper-case throughout, and their properties must be written the same
	 * way.
	 */
	public static String StorableSDK_NO_DESCRIPTION;
	public static String StorableSDK_NOT_FOUND;
	public static String StorableSDK_USE_BROWSE;
	
	public static String StringListControl_button_add_tooltip;
	public static String StringListControl_button_delete_tooltip;
	public static String StringListControl_button_edit_tooltip;
	public static String StringListControl_button_moveup_tooltip;
	public static String StringListControl_button_movedown_tooltip;
	public static String StringListControl_input_dialog_new_title;
	public static String StringListControl_input_dialog_edit_title;
	public static String StringListControl_input_dialog_edit_symbol_label;
	public static String StringListControl_input_dialog_new_symbol_label;
	public static String StringListControl_list_header_not_empty_list;
	public static String StringListControl_list_header_empty_list;
	
	/**
	 * Validator keys hold error texts, one key per failed check. Adding a check that reports a new
	 * text needs both a new field and a new property.
	 */
	public static String SdkModuleValidator_module_id_empty;
	public static String SdkModuleValidator_module_name_empty;
	public static String SdkModuleValidator_module_sdk_id_empty;
	public static String SdkModuleValidator_module_refers_to_holder_sdk;
	
	public static String SdkModulesHolder_module_sdk_refers_to_other_modules;
	
	public static String SdkProjectSourceFolderValidator_path_empty;
	
	/**
	 * SdkSymbolsValidator and SDKDefinedSymbolValidator keys differ only in their prefix,
	 * including its case. Sdk and SDK therefore make distinct keys, and each set needs its own
	 * entries even where the suffixes match.
	 */
	public static String SdkSymbolsValidator_symbol_must_start_with_letter;
	public static String SdkSymbolsValidator_symbol_too_long;
	public static String SdkSymbolsValidator_symbol_already_exists;
	public static String SdkSymbolsValidator_symbol_empty_error;
	public static String SdkSymbolsValidator_symbol_name_must_not_contain_spaces;
	public static String SdkSymbolsValidator_symbol_value_with_spaces_must_be_quoted;
	public static String SdkSymbolsValidator_symbol_has_invalid_characters;
	public static String SdkSymbolsControl_confirm_delete_symbols;
	
	/**
	 * This set mirrors the SdkSymbolsValidator suffixes one for one. Edits to those texts are not
	 * shared, so matching changes must be made to both sets separately.
	 */
	public static String SDKDefinedSymbolValidator_symbol_must_start_with_letter;
	public static String SDKDefinedSymbolValidator_symbol_too_long;
	public static String SDKDefinedSymbolValidator_symbol_already_exists;
	public static String SDKDefinedSymbolValidator_symbol_empty_error;
	public static String SDKDefinedSymbolValidator_symbol_name_must_not_contain_spaces;
	public static String SDKDefinedSymbolValidator_symbol_value_with_spaces_must_be_quoted;
	public static String SDKDefinedSymbolValidator_symbol_has_invalid_characters;
	public static String SDKDefinedSymbolControl_confirm_delete_symbols;
	
	/**
	 * Dialog title, message and label keys for several dialogs follow each other without a blank
	 * line. The prefix, not the layout, is what tells them apart.
	 */
	public static String SDKCheckFPProjectSetting_warning_title;
	public static String SDKCheckFPProjectSetting_warning_message;
	public static String SDKShowDialog_attached;
	public static String SDKShowDialog_config;
	public static String SDKShowDialog_project;
	public static String SDKShowDialog_SDK;
	public static String SDKShowDialog_title;
	public static String SDKShowDialog_message_default;
	public static String SDKConflictedFilesDialog_message_title;
	public static String SDKConflictedFilesDialog_message_head;
	public static String SDKConflictedFilesDialog_message_note;
	public static String SDKConflictedFilesDialog_text;
	public static String SDKMissedFilesDialog_title;
	public static String SDKMissedFilesDialog_text;
	public static String SDKAttachConfigurationsDialog_name_column_title;
	public static String SDKAttachConfigurationsDialog_title;
	public static String SDKAttachConfigurationsDialog_text;
	public static String SDKAttachConfigurationsDialog_message;
	
	/**
	 * SDKUtils and SDKExportHandler keys are grouped together only in the source. As keys they
	 * stay separate because their prefixes differ.
	 */
	public static String SDKUtils_cannot_convert_sdk;
	public static String SDKUtils_cannot_replace;
	public static String SDKExportHandler_creating_archive_message;
	public static String SDKExportHandler_processing_message;
	
	public static String SDKImportUICallbackHandler_delete_SDK_folder_error;
	
	public static String SDKHookHandler_error_hook_executing;
	
	/**
	 * Status texts are split by ok_ and error_ in the suffix. A status with no key of its own has
	 * only SDKAttachStatus_error_unknown among these fields.
	 */
	public static String SDKAttachStatus_ok_not_attached;
	public static String SDKAttachStatus_ok_attached;
	public static String SDKAttachStatus_error_sdk_processor_core;
	public static String SDKAttachStatus_error_project_folder;
	public static String SDKAttachStatus_error_project_root_file;
	public static String SDKAttachStatus_error_sdk_language;
	public static String SDKAttachStatus_error_sdk_toolchain;
	public static String SDKAttachStatus_error_sdk_location;
	public static String SDKAttachStatus_error_sdk_platform;
	public static String SDKAttachStatus_error_sdk_missed;
	public static String SDKAttachStatus_error_sdk_no_attachable_modules;
	public static String SDKAttachStatus_error_unknown;
	
	/**
	 * SDKVersion_error_sdk_version and SDKVersion_error_sdk_version_has_zeros are two separate
	 * properties. The longer one does not fall back to the shorter one if it is missing.
	 */
	public static String SDKVersion_error_sdk_version;
	public static String SDKVersion_error_sdk_version_has_zeros;
	
	/**
	 * The singular and plural load-error keys differ only by the trailing s. A typo in either
	 * property leaves that field unmatched.
	 */
	public static String SDKDescriptionParser_error_load_sdk;
	public static String SDKDescriptionParser_error_load_sdks;
	
	/**
	 * SDKGlobalPropertyPage pairs each title key with a message key. Both entries must exist,
	 * because each field is filled only from its own name.
	 */
	public static String SDKGlobalPropertyPage_load_sdk_button_text;
	public static String SDKGlobalPropertyPage_load_sdk_dialog_title;
	public static String SDKGlobalPropertyPage_load_sdk_error_title;
	public static String SDKGlobalPropertyPage_load_sdk_error_message;
	public static String SDKGlobalPropertyPage_import_mcal_sdk_message_title;
	public static String SDKGlobalPropertyPage_import_mcal_sdk_error_message;
	
	public static String ProcessorExpertFileAdjuster_error_pex_file_null;
	public static String ProcessorExpertFileAdjuster_error_project_inaccessible;
	public static String ProcessorExpertFileAdjuster_error_pex_file_not_found;
	public static String ProcessorExpertFileAdjuster_confirmation_message;
	
	static {
		// Runs once, the first time any member of the class is touched. BUNDLE_NAME maps to
		// messages.properties in the com/elnerix/s32ds/cross/sdk package, and a locale-specific
		// variant is preferred when one is present. A field whose key is missing receives a
		// placeholder text naming the key instead of staying null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated. Callers reach the texts only through the static
	 * fields that the initializer has filled.
	 */
	private Messages() {
	}
}
