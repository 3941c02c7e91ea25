package com.ralvelor.s32ds.cle.runtime.hardware.debugger;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * A debugger that fits a device or a family:
 * {@code <deviceDebugger deviceId familyId revision toolchainId debuggerId requirement rank/>}.
 * An empty condition fits any value. requirement is "bundle::<name>;<version>" or
 * "platform::<condition>;<platform>"; a lower rank is offered first.
 */
public class DeviceDebuggerDescriptor extends EntityDescriptor {

	public DeviceDebuggerDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getDeviceId() {
		return getAttribute("deviceId"); //$NON-NLS-1$
	}

	public String getFamilyId() {
		return getAttribute("familyId"); //$NON-NLS-1$
	}

	public String getRevision() {
		return getAttribute("revision"); //$NON-NLS-1$
	}

	public String getToolchainId() {
		return getAttribute("toolchainId"); //$NON-NLS-1$
	}

	public String getDebuggerId() {
		return getAttribute("debuggerId"); //$NON-NLS-1$
	}

	public String getRequirement() {
		return getAttribute("requirement"); //$NON-NLS-1$
	}

	/**
	 * 0 when no rank is given.
	 */
	public int getRank() {
		String rank = getAttribute("rank"); //$NON-NLS-1$
		return rank.isEmpty() ? 0 : Integer.parseInt(rank);
	}

	/**
	 * True when the condition is empty or equals the value.
	 */
	public static boolean fits(String condition, String value) {
		return condition.isEmpty() || condition.equals(value);
	}
}
