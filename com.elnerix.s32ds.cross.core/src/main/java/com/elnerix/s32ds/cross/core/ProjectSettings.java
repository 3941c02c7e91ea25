/*
 * Reads and writes project-scoped preferences under a chosen qualifier, and records wizard
 * hardware entries for a project from the Hardware model. append only changes the in-memory
 * preference node. Values reach disk when store flushes that node, and store does so only while
 * the project is open. load reads through the preferences service, limited to the project scope,
 * and returns the configured default when a key is missing. createHWPrefs takes the first
 * processor whose id or name matches and writes core, core type, processor and language "c".
 */
package com.elnerix.s32ds.cross.core;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

@Deprecated
public class ProjectSettings {
	public static final String QUALIFIER = "com.elnerix.s32ds.cross.wizard"; //$NON-NLS-1$
	public static final String GROUP_NAME_KEY = "groupName"; //$NON-NLS-1$
	public static final String PROCESSOR_KEY = "processor"; //$NON-NLS-1$
	public static final String CORE_KEY = "core"; //$NON-NLS-1$
	public static final String CORE_TYPE_KEY = "coreType"; //$NON-NLS-1$
	public static final String LIBRARY_KEY = "library"; //$NON-NLS-1$
	public static final String LANGUAGE_KEY = "language"; //$NON-NLS-1$
	public static final String IO_KEY = "io"; //$NON-NLS-1$
	public static final String FPU_KEY = "fpu"; //$NON-NLS-1$
	public static final String INSTRMODE_KEY = "instrmode"; //$NON-NLS-1$
	public static final String OPMODE_KEY = "opmode"; //$NON-NLS-1$
	public static final String FLASH_START_KEY = "flashStart"; //$NON-NLS-1$
	public static final String FLASH_SIZE_KEY = "flashSize"; //$NON-NLS-1$
	public static final String RAM_START_KEY = "ramStart"; //$NON-NLS-1$
	public static final String RAM_SIZE_KEY = "ramSize"; //$NON-NLS-1$
	public static final String PIN_SET_KEY = "pinSet"; //$NON-NLS-1$
	public static final String PRODUCT_VERSION_KEY = "productVersion"; //$NON-NLS-1$
	public static final String TOOLCHAIN_VERSION_KEY = "toolchainVersion"; //$NON-NLS-1$
	public static final String WIZARD_VERSION_KEY = "wizardVersion"; //$NON-NLS-1$
	public static final String LSP_KEY = "lsp"; //$NON-NLS-1$

	private final IProject project;
	private final String qualifier;
	/**
	 * Returned by load for a missing key; empty unless replaced through defaultValue(...).
	 */
	private String defaultValue = ""; //$NON-NLS-1$
	private final IEclipsePreferences prefs;
	private final IPreferencesService ps;

	public ProjectSettings(IProject aProject, String aQualifier) {
		ps = Platform.getPreferencesService();
		project = aProject;
		qualifier = aQualifier;
		prefs = new ProjectScope(project).getNode(qualifier);
	}

	/**
	 * load reads this field at call time, so set it before loading; returns this for chaining.
	 */
	public ProjectSettings defaultValue(String aDefault) {
		defaultValue = aDefault;
		return this;
	}

	public ProjectSettings append(String key, String value) {
		prefs.put(key, value);
		return this;
	}

	public void store() {
		try {
			// A closed project is skipped without any log entry, so appended values stay unflushed
			// after this call.
			if (project.isOpen()) {
				prefs.flush();
			}
		} catch (BackingStoreException e) {
			Activator.log(e);
		}
	}

	public void store(String key, String value) {
		append(key, value).store();
	}

	public String load(String key) {
		// Only the project scope is searched, so values set in the instance or default scope are
		// not seen.
		return ps.getString(qualifier, key, defaultValue, new IScopeContext[] { new ProjectScope(project) });
	}

	public static void createHWPrefs(IProject aProject, String procId, String coreId) {
		for (HWModel model : Hardware.instance().getModels()) {
			for (ProcessorData p : model.getProcessors()) {
				if (p.getId().equals(procId) || p.getName().equals(procId)) {
					// For example, procId "P1" with core kind "K" gives coreType "P1_K" and
					// CORE_KEY "P1_K_1".
					String coreType = procId + '_' + checkCoreKind(coreId, p);

					new ProjectSettings(aProject, QUALIFIER).append(CORE_KEY, coreType + "_1") //$NON-NLS-1$
						.append(CORE_TYPE_KEY, coreType).append(PROCESSOR_KEY, procId)
						.append(ProjectSettings.LANGUAGE_KEY, "c").store(); //$NON-NLS-1$
					// Returns on the first match, so later models that list the same processor id
					// or name are not written.
					return;
				}
			}
		}
	}

	private static String checkCoreKind(String coreId, ProcessorData p) {
		if (coreId == null || coreId.trim().isEmpty()) {
			// A null or blank coreId is replaced by any core kind of the processor. With no core
			// types, the original value stays, so a null yields "P1_null".
			coreId = p.getCoreTypes().stream().map(CoreNatureData::getCoreKindId).findAny().orElse(coreId);
		}
		return coreId;
	}
}
