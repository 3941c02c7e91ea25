/*
 * Registers two versions of DupSDK and attaches version 1.0 to a managed project's default
 * configuration. It then attaches version 2.0 twice, answering the confirmation dialog first with
 * Cancel and then with OK, and checks the returned result and isAttached for Debug after each
 * answer.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.tests.TestProjects;

/**
 * Attaching an SDK whose name is already attached in another version asks the user, and goes
 * ahead only on OK.
 */
public class SdkAttachConfirmTest {

	@Test
	void otherVersionOfAnAttachedSdkNeedsConfirmation() throws Throwable {
		Path dir = Files.createTempDirectory("dup");
		// Both versions share one base folder and differ only in version, which gives the ids
		// DupSDK_1.0_PATH and DupSDK_2.0_PATH.
		AbstractSDK.parseSDKsString("<sdks><sdk name=\"DupSDK\" version=\"1.0\" basePath=\"" + dir + "\"/>"
				+ "<sdk name=\"DupSDK\" version=\"2.0\" basePath=\"" + dir + "\"/></sdks>", null, ISDK.ORIGIN_EXT);
		IProject project = TestProjects.managedProject("dup", "com.elnerix.s32ds.cross.gnu.e200.exe");
		List<IConfiguration> debug = Arrays.asList(ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration());
		// No version of DupSDK is attached yet, so this first attach is expected to succeed with
		// no dialog answered.
		assertTrue(SDKAttach.attachToProjectConfigurations(SDKUtils.getSDKbyID("DupSDK_1.0_PATH"), debug, 0));
		ISDK second = SDKUtils.getSDKbyID("DupSDK_2.0_PATH");

		// The handler is set before the call because the dialog opens during it. The returned
		// array is passed to rethrow afterwards, so a failure inside the handler fails the test.
		Throwable[] failure = UiTestUtil.whenShellOpens("SDK Attach confirmation", shell -> UiTestUtil.press(shell, "Cancel"));
		// Cancel makes the call return false and leaves 2.0 unattached.
		assertFalse(SDKAttach.attachToProjectConfigurations(second, debug, 0));
		UiTestUtil.rethrow(failure);
		assertFalse(SDKAttach.isAttached(project.getName(), "Debug", second.getId()));

		failure = UiTestUtil.whenShellOpens("SDK Attach confirmation", shell -> UiTestUtil.press(shell, "OK"));
		// OK lets the same call go ahead, so it returns true and 2.0 is then attached to Debug.
		assertTrue(SDKAttach.attachToProjectConfigurations(second, debug, 0));
		UiTestUtil.rethrow(failure);
		assertTrue(SDKAttach.isAttached(project.getName(), "Debug", second.getId()));
	}
}
