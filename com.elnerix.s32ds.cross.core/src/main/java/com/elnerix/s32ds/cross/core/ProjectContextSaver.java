/*
 * Stores string key/value pairs in an Eclipse project-scoped preference node and reads them back
 * through the platform preferences service. Values set with append stay in memory until store
 * flushes them, and the flush happens only when the project is open. storeProjectContext writes
 * seven hardware, archetype and language ids and then stores them. getProjectContext reads back
 * just the core, device and deviceCore ids and leaves out any that are empty.
 */
package com.elnerix.s32ds.cross.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public class ProjectContextSaver {

	public static final String PLUGIN_ID = "com.ralvelor.s32ds.cle.ide.component.core";
	public static final String QUALIFIER = "com.ralvelor.s32ds.cle.runtime.component";

	public static final String ARCHETYPE_APPLICATION = "application";
	public static final String ARCHETYPE_LIBRARY = "library";
	
	private static final String DEFAULT_VALUE = "";

	private final IProject project;
	private final String qualifier;
	/**
	 * Node for this project under the qualifier, looked up once in the constructor and shared by
	 * append and store.
	 */
	private final IEclipsePreferences prefs;

	private final IPreferencesService ps;

	public ProjectContextSaver(IProject project) {
		this.ps = Platform.getPreferencesService();
		this.project = project;
		this.qualifier = QUALIFIER;
		this.prefs = new ProjectScope(project).getNode(this.qualifier);
	}

	public ProjectContextSaver(IProject project, String qualifier) {
		this.ps = Platform.getPreferencesService();
		this.project = project;
		this.qualifier = qualifier;
		this.prefs = new ProjectScope(project).getNode(this.qualifier);
	}

	/**
	 * Returns this so several puts can be chained before a single store.
	 */
	public ProjectContextSaver append(String key, String value) {
		this.prefs.put(key, value);
		return this;
	}

	public void store() {
		try {
			// On a closed project nothing is flushed, so the values appended so far are not
			// persisted by this call.
			if (this.project.isOpen()) {
				this.prefs.flush();
			}
		} catch (BackingStoreException e) {
			// A flush failure is only logged under PLUGIN_ID, not rethrown, so callers cannot tell
			// that the write failed.
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage());
			ResourcesPlugin.getPlugin().getLog().log(status);
		}
	}

	public String load(String key) {
		// Searches only this project's scope; a key that was never set returns DEFAULT_VALUE.
		return this.ps.getString(this.qualifier, key, DEFAULT_VALUE, new IScopeContext[] { new ProjectScope(project) });
	}

	/**
	 * store runs once after all seven puts, so the ids are persisted together or, if the project
	 * is closed, not at all.
	 */
	public void storeProjectContext(String family, String device, String core, String deviceCore, String contextType, String langId, String platformId) {
		append("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", core);
		append("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id", deviceCore);
		append("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", device);
		append("com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id", family);
		append("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.id", contextType);
		append("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform.id", platformId);
		append("com.ralvelor.s32ds.cle.runtime.lang.registry.lang.id", langId);
		store();

	}

	public Map<String, String> getProjectContext() {

		Map<String, String> result = new HashMap<String, String>();
		String value = this.load("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id");
		// Drops keys whose value is missing; for example, if no device id was stored, the map
		// holds only the core and deviceCore entries.
		if ((value != null) && !value.isEmpty()) {
			result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", value);
		}

		value = load("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id");
		if ((value != null) && !value.isEmpty()) {
			result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", value);
		}

		value = load("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id");
		if ((value != null) && !value.isEmpty()) {
			result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id", value);
		}

		return result;
	}
}
