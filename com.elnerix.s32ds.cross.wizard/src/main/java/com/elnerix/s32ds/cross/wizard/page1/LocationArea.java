/*
 * Builds the location row of the wizard page: a "use default" checkbox spanning the grid, then a
 * label, a path field and a browse button. While the box is checked the field shows the workspace
 * root and is disabled; clearing it restores what the user last typed. Each edit of the field
 * copies the text into the page context as the base project path and asks the page to update its
 * state. The browse dialog starts from the field's path when it exists, and from the last browsed
 * folder, kept in instance-scope preferences, only when the field is empty.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.io.File;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LocationArea {

	/**
	 * Preference key under which the last browsed folder is stored.
	 */
	private static final String KEY_PATH = "loc_path";
	private final static int SIZE_TEXT_FIELD_WIDTH = 250;

	/**
	 * Holds the text typed before default was switched on, so it can be put back when the box is
	 * cleared.
	 */
	private String userPath=""; //$NON-NLS-1$

	// Widgets
	private Text locationPath;

	private Button browseButton;

	private Button defaultsButton;

	private Label locationLabel;
	private final S32DSMultiPageOne wizardPage;

	public LocationArea(Composite composite, S32DSMultiPageOne page) {
		// createContents runs before wizardPage is assigned; this works because the default text
		// is set before the modify listener is added, and the listener reads wizardPage only when
		// it fires.
		createContents(composite, true);
		wizardPage = page;
	}
	
	private void createContents(Composite parent, boolean create) {
		
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		defaultsButton = new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
		defaultsButton.setText(Messages.LocationArea_Use_default_loc); 
		// The create flag sets the starting state: true checks the box, fills the field with the
		// workspace root and disables the user area.
		defaultsButton.setSelection(create);
		GridData data = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		data.horizontalSpan = 4;
		defaultsButton.setLayoutData(data);
		createUserEntryArea(create, projectGroup);

    	defaultsButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		if(defaultsButton.getSelection()) {
        			// The user's text is saved before the field is overwritten with the default.
        			userPath = locationPath.getText();
        			locationPath.setText(TextProcessor.process(getDefaultPathDisplayString()));
        		} else
        			locationPath.setText(TextProcessor.process(userPath));

        		setUserAreaEnabled(!defaultsButton.getSelection());
        	}
        });
		
		setUserAreaEnabled(!create); // initial setting
	}
	
	public boolean isDefault() { return defaultsButton.getSelection(); }
	
	private void createUserEntryArea(boolean create, Composite projectGroup) {
        //new project entry field
        locationLabel = new Label(projectGroup, SWT.NONE);
        locationLabel.setText(Messages.LocationArea_location); 

        locationPath = new Text(projectGroup, SWT.BORDER);
        if(create) locationPath.setText(TextProcessor.process(getDefaultPathDisplayString()));
        else locationPath.setText("");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.widthHint = SIZE_TEXT_FIELD_WIDTH;
        locationPath.setLayoutData(data);

        browseButton = new Button(projectGroup, SWT.PUSH);
        browseButton.setText(Messages.LocationArea_browse); 
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
         		handleLocationBrowseBtnPressed();
        	}
         });

        locationPath.addModifyListener(e -> {
        	wizardPage.getContext().setBaseProjectPath(locationPath.getText());
        	wizardPage.updateState();
        });
	}
	
	/**
	 * Returns the workspace root in OS form, or an empty string when the platform has no instance
	 * location.
	 */
	private static String getDefaultPathDisplayString() {
		IPath location = Platform.getLocation();
		if (location != null) return location.toOSString();
		return "";
	}
	
    private void setUserAreaEnabled(boolean enabled) {
        locationLabel.setEnabled(enabled);
	    locationPath.setEnabled(enabled);
	    browseButton.setEnabled(enabled);
    }
    
	/**
	 * Prefers the workspace file's location URI when the path maps into the workspace and
	 * otherwise uses a plain file URI. Returns null when no store is found or EFS throws; the
	 * exception is logged.
	 */
	public static IFileInfo getFileInfo(String path) {
		IPath ppath = new Path(path);
		IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(ppath);
		IFileStore fileStore;
		try {
			URI locationURI;
			if (iFile != null) {
				locationURI = iFile.getLocationURI();
			} else {
				locationURI = ppath.toFile().toURI();
			}
			fileStore = EFS.getStore(locationURI);
			if (fileStore == null) return null;
			return fileStore.fetchInfo();
		} catch (CoreException e) {
			S32DSWizardPlugin.log(e);
		}
		return null;
	}

    private void handleLocationBrowseBtnPressed() {
    	String lastPath;
    	String curLocPath = getPathFromLocationField();
    	// A typed path that does not exist leaves the dialog with no start folder; only an empty
    	// field falls back to the saved folder.
    	if(curLocPath.isEmpty() == false) {
        	IFileInfo fileInfo = getFileInfo(curLocPath);
			if (fileInfo == null || fileInfo.exists() == false)
				curLocPath = "";
    	} else 
    		curLocPath = loadSettings(KEY_PATH); 
    	lastPath = curLocPath;

        DirectoryDialog dialog = new DirectoryDialog(
			locationPath.getShell(), SWT.SHEET);
		dialog.setMessage(Messages.LocationArea_select_dir); 
		dialog.setFilterPath(lastPath);
		String selectedDirectory = dialog.open();
		// Null means the dialog was cancelled, so the field and the saved folder stay unchanged.
		if (selectedDirectory != null) {
			// A separator is appended only to the shown text, e.g. choosing /home/u/ws shows
			// /home/u/ws/, while the preference keeps the bare folder.
			locationPath.setText(TextProcessor.process(selectedDirectory+File.separator));
			saveSettings(KEY_PATH, selectedDirectory);
		}
	}

	/**
	 *  Get a path as returned by a file browse dialog (or path location text field) for File traversal. 
	 * @return Return the path part of the location, or the raw field text if it has none. 
	 */
	private String getPathFromLocationField() {
		URI uri = URIUtil.toURI(locationPath.getText(), true);
    	String dirPath = uri.getPath();
		return (dirPath != null ? dirPath : locationPath.getText());
	}
	
	
	/**
	 * Returns the currently entered location. This will be
	 * the default workspace root if useDefaults is checked.
	 *
	 * @return java.net.URI
	 */
	public java.net.URI getProjectLocationURI() {
		return URIUtil.toURI(locationPath.getText(), true);
	}
	
	/**
	 *  @return the project location path. 
	 */
	public String getProjectLocation() {
		// With the box checked the workspace root is returned directly without reading the field.
		IPath path = Platform.getLocation(); 
		String curLocPath = (path!=null? path.toOSString(): "");
		return isDefault()? curLocPath : locationPath.getText();
	}
	
	public Button getBrowseButton() {
		return browseButton;
	}

	private static void saveSettings(String key, String path) {
		// Stored under the plug-in's instance-scope node; flush writes it out at once, and a
		// failure there is only logged.
		IEclipsePreferences store = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.wizard");
		store.put(key, path);
		try {
			store.flush();
		} catch (Exception e) {
			S32DSWizardPlugin.log(e);
		}
	}

	private static String loadSettings(String key) {
		// Gives an empty string when no folder has been saved yet.
		return InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.wizard").get(key, "");
	}
}
