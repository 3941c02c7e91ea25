/*
 * Shared IStatus constants for the outcome of checking whether an SDK can be attached to a project
 * configuration. Each uses a distinct code: 0 and 1 are the two OK results, 2 to 10 name a failed
 * check, and 99 is the general error. Because both OK statuses pass isOK(), callers tell
 * "attached" from "not attached" by comparing with the constants themselves. In the shown code,
 * comparison is done with equals, for example filtering on ERROR_SDK_LOCATION.
 */
package com.elnerix.s32ds.cross.sdk.internal.attach;

import com.elnerix.s32ds.cross.sdk.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface ISDKAttachStatuses {
	
	/**
	 * Severity OK with code 0: every check passed, but the SDK is not attached in that
	 * configuration.
	 */
	IStatus OK_SDK_NOT_ATTACHED = new Status(IStatus.OK, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			0, Messages.SDKAttachStatus_ok_not_attached, null);
	/**
	 * Severity OK with code 1: every check passed and the SDK is already attached in that
	 * configuration.
	 */
	IStatus OK_SDK_ATTACHED = new Status(IStatus.OK, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			1, Messages.SDKAttachStatus_ok_attached, null);
	IStatus ERROR_SDK_PROCESSOR_CORE = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			2, Messages.SDKAttachStatus_error_sdk_processor_core, null);
	IStatus ERROR_PROJECT_FOLDER_EXIST = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			3, Messages.SDKAttachStatus_error_project_folder, null);
	IStatus ERROR_PROJECT_ROOT_FILE_CONFLICT = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			4, Messages.SDKAttachStatus_error_project_root_file, null);
	IStatus ERROR_SDK_LANGUAGE = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			5, Messages.SDKAttachStatus_error_sdk_language, null);
	IStatus ERROR_SDK_TOOLCHAIN = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			6, Messages.SDKAttachStatus_error_sdk_toolchain, null);
	IStatus ERROR_SDK_LOCATION = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			7, Messages.SDKAttachStatus_error_sdk_location, null);
	IStatus ERROR_SDK_MISSED = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			8, Messages.SDKAttachStatus_error_sdk_missed, null);
	IStatus ERROR_SDK_PLATFORM = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			9, Messages.SDKAttachStatus_error_sdk_platform,null);
	IStatus ERROR_NO_MODULES_TO_ATTACH = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			10, Messages.SDKAttachStatus_error_sdk_no_attachable_modules,null);
	/**
	 * Code 99, set apart from the numbered check failures.
	 */
	IStatus ERROR_UNKNOWN = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
			99, Messages.SDKAttachStatus_error_unknown, null);
	
}
