/*
 * Shows an SDK's module tree with the paths listed in conflictedFiles picked out by a glob matcher
 * and offered for checking, so the user can choose which conflicting files to override in the
 * project. conflictedFiles maps each key to a set of conflicting paths; on OK each checked path is
 * filed under every key whose set holds it, building filesToOverride, and the tree's backup choice
 * is stored. Both results are read through getters afterwards; cancelling closes the dialog and
 * then shows a warning naming the SDK and project.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SDKConflictedFilesDialog extends TitleAreaDialog {
	private static final String HELP_CONTEXT_ID = "com.elnerix.s32ds.cross.sdk.support.SDK_conflicted_files_context"; //$NON-NLS-1$
	private ISDK sdk;
	private IProject project;
	private Map<String, Set<IExtendedPath>> conflictedFiles;
	/**
	 * Filled only by okPressed; stays empty when the dialog is cancelled.
	 */
	private Map<String, Set<IExtendedPath>> filesToOverride;
	private boolean isBackupFiles;
	private ConflictedFilesTreeViewer tree;

	public SDKConflictedFilesDialog(Shell parentShell, ISDK sdk, IProject project, Map<String, Set<IExtendedPath>> conflictedFiles) {
		super(parentShell);
		// All three arguments are required; a null fails here with NullPointerException rather
		// than later during layout.
		this.sdk = Objects.requireNonNull(sdk, "SDK must not be null"); //$NON-NLS-1$
		this.project = Objects.requireNonNull(project, "Project must not be null"); //$NON-NLS-1$
		this.conflictedFiles = Objects.requireNonNull(conflictedFiles);
		this.filesToOverride = new HashMap<>();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SDKConflictedFilesDialog_text);
	}
	
	/**
	 * Called when creating the dialog area of the dialog.
	 * This method calls the <code>createComposite</code> method to add
	 * various controls.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(parentComposite);
		String msg = "Conflicted files:";
		Composite contents = createComposite(parentComposite);
		setupViewer(contents, msg, createPathMatcher());
		return contents;
	}

	/**
	 * Builds one glob with brace alternatives. For example, paths a/b.h and c.h give
	 * "glob:{a/b.h,c.h,}". Glob metacharacters inside a path are escaped and match literally.
	 */
	private PathMatcher createPathMatcher() {
		StringBuilder sb = new StringBuilder("{"); //$NON-NLS-1$
		conflictedFiles.entrySet().stream().flatMap(e -> e.getValue().stream()).forEach(p -> {
			sb.append(escapeGlob(p.toPortableString())).append(',');
		});
		sb.append("}");
		return FileSystems.getDefault().getPathMatcher(new StringBuilder("glob:").append(sb.toString()).toString());
	}

	/**
	 * Prefixes every glob metacharacter, including comma and backslash, with a backslash. Example:
	 * inc/a{1}.h becomes inc/a\{1\}.h, so the braces cannot open a nested alternative group inside
	 * the outer one.
	 */
	private static String escapeGlob(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if ("\\*?[]{},".indexOf(c) >= 0) { //$NON-NLS-1$
				out.append('\\');
			}
			out.append(c);
		}
		return out.toString();
	}

	private Composite createComposite(Composite parentComposite) {
		Composite contents = new Composite(parentComposite, SWT.NONE);
		contents.setLayout(new GridLayout(3, false));
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 500;
		data.heightHint = 600;
		contents.setLayoutData(data);

		setTitle(Messages.SDKConflictedFilesDialog_message_title);
		setMessage(String.format(Messages.SDKConflictedFilesDialog_message_head, project.getName()));

		PlatformUI.getWorkbench().getHelpSystem().setHelp(contents, HELP_CONTEXT_ID);
		return contents;
	}

	/**
	 * Setup the sdk module tree viewer
	 */
	private CustomTreeViewer setupViewer(Composite parent, String label, PathMatcher matcher) {
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, true));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		 // Viewer with modules hierarchy
		String rootPath = sdk.getEnv().getValue();
		// With no root path from the SDK environment no tree is created, tree stays null and null
		// is returned; okPressed then stores no files and a false backup flag.
		if (rootPath != null) {
			CustomTreeViewer.SdkDataHolder sdkDataHolder = new CustomTreeViewer.SdkDataHolder();
			sdkDataHolder.setRootPath(rootPath);
			sdkDataHolder.setModulesHolder(sdk.getModules());
			tree = new ConflictedFilesTreeViewer(group, matcher);
			tree.setConflictedFiles(conflictedFiles);
			// The tree receives the union of all conflicted paths across keys, so a path listed
			// under two keys appears once here.
			tree.setInput(CustomTreeViewer.wrap(sdkDataHolder), conflictedFiles.entrySet().stream().flatMap(e -> e.getValue().stream()).collect(Collectors.toSet()), true);
		}
		return tree;
	}

	/**
	 * Returns the mapping of SDKs to their IExtendedPath files to override
	 * 
	 * @return files to override
	 */
	public Map<String, Set<IExtendedPath>> getFilesToOverride() {
		return filesToOverride;
	}
	
	/**
	 * Returns whether the overridden files should be backed up
	 * 
	 * @return backup flag
	 */
	public boolean isBackupFiles() {
		return isBackupFiles;
	}

	@Override
	protected void okPressed() {
		// Each checked path is added under every key whose set contains it. Example: if keys X and
		// Y both list inc/a.h and it is checked, filesToOverride gets X -> {inc/a.h} and Y ->
		// {inc/a.h}; the LinkedHashSet keeps the order in which getChecked returned the paths.
		for (IExtendedPath ep: tree == null ? new IExtendedPath[0] : tree.getChecked()) {
			conflictedFiles.entrySet().stream().filter(e -> e.getValue().contains(ep)).map(Map.Entry::getKey).forEach(sdkId -> {
				filesToOverride.computeIfAbsent(sdkId, s -> new LinkedHashSet<>()).add(ep);
			});
		}
		isBackupFiles = tree != null && tree.isBackupFiles();
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
		// super.cancelPressed runs first, so the warning appears after the dialog's own cancel
		// handling, naming the SDK id and the project.
		MessageDialog.openWarning(getShell(), "Warning", String.format(Messages.SDKAttach_Not_attached_to_prj, sdk.getId(), project.getName()));
	}
}
