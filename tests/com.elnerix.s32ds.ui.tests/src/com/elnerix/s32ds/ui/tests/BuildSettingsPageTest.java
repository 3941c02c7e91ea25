package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.tests.TestProjects;

/**
 * M5: the build settings property page of a C project, a page of several tabs.
 */
public class BuildSettingsPageTest {
	static final String PAGE = "com.elnerix.s32ds.cross.core.settings.FLSPageBuildSettings";

	@Test
	void propertyPageShowsTheConfigurationsInTabs() throws Exception {
		IProject project = TestProjects.cProject("settings", "Debug", "Release");
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), project, PAGE, new String[] { PAGE }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertEquals(PAGE, dialog.getSelectedPage().getClass().getName());
			TabFolder tabs = UiTestUtil.find((Composite) dialog.getShell(), TabFolder.class, null);
			assertNotNull(tabs);
			assertEquals(1, tabs.getItemCount());
		} finally {
			dialog.close();
		}
	}
}
