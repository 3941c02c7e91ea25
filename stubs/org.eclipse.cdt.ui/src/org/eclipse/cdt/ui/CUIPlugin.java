/* Stand-in for CDT's UI plug-in (not served anywhere): its activator, log and resource strings, the working copies of
 * C files (of the documents of their editors) and the active shell. */
package org.eclipse.cdt.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.ui"; //$NON-NLS-1$

	private static CUIPlugin plugin;

	/**
	 * The working copy of the C file that an editor input shows, or null for any other input. While an editor has the
	 * file open, the working copy's buffer is the editor's document, and its elements are those of the document.
	 */
	private final IWorkingCopyManager workingCopyManager = input -> {
		IFile file = ResourceUtil.getFile(input);
		ICElement element = file == null ? null : CoreModel.getDefault().create(file);
		try {
			if (!(element instanceof ITranslationUnit) || DocumentBuffer.fileBuffer(file) == null) {
				return element instanceof ITranslationUnit ? ((ITranslationUnit) element).getWorkingCopy() : null;
			}
			IWorkingCopy copy = ((ITranslationUnit) element).getSharedWorkingCopy(null, DocumentBuffer.FACTORY);
			// a reparse that computes the AST leaves a read lock of the index to the caller, as CDT's reconciler has it
			IASTTranslationUnit ast = copy.reconcile(true, false, null);
			if (ast != null && ast.getIndex() != null) {
				ast.getIndex().releaseReadLock();
			}
			return copy;
		} catch (CModelException e) {
			getDefault().getLog().log(e.getStatus());
			return null;
		}
	};

	public CUIPlugin() {
		plugin = this;
	}

	public static CUIPlugin getDefault() {
		return plugin;
	}

	public IWorkingCopyManager getWorkingCopyManager() {
		return workingCopyManager;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t));
	}

	/** The text of a key of this plug-in's resources, or the key between '!' when there is none. */
	public static String getResourceString(String key) {
		try {
			return ResourceBundle.getBundle("org.eclipse.cdt.ui.CUIPluginResources").getString(key); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}
}
