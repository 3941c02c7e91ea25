/*
 * Shows a modal dialog with a read-only combo that lists the given constructors by signature so
 * one can be chosen. The combo's selection listener keeps selectedConstructor current, okPressed
 * copies it into result, and callers read getResult after open returns OK. On cancel, result stays
 * null. The constructor list must not be empty, because the combo is preselected with its first
 * entry.
 */
package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer.processors;

import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.IMethodDeclaration;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog providing possibility to select the constructor to be used for instantiation of a class.
 * 
 *
 */
class SelectConstructorDialog extends TitleAreaDialog {

	private List<IMethodDeclaration> constructors;
	/**
	 * Tracks the combo selection as it changes, and is copied to result only on OK.
	 */
	private IMethodDeclaration selectedConstructor;
	/**
	 * Stays null unless OK is pressed.
	 */
	private IMethodDeclaration result;
	private ComboViewer comboViewer;
	
	SelectConstructorDialog(Shell parent, List<IMethodDeclaration> constructors) {
		super(parent);
		this.constructors = constructors;
	}
	
	/**
	 * @return the IMethodDeclaration object selected by the user
	 */
	IMethodDeclaration getResult() {
		return result;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Sets the window title; the title-area heading and message are set in createDialogArea.
		shell.setText("Select class constructor");
	}


	@SuppressWarnings({ "nls", "unused" })
	@Override
	protected Control createDialogArea(Composite parent) {
					
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		// Creating the main container
		initializeDialogUnits(parentComposite);
		Composite contents = new Composite(parentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(contents);
		
		setTitle("Constructors");
		setMessage("Please select constructor:");
		
		// Two columns let the label and the combo share one row.
		contents.setLayout(new GridLayout(2, false));

		setupCombo(contents);
				
		applyDialogFont(parentComposite);
		// Returns the inner composite holding the label and combo, not the superclass area.
		return contents;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so Enter confirms the current selection.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);		
	}
	
	@Override
	protected void okPressed() {
		result = selectedConstructor;
		super.okPressed();
	}
	
	@SuppressWarnings("nls")
	private void setupCombo(Composite body) {
		
		Label label = new Label(body, SWT.NONE);
		label.setText("Constructor:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
		Combo combo = new Combo(body, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(combo);

		comboViewer = new ComboViewer(combo);
		comboViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			@Override
			public void dispose() {
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// Ignores the input and always returns the list given to the dialog.
				return constructors.toArray();
			}
		});

		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(Object element) {
				return null;
			}
			
			@Override
			public String getText(Object element) {
				
				String result = "";
				
				try {
					// If the signature cannot be read, the stack trace is printed and the entry
					// shows an empty label.
					result = ((IMethodDeclaration)element).getSignature();
				} catch (CModelException e) {
					e.printStackTrace();
				}
				
				return result;
			}

			
		});

		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection)event.getSelection();
				
				// An empty selection leaves the previous choice in place.
				if (!sel.isEmpty()) {
					selectedConstructor = (IMethodDeclaration) sel.getFirstElement();
				}
			}
		});
		
		comboViewer.setInput(constructors);
				
		comboViewer.refresh();
		// Preselecting the first constructor notifies the listener above, so pressing OK without
		// touching the combo yields that constructor. An empty list would make get(0) throw.
		comboViewer.setSelection(new StructuredSelection(constructors.get(0)));
	}
}
