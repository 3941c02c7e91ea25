/*
 * Tree of conflicting paths with a column for choosing which paths to replace, a "replace all"
 * checkbox kept in step with that column, and a backup flag. The selection lives in the inherited
 * toSelect set for files and toSelectFolder set for folders. The context menu, the replace-all
 * checkbox and single cell edits all change it through switchSelection or the editing support.
 * setConflictedFiles supplies the full conflict map, which is counted to decide whether every file
 * is selected. That map must be set before any cell is edited.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.Messages;

import java.nio.file.PathMatcher;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ConflictedFilesTreeViewer extends CustomTreeViewer {
	
	/**
	 * Only the first caption is used, as the header of the replace column.
	 */
	private static final String[][] columnsCaptions = new String[][]{{Messages.ConflictedFilesTreeViewer_replace_column_title},{""}};
	
	private Map<String, Set<IExtendedPath>> conflictedFiles;
	
	private Button overrideAllCheckBox;
	
	private boolean isBackupFiles = true;
	
	public ConflictedFilesTreeViewer(Composite parent, PathMatcher matcher) {
		super(parent, matcher, true, false, "O", columnsCaptions); //$NON-NLS-1$
		
		Composite checkersGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		checkersGroup.setLayout(layout);
		
		createOverrideCheckBox(checkersGroup);
		createBackupFilesCheckBox(checkersGroup);
		
		Label text = new Label(parent, SWT.NONE);
		text.setText(Messages.SDKConflictedFilesDialog_message_note);
	}
	
	@Override
	protected void addExtraColumns(String[][] columnsHeads) {		
		TreeViewerColumn overrideColumn = new TreeViewerColumn(viewer, SWT.NONE);
		overrideColumn.getColumn().setText(columnsCaptions[0][0]);
		overrideColumn.getColumn().setWidth(70);
		overrideColumn.setLabelProvider(new SelectColumnLabelProvider());		
		// Edits go through CFSelectColumnEditingSupport, so every single toggle also updates the
		// replace-all checkbox.
		overrideColumn.setEditingSupport(new CFSelectColumnEditingSupport(viewer));
	}
	
	@Override
	protected Menu getMenu(Tree t) {
		final Menu menu = new Menu(t);
		// The values 1 and 2 match the cases of switchSelection. The replace-all checkbox passes
		// the same values.
		addItem(menu, t, Messages.ConflictedFilesTreeViewer_replace_all_menu_item_text,  1);
		addItem(menu, t, Messages.ConflictedFilesTreeViewer_replace_none_menu_item_text, 2);
		return menu;
	}
	
	@Override
	protected void switchSelection(Tree t, int arg) {
		switch (arg) {
		case 1:
			// Rebuilds toSelect from the whole tree instead of adding to it, so no entry is
			// counted twice.
			toSelect.clear();
			forEach(t.getItems(), 1);
			overrideAllCheckBox.setSelection(true);
			break;
		case 2:
			toSelect.clear();
			toSelectFolder.clear();
			overrideAllCheckBox.setSelection(false);
			break;
		default: break;
		}
	}
	
	protected void forEach(TreeItem[] tis, int arg) {
		// Depth-first walk over every item and its children. Directories go to toSelectFolder and
		// files to toSelect. An item whose data is not an IExtendedPath is skipped, but its
		// children are still visited.
		for (TreeItem ti : tis) {
			final Object data = ti.getData();
			if (data instanceof IExtendedPath) {
				IExtendedPath ep = (IExtendedPath)ti.getData();
				if (ep.isDirectory()) {
					toSelectFolder.add(ep);
				}
				else {
					toSelect.add(ep);
				}
			}
			forEach(ti.getItems(), 1);
		}
	}
	
	public void setBackupFiles(boolean isBackupFiles) {
		this.isBackupFiles = isBackupFiles;
	} 
	
	/**
	 * Defaults to true, which matches the initial state of the backup checkbox.
	 */
	public boolean isBackupFiles() {
		return this.isBackupFiles;
	}
	
	private void createOverrideCheckBox(Composite parent) {
		overrideAllCheckBox = new Button(parent, SWT.CHECK);
		overrideAllCheckBox.setText(Messages.ConflictedFilesTreeViewer_replace_all_checkbox_text);
		// Starts checked because nothing else sets an initial selection state here.
		overrideAllCheckBox.setSelection(true);		
		overrideAllCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A refresh is needed so the select column redraws from the changed sets.
				switchSelection(viewer.getTree(), ((Button)e.getSource()).getSelection() ? 1 : 2);
				viewer.refresh();
			}			
		});
	}
	
	private void createBackupFilesCheckBox(Composite parent) {
		Button backupFilesCheckBox = new Button(parent, SWT.CHECK);
		backupFilesCheckBox.setText(Messages.ConflictedFilesTreeViewer_backup_files_checkbox_text);
		backupFilesCheckBox.setSelection(true);
		backupFilesCheckBox.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) {
				setBackupFiles(((Button)e.getSource()).getSelection());
			}
		});
	}
	
	void setConflictedFiles(Map<String, Set<IExtendedPath>> conflictedFiles) {
		this.conflictedFiles = conflictedFiles;
	}
	
	class CFSelectColumnEditingSupport extends SelectColumnEditingSupport {
	    public CFSelectColumnEditingSupport(ColumnViewer columnViewer) {
	        super(columnViewer);
	    }
	    
	    @Override
		protected void setValue(Object element, Object value) {
	    	super.setValue(element, value);
	    	overrideAllCheckBox.setSelection(isSelectedAll());	    	
		}
	    
	    private boolean isSelectedAll() {
	    	// Compares the number of checked non-directory paths with the total number of paths
	    	// across all sets in the map. For the map {"a": {p1, p2}, "b": {p3}} the total is 3,
	    	// so three checked files give true.
	    	if (Arrays.stream(getChecked()).filter(p -> !p.toFile().isDirectory()).count() == conflictedFiles.values().stream()
																										 .flatMap(Collection::stream)
																										 .count()) {
	    		return true;
	    	}
	    	return false;
	    }	 
	}
}
