/*
 * Shows SDK header files in a tree and adds a checkbox column in which the user marks files as
 * include files, keyed by toolchain id. The label provider, editing support and the "include
 * all/none" menu actions all read and write the shared includeFiles map. Marks added by the
 * checkbox or by "include all" go under the id that rootToolChainHolder reports at that moment.
 * The content provider lists the root SDK's matched headers first, then one ModuleResources entry
 * per referenced module that has an SDK.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.internal.ExtendedPath;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class HeaderFilesTreeViewer extends CustomTreeViewer {

	public static final String HEADERS_SUFFIX = "H"; //$NON-NLS-1$

	private static final int INCLUDE_ALL_MENUITEM_ID = 5;
	private static final int INCLUDE_NONE_MENUITEM_ID = 6;

	/**
	 * Maps a toolchain id to the header paths marked under it; LinkedHashMap keeps toolchain ids
	 * in the order they were first marked.
	 */
	private Map<String, List<IExtendedPath>> includeFiles = new LinkedHashMap<>();
	/**
	 * Read on every mark rather than cached, so the current toolchain choice decides where a new
	 * mark is filed.
	 */
	private TCHolder rootToolChainHolder;

	private class IncludeFilesColumnLabelProvider extends CellLabelProvider {
		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				boolean isInclude = isIncludeFilesContainPath(path);
				// In a read-only viewer any file counts as selected; when editable, the file must
				// also be in toSelect.
				boolean isFileAndSelected = path.toFile().isFile() && (!isEditable || toSelect.contains(path));
				// ICONS is indexed [included][selectable file]; for example, an included file
				// outside toSelect in an editable viewer gets ICONS[1][0].
				cell.setImage(ICONS[isInclude ? 1 : 0][isFileAndSelected ? 1 : 0]);
			}
		}
	}

	/**
	 * Scans every toolchain's list, so a path marked under any toolchain shows as included.
	 */
	private boolean isIncludeFilesContainPath(IExtendedPath path) {
		if (includeFiles != null) {
			if (includeFiles.values().stream().flatMap(Collection::stream).anyMatch(s -> s.equals(path)))
				return true;
		}
		return false;
	}

	private class IncludeFilesColumnEditingSupport extends EditingSupport {

		private final CheckboxCellEditor editor;

		public IncludeFilesColumnEditingSupport(ColumnViewer viewer) {
			super(viewer);
			editor = new CheckboxCellEditor();
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			if (isEditable && element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				// Only files that are also in toSelect can be toggled; directories and unselected
				// files stay fixed.
				return path.toFile().isFile() && toSelect.contains(path);
			}
			return false;
		}

		@Override
		protected Boolean getValue(Object element) {
			if (element instanceof IExtendedPath)
				return isIncludeFilesContainPath((IExtendedPath) element);
			return false;
		}

		@Override
		protected void setValue(Object element, Object value) {
			boolean isIncludeFile = (boolean) value;

			// An added mark is filed under the toolchain chosen now, not the one active when the tree
			// was built; a removed mark is cleared from every toolchain.
			String rootToolChainId = rootToolChainHolder.getTCId();

			IExtendedPath includeFilePath = (IExtendedPath) element;
			// Adding does not check for an existing entry; removeAll with a singleton drops every
			// copy, and the toolchain key stays even when its list becomes empty.
			if (isIncludeFile)
				includeFiles.computeIfAbsent(rootToolChainId, (s) -> new ArrayList<>()).add(includeFilePath);
			else
				includeFiles.values().forEach(list -> list.removeAll(Collections.singleton(includeFilePath)));

			// Refresh makes the label provider redraw the checkbox images from the updated map.
			getViewer().refresh();
		}

	}

	public HeaderFilesTreeViewer(Composite parent, boolean isEdiatable, String[][] heads, TCHolder rootToolChainHolder) {
		super(parent, SDKSupportPlugin.headersMatcher, isEdiatable, false, HEADERS_SUFFIX, heads);
		this.rootToolChainHolder = rootToolChainHolder;
	}

	public Map<String, List<IExtendedPath>> getIncludeFiles() {
		// Returns the live map, not a copy, so later marks are visible to the caller.
		return includeFiles != null ? includeFiles : Collections.emptyMap();
	}

	public void setIncludedFiles(Map<String, List<IExtendedPath>> includeFiles) {
		// Keeps the caller's map by reference; marks made in the viewer modify that same map.
		this.includeFiles = includeFiles == null ? new LinkedHashMap<>() : includeFiles;
	}

	@Override
	public void clearSelected() {
		super.clearSelected();
		// Clearing the selection also drops every include mark.
		includeFiles.clear();
	}

	@Override
	protected ITreeContentProvider getSourceTreeContentProvider() {
		return new HeaderFilesTreeContentProvider();
	}

	private class HeaderFilesTreeContentProvider extends SourcesTreeContentProvider {
		@Override
		protected Object[] getModulesResources(SdkDataHolder sdkDataHolder) {
			// LinkedHashSet keeps the root entries ahead of the module entries and skips any
			// element equal to one already added.
			Set<Object> result = new LinkedHashSet<>();
			result.addAll(getMatchedChildren(sdkDataHolder.getRootPath()));

			Set<SdkModule> refModules = sdkDataHolder.getModulesHolder();
			for (SdkModule refModule : refModules) {

				ISDK refSdk = refModule.getSdk();
				// Modules without an SDK contribute nothing.
				if (refSdk == null) {
					continue;
				}

				IExtendedPath rootPath = ExtendedPath.fromOSString(refSdk.getHeader().getBasePath(), true);
				List<IExtendedPath> resourcesPaths = refSdk.getRoot().getHeaders().stream().map(SdkResource::getPath)
						.collect(Collectors.toList());
				result.add(new ModuleResources(refModule.getName(), rootPath,
						resourcesPaths));
			}
			return result.toArray();
		}

	};

	@Override
	protected void addExtraColumns(String[][] heads) {
		super.addExtraColumns(heads);

		TreeViewerColumn includeFilesColumn = new TreeViewerColumn(viewer, SWT.NONE);
		includeFilesColumn.getColumn().setText(Messages.HeaderFilesTreeViewer_include_files_column_title);
		includeFilesColumn.getColumn().setWidth(50);
		includeFilesColumn.setLabelProvider(new IncludeFilesColumnLabelProvider());
		// Without editing support a read-only viewer only shows the images.
		if (isEditable)
			includeFilesColumn.setEditingSupport(new IncludeFilesColumnEditingSupport(viewer));
	}

	@Override
	protected boolean isDirectorySelectable(IExtendedPath directory) {
		if (!super.isDirectorySelectable(directory)) {

			// A directory the base rule rejects is still selectable if it holds no regular files
			// directly, e.g. one containing only subfolders; an unreadable listing (null) means
			// not selectable.
			File[] listFiles = directory.toFile().listFiles();
			if (listFiles != null) {
				return Arrays.stream(listFiles).noneMatch(File::isFile);
			}
			return false;
		} else
			return true;
	}

	@Override
	protected List<IExtendedPath> getMatchedSelectableFolders(IExtendedPath parentPath) {
		File[] listFiles = parentPath.toFile().listFiles();
		// Only immediate subdirectories are checked, each through isDirectorySelectable.
		if (listFiles != null)
			return Arrays.stream(listFiles).filter(File::isDirectory)
					.map(dir -> ExtendedPath.fromOSString(dir.getAbsolutePath(), true))
					.filter(this::isDirectorySelectable).collect(Collectors.toList());

		return Collections.emptyList();
	}

	@Override
	protected Menu getMenu(Tree tree) {
		Menu menu = super.getMenu(tree);

		new MenuItem(menu, SWT.SEPARATOR);

		// These ids are the ones switchSelection matches on.
		addItem(menu, tree, Messages.HeaderFilesTreeViewer_menuitem_include_all_title, INCLUDE_ALL_MENUITEM_ID);

		addItem(menu, tree, Messages.HeaderFilesTreeViewer_menuitem_include_none_title, INCLUDE_NONE_MENUITEM_ID);

		return menu;
	}

	@Override
	protected void switchSelection(Tree tree, int id) {
		// The base class handles its own ids first; the include map is then adjusted to match.
		super.switchSelection(tree, id);
		switch (id) {

		case 2:
		case INCLUDE_NONE_MENUITEM_ID: {
			includeFiles.clear();
			break;
		}
		case INCLUDE_ALL_MENUITEM_ID: {
			includeFiles.clear();
			// expandAll makes the viewer create TreeItems for every level, since includeItems only
			// walks items that already exist.
			viewer.expandAll();
			includeItems(tree.getItems());
			break;
		}
		default:
			break;
		}
	}

	private void includeItems(TreeItem[] treeItems) {
		for (TreeItem treeItem : treeItems) {
			Object data = treeItem.getData();
			if (data instanceof IExtendedPath) {

				String rootToolChainId = rootToolChainHolder.getTCId();

				IExtendedPath includeFilePath = (IExtendedPath) data;
				// Only paths in toSelect are marked, so "include all" covers the selected files.
				if (toSelect.contains(includeFilePath))
					includeFiles.computeIfAbsent(rootToolChainId, (s) -> new ArrayList<>()).add(includeFilePath);
			}
			// Recurses into children whether or not this item held a path, reaching nested files
			// under folders and module nodes.
			includeItems(treeItem.getItems());
		}
	}

}
