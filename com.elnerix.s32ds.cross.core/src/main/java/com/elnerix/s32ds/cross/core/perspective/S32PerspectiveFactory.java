/*
 * Sets up the starting layout of a C development perspective. Three view folders go around the
 * editor area, with CDT and workbench action sets and Show View shortcuts. New-wizard shortcuts
 * are added for each project, folder, file and type wizard ID that CWizardRegistry returns.
 */
package com.elnerix.s32ds.cross.core.perspective;

import java.util.stream.Stream;

import org.eclipse.cdt.internal.ui.wizards.CWizardRegistry;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 *
 * This class defines the initial layout of the S32 perspective.
 *
 */
public class S32PerspectiveFactory implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		/* define Folders and Views */
		String editorArea = layout.getEditorArea();
		// The ratio is the share kept by the top or left part of the split, so this folder gets a
		// quarter of the editor area's width.
		IFolderLayout topLeftFolder = layout.createFolder("topLeft", IPageLayout.LEFT, 0.25f, editorArea);
		topLeftFolder.addView("org.eclipse.ui.navigator.ProjectExplorer");
		// Placeholders open nothing now; they only decide that these views land in this folder
		// when opened later.
		Stream.of("org.eclipse.cdt.ui.CView",
				"org.eclipse.ui.views.ResourceNavigator",
				"org.eclipse.ui.views.BookmarkView").forEach(topLeftFolder::addPlaceholder);

		// The editor area has already lost its left quarter, so this folder spans only the
		// remaining width and takes the bottom 25% of its height.
		IFolderLayout bottomFolder = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea);
		Stream.of("org.eclipse.ui.views.ProblemView", 
				"org.eclipse.ui.views.TaskList",
				"org.eclipse.ui.console.ConsoleView",
				"org.eclipse.ui.views.PropertySheet").forEach(bottomFolder::addView);

		IFolderLayout topRightFolder = layout.createFolder("topRight", IPageLayout.RIGHT, 0.75f, editorArea);
		topRightFolder.addView("org.eclipse.ui.views.ContentOutline");

		/* define Action Sets */
		Stream.of("org.eclipse.cdt.ui.SearchActionSet",
				"org.eclipse.cdt.ui.CElementCreationActionSet", 
				"org.eclipse.ui.NavigateActionSet").forEach(layout::addActionSet);

		/* define View Shortcuts */
		Stream.of("org.eclipse.ui.console.ConsoleView",
				"org.eclipse.search.ui.views.SearchView",
				"org.eclipse.ui.views.ContentOutline",
				"org.eclipse.ui.views.ProblemView",
				"org.eclipse.cdt.ui.CView",
				"org.eclipse.ui.views.ResourceNavigator",
				"org.eclipse.ui.views.PropertySheet",
				"org.eclipse.ui.views.TaskList").forEach(layout::addShowViewShortcut);

		/* define Wizard Shortcuts */
		Stream.of(CWizardRegistry.getProjectWizardIDs(), CWizardRegistry.getFolderWizardIDs(),
				CWizardRegistry.getFileWizardIDs(), CWizardRegistry.getTypeWizardIDs())
			.flatMap(Stream::of).forEach(layout::addNewWizardShortcut);
	}
}
