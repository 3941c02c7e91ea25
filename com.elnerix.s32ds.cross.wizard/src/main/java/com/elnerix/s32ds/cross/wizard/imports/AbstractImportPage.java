/*
 * Builds the shared widgets of a wizard import page: a titled text group whose edits revalidate
 * the page, a project-name field with a small canvas that paints the matching project-type image,
 * and a search group of radio buttons for the user's home directory and, on drive-letter systems,
 * each local disk. The project name is checked against the validators registered under the group
 * id "project.name.validators", and the failure message is left in msg for subclasses to extend in
 * their own validatePage. projectNameSetByUser becomes true on any key press in the name field and
 * false again when the name is emptied, so subclasses can tell whether the name may still be
 * filled in for the user. Pressing Search passes the path stored on the selected radio to the
 * subclass through callSearch. addProjectNameSelector must run before validatePage, because
 * validation writes to the type canvas.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.wizard.Messages;
import com.ralvelor.s32ds.ext.rcp.databinding.ValidationDescriptors;
import com.ralvelor.s32ds.ext.rcp.databinding.validation.CompositeValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardDataTransferPage;

public abstract class AbstractImportPage extends WizardDataTransferPage {

	/**
	 * Compared with the system type description that FileSystemView reports for each root, so only
	 * roots described this way get a radio button.
	 */
	protected static final String LOCALDISK = "Local Disk";

	protected static final String USERHOME = "user.home";

	/**
	 * Resolved once when the class is loaded; WORKSPACE below is the root location as a string,
	 * used by subclasses for prefix tests on locations.
	 */
	protected static final IWorkspaceRoot ROOT = ResourcesPlugin.getWorkspace().getRoot();

	protected static final String WORKSPACE = ROOT.getLocation().toString();

	protected static final String NEW_PROJ_NAME = Messages.AbstractImportPage_NewProjectName;
	protected static final String SEARCH_PROJ = Messages.AbstractImportPage_SearchForProjects;
	protected static final String FROM_CUR_DIR = Messages.AbstractImportPage_FromUserDirectory;

	/**
	 * Error from the latest validation, or null when the name passed; subclasses read it and may
	 * overwrite it after calling super.validatePage.
	 */
	protected String msg;

	protected Text projectName;
	protected Canvas projectType;
	protected Image projectImage;
	protected Text location;

	protected boolean projectNameSetByUser;

	/**
	 * Validators loaded from the descriptors of the project name group; the composite below is
	 * built from a copy of them and decides name validity.
	 */
	Collection<IValidator<String>> nameValidators = ValidationDescriptors
			.getValidatorDescriptorByGroupId("project.name.validators");
	private final CompositeValidator compositeNameValidator = new CompositeValidator(
			new ArrayList<>(nameValidators));

	public AbstractImportPage(String title, String desc) {
		super(title);
		setTitle(title);
		setDescription(desc);
	}

	public String getProjectName() {
		// Trimmed, so surrounding spaces never count as part of the name and a name of only spaces
		// counts as empty.
		return projectName.getText().trim();
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		getControl().setVisible(visible);
	}

	/**
	 * Wraps a bordered single-line text in a titled two-column group, leaving the second column
	 * for the caller's extra widget such as the type canvas or a browse button. The modify
	 * listener is shared by every field built here, so editing any of them while the name is empty
	 * also clears projectNameSetByUser.
	 */
	protected Text setText(Composite parent, String s) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setText(s);

		Text t = new Text(group, SWT.BORDER);
		t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		t.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validatePage();
				if (getProjectName().isEmpty()) {
					projectNameSetByUser = false;
				}
			}
		});
		return t;
	}

	protected void addProjectNameSelector(Composite parent) {
		projectName = setText(parent, NEW_PROJ_NAME);
		// Any key press, even one that leaves the text unchanged, marks the name as chosen by the
		// user; text set from code fires no key event and leaves the flag as it is.
		projectName.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				projectNameSetByUser = true;
			}
		});

		// Occupies the second column of the name group; it draws projectImage at offset 2,2 or,
		// when there is none, fills the area with the background colour.
		projectType = new Canvas(projectName.getParent(), SWT.NONE);
		projectType.setLayoutData(new GridData(20, 20));
		projectType.addPaintListener(e -> {
			if (projectImage != null) {
				e.gc.drawImage(projectImage, 2, 2);
			} else {
				e.gc.fillRectangle(1, 1, 20, 20);
			}
		});
	}

	/**
	 * Clears the type image and tooltip before every check, so they show only when a subclass
	 * finds a match again; the canvas is not redrawn here.
	 */
	protected void validatePage() {
		projectImage = null;
		projectType.setToolTipText("");
		IStatus status = compositeNameValidator.validate(getProjectName());
		msg = status.isOK() ? null : status.getMessage();
	}

	protected void addSearch(Composite comp) {
		// Without a user.home property no search group is built at all.
		String curr = System.getProperty(USERHOME);

		if (curr == null)
			return;
		Group g = new Group(comp, SWT.BORDER);
		g.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		g.setLayout(new GridLayout(2, false));
		g.setText(SEARCH_PROJ);

		Button b0 = new Button(g, SWT.RADIO);
		b0.setText(NLS.bind(FROM_CUR_DIR, curr));
		// The path is kept on the button so the Search handler can read it back from whichever
		// radio is selected.
		b0.setData(curr);
		b0.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		b0.setSelection(true);

		// A colon as the second character, as in C:\Users\x, marks a drive-letter path; only then
		// are the file system roots offered.
		if (curr.length() > 1 && curr.charAt(1) == ':') {
			FileSystemView fsv = FileSystemView.getFileSystemView();

			final File[] listRoots = File.listRoots();// get all Roots(on Windows it is C:\D:\E:\..)

			if (listRoots != null) {
				for (File path : listRoots) {
					if (LOCALDISK.equals(fsv.getSystemTypeDescription(path))) {
						// The empty label fills the second column, keeping every radio in the
						// first column; the Search button then lands to the right of the last
						// radio row.
						Label lb = new Label(g, SWT.NONE);
						lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));

						b0 = new Button(g, SWT.RADIO);
						b0.setText(Messages.AbstractImportPage_FromHardDisk + path.toString());
						b0.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
						b0.setData(path.toString());
					}
				}
			}
		}

		Button b = new Button(g, SWT.PUSH);
		b.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		b.setText(Messages.AbstractImportPage_search);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Walks the group's children in order and searches with the first selected button
				// whose data is a String; the Search push button carries no data, so it is passed
				// over.
				final Control[] children = ((Button) e.widget).getParent().getChildren();
				for (Control c : children) {
					if (c instanceof Button && ((Button) c).getSelection()) {
						Object path = c.getData();
						if (path instanceof String) {
							callSearch((String) path);
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Implemented by subclasses to run a project search starting at the given directory path.
	 */
	public abstract void callSearch(String path);
}
