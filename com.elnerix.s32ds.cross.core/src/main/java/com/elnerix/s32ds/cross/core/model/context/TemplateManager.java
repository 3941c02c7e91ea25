/*
 * Builds lookup tables of CDT project templates and managed-build project types, keyed by id, once
 * at construction. Static templates from the template engine are loaded first. Dynamic templates
 * read through DynamicTemplateManager follow, but only those whose project type starts with the
 * configured prefix, so a dynamic template replaces a static one with the same id. Ids on the
 * suppressed list are then removed. The getters only read these maps, and the list getters copy
 * the values once and return that same list on later calls.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.DynamicTemplateManager;
import com.elnerix.s32ds.cross.core.model.DynamicTemplateSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.templateengine.Template;
import org.eclipse.cdt.ui.templateengine.TemplateEngineUI;

/**
 * This class keep all information about templates and project types.
 * 
 * 
 */
public class TemplateManager {
	private final Map<String, Template> templateMap = new HashMap<String, Template>(); // cached collection of templateInfo
	private final Map<String, IProjectType> projectTypeMap = new HashMap<String, IProjectType>(); // cached collection of project types
	private final DynamicTemplateManager manager;

	// cached collections
	private List<Template> templates;
	private List<IProjectType> projectTypes;

	public TemplateManager(DynamicTemplateSettings settings) {
		manager = new DynamicTemplateManager(settings);

		// read static templates
		for (Template t : TemplateEngineUI.getDefault().getTemplates()) {
			templateMap.put(t.getTemplateInfo().getTemplateId(), t);
		}

		// read dynamic templates
		for (Template t : manager.readDynamic()) {
			if (t.getTemplateInfo().getProjectType().startsWith(settings.getPrefix())) {
				templateMap.put(t.getTemplateInfo().getTemplateId(), t);
			}
		}

		// read suppressed templates and ignore them
		Collection<String> suppressed = manager.getSuppressed();
		// Iterates over a copy of the values so entries can be removed from the map inside the
		// loop; a suppressed id that matches no template has no effect.
		List<Template> registered = new ArrayList<Template>(templateMap.values());
		for (int i = registered.size() - 1; i >= 0; i--) {
			Template t = registered.get(i);
			for (String id : suppressed) {
				if (id.equals(t.getTemplateInfo().getTemplateId())) {
					Activator.logWarning("Suppressing template: " + id);
					templateMap.remove(t.getTemplateInfo().getTemplateId());
					break;
				}
			}
		}

		// read project types
		IProjectType[] pt = ManagedBuildManager.getDefinedProjectTypes();
		// Sorts by name in descending order; since the map keeps the last value put, two types
		// sharing an id leave the one whose name sorts first alphabetically.
		Arrays.sort(pt, new Comparator<IProjectType>() {
			public int compare(IProjectType pt1, IProjectType pt2) {
				return pt2.getName().compareTo(pt1.getName());
			}
		});
		for (IProjectType p : pt) {
			// Abstract, unsupported and test project types are skipped.
			if (!p.isAbstract() && p.isSupported() && !p.isTestProjectType()) {
				projectTypeMap.put(p.getId(), p);
			}
		}
	}

	public Template getTemplate(String templateInfoId) {
		return templateMap.get(templateInfoId);
	}

	public List<Template> getTemplates() {
		if (templates == null) {
			templates = new ArrayList<Template>(templateMap.values());
		}
		return templates;
	}

	public IProjectType getProjectType(String projectTypeId) {
		return projectTypeMap.get(projectTypeId);
	}

	public List<IProjectType> getProjectTypes() {
		if (projectTypes == null) {
			projectTypes = new ArrayList<IProjectType>(projectTypeMap.values());
		}
		return projectTypes;
	}

	public DynamicTemplateSettings getTemplateSettings() {
		return manager.getSettings();
	}
}
