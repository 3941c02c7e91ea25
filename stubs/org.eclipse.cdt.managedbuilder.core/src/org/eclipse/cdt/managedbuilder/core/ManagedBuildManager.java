/* Stand-in for CDT's managed build (not served anywhere): entry point to the contributed build definitions and to
 * the build information of projects. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescriptionCache;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.tcmodification.IConfigurationModification;
import org.eclipse.cdt.managedbuilder.tcmodification.IToolChainModificationManager;
import org.eclipse.cdt.managedbuilder.internal.core.Definitions;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.internal.dataprovider.BuildConfigurationData;
import org.eclipse.cdt.managedbuilder.internal.dataprovider.ConfigurationDataProvider;
import org.eclipse.cdt.managedbuilder.internal.envvar.EnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ManagedBuildManager {
	public static final String CFG_DATA_PROVIDER_ID = "org.eclipse.cdt.managedbuilder.core.configurationDataProvider"; //$NON-NLS-1$

	private static final Random RANDOM = new Random();
	private static final IEnvironmentVariableProvider ENVIRONMENT = new EnvironmentVariableProvider();
	private static final IBuildMacroProvider MACROS = new BuildMacroProvider();

	private ManagedBuildManager() {
	}

	public static IProjectType[] getDefinedProjectTypes() {
		return Definitions.get().projectTypes().toArray(new IProjectType[0]);
	}

	public static IConfiguration[] getExtensionConfigurations() {
		return Definitions.get().configurations().toArray(new IConfiguration[0]);
	}

	public static IToolChain getExtensionToolChain(String id) {
		return Definitions.get().toolChain(id);
	}

	/** The tool-chains defined at the top level of the build definitions, from which configurations derive theirs. */
	public static IToolChain[] getRealToolChains() {
		return Definitions.get().realToolChains().toArray(new IToolChain[0]);
	}

	/** The top-level tool-chain that the given one is or derives from, or null. */
	public static IToolChain getRealToolChain(IToolChain toolChain) {
		List<ToolChain> real = Definitions.get().realToolChains();
		for (IToolChain tc = toolChain; tc != null; tc = tc.getSuperClass()) {
			if (real.contains(tc)) {
				return tc;
			}
		}
		return null;
	}

	/** The first contributed configuration whose tool-chain is, or derives from, the given one. */
	public static IConfiguration getFirstExtensionConfiguration(IToolChain toolChain) {
		for (IConfiguration configuration : getExtensionConfigurations()) {
			for (IToolChain tc = configuration.getToolChain(); tc != null; tc = tc.getSuperClass()) {
				if (tc == toolChain) {
					return configuration;
				}
			}
		}
		return null;
	}

	/** True when the tool-chain's OS and architecture lists allow this platform. */
	public static boolean isPlatformOk(IToolChain toolChain) {
		return allows(toolChain.getOSList(), Platform.getOS()) && allows(toolChain.getArchList(), Platform.getOSArch());
	}

	private static boolean allows(String[] list, String value) {
		for (String item : list) {
			if (item.trim().equals("all") || item.trim().equals(value)) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/** An id for an element deriving from the element of the given id: that id and a number. */
	public static String calculateChildId(String superId, String suffix) {
		// An id whose end carries a version ("_" and the version) is suffixed whole here, while
		// CDT's ManagedBuildManager puts the new suffix before that version.
		return superId + "." + (suffix != null ? suffix : Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE))); //$NON-NLS-1$
	}

	/** New build information for the project, which gets the managed-build nature. */
	public static ManagedBuildInfo createBuildInfo(IResource resource) {
		IProject project = resource.getProject();
		try {
			ManagedCProjectNature.addManagedNature(project, null);
		} catch (CoreException e) {
			Platform.getLog(ManagedBuildManager.class).log(e.getStatus());
		}
		return ManagedBuildInfo.create(project);
	}

	/**
	 * The build information of the resource's project, with the configurations of the managed build that its CDT
	 * project description holds; null when the project has none.
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		if (resource == null) {
			return null;
		}
		IProject project = resource.getProject();
		ICProjectDescription description = project.isAccessible()
				? CoreModel.getDefault().getProjectDescription(project, false)
				: null;
		List<Configuration> configurations = new ArrayList<>();
		if (description != null) {
			for (ICConfigurationDescription cfg : description.getConfigurations()) {
				IConfiguration configuration = getConfigurationForDescription(cfg);
				if (configuration != null) {
					configurations.add((Configuration) configuration);
				}
			}
		}
		if (!configurations.isEmpty()) {
			ManagedProject managedProject = ManagedBuildInfo.managedProject(project,
					configurations.get(0).getProjectType());
			managedProject.setConfigurations(configurations);
		}
		return ManagedBuildInfo.of(project);
	}

	public static boolean manages(IResource resource) {
		IManagedBuildInfo info = getBuildInfo(resource);
		return info != null && info.isValid();
	}

	/** Writes the project's build information into its CDT project description. */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, true);
		if (description == null) {
			return false;
		}
		try {
			for (ICConfigurationDescription cfg : description.getConfigurations()) {
				IConfiguration configuration = getConfigurationForDescription(cfg);
				if (configuration != null) {
					ConfigurationDataProvider.store((Configuration) configuration, cfg);
				}
			}
			CoreModel.getDefault().setProjectDescription(project, description, true, null);
			return true;
		} catch (CoreException e) {
			Platform.getLog(ManagedBuildManager.class).log(e.getStatus());
			return false;
		}
	}

	/**
	 * A multi-configuration description gives null here, while CDT's ManagedBuildManager answers
	 * with a configuration that spans the selected ones.
	 */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		if (description == null || !CFG_DATA_PROVIDER_ID.equals(description.getBuildSystemId())) {
			return null;
		}
		CConfigurationData data = description instanceof CConfigurationDescriptionCache
				? ((CConfigurationDescriptionCache) description).getConfigurationData()
				: description instanceof CConfigurationDescription
						? ((CConfigurationDescription) description).getConfigurationData()
						: null;
		return data instanceof BuildConfigurationData ? ((BuildConfigurationData) data).getConfiguration() : null;
	}

	public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration configuration) {
		if (configuration instanceof Configuration) {
			ICConfigurationDescription description = ((Configuration) configuration).getConfigurationDescription();
			if (description != null && configuration.getOwner() != null) {
				ICProjectDescription project = CoreModel.getDefault()
						.getProjectDescription(configuration.getOwner().getProject(), false);
				ICConfigurationDescription current = project == null ? null
						: project.getConfigurationById(configuration.getId());
				return current != null ? current : description;
			}
			return description;
		}
		return null;
	}

	/**
	 * Sets the option's value in the configuration and applies it: the option's value handler gets EVENT_APPLY with
	 * the configuration.
	 */
	public static IOption setOption(IConfiguration configuration, IHoldsOptions holder, IOption option, String value) {
		return apply(configuration, holder, option, value);
	}

	public static IOption setOption(IConfiguration configuration, IHoldsOptions holder, IOption option,
			boolean value) {
		return apply(configuration, holder, option, value);
	}

	public static IOption setOption(IConfiguration configuration, IHoldsOptions holder, IOption option,
			String[] value) {
		return apply(configuration, holder, option, value);
	}

	/** As for a configuration; the value handler gets the folder or file settings. */
	public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option, String value) {
		return apply(resourceInfo, holder, option, value);
	}

	public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option,
			boolean value) {
		return apply(resourceInfo, holder, option, value);
	}

	public static IOption setOption(IResourceInfo resourceInfo, IHoldsOptions holder, IOption option,
			String[] value) {
		return apply(resourceInfo, holder, option, value);
	}

	private static IOption apply(IBuildObject target, IHoldsOptions holder, IOption option, Object value) {
		// For folder or file settings the value is set through the parent configuration's
		// setOption, while CDT's ManagedBuildManager calls setOption on the resource info itself.
		IConfiguration configuration = target instanceof IResourceInfo ? ((IResourceInfo) target).getParent()
				: (IConfiguration) target;
		try {
			IOption set;
			if (value instanceof Boolean) {
				set = configuration.setOption(holder, option, (Boolean) value);
			} else if (value instanceof String[]) {
				set = configuration.setOption(holder, option, (String[]) value);
			} else {
				set = configuration.setOption(holder, option, (String) value);
			}
			set.getValueHandler().handleValue(target, holder, set, set.getValueHandlerExtraArgument(),
					IManagedOptionValueHandler.EVENT_APPLY);
			return set;
		} catch (BuildException e) {
			Platform.getLog(ManagedBuildManager.class)
					.log(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.core", e.getMessage(), e)); //$NON-NLS-1$
			return null;
		}
	}

	public static IToolChainModificationManager getToolChainModificationManager() {
		return folderInfo -> new IConfigurationModification() {
			private IToolChain toolChain;

			@Override
			public void setToolChain(IToolChain tc) {
				toolChain = tc;
			}

			@Override
			public void apply() {
				((Configuration) folderInfo.getParent()).changeToolChain(toolChain);
			}
		};
	}

	public static IEnvironmentVariableProvider getEnvironmentVariableProvider() {
		return ENVIRONMENT;
	}

	public static IBuildMacroProvider getBuildMacroProvider() {
		return MACROS;
	}
}
