/* Stand-in for CDT's managed build (not served anywhere): the build definitions contributed to
 * org.eclipse.cdt.managedbuilder.core.buildDefinitions, read once from the extension registry. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public final class Definitions {
	public static final String POINT = "org.eclipse.cdt.managedbuilder.core.buildDefinitions"; //$NON-NLS-1$
	private static Definitions instance;

	final Map<String, ProjectType> projectTypes = new LinkedHashMap<>();
	final Map<String, Configuration> configurations = new LinkedHashMap<>();
	final Map<String, ToolChain> toolChains = new LinkedHashMap<>();
	final Map<String, Tool> tools = new LinkedHashMap<>();
	final Map<String, Option> options = new LinkedHashMap<>();
	/** The tool-chains defined at the top level, not inside a configuration. */
	final List<ToolChain> realToolChains = new ArrayList<>();

	public static synchronized Definitions get() {
		if (instance == null) {
			instance = new Definitions();
			instance.load();
		}
		return instance;
	}

	private void load() {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(POINT)) {
			switch (e.getName()) {
			case "projectType": //$NON-NLS-1$
				add(new ProjectType(e));
				break;
			case "toolChain": //$NON-NLS-1$
				realToolChains.add(new ToolChain(null, e));
				break;
			case "tool": //$NON-NLS-1$
				new Tool(null, e);
				break;
			default:
				break;
			}
		}
	}

	void add(ProjectType o) {
		projectTypes.put(o.getId(), o);
	}

	void add(Configuration o) {
		configurations.put(o.getId(), o);
	}

	void add(ToolChain o) {
		toolChains.put(o.getId(), o);
	}

	void add(Tool o) {
		tools.put(o.getId(), o);
	}

	void add(Option o) {
		options.put(o.getId(), o);
	}

	public ProjectType projectType(String id) {
		return projectTypes.get(id);
	}

	public Configuration configuration(String id) {
		return configurations.get(id);
	}

	public ToolChain toolChain(String id) {
		return toolChains.get(id);
	}

	public Tool tool(String id) {
		return tools.get(id);
	}

	public Option option(String id) {
		return options.get(id);
	}

	public List<ProjectType> projectTypes() {
		return new ArrayList<>(projectTypes.values());
	}

	public List<Configuration> configurations() {
		return new ArrayList<>(configurations.values());
	}

	public List<ToolChain> realToolChains() {
		return new ArrayList<>(realToolChains);
	}

	/** The object of the class that the attribute names, or null (logged) when it cannot be made. */
	static Object create(IConfigurationElement element, String attribute) {
		try {
			return element.createExecutableExtension(attribute);
		} catch (CoreException e) {
			Platform.getLog(Definitions.class).log(e.getStatus());
			return null;
		}
	}
}
