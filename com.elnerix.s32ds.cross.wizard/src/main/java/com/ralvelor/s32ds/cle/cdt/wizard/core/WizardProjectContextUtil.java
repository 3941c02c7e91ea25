package com.ralvelor.s32ds.cle.cdt.wizard.core;

import com.elnerix.s32ds.cdt.core.OSFamily;
import com.elnerix.s32ds.cross.core.model.ConfigurationDescriptor;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.DataFactory;
import com.elnerix.s32ds.cross.core.model.data.DataSet;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.ralvelor.s32ds.cle.ide.debugger.registry.core.DebuggerLaunchConfigurationDescriptors;
import com.ralvelor.s32ds.cle.ide.debugger.registry.descriptor.DebuggerLaunchConfigurationDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.DebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.DebuggerRegistry;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.core.DebuggerDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.core.DeviceCoreDebuggerDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.core.DeviceDebuggerDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.CoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.FamilyDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.CoreDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.FamilyDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.reservation.registry.core.HardwareReservationDescriptors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Builds the debugger choices offered by the new project wizard for a project context.
 */
public class WizardProjectContextUtil {

	/**
	 * Hardware reservation type whose descriptors list debuggers to hide from the wizard.
	 */
	private final static String NPW_RESTRICTED_DEBUGGERS = "s32ds.npw.restricted.debuggers";

	/**
	 * Creates dataset object for debugger parameter.<br>
	 * Returns null if the parameter is not the debugger parameter.
	 * 
	 * @param projectContext the object corresponding to the wizard project
	 * @param parameter      the parameter defining the debugger
	 * @return the dataset object to be used for debugger parameter initialization
	 */
	public static DataSet getDebugerDataSetByContextParameter(CProjectContext projectContext, Parameter parameter) {
		// Only parameters tagged "debugger" are handled. Any other tag returns null.
		if (!parameter.getTag().equals("debugger")) {
			return null;
		}
		List<ConfigurationData> configs = getDebuggerConfigurationDataByToolChain(projectContext, parameter.getTag());
		return createDataSetByConfigurationData("debuggerSet", projectContext, configs);

	}

	/**
	 * Return a list of configurations descriptors for debugger parameter based on
	 * given tag and device deviceId.
	 * 
	 * @param deviceId the device identifier
	 * @param tag      the tag of contribution parameter
	 * @return list of debugger configurations
	 */
	public static List<ConfigurationData> getDebuggerConfigurationData(String deviceId, String tag,
			ModelRegistry registry) {
		List<DeviceDebuggerDescriptor> deviceDebuggerDescriptors = DeviceDebuggerDescriptors
				.getDeviceDebuggerDescriptors(deviceId);
		return getDebuggerConfigurationData(tag, registry, deviceDebuggerDescriptors);
	}

	/**
	 * Return a list of configurations descriptors for debugger parameter based on
	 * given the project context and tag.
	 * 
	 * @param projectContext the object corresponding to the wizard project
	 * @param tag            the tag of contribution parameter
	 * @return list of debugger configurations
	 */
	public static List<ConfigurationData> getDebuggerConfigurationDataByToolChain(CProjectContext projectContext,
			String tag) {
		String toolchain = projectContext.getToolChainId();
		String device = projectContext.getStringValue("deviceId");
		String family = projectContext.getStringValue("family");
		String platform = projectContext.getStringValue("platform");
		String deviceRevision = projectContext.getStringValue("revision");
		String core = projectContext.getStringValue("hardwareCoreId");
		String deviceCoreId = projectContext.getStringValue("core");

		// Only logs warnings for unknown family, device or core ids. The lookup below still runs.
		verify(family, device, core);

		ModelRegistry registry = projectContext.getRegistry();
		List<ConfigurationData> configs = new ArrayList<>();
		List<DebuggerDescriptor> debuggerDescriptors = getSuitableDebuggerDescriptors(device, deviceRevision, family,
				toolchain, platform);
		// Debuggers from the rank-sorted descriptor lookup go into configs first. The device and
		// family lookups below append after them, each id once and none already found here.
		List<String> rankedIds = new ArrayList<>();
		debuggerDescriptors.forEach(elem -> rankedIds.add(elem.getId()));
		List<String> allowedIds = removeNPWRestrictedDebuggers(new ArrayList<>(rankedIds));
		if (!debuggerDescriptors.isEmpty()) {
			debuggerDescriptors.stream().filter(elem -> allowedIds.contains(elem.getId()))
					.forEach(elem -> configs.add(new ConfigurationDescriptor(elem, tag, registry)));
		}

		List<String> debuggers;
		// Try to read debugger from device in case device os specified, otherwise try
		// to read from family
		if (!device.isEmpty()) {
			// Firstly try to find device with appropriate revision (revision can be
			// empty/null)
			debuggers = DeviceCoreDebuggerDescriptors.getDebuggersByDeviceConditions(device, toolchain, core,
					deviceRevision, platform, null);
			// Appends debuggers matched by device and deviceCoreId. The family lookup runs only
			// when both device lookups return nothing.
			debuggers.addAll(DeviceCoreDebuggerDescriptors.getDebuggersByDeviceConditions(device, deviceCoreId));
			// If no debugger was found, try to find debugger for whole family
			if (debuggers.isEmpty()) {
				debuggers = DeviceCoreDebuggerDescriptors.getDebuggersByFamilyConditions(family, toolchain, core,
						deviceRevision, platform, null);
			}
		} else {
			// Try to find debugger for whole family
			debuggers = DeviceCoreDebuggerDescriptors.getDebuggersByFamilyConditions(family, toolchain, core,
					deviceRevision, platform, null);
		}

		// Restricted debuggers are dropped by id before they are resolved to descriptors.
		debuggers = removeNPWRestrictedDebuggers(debuggers);
		DebuggerRegistry debuggerRegistry = DebuggerDescriptors.getDebuggerRegistry();
		// An id unknown to the registry resolves to null, which isAccepted rejects.
		debuggers.stream().filter(id -> !rankedIds.contains(id)).distinct().map(debuggerRegistry::getDebuggerDescriptor)
				.forEach(debuggerDescriptor -> {
			if (isAccepted(debuggerDescriptor)) {
				configs.add(new ConfigurationDescriptor(debuggerDescriptor, tag, registry));
			}
		});

		return configs;

	}

	/**
	 * Returns list of suitable DebuggerDescriptors for specific conditions.
	 * 
	 * @param device         the name of device
	 * @param deviceRevision the revision of device
	 * @param family         the family name
	 * @param toolchain      the toolchain name
	 * @param platform       the platform name
	 * @return list of debuggers descriptors
	 * @deprecated
	 */
	@Deprecated
	private static List<DebuggerDescriptor> getSuitableDebuggerDescriptors(String device, String deviceRevision,
			String family, String toolchain, String platform) {
		// Firstly try to find device with /appropriate revision (revision can be
		// empty/null)
		List<DebuggerDescriptor> acceptedDescriptors = new ArrayList<>();
		List<DeviceDebuggerDescriptor> deviceDebuggerDescriptors = new ArrayList<>();
		// Uses device plus revision, then device alone, then family alone. When neither device nor
		// family is set, the list stays empty and nothing is returned.
		if (device != null && !device.isEmpty() && deviceRevision != null && !deviceRevision.isEmpty()) {
			deviceDebuggerDescriptors = DeviceDebuggerDescriptors.getDeviceDebuggerDescriptors(device, deviceRevision,
					toolchain);

			// If device is specified without revision
		} else if (device != null && !device.isEmpty() && (deviceRevision == null || deviceRevision.isEmpty())) {
			deviceDebuggerDescriptors = DeviceDebuggerDescriptors.getDeviceDebuggerDescriptors(device, toolchain);

			// if device does not exists - try to find debugger for whole family
		} else if ((device == null || device.isEmpty()) && family != null && !family.isEmpty()) {
			deviceDebuggerDescriptors = DeviceDebuggerDescriptors.getDeviceDebuggerDescriptorByFamily(family,
					toolchain);
		}
		// Ascending rank order, so lower-ranked debuggers come first in the result.
		sortingByRank(deviceDebuggerDescriptors);

		// Check toolchain first, filter out invalid debuggers
		for (DeviceDebuggerDescriptor descriptor : deviceDebuggerDescriptors) {
			String dbgToolchainId = descriptor.getToolchainId();
			// A descriptor with no tool chain id applies to any tool chain. Otherwise its id must
			// equal the project's tool chain.
			if (dbgToolchainId != null && !dbgToolchainId.isEmpty() && !toolchain.equals(dbgToolchainId)) {
				continue;
			}
			DebuggerRegistry debuggerRegistry = DebuggerDescriptors.getDebuggerRegistry();
			DebuggerDescriptor debuggerDescriptor = debuggerRegistry.getDebuggerDescriptor(descriptor.getDebuggerId());
			// Both the descriptor's requirement and the debugger's launch setup must pass.
			if (!isResolvedRequirements(descriptor, platform) || !isAccepted(debuggerDescriptor)) {
				continue;
			}

			acceptedDescriptors.add(debuggerDescriptor);
		}
		return acceptedDescriptors;
	}

	/**
	 * Verifies if device descriptors by the given id are present in runtime
	 * registry and logs warning messages if missing.
	 * 
	 * @param family the ID of the family
	 * @param device the ID of the device
	 * @param core   the ID of the core
	 */
	private static void verify(String family, String device, String core) {
		FamilyDescriptor familyDescriptor = FamilyDescriptors.getFamilyDescriptor(family);
		if (familyDescriptor == null) {
			String msg = NLS.bind("Family desriptor was not found by id: {0}", family);
			S32DSWizardPlugin.logWarning(msg);
		}
		DeviceDescriptor deviceDescriptor = DeviceDescriptors.getDeviceDescriptor(device);
		if (deviceDescriptor == null) {
			String msg = NLS.bind("Device desriptor was not found by id: {0}", device);
			S32DSWizardPlugin.logWarning(msg);
		}
		CoreDescriptor coreDescriptor = CoreDescriptors.getCoreDescriptor(core);
		if (coreDescriptor == null) {
			String msg = NLS.bind("Core desriptor was not found by id: {0}", core);
			S32DSWizardPlugin.logWarning(msg);
		}
	}

	/**
	 * Sort debugger descriptors by rank to get debuggers for specific debugging.
	 * 
	 * @param deviceDebuggerDescriptors list of debugger descriptors without sorting.
	 */
	private static void sortingByRank(List<DeviceDebuggerDescriptor> deviceDebuggerDescriptors) {
		Collections.sort(deviceDebuggerDescriptors, new Comparator<DeviceDebuggerDescriptor>() {
			@Override
			public int compare(final DeviceDebuggerDescriptor o1, final DeviceDebuggerDescriptor o2) {
				return Integer.compare(o1.getRank(), o2.getRank());
			}
		});
	}

	/**
	 * Return a list of configurations descriptors for debugger parameter based on
	 * given tag.
	 * 
	 * @param tag the tag of contribution parameter
	 * @return list of configurations
	 */
	public static List<ConfigurationData> getDebuggerConfigurationData(String tag, ModelRegistry registry) {
		// Offers every registered debugger with a usable launch setup, without device or family
		// filtering.
		List<ConfigurationData> configs = new ArrayList<>();
		List<DebuggerDescriptor> debuggerDescriptors = DebuggerDescriptors.getDebuggerRegistry()
				.getDebuggerDescriptors();
		for (DebuggerDescriptor descriptor : debuggerDescriptors) {
			if (isAccepted(descriptor)) {
				configs.add(new ConfigurationDescriptor(descriptor, tag, registry));
			}
		}
		return configs;

	}

	/**
	 * Return a list of configurations descriptors for debugger parameter based on
	 * given tag and descriptor.
	 * 
	 * @param tag                       the tag of contribution parameter
	 * @param deviceDebuggerDescriptors the device debugger descriptors
	 * @return list of configurations
	 */
	private static List<ConfigurationData> getDebuggerConfigurationData(String tag, ModelRegistry registry,
			List<DeviceDebuggerDescriptor> deviceDebuggerDescriptors) {
		List<ConfigurationData> configs = new ArrayList<>();
		for (DeviceDebuggerDescriptor descriptor : deviceDebuggerDescriptors) {
			DebuggerDescriptor debuggerDescriptor = DebuggerDescriptors.getDebuggerRegistry()
					.getDebuggerDescriptor(descriptor.getDebuggerId());
			if (isAccepted(debuggerDescriptor)) {
				configs.add(new ConfigurationDescriptor(debuggerDescriptor, tag, registry));
			}
		}
		return configs;
	}

	/**
	 * The requirement has the form "bundle::<symbolic name>;<version>" or
	 * "platform::<condition>;<value>". An empty or missing requirement always passes. An unknown
	 * kind or a malformed expression fails.
	 */
	private static boolean isResolvedRequirements(DeviceDebuggerDescriptor descriptor, String platfrom) {
		String requirement = descriptor.getRequirement();
		if (requirement == null || requirement.isEmpty()) {
			return true;
		}
		String[] requirements = requirement.split("::");
		if (WizardProjectContextRequirement.CONTEXT_REQUIREMENT_BUNDLE.equals(requirements[0])) {
			String[] bundleRequirements = requirements[1].split(";");
			// A bundle requirement without a version part fails.
			if (bundleRequirements.length > 1) {

				// A malformed version string makes the OSGi Version constructor throw
				// IllegalArgumentException.
				Version restrictionByVersion = new Version(bundleRequirements[1]);
				// Platform.getBundles treats the version as a lower bound. The loop below then
				// requires the same major, minor and micro, ignoring the qualifier. For example,
				// 1.2.3 accepts 1.2.3.qualifier but rejects 1.2.4.
				Bundle[] bundles = Platform.getBundles(bundleRequirements[0],
						restrictionByVersion.toString());

				// When no bundle is installed, the null result falls through to false.
				if (bundles != null) {
					for (Bundle bundle : bundles) {
						Version originalVersion = bundle.getVersion();
						// Compare three version of string only
						if (originalVersion.getMajor() == restrictionByVersion.getMajor()
								&& originalVersion.getMinor() == restrictionByVersion.getMinor()
								&& originalVersion.getMicro() == restrictionByVersion.getMicro()) {
							return true;
						}

					}
					return false;
				}
			}
		} else if (WizardProjectContextRequirement.CONTEXT_REQUIREMENT_PLATFORM.equals(requirements[0])) {
			String[] expression = requirements[1].split(";");
			if (expression.length == 2) {
				String condition = expression[0];
				String conditionValue = expression[1];
				// An empty condition means equal. "platform::;X" passes only when the platform is
				// X. "platform::notequal;X" passes for any other platform. Unrecognised conditions
				// fail.
				if (condition.isEmpty()) {
					condition = WizardProjectContextRequirement.CONTEXT_CONDITION_EQUAL;
				}
				if (condition.equals(WizardProjectContextRequirement.CONTEXT_CONDITION_EQUAL)) {
					return platfrom.equals(conditionValue);
				}
				if (condition.equals(WizardProjectContextRequirement.CONTEXT_CONDITION_NONEQUAL)) {
					return !platfrom.equals(conditionValue);
				}
			}
		}
		return false;

	}

	public static DataSet createDataSetByConfigurationData(String tag, AbstractContext context,
			List<ConfigurationData> configurationDescriptors) {
		// An existing dataset registered under the tag serves as the template. Otherwise a new
		// dataset is created from the registry.
		DataSet defDataSet = context.getDataSet(tag);
		if (defDataSet == null) {
			return DataFactory.createDataSet(tag, context.getRegistry(), null, configurationDescriptors);
		} else {
			return DataFactory.createDataSetFrom(defDataSet, configurationDescriptors);
		}
	}

	/**
	 * Checks if debugger descriptor is accepted if it has launch and launch
	 * configuration type
	 * 
	 * @param debuggerDescriptor the debugger descriptor
	 * @return true if debugger descriptor is accepted, otherwise false
	 */
	private static boolean isAccepted(DebuggerDescriptor debuggerDescriptor) {
		// A debugger is accepted only if it has at least one launch configuration descriptor and
		// every launch configuration type those descriptors name is registered with the launch
		// manager.
		if (debuggerDescriptor == null) {
			return false;
		}
		// debugger has launch configuration
		final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		List<DebuggerLaunchConfigurationDescriptor> configurations = DebuggerLaunchConfigurationDescriptors
				.getDebuggerLaunchConfigurationRegistry()
				.getDebuggerLaunchConfigurationDescriptorsByDebuggerId(debuggerDescriptor.getId());

		// Debugger does not have launch configurationdescriptors - mark invalid
		// debugger
		if (configurations.isEmpty()) {
			return false;
		}

		for (DebuggerLaunchConfigurationDescriptor configuration : configurations) {
			String launchConfigurationTypeId = configuration.getLaunchConfigurationTypeIdentifier();
			ILaunchConfigurationType launchCfg = launchManager.getLaunchConfigurationType(launchConfigurationTypeId);
			if (launchCfg == null) {
				return false;
			}
		}

		return true;

	}

	/**
	 * Removes debuggers, which are defined as restricted from the reservation
	 * mechanism from the given list.
	 * 
	 * @param debuggerIds the list of debugger identifiers from which restricted will
	 *                    be removed
	 * @return the given list without restricted debuggers
	 */
	public static List<String> removeNPWRestrictedDebuggers(List<String> debuggerIds) {
		// Removes a reserved id when the descriptor's OS is the current one or no OS is given. The
		// given list is changed in place, so it must be mutable. Every occurrence of a reserved
		// id is dropped.
		HardwareReservationDescriptors.getHardwareReservationDescriptorByType(NPW_RESTRICTED_DEBUGGERS).stream()
				.forEach(descriptor -> {
					String debuggerId = descriptor.getBuildObject();
					OSFamily restrictedOS = descriptor.getOperatingSystem();
					if (debuggerIds.contains(debuggerId)) {
						if (restrictedOS != null) {
							if (restrictedOS.isCurrent()) {
								debuggerIds.removeAll(Collections.singletonList(debuggerId));
							}
						} else {
							// There's no OS specified, so disable it for any OS
							debuggerIds.removeAll(Collections.singletonList(debuggerId));
						}
					}
				});
		return debuggerIds;
	}
}
