/*
 * Adds an ordering list below a checkbox file tree, so the user can see the checked library files
 * and, when the control is editable, change their order. The tree and the shared toSelect
 * collection come from CustomTreeViewer. Every override here lets the superclass change toSelect
 * first and then reloads the list, so the list keeps matching toSelect with folders dropped. The
 * up and down buttons swap neighbouring files inside toSelect itself, so the new order is held
 * there and not only in the widget. The list widgets are built in the constructor after the tree,
 * so they sit below it in the parent.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;

public class LibraryFilesControl extends CustomTreeViewer {
	public static final String LIBRARIES_SUFFIX = "B";
	
	/**
	 * Pixel height hint for the ordering list, so it asks for a fixed height instead of growing
	 * with its item count.
	 */
	private static final int ORDERING_ITEMS_LIST_HEIGHT_HINT = 110;
	private ListViewer orderingItemsListViewer;
	/**
	 * The two move buttons stay null when the control is not editable, because createButtonsGroup
	 * then never runs.
	 */
	private Button moveUpButton;
	private Button moveDownButton;

	public LibraryFilesControl(Composite parent, boolean isEditable, boolean selectSiblings, String[][] heads) {
		super(parent, SDKSupportPlugin.binariesMatcher, isEditable, selectSiblings, LIBRARIES_SUFFIX, heads);
		// Called only after super has built the tree, since the label provider and content
		// provider read viewer and toSelect.
		createOredringItemsList(parent);
	}
	
	@Override
	public void setInput(InputWrapper wrapper, IExtendedPath[] selectedPaths, boolean expand) {
		super.setInput(wrapper, selectedPaths, true);
		setOrderingItemsListInput();
	};

	@Override
	public void setInput(InputWrapper wrapper, IExtendedPath[][] selectedPaths, boolean expand) {
		super.setInput(wrapper, selectedPaths, expand);
		// Appends only the first array of paths to toSelect, so selectedPaths must have at least
		// one element. The list is reloaded afterwards so it shows them.
		toSelect.addAll(Arrays.asList(selectedPaths[0]));
		setOrderingItemsListInput();
	}
	
	@Override
	public IExtendedPath[] getChecked() {
		// A path that does not exist on disk is not a directory, so it is kept. Only real folders
		// are removed.
		IExtendedPath[] selectedItems = super.getChecked();		
		return Arrays.stream(selectedItems)
				.filter(isNotDirectory())
				.toArray(IExtendedPath[]::new);
	}

	@Override
	public void clearSelected() {
		super.clearSelected();
		setOrderingItemsListInput();
	}

	@Override
	protected void switchSelection(Tree tree, int id) {
		super.switchSelection(tree, id);
		setOrderingItemsListInput();
	}

	@Override
	protected EditingSupport getSelectColumnEditingSupport() {
		return new LibrarySelectColumnEditingSupport(viewer);
	}
	
	private void createOredringItemsList(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.LibraryFilesControl_ordering_items_list_label);
		Composite listComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		listComposite.setLayout(layout);
		listComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		listComposite.setFont(parent.getFont());
		createOrderingItemsListViewer(listComposite);
		// The buttons column is created only in editable mode. A read-only control shows the list
		// alone.
		if (isEditable) {
			createButtonsGroup(listComposite);
		}
	}

	private void createOrderingItemsListViewer(Composite parent) {
		orderingItemsListViewer = new ListViewer(parent, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.SINGLE);
		GridData listLayoutData = new GridData(GridData.FILL_BOTH);
		listLayoutData.heightHint = ORDERING_ITEMS_LIST_HEIGHT_HINT;
		orderingItemsListViewer.getList().setLayoutData(listLayoutData);
		orderingItemsListViewer.getList().setFont(parent.getFont());
		// getElements ignores inputElement and reads toSelect each time, so the rows follow
		// toSelect's iteration order. The value passed to setInput only triggers the reload.
		orderingItemsListViewer.setContentProvider(new ArrayContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return toSelect.stream()
						.filter(isNotDirectory())
						.toArray(IExtendedPath[]::new);
			}
		});
		orderingItemsListViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IExtendedPath) {
					IExtendedPath path = (IExtendedPath) element;
					Object viewerInput = viewer.getInput();
					if (viewerInput instanceof InputWrapper) {
						// Shows each file relative to the root of the wrapped input. For example,
						// root /sdk and file /sdk/lib/libm.a display as lib/libm.a. Any other
						// input falls back to the default text.
						return path.makeRelativeTo(((InputWrapper) viewerInput).get().getRootPath()).toString();
					}					
				}
				return super.getText(element);
			}
		});
		orderingItemsListViewer.getList().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateMoveButtonsEnabledState();
			}
		});
	}
	
	private void createButtonsGroup(Composite parent) {
		Composite groupComponent = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(groupComponent);
		GridData buttonGroupGridData = new GridData();
		buttonGroupGridData.verticalAlignment = SWT.FILL;
		buttonGroupGridData.horizontalAlignment = SWT.FILL;
		groupComponent.setLayoutData(buttonGroupGridData);
		groupComponent.setFont(parent.getFont());		
		moveUpButton = new Button(groupComponent, SWT.PUSH);
		moveUpButton.setText(Messages.LibraryFilesControl_ordering_list_button_up_text);
		moveUpButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		moveUpButton.setFont(groupComponent.getParent().getFont());
		moveUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveSelectedItemUp();
				updateMoveButtonsEnabledState();
			}
			private void moveSelectedItemUp() {
				int selectionIndex = orderingItemsListViewer.getList().getSelectionIndex();
				// An index of -1 means no row is selected, and 0 means the top row. Neither can
				// move up.
				if (selectionIndex <= 0) {
					return;
				}
				// The rows are the files of toSelect in its order, without its folders, so the
				// selected file trades places in toSelect with the file of the row above. The new
				// order only shows if toSelect keeps insertion order through clear and addAll.
				List<IExtendedPath> orderedList = new ArrayList<>(toSelect);
				Collections.swap(orderedList, orderedList.indexOf(orderingItemsListViewer.getElementAt(selectionIndex)),
						orderedList.indexOf(orderingItemsListViewer.getElementAt(selectionIndex - 1)));
				toSelect.clear();
				toSelect.addAll(orderedList);
				setOrderingItemsListInput();
				// Selects the row where the moved file now sits, so repeated clicks keep moving
				// the same file.
				orderingItemsListViewer.getList().setSelection(selectionIndex - 1);
			}
		});
		moveDownButton = new Button(groupComponent, SWT.PUSH);
		moveDownButton.setText(Messages.LibraryFilesControl_ordering_list_button_down_text);
		moveDownButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		moveDownButton.setFont(groupComponent.getParent().getFont());
		moveDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveSelectedItemDown();
				updateMoveButtonsEnabledState();
			}
			private void moveSelectedItemDown() {
				org.eclipse.swt.widgets.List itemsList = orderingItemsListViewer.getList();
				int selectionIndex = itemsList.getSelectionIndex();
				// Leaves the method when nothing is selected (-1) or the last row is selected. For
				// example, with 3 rows, index 2 is already at the bottom.
				if (selectionIndex < 0 || selectionIndex >= itemsList.getItemCount() - 1) {
					return;
				}
				List<IExtendedPath> orderedList = new ArrayList<>(toSelect);
				Collections.swap(orderedList, orderedList.indexOf(orderingItemsListViewer.getElementAt(selectionIndex)),
						orderedList.indexOf(orderingItemsListViewer.getElementAt(selectionIndex + 1)));
				toSelect.clear();
				toSelect.addAll(orderedList);
				setOrderingItemsListInput();
				orderingItemsListViewer.getList().setSelection(selectionIndex + 1);
			}
		});
		// Sets the starting state before any row is selected. This runs after both buttons exist,
		// because the update writes to both.
		updateMoveButtonsEnabledState();
	}
	
	private void updateMoveButtonsEnabledState() {
		// The guard is needed because the buttons are null in read-only mode.
		if (isEditable) {
			org.eclipse.swt.widgets.List list = orderingItemsListViewer.getList();
			int selectionIndex = list.getSelectionIndex();
			boolean isSelectedNotEmpty = !toSelect.isEmpty();
			moveUpButton.setEnabled(isSelectedNotEmpty && selectionIndex > 0);
			// With no selection the index is -1, so this test passes whenever the list has items.
			// moveSelectedItemDown then rejects the click itself.
			moveDownButton.setEnabled(isSelectedNotEmpty && selectionIndex < list.getItemCount() - 1);
		}
	}
	
	private void setOrderingItemsListInput() {
		orderingItemsListViewer.setInput(getFilteredItems(toSelect));
		orderingItemsListViewer.refresh();
	}

	private Set<IExtendedPath> getFilteredItems(Set<IExtendedPath> items) {
		return items.stream()
				.filter(isNotDirectory())
				.collect(Collectors.toSet());
	}

	private Predicate<? super IExtendedPath> isNotDirectory() {
		// Checks the file system on every call, so the result can change if the folder is created
		// or removed while the dialog is open.
		return ep -> !ep.toFile().isDirectory();
	}

	class LibrarySelectColumnEditingSupport extends SelectColumnEditingSupport {
		public LibrarySelectColumnEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}
		@Override
		protected void setValue(Object element, Object value) {
			super.setValue(element, value);
			// After a check cell is toggled and super has updated the selection, the list is
			// reloaded so it matches toSelect.
			setOrderingItemsListInput();
		}
	}
	
}
