package com.ralvelor.s32ds.cle.runtime.hardware.debugger;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * A debugger for the cores of a device or a family: {@code <deviceCoreDebugger deviceId familyId
 * deviceCoreId coreId toolchainId revision platform archetypeId debuggerId/>}. Conditions left
 * empty fit any value.
 */
public class DeviceCoreDebuggerDescriptor extends EntityDescriptor {

	public DeviceCoreDebuggerDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getDeviceId() {
		return getAttribute("deviceId"); //$NON-NLS-1$
	}

	public String getFamilyId() {
		return getAttribute("familyId"); //$NON-NLS-1$
	}

	public String getDeviceCoreId() {
		return getAttribute("deviceCoreId"); //$NON-NLS-1$
	}

	public String getDebuggerId() {
		return getAttribute("debuggerId"); //$NON-NLS-1$
	}

	/**
	 * True when the tool chain, hardware core, device revision, platform and archetype conditions
	 * fit the given values.
	 */
	public boolean fits(String toolchainId, String coreId, String revision, String platform, String archetypeId) {
		return DeviceDebuggerDescriptor.fits(getAttribute("toolchainId"), toolchainId) //$NON-NLS-1$
				&& DeviceDebuggerDescriptor.fits(getAttribute("coreId"), coreId) //$NON-NLS-1$
				&& DeviceDebuggerDescriptor.fits(getAttribute("revision"), revision) //$NON-NLS-1$
				&& DeviceDebuggerDescriptor.fits(getAttribute("platform"), platform) //$NON-NLS-1$
				&& DeviceDebuggerDescriptor.fits(getAttribute("archetypeId"), archetypeId); //$NON-NLS-1$
	}
}
