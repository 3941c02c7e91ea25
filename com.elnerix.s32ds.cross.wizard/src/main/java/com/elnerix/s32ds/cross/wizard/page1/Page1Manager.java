/*
 * Builds the first page of a project wizard: a project name field, a location area and, depending
 * on the wizard type, an executable composite, a library composite, or both in tabs.
 * createContents must run first, since setFocus and the tab logic use the widgets it creates. The
 * shared GeneralContext holds the executable-or-library flag, which is set at build time and again
 * on each tab switch. The selected processor is stored here and set from within the package
 * through setSelectedProcessor.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.wizard.WizardArtifactType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Contents of the first wizard page.
 *<ul>
 * <li>Has name of project.</li>
 * <li>Has a location of the project.</li>
 * <li>Selected processor</li>
 * <li>executable library selection tabs</li>
 * </ul>
 *
 */
public class Page1Manager implements IPage1Manager {

	private LocationArea locationArea;
	protected Text projectNameText; // new project name here
	protected final String initProjectName = "";
	private final S32DSMultiPageOne wizardPage;
	private final GeneralContext context;
	protected TabFolder tabFolder;
	protected final Composite parent;
	private ContentComposite executableContentComposite;
	private ContentComposite libraryContentComposite;

	private TabItem tabExecutable;
	private TabItem tabLibrary;

	private ProcessorData selectedProcessor;

	public Page1Manager(final S32DSMultiPageOne wizardPage, final GeneralContext context,
			final Composite parent) {
		this.wizardPage = wizardPage;
		this.context = context;
		this.parent = parent;
	}

	@Override
	public void createContents(WizardArtifactType wizardType) {

		projectNameText = Page1Utils.createProjectNameInGroup(initProjectName,
				parent);

		locationArea = new LocationArea(parent, wizardPage);
		if (initProjectName != null) {
			locationArea.updateProjectName(initProjectName);
		}

		// the location area has only the Browse button, lay it out here
		wizardPage.setButtonLayoutData(locationArea.getBrowseButton());

		// Each edit of the name goes to a NameListener built from the page and the shared context.
		projectNameText.addListener(SWT.Modify, new NameListener(wizardPage,
				context));

		// Only SELECTION builds both composites. The other branches build one composite directly
		// on the parent and leave the other field null.
		if (wizardType == WizardArtifactType.SELECTION) {

			tabFolder = new TabFolder(parent, SWT.NONE);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// The tab order matters: index 0 is the executable tab and index 1 the library tab,
			// and both widgetSelected and switchTab rely on this mapping.
			tabExecutable = new TabItem(tabFolder, SWT.NONE);
			tabExecutable.setText("Elf S32DS project");
			tabLibrary = new TabItem(tabFolder, SWT.NONE);
			tabLibrary.setText("Library project");

			executableContentComposite = new FilteredContentComposite(this,
					true, tabFolder, SWT.FILL);

			tabExecutable.setControl(executableContentComposite);

			libraryContentComposite = new FilteredContentComposite(this, false,
					tabFolder, SWT.FILL);

			tabLibrary.setControl(libraryContentComposite);

			// Matches the executable tab, which is created first.
			getContext().setExecutable(true);

			tabFolder.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean executable;
					// For example, picking the library tab gives index 1, so executable is false,
					// from is the executable composite and to is the library composite.
					if (tabFolder.getSelectionIndex() == 0) {
						executable = true;
					} else {
						executable = false;
					}

					ContentComposite from = getContentComposite(!executable);
					ContentComposite to = getContentComposite(executable);

					switchTab(from, to, executable);
				}

			});
			tabFolder.pack();

		} else if (wizardType == WizardArtifactType.APPLICATION) {
			getContext().setExecutable(true);
			executableContentComposite = new FilteredContentComposite(this,
					true, parent, SWT.FILL);
		} else {
			// library
			getContext().setExecutable(false);
			libraryContentComposite = new FilteredContentComposite(this, false,
					parent, SWT.FILL);
		}

		// Validity is computed once the widgets exist; the messages are then cleared so the page
		// opens without an error shown.
		checkPageComplete();
		wizardPage.setErrorMessage(null);
		wizardPage.setMessage(null);
	}

	private void checkPageComplete() {
		wizardPage.setPageComplete(wizardPage.validatePage());
	}

	public GeneralContext getContext() {
		return context;
	}

	/**
	 * @return base the project name - without any +(cross|library) !! It does
	 *         not check the size of base name
	 */
	@Override
	public String getProjectBaseName() {
		// Before createContents runs there is no field, so an empty name is returned.
		if (projectNameText == null) {
			return "";
		}
		return projectNameText.getText().trim();
	}

	@Override
	public LocationArea getLocationArea() {
		return locationArea;
	}

	public S32DSMultiPageOne getWizardPage() {
		return wizardPage;
	}

	@Override
	public void setFocus() {
		// Requires createContents to have run first, or projectNameText is null.
		projectNameText.setFocus();
	}

	@Override
	public ProcessorData getSelectedProcessor() {
		return selectedProcessor;
	}

	void setSelectedProcessor(ProcessorData processorData) {
		this.selectedProcessor = processorData;
	}

	protected void switchTab(ContentComposite from, ContentComposite to,
			boolean executable) {
		// The flag is updated even when nothing is selected in the tab being left.
		getContext().setExecutable(executable);

		TreeItem[] selectedItems = from.getHardwareTree().getSelection();

		// Only the first selected tree item is carried over, and only when its data is a
		// ConfigurationData; any other data is ignored.
		if (selectedItems.length > 0) {
			tabFolder.setSelection(executable ? 0 : 1);

			tabFolder.update();

			if (selectedItems[0].getData() instanceof ConfigurationData) {
				to.select((ConfigurationData) (selectedItems[0].getData()));
			}
		}
	}

	protected ContentComposite getContentComposite(boolean executable) {
		// In the APPLICATION or library layouts, asking for the composite that was not built
		// returns null.
		return executable ? executableContentComposite
				: libraryContentComposite;
	}
}
