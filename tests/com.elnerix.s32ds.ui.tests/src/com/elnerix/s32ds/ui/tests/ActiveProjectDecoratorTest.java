/*
 * Checks that the active project decorator gives the project of the active editor a bold font, and
 * moves that font to the other project when that project's editor becomes active. A recording
 * decoration captures only the font the decorator sets, so a null result means no font was set.
 * The decorator is disabled and re-enabled before use, so the test exercises a decorator instance
 * created while the workbench window is already open.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.tests.TestProjects;

/**
 * The project of the active editor is shown in bold.
 */
public class ActiveProjectDecoratorTest {

	/**
	 * Implements IDecoration with no-op methods except setFont, whose argument it keeps in font,
	 * and returns null for the decoration context.
	 */
	static class Decoration implements IDecoration {
		Font font;

		@Override
		public void addPrefix(String prefix) {
		}

		@Override
		public void addSuffix(String suffix) {
		}

		@Override
		public void addOverlay(ImageDescriptor overlay) {
		}

		@Override
		public void addOverlay(ImageDescriptor overlay, int quadrant) {
		}

		@Override
		public void setForegroundColor(Color color) {
		}

		@Override
		public void setBackgroundColor(Color color) {
		}

		@Override
		public void setFont(Font font) {
			this.font = font;
		}

		@Override
		public IDecorationContext getDecorationContext() {
			return null;
		}
	}

	/**
	 * Decorates the project with a fresh Decoration, so a font set for an earlier project never
	 * carries over.
	 */
	private static Font decorate(ILightweightLabelDecorator decorator, IProject project) {
		Decoration decoration = new Decoration();
		decorator.decorate(project, decoration);
		return decoration.font;
	}

	@Test
	void activeEditorsProjectIsBold() throws Exception {
		IProject a = TestProjects.cProject("activeA", "Debug");
		IProject b = TestProjects.cProject("activeB", "Debug");
		IFile fileA = TestProjects.file(a, "a.c", "int a;\n");
		IFile fileB = TestProjects.file(b, "b.c", "int b;\n");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IDecoratorManager decorators = PlatformUI.getWorkbench().getDecoratorManager();
		String id = "com.elnerix.s32ds.cdt.core.ActiveProjectDecorator";
		// enabled again, as in the Label Decorations preferences, the decorator is made anew while the window is
		// already open, as at start, when a view next decorates a project
		window.getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		decorators.setEnabled(id, false);
		decorators.setEnabled(id, true);
		// Re-enabling makes the decorator instance later rather than at once, so the test polls
		// for up to 10000 ms before reading it.
		assertTrue(UiTestUtil.waitFor(() -> decorators.getLightweightLabelDecorator(id) != null, 10000));
		ILightweightLabelDecorator decorator = decorators.getLightweightLabelDecorator(id);

		IWorkbenchPage page = window.getActivePage();
		IDE.openEditor(page, fileA);
		Font bold = decorate(decorator, a);
		assertTrue((bold.getFontData()[0].getStyle() & SWT.BOLD) != 0);
		assertNull(decorate(decorator, b));

		IDE.openEditor(page, fileB);
		// The same bold font now goes to b, and a gets none.
		assertEquals(bold, decorate(decorator, b));
		assertNull(decorate(decorator, a));
		// Closes the editors without saving, so later tests start with no active editor.
		page.closeAllEditors(false);
	}
}
