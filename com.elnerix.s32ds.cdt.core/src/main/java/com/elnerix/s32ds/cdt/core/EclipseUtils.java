/*
 * Static helpers that find the workbench window, shell and page to work with, the project the user
 * is on, and an external setting of a C/C++ project's active configuration, and that show error
 * dialogs. getShell and getActivePage both use the same window lookup, and getSelectedProject uses
 * getActivePage. That lookup falls back from the active window to the first open one. openError
 * hands its dialog to the UI thread, so any thread can call it.
 */
package com.elnerix.s32ds.cdt.core;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICExternalSetting;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;

/**
 * Workbench and workspace helpers shared by the plug-ins.
 */
public class EclipseUtils {

	/**
	 * The class holds only static methods, so the constructor is private.
	 */
	private EclipseUtils() {
	}

	private static IWorkbenchWindow getActiveWindow() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// When no window is active but some are open, the first open window is used, so callers
		// still get a shell and page; the result is null only when no window exists.
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window;
	}

	public static Shell getShell() {
		IWorkbenchWindow window = getActiveWindow();
		// With no workbench window, the display's active shell is used; it can itself be null.
		return window != null ? window.getShell() : Display.getDefault().getActiveShell();
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWindow();
		// Callers must handle null here when no workbench window is open.
		return window != null ? window.getActivePage() : null;
	}

	public static IProject getProjectByName(String name) {
		// The workspace root returns a handle whether or not the project exists, so callers that
		// need a real project must check exists().
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * The project of the active editor, else of the first selected resource; null when there is none.
	 */
	public static IProject getSelectedProject() {
		IWorkbenchPage page = getActivePage();
		if (page == null) {
			return null;
		}
		// The active editor's file wins over the selection, so a project chosen in a view is
		// ignored while an editor on a workspace file is active.
		if (page.getActiveEditor() != null) {
			IResource resource = ResourceUtil.getResource(page.getActiveEditor().getEditorInput());
			if (resource != null) {
				return resource.getProject();
			}
		}
		if (page.getSelection() instanceof IStructuredSelection) {
			// Only the first selected element is looked at, and it counts only if it is or adapts
			// to a resource.
			IResource resource = Adapters.adapt(((IStructuredSelection) page.getSelection()).getFirstElement(),
					IResource.class);
			if (resource != null) {
				return resource.getProject();
			}
		}
		return null;
	}

	public static void openError(String title, String msg, Throwable e) {
		Status status = new Status(Status.ERROR, FSLCCorePlugin.PLUGIN_ID, msg, e);
		// syncExec runs the dialog on the UI thread and blocks the calling thread until the modal
		// dialog is closed.
		Display.getDefault().syncExec(() -> ErrorDialog.openError(getShell(), title, msg, status));
	}

	public static boolean isWindows64() {
		// This is true only for Windows on x86_64; 32-bit Windows and all other systems give
		// false.
		return Platform.OS_WIN32.equals(Platform.getOS()) && Platform.ARCH_X86_64.equals(Platform.getOSArch());
	}

	/**
	 * The value of the entry named key among the external settings of the project's active
	 * configuration; null when the project has no description or no such entry.
	 */
	public static String readExternalSetting(String key, IProject project) {
		// Passing false asks for the read-only description, so this lookup changes nothing in the
		// project.
		ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, false);
		ICConfigurationDescription configuration = description == null ? null : description.getActiveConfiguration();
		if (configuration == null) {
			return null;
		}
		for (ICExternalSetting setting : configuration.getExternalSettings()) {
			for (ICSettingEntry entry : setting.getEntries()) {
				// The settings and their entries are scanned in order and the first entry whose
				// name equals key wins; key must not be null.
				if (key.equals(entry.getName())) {
					return entry.getValue();
				}
			}
		}
		return null;
	}
}
