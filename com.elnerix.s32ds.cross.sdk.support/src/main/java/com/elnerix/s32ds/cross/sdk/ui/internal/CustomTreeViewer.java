/*
 * Shows an SDK root, the resources of the modules it references and the matched files and folders
 * below them in an SWT tree. When editable, the tree has Select and Copy checkbox columns;
 * otherwise it has one read-only marker column per path set. Editable state lives in three sets:
 * toSelect for files, toSelectFolder for directories and toCopy for files marked to copy. The
 * editing supports write these sets, the label providers draw icons from them, and getChecked
 * merges them back into paths with their copy flag set. A setInput overload must run before the
 * tree renders, since it stores checkedStore, seeds the sets or multiData and then sets the input.
 * With expand it also restores each row's expansion state from instance preferences.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.IFileFilter;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.internal.ExtendedPath;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModulesHolder;

import java.io.File;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings({ "restriction", "unchecked" })
public class CustomTreeViewer {
	protected final TreeViewer viewer;
	// Files whose Copy box is set; getChecked turns membership into each returned path's copy
	// flag.
	private final Set<IExtendedPath> toCopy = new HashSet<>();
	// Insertion-ordered, so getChecked lists files in the order they were selected, after the
	// folders.
	protected final Set<IExtendedPath> toSelect = new LinkedHashSet<>();
	// Directories checked in the Select column, plus the parent folder of every seeded file.
	protected final Set<IExtendedPath> toSelectFolder = new HashSet<>();
	protected final static int SEL_ALL = 1;
	protected final static int SEL_NON = 2;
	private final static int COPY_ALL = 3;
	private final static int COPY_NON = 4;
	// Preference key prefix; a full key is TREE_ + suffix + '_' + the element's toString, e.g.
	// TREE_x_/sdk/src.
	private final static String TREE_KEY = "TREE_";
	// When true, seeding one file selects every matched file in its folder, and single files
	// cannot be toggled in the Select column.
	private final boolean selectSiblings;

	// Indexes into the second dimension of multiData.
	protected static final int DATA_COPY = 0;
	protected static final int DATA_SELECT = 1;
	protected static final int DATA_SELECT_FOLDER = 2;
	// One row per read-only column, each holding copy, select and select-folder lists; stays null
	// until a two-dimensional setInput runs.
	protected IExtendedPath.PathList[][] multiData = null;

	// Paths from the last setInput; in read-only mode isSelected matches files against them to
	// filter the tree.
	private IExtendedPath[] checkedStore;

	// Row 0 holds column titles, row 1 the matching tooltips.
	protected String[][] heads;

	// Passed to matchedChildren so the content provider lists only files isSelected accepts; in
	// editable mode every file passes.
	private final IFileFilter selectedFileFilter = new IFileFilter() {

		@Override
		public boolean accept(File f) {
			return isSelected(f);
		}
	};

	// Keeps expansion-state keys of different viewer instances apart.
	private final String suffix;
	protected final boolean isEditable;
	protected final PathMatcher matcher;

	// Installed only when editable; the two select items and the two copy items are split by a
	// separator.
	protected Menu getMenu(final Tree t) {
		Menu m = new Menu(t);
		addItem(m, t, "Select all", SEL_ALL);
		addItem(m, t, "Select none", SEL_NON);
		new MenuItem(m, SWT.SEPARATOR);
		addItem(m, t, "Copy all", COPY_ALL);
		addItem(m, t, "Copy none", COPY_NON);
		return m;
	}

	protected void addItem(Menu m, final Tree t, String txt, final int id) {
		MenuItem mi = new MenuItem(m, SWT.NONE);
		mi.setText(txt);
		mi.setID(id);
		// Each item hands its id to switchSelection, then refreshes so the label providers redraw
		// icons from the changed sets.
		mi.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switchSelection(t, id);
				viewer.refresh();
			}
		});
	}

	// Select none also clears toCopy, because copy is only editable for selected files;
	// toSelectFolder is left as it is. An unknown id changes nothing.
	protected void switchSelection(final Tree tree, final int id) {
		switch (id) {
		case SEL_ALL:
			selectAll(tree);
			break;
		case SEL_NON:
			toSelect.clear();
			toCopy.clear();
			break;
		case COPY_ALL:
			copyAll(tree);
			break;
		case COPY_NON:
			toCopy.clear();
			break;
		}
	}

	// Edits toCopy through a checkbox cell editor shared by all rows.
	class CopyColumnEditingSupport extends EditingSupport {

		private final CheckboxCellEditor editor = new CheckboxCellEditor();

		public CopyColumnEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			// Only a regular file already in toSelect can be marked, the same rule
			// CopyColumnLabelProvider uses to show the cell as editable.
			if(isEditable == false)
				return false;
			if (element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				if (path.toFile().isFile() && toSelect.contains(element))
					return true;
				else
					return false;
			} else
				return false;
		}

		@Override
		protected Boolean getValue(Object element) {
			return toCopy.contains(element);
		}

		@Override
		protected void setValue(Object element, Object value) {
			// The checkbox editor supplies a Boolean; the refresh redraws the icon from toCopy.
			boolean copy = (Boolean) value;
			if (copy) {
				toCopy.add((IExtendedPath) element);
			} else
				toCopy.remove(element);
			getViewer().refresh();
		}

	}

	// Routes the SDK root row and directories to toSelectFolder and files to toSelect.
	class SelectColumnEditingSupport extends EditingSupport {

		private final CheckboxCellEditor editor = new CheckboxCellEditor();

		public SelectColumnEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			// The root and directories are editable only when they have at least one matched
			// child; files only when selectSiblings is off.
			if (element instanceof SdkDataHolder) {
				return isDirectorySelectable(((SdkDataHolder)element).getRootPath());
			} else if (element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				return path.toFile().isDirectory() ? isDirectorySelectable(path) : !selectSiblings;
			} else
				return false;
		}

		@Override
		protected Boolean getValue(Object element) {
			if (element instanceof SdkDataHolder) {
				return toSelectFolder.contains(((SdkDataHolder) element).getRootPath());
			} else if (element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				return path.toFile().isDirectory() ? toSelectFolder.contains(path) : toSelect.contains(path);
			} else
				return false;
		}

		@Override
		protected void setValue(Object element, Object value) {
			boolean isSelected = (Boolean) value;
			if (element instanceof SdkDataHolder) {
				handleDirectorySelection(((SdkDataHolder)element).getRootPath(), isSelected);
			} else if (element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				if (path.toFile().isDirectory()) {
					handleDirectorySelection(path, isSelected);
				} else {
					handleFileSelection(path, isSelected);
				}
			}
			getViewer().refresh();
		}

		/**
		 * Checking a directory adds it to toSelectFolder and adds the children matchedChildren
		 * returns (called with false and no filter) to toSelect. Unchecking removes both but
		 * leaves any toCopy entries in place.
		 */
		private void handleDirectorySelection(IExtendedPath path, boolean isSelected) {
			IExtendedPath.PathList toProcess = new IExtendedPath.PathList();
			toProcess.addAll(Arrays.asList(path.matchedChildren(matcher, false, null)));
			if (isSelected) {
				toSelectFolder.add(path);
				toSelect.addAll(toProcess);
			} else {
				toSelectFolder.remove(path);
				toSelect.removeAll(toProcess);
			}
		}

		/**
		 * Wraps the single path in a PathList so add and remove go through the same collection
		 * calls used for directories.
		 */
		private void handleFileSelection(IExtendedPath path, boolean isSelected) {
			IExtendedPath.PathList toProcess = new IExtendedPath.PathList();
			toProcess.add(path);
			if (isSelected)
				toSelect.addAll(toProcess);
			else
				toSelect.removeAll(toProcess);
		}

	}

	// One column titled Copy with a legend tooltip, used when the caller passes null or empty
	// heads.
	public final static String[][] DEFAULT_HEADS = { { "Copy" },
			{ "'x' stands for Link      '+' stands for Copy" } };

	// The content provider and the expansion listener are set before the columns are built; the
	// Name column is added first, so it is column 0.
	public CustomTreeViewer(Composite parent, final PathMatcher matcher, boolean editable, boolean selectSiblings,
			String suffix, String[][] heads) {
		this.isEditable = editable;
		this.selectSiblings = selectSiblings;
		this.matcher = matcher;
		this.suffix = suffix;
		this.heads = heads == null || heads.length == 0 ? DEFAULT_HEADS : heads;
		viewer = new TreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		viewer.setContentProvider(getSourceTreeContentProvider());
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		// Every expand or collapse is written to preferences at once, so restore can reapply it on
		// the next expanded setInput.
		viewer.addTreeListener(new ITreeViewerListener() {

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				saveTreeItemState(event.getElement(), true);
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				saveTreeItemState(event.getElement(), false);
			}
		});
		if (editable) {
			viewer.getTree().setMenu(getMenu(viewer.getTree()));
		}
		addNameColumn();
		addExtraColumns(this.heads);
	}

	protected void addNameColumn() {
		TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
		nameColumn.getColumn().setText("Name");
		nameColumn.getColumn().setWidth(300);
		nameColumn.setLabelProvider(new NameColumnLabelProvider());
	}

	// Overridable hook; it runs inside this constructor, so an override sees subclass fields
	// before their initializers have run.
	protected ITreeContentProvider getSourceTreeContentProvider() {
		return new SourcesTreeContentProvider();
	}


	// Overridable hook for the Select column's editing support.
	protected EditingSupport getSelectColumnEditingSupport(){
		return new SelectColumnEditingSupport(viewer);
	}
	// Read-only: one column per heads[0] entry, each reading multiData[i]. With
	// {{"A","B"},{"tipA"}}, A gets tipA and B falls back to the default legend. Editable: fixed
	// Select and Copy columns.
	protected void addExtraColumns(String[][] heads) {
		if (!isEditable) {
			if (heads == null || heads[0] == null || heads[0].length == 0) {
				heads = DEFAULT_HEADS;
			}
			for (int i = 0; i < heads[0].length; i++) {
				TreeViewerColumn c = new TreeViewerColumn(viewer, SWT.NONE);
				c.getColumn().setText(heads[0][i]);
				if (heads.length > 1 && heads[1].length > i)
					c.getColumn().setToolTipText(heads[1][i]);
				else
					c.getColumn().setToolTipText(DEFAULT_HEADS[1][0]);
				c.getColumn().setWidth(50);
				c.setLabelProvider(new MultiColumnLabelProvider(i));
			}
		} else {

			TreeViewerColumn selectColumn = new TreeViewerColumn(viewer, SWT.NONE);
			selectColumn.getColumn().setText("Select");
			selectColumn.getColumn().setWidth(50);
			selectColumn.setLabelProvider(new SelectColumnLabelProvider());
			selectColumn.setEditingSupport(getSelectColumnEditingSupport());

			TreeViewerColumn copyColumn = new TreeViewerColumn(viewer, SWT.NONE);
			copyColumn.getColumn().setText("Copy");
			copyColumn.getColumn().setWidth(50);
			copyColumn.setLabelProvider(new CopyColumnLabelProvider());
			copyColumn.setEditingSupport(new CopyColumnEditingSupport(viewer));
		}
	}

	// The SDK root shows its last segment, or its full OS string when that is null; module rows
	// show the module name.
	class NameColumnLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			if(element instanceof SdkDataHolder) {
				IExtendedPath rootPath = ((SdkDataHolder)element).getRootPath();
				String sdkFolderName = rootPath.lastSegment();
				return sdkFolderName != null ? sdkFolderName : rootPath.toOSString();
			} else if(element instanceof ModuleResources) {
				return ((ModuleResources)element).getModuleName();
			} else if(element instanceof IExtendedPath) {
				return ((IExtendedPath)element).lastSegment();
			}
			
			return super.getText(element);
		}
	}

	// Picks ICONS[selected][editable]: a selected editable cell shows the add image, an unselected
	// editable cell shows the remove image, and a non-editable cell shows none.
	class SelectColumnLabelProvider extends CellLabelProvider {
		
		public void update(ViewerCell cell) {
			Object element  = cell.getElement();
			boolean isCellEditable = false;
			boolean isCellSelected = false;
			if (element instanceof SdkDataHolder) {
				IExtendedPath path = ((SdkDataHolder)element).getRootPath();
				// An empty root path is never editable, whatever its children.
				isCellEditable = !path.isEmpty() && isDirectorySelectable(path);
				isCellSelected = toSelectFolder.contains(path);
			} else if(element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				isCellEditable = !path.isEmpty();
				if (path.toFile().isDirectory()) {
					isCellSelected = toSelectFolder.contains(path);
					isCellEditable &= isDirectorySelectable(path);
				} else {
					isCellSelected = toSelect.contains(path);
				}
			}
			updateCell(cell, isCellSelected, isCellEditable);
		}

		private void updateCell(ViewerCell cell, boolean isCellSelected, boolean isCellEditable) {
			cell.setImage(ICONS[isCellSelected ? 1 : 0][isCellEditable ? 1 : 0]);
		}
	}

	// Same icon table as the Select column; the root and module rows are not IExtendedPath, so no
	// image is set for them.
	class CopyColumnLabelProvider extends CellLabelProvider {

		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				boolean copy = toCopy.contains(path);
				boolean canEdit = path.toFile().isFile() && toSelect.contains(path);
				cell.setImage(ICONS[copy ? 1 : 0][canEdit ? 1 : 0]);
			}
		}
	}

	// The index ties this column to multiData[index]; because canEdit requires a regular file,
	// directory rows always get no image.
	class MultiColumnLabelProvider extends CellLabelProvider {
		private final int index;

		public MultiColumnLabelProvider(int i) {
			index = i;
		}

		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) element;
				boolean copy = multiData[index][DATA_COPY].contains(path);
				boolean canEdit = path.toFile().isFile() && multiData[index][DATA_SELECT].contains(path);
				cell.setImage(ICONS[copy ? 1 : 0][canEdit ? 1 : 0]);
			}
		}
	}

	// Viewer input; the content provider turns it into the single root row.
	interface InputWrapper {
		SdkDataHolder get();
	}

	public Object getInput() {
		return viewer.getInput();
	}

	public void setInput(InputWrapper wrapper, Set<IExtendedPath> checked, boolean expand) {
		// Copies the set into an array in its iteration order and delegates.
		setInput(wrapper, checked.toArray(new IExtendedPath[checked.size()]), expand);
	}

	// Sets up read-only multi-column data without expanding; the first row becomes checkedStore.
	public void setInput(InputWrapper inputWrapper, IExtendedPath[][] selectedPaths) {
		if (selectedPaths == null || selectedPaths.length == 0) {
			throw new IllegalArgumentException("Null or Empty files list !");
		}
		this.checkedStore = selectedPaths[0];
		initMultiData(selectedPaths);
		viewer.setInput(inputWrapper);
	}

	// Sets are seeded only when editable; read-only mode uses checkedStore alone through the file
	// filter. State is seeded before setInput so the first render shows it, and restore runs after
	// expandAll so saved collapsed rows collapse again.
	public void setInput(InputWrapper wrapper, IExtendedPath[] selectedPaths, boolean expand) {
		this.checkedStore = selectedPaths;
		if (isEditable) {
			initInternalData(selectedPaths);
		}
		viewer.setInput(wrapper);
		if (expand) {
			viewer.expandAll();
			restore(viewer.getTree().getItems());
		}
	}

	// Example: a seeded file /a/b.c with its copy flag set puts b.c in toCopy, /a in
	// toSelectFolder and b.c (or every matched file in /a) in toSelect. A path that is neither a
	// directory nor an existing file only affects toCopy.
	private void initInternalData(IExtendedPath[] selectedPaths) {
		toSelectFolder.clear();
		toSelect.clear();
		toCopy.clear();
		for (IExtendedPath p : selectedPaths) {
			if (p.isCopy())
				toCopy.add(p);
			File f = p.toFile();
			if (f.isDirectory()) {
				toSelectFolder.add(p);
			} else if (f.isFile()) {
				IExtendedPath parent = getParent(p);
				toSelectFolder.add(parent);
				if (selectSiblings) {
				toSelect.addAll(Arrays.asList(parent.matchedChildren(matcher, true, null)));
				} else {
					toSelect.add(p);
				}
			}
		}
	}

	
	// Same as the two-argument array overload, plus optional expansion and restore.
	public void setInput(InputWrapper wrapper, IExtendedPath[][] checked, boolean expand) {
		if (checked == null || checked.length == 0) {
			throw new IllegalArgumentException("Null or Empty files list !");
		}
		checkedStore = checked[0];
		initMultiData(checked);
		viewer.setInput(wrapper);
		if (expand) {
			viewer.expandAll();
			restore(viewer.getTree().getItems());
		}
	}

	// With more than one row, row 0 only feeds checkedStore and rows 1..n map to columns 0..n-1;
	// length 3 gives size 2 and offset 1, so multiData[0] comes from checked[1]. A single row maps
	// to column 0. Unlike initInternalData, directories go into DATA_SELECT here.
	private void initMultiData(IExtendedPath[][] checked) {
		int offset = 1;
		int size = checked.length - 1;
		if (size == 0) {
			size = 1;
			offset = 0;
		}
		multiData = new IExtendedPath.PathList[size][3];
		for (int i = 0; i < multiData.length; i++) {
			multiData[i][DATA_COPY] = new IExtendedPath.PathList();
			multiData[i][DATA_SELECT] = new IExtendedPath.PathList();
			multiData[i][DATA_SELECT_FOLDER] = new IExtendedPath.PathList();
			for (IExtendedPath p : checked[i + offset]) {
				if (p.isCopy())
					multiData[i][DATA_COPY].add(p);
				File f = p.toFile();
				if (f.isDirectory()) {
					multiData[i][DATA_SELECT].add(p);
				} else if (f.isFile()) {
					IExtendedPath parent = getParent(p);
					multiData[i][DATA_SELECT_FOLDER].add(parent);
					if (selectSiblings) {
					multiData[i][DATA_SELECT].addAll(Arrays.asList(parent.matchedChildren(matcher, true, null)));
					} else {
						multiData[i][DATA_SELECT].add(p);
					}
				}
			}
		}
	}

	// Walks items depth first; a row with null data defaults to expanded.
	private void restore(TreeItem[] items) {
		for (TreeItem it : items) {
			it.setExpanded(getTreeItemState(it.getData()));
			restore(it.getItems());
		}
	}

	// Writes and flushes the instance-scope node on every change; a flush failure is logged
	// through SDKSupportPlugin.error, not thrown.
	protected void saveTreeItemState(Object key, boolean state) {
		if (key == null)
			return;
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support");
		prefs.put(new StringBuilder(TREE_KEY).append(suffix).append('_').append(key.toString()).toString(),
				Boolean.toString(state));
		try {
			prefs.flush();
		} catch (Exception ex) {
			SDKSupportPlugin.error(ex);
		}
	}

	// Defaults to true, so rows never toggled before start expanded.
	protected boolean getTreeItemState(Object key) {
		if (key == null)
			return true;
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.sdk.support");
		return prefs.getBoolean(new StringBuilder(TREE_KEY).append(suffix).append('_').append(key.toString()).toString(),
				true);
	}

	// Drops the last segment and builds a new ExtendedPath from the resulting OS string.
	private IExtendedPath getParent(IExtendedPath p) {
		return ExtendedPath.fromOSString(p.removeLastSegments(1).toOSString(), true);
	}

	// Allowed only when editable; otherwise throws IllegalAccessError. Folders come before files,
	// duplicates are dropped, and setCopy changes the same path objects held in the sets.
	public IExtendedPath[] getChecked() {
		if (isEditable == false)
			throw new IllegalAccessError("Bad access !");
		Set<IExtendedPath> selectedPaths = new LinkedHashSet<>();
		selectedPaths.addAll(toSelectFolder);
		selectedPaths.addAll(toSelect);
		selectedPaths.stream().forEach(path -> path.setCopy(toCopy.contains(path)));
		return selectedPaths.toArray(new ExtendedPath[0]);
	}

	// Leaves toCopy untouched.
	public void clearSelected() {
		toSelect.clear();
		toSelectFolder.clear();
	}

	// In read-only mode a file passes when its absolute path equals a checked path or lies under
	// one, so checking /sdk/src shows every file below it.
	private boolean isSelected(File file) {
		if (isEditable)
			return true;
		String abs = file.getAbsolutePath();
		for (IExtendedPath p : checkedStore) {
			if (p.toOSString().equals(abs))
				return true;
			else if (p.isPrefixOf(Path.fromOSString(abs)))
				return true;
		}
		return false;
	}

	// Does nothing when no file is selected; expandAll first ensures TreeItems exist for every
	// node before copyItems walks them.
	private void copyAll(final Tree tree) {
		if (toSelect.isEmpty())
			return;
		toCopy.clear();
		viewer.expandAll();
		copyItems(tree.getItems());
	}

	// Marks as copy each shown path already in toSelect, recursing into sub-items.
	private void copyItems(TreeItem[] treeItems) {
		for (TreeItem treeItem : treeItems) {
			Object data = treeItem.getData();
			if (data instanceof IExtendedPath) {
				IExtendedPath path = (IExtendedPath) data;
				if (toSelect.contains(path)) {
					toCopy.add(path);
				}
			}
			final TreeItem[] subItems = treeItem.getItems();
			copyItems(subItems);
		}
	}

	// Replaces toSelect with every IExtendedPath row shown, files and directories alike; the root
	// and module rows are skipped.
	private void selectAll(final Tree tree) {
		toSelect.clear();
		viewer.expandAll();
		selectItems(tree.getItems());
	}

	private void selectItems(TreeItem[] treeItems) {
		for (TreeItem treeItem : treeItems) {
			Object data = treeItem.getData();
			if (data instanceof IExtendedPath) {
				toSelect.add((IExtendedPath) data);
			}
			final TreeItem[] subItems = treeItem.getItems();
			selectItems(subItems);
		}
	}

	// True when matchedChildren, called with false and no filter, returns at least one child.
	protected boolean isDirectorySelectable(final IExtendedPath directory) {
		if (directory.matchedChildren(matcher, false, null).length > 0)
			return true;
		else
			return false;
	}

	// Row 0 is used for the unset state and row 1 for the set state; column 1 is for editable
	// cells, and only editable cells get an image.
	static protected final Image[][] ICONS = { { null, PlatformUI.getWorkbench().getSharedImages().getImage("IMG_ELCL_REMOVE") },	//link icon
			{ null, PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ADD") } };	//copy icon

	
	//all tool chains holder
	static class SdkDataHolder {
		/**
		 * Set through setRootPath from an OS string; its toString also forms this row's
		 * expansion-state key.
		 */
		private IExtendedPath rootPath;
		private SdkModulesHolder modulesHolder;
		
		void setRootPath(String rootPath) {
			this.rootPath = ExtendedPath.fromOSString(rootPath, true);
		}
		
		IExtendedPath getRootPath() {
			return rootPath;
		}
		
		@Override
		public String toString() {
			// String.valueOf yields "null" before setRootPath has run, so such a row still gets a
			// stable key.
			return String.valueOf(rootPath);
		}
		
		void setModulesHolder(SdkModulesHolder modulesHolder) {
			this.modulesHolder = modulesHolder;
		}
		
		//SDK modules
		Set<SdkModule> getModulesHolder(){
			// An empty set makes getModulesResources fall back to listing the root's matched
			// children directly.
			return modulesHolder != null ? modulesHolder.getRefModules() : Collections.emptySet();
		}
	}

	// The wrapper returns the same holder every time, giving the viewer one fixed root.
	static InputWrapper wrap(SdkDataHolder input) {
		return new InputWrapper() {
			@Override
			public SdkDataHolder get() {
				return input;
			}
		};
	}

	// Builds the hierarchy wrapper, then root holder, then module rows or matched children, then
	// nested paths.
	protected class SourcesTreeContentProvider implements ITreeContentProvider {
		
		/**
		 * Computes the full child list to answer, so each call reaches the file system.
		 */
		@Override
		public boolean hasChildren(Object element) {
			if (getChildren(element).length > 0)
				return true;
			else
				return false;
		}

		/**
		 * Resolves the parent only for IPath elements through java.nio, returning a new
		 * ExtendedPath; the root and module rows have no parent.
		 */
		@Override
		public Object getParent(Object element) {
			if (element instanceof IPath) {
				IPath path = (IPath) element;
				java.nio.file.Path p = Paths.get(path.toOSString());
				java.nio.file.Path parent = p.getParent();
				return parent == null ? null : ExtendedPath.fromOSString(parent.toFile().getAbsolutePath());
			}
			return null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		/**
		 * A module row lists the matched children of its root, keeping directories and only those
		 * files in its resource list; collecting to a Set leaves their order unfixed.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof InputWrapper) {
				return new SdkDataHolder[]{((InputWrapper)parentElement).get()};
			} else if (parentElement instanceof SdkDataHolder) {
				return getModulesResources((SdkDataHolder)parentElement);
			} else if (parentElement instanceof ModuleResources) {
				ModuleResources mr = (ModuleResources) parentElement;
				return getMatchedChildren(mr.getRootPath())
						.stream()
						.filter(path -> path.toFile().isDirectory() || mr.getPaths().contains(path))
						.collect(Collectors.toSet())
						.toArray(new IExtendedPath[0]);
			} else if (parentElement instanceof IExtendedPath) {
				return getMatchedChildren((IExtendedPath)parentElement).toArray(new IExtendedPath[0]);
			}
			return new Object[0];
		}

		/**
		 * Modules with no SDK are skipped; each other module becomes a row rooted at its SDK base
		 * path, carrying its sources, binaries, linker files and untyped resources.
		 */
		protected Object[] getModulesResources(SdkDataHolder sdkDataHolder) {
			Set<Object> result = new LinkedHashSet<>();
			Set<SdkModule> refModules = sdkDataHolder.getModulesHolder();
			if(!refModules.isEmpty()) {
				for(SdkModule refModule : refModules) {
					ISDK refSdk = refModule.getSdk();
					if(refSdk == null) {
						continue;
					}
					IExtendedPath rootPath = ExtendedPath.fromOSString(refSdk.getHeader().getBasePath(), true);
					
					List<IExtendedPath> resourcesPaths = new ArrayList<>();
					TCHolder rootToolChainHolder = refSdk.getRoot();
					resourcesPaths.addAll(rootToolChainHolder.getSources().stream().collect(Collectors.toList()));
					resourcesPaths.addAll(rootToolChainHolder.getBinaries().stream().collect(Collectors.toList()));
					resourcesPaths.addAll(rootToolChainHolder.getLinkerFiles().stream().collect(Collectors.toList()));
					resourcesPaths.addAll(rootToolChainHolder.getUntypedResources().stream().collect(Collectors.toList()));
					
					result.add(new ModuleResources(refModule.getName(), rootPath, resourcesPaths));
				}
			} else {		
				result.addAll(getMatchedChildren(sdkDataHolder.getRootPath()));
			}
			
			return result.toArray();
		}

		/**
		 * In editable mode the selectable folders from getMatchedSelectableFolders come first; the
		 * LinkedHashSet then drops any matched child already added, keeping the first copy.
		 */
		protected Set<IExtendedPath> getMatchedChildren(IExtendedPath parentPath) {
			//when matching parentPath check also if there are selectable folders in order to show them
			Set<IExtendedPath> result = new LinkedHashSet<>();
			if(isEditable)
				result.addAll(getMatchedSelectableFolders(parentPath));
			
			result.addAll(Arrays.asList(parentPath.matchedChildren(matcher, true, selectedFileFilter)));
			
			return result;
		}
	}
	
	/**
	 * Add in the dynamic tree the specific
	 * folder paths from the toolchains
	 *
	 */
	protected class ModuleResources {
		private String moduleName;
		private IExtendedPath rootPath;
		/**
		 * May be null; getPaths then returns an empty list, so only directories show under the
		 * module.
		 */
		private List<IExtendedPath> resourcesPaths;
		
		protected ModuleResources(String moduleName, IExtendedPath rootPath, List<IExtendedPath> resourcesPaths){
			this.moduleName = moduleName;
			this.rootPath = rootPath;
			this.resourcesPaths = resourcesPaths;
		}
		
		protected String getModuleName() {
			return moduleName;
		}
		
		@Override
		public String toString() {
			return String.valueOf(moduleName);
		}
		
		protected IExtendedPath getRootPath() {
			return rootPath;
		}
		
		protected List<IExtendedPath> getPaths() {
			return resourcesPaths != null ? resourcesPaths : Collections.emptyList();
		}
	}
	
	// Extension hook consulted only in editable mode; it adds no folders by default.
	protected List<IExtendedPath> getMatchedSelectableFolders(IExtendedPath parentPath) {
		return Collections.emptyList();
	}
}
