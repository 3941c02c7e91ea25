/*
 * Builds the wizard page that converts an existing project folder: a location field with a browse
 * button and two option checkboxes, the project name with its type icon, a radio button for each
 * real tool chain that at least one converter supports, a checked table of converters with a
 * description box, and the search group. Changes are routed into validatePage, which adds
 * directory checks to the base name check, keeps the name in step with the folder name until the
 * user types one, and asks the checked converters in table order whether the folder fits, showing
 * the first match's icon. The wizard reads the results back through getLocation, getProjectName,
 * getToolchain, getActiveConvs, isPE and needCopy.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.wizard.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.WorkbenchJob;

@SuppressWarnings("restriction")
public class ImportPage extends AbstractImportPage {

	private static final String TITLE_WIZ = Messages.ImportPage_ConvertAutomotiveProject;

	private static final String DESCR_WIZ = Messages.ImportPage_CreateNewProject;

	public static final String EMP = "";//$NON-NLS-1$

	private static final String CPROJECT = ".cproject"; //$NON-NLS-1$

	/**
	 * Returned from queryOverwrite to refuse overwriting the project metadata it lists.
	 */
	private static final String NO = "NO"; //$NON-NLS-1$

	protected final ImageDescriptor IMG = ImageDescriptor.createFromURL(FileLocator
			.find(Platform.getBundle("com.elnerix.s32ds.cross.wizard"), new Path("s32ds32.png"), null)); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Stays null until addToolSelector finds a supported tool chain; it then holds the first one
	 * and follows the selected radio.
	 */
	private IToolChain sel_tool = null;

	/**
	 * Converters shown in the table, in the collection's iteration order.
	 */
	private final Collection<ImportConvertorHolder> convs;

	private Table table;

	private Button use_pe;

	private Button copy;

	private Text descr;

	public ImportPage(Collection<ImportConvertorHolder> cs) {
		super(TITLE_WIZ, DESCR_WIZ);
		setImageDescriptor(IMG);
		convs = cs;
	}

	public String getLocation() {
		return location.getText().trim();
	}

	public IToolChain getToolchain() {
		return sel_tool;
	}

	public void createControl(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		addSourceSelector(comp);
		addProjectNameSelector(comp);
		validatePage();
		addToolSelector(comp);
		addTable(comp);
		addSearch(comp);
		setControl(comp);
	}

	private void addTable(Composite comp) {
		Composite ct = new Composite(comp, SWT.NONE);
		ct.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, true);
		ct.setLayout(layout);

		Label lb = new Label(ct, SWT.NONE);
		lb.setText(
				convs.size() == 1 ? Messages.ImportPage_ActiveConverter : Messages.ImportPage_SelectProjectTypes);
		lb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		table = new Table(ct, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setLinesVisible(true);
		table.setToolTipText(Messages.ImportPage_ListOfImporters);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With a single converter its row cannot be unchecked: any check click checks the
				// only row again.
				if (e.detail == SWT.CHECK && convs.size() == 1) {
					table.getItems()[0].setChecked(true);
				}

				String txt = EMP;
				// The description follows the clicked row; an event without an item clears it.
				if (e.item != null) {
					Object o = e.item.getData();
					if (o instanceof ImportConvertorHolder) {
						txt = ((ImportConvertorHolder) o).descr;
					}
				}

				descr.setText(txt);
				validatePage();
			}
		});
		descr = new Text(ct, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.minimumHeight = 60;
		gd.heightHint = 60;
		gd.minimumWidth = 200;
		gd.widthHint = 200;
		descr.setLayoutData(gd);
		descr.setToolTipText(Messages.ImportPage_SelectedImporterDescription);
		// Before any click, the description shows the first converter's text.
		if (convs.size() > 0) {
			Iterator<ImportConvertorHolder> iterator = convs.iterator();
			if (iterator.hasNext()) {
				ImportConvertorHolder c = iterator.next();
				descr.setText(c.descr);
			}
		}
		for (ImportConvertorHolder c : convs) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(c.label);
			item.setImage(c.image);
			// Every converter starts checked, so all of them are tried until the user unchecks
			// some.
			item.setChecked(true);
			item.setData(c);
		}

	}

	@Override
	public void callSearch(String path) {
		// Passes the location field, the chosen start path, the checked converters and the current
		// flags to SearchDialog.start.
		SearchDialog.start(location, path, getActiveConvs(), isStrict(), isPE());
	}

	private void addSourceSelector(Composite parent) {

		location = setText(parent, Messages.ImportPage_ExistingProjectLocation);

		Button browse = new Button(location.getParent(), SWT.NONE);
		browse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		browse.setText(Messages.ImportPage_Browse);

		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(location.getShell());
				dialog.setMessage(Messages.ImportPage_SelectExistingProject);
				String dir = dialog.open();
				if (dir != null) {
					// The folder's last path segment is offered as the project name, and the
					// location field ends up holding the full chosen path; each setText fires the
					// modify listener, which validates again.
					String name = new File(dir).getName();
					location.setText(name);
					if (!projectName.isDisposed())
						projectName.setText(name);
					location.setText(dir);
				}
			}
		});

		// Both options start selected; the copy checkbox is later enabled only for locations
		// outside the workspace.
		use_pe = setButton(location.getParent(), Messages.ImportPage_AllowImportWithPE, true);
		copy = setButton(location.getParent(), Messages.ImportPage_CopyIntoWorkspace, true);

	}

	private Button setButton(Composite c, String s, boolean state) {
		Button b = new Button(c, SWT.CHECK);
		b.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		b.setText(s);
		b.setSelection(state);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}
		});
		return b;
	}

	private void addToolSelector(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		group.setText(Messages.ImportPage_ToolchainToBeApplied);

		ArrayList<IToolChain> tm = new ArrayList<IToolChain>();

		// Abstract and system tool chains are skipped; a tool chain is added once, as soon as any
		// converter supports its id.
		loop: for (IToolChain toolChain : ManagedBuildManager.getRealToolChains()) {
			if (toolChain.isAbstract() || toolChain.isSystemObject()) {
				continue;
			}
			for (ImportConvertorHolder c : convs) {
				if (c.isToolchainSupported(toolChain.getId())) {
					tm.add(toolChain);
					continue loop;
				}
			}
		}

		if (!tm.isEmpty()) {
			for (IToolChain s : tm) {
				Button b = new Button(group, SWT.RADIO);
				// The first listed tool chain starts selected and becomes sel_tool.
				if (sel_tool == null) {
					b.setSelection(true);
					sel_tool = s;
				} else {
					b.setSelection(false);
				}

				b.setText(s.getName());
				b.setData(s);
				b.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
				b.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// the tool chain is stored on the radio button itself
						if (((Button) e.widget).getSelection()) {
							sel_tool = (IToolChain) e.widget.getData();
						}
						validatePage();
					}
				});
			}
		} else {
			// When no tool chain is supported, an empty label fills the group and sel_tool stays
			// null.
			Label l = new Label(group, SWT.BORDER);
			l.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			l.setText(EMP);
		}
	}

	@Override
	protected void validatePage() {
		super.validatePage();

		// complete marks missing input, which blocks finishing without showing an error, while msg
		// holds a real error; both must be clear for the page to complete.
		boolean complete = true;
		String name = getProjectName();

		if (msg == null && name.isEmpty()) {
			complete = false;
		}

		if (msg == null) {
			String loc = getLocation();
			if (loc.isEmpty()) {
				complete = false;
			} else {
				final File file = new File(loc);
				// A writable directory passes; a read-only directory or a path that is not a
				// directory sets an error.
				if (file.isDirectory()) {
					if (!file.canWrite()) {
						msg = Messages.ImportPage_DirectoryReadOnly;
					} else if (!projectNameSetByUser && !name.equals(file.getName())) {
						WorkbenchJob wjob = new WorkbenchJob(Messages.ImportPage_UpdateProjectName) {
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								if (!projectName.isDisposed()) {
									projectName.setText(file.getName());
								}
								return Status.OK_STATUS;
							}
						};
						wjob.setSystem(true);
						wjob.schedule();
					}
				} else {
					msg = Messages.ImportPage_DirectoryNotValid;
				}
			}
		}

		if (msg == null) {
			// Only a folder containing .cproject is offered to the converters; the first checked
			// converter whose fits returns null sets the icon and tooltip, and if none fits the
			// project is reported as not supported.
			String fn = getLocation() + File.separator + CPROJECT;
			File proj = new File(fn);
			if (proj.exists()) {
				boolean fits = false;
				for (ImportConvertorHolder c : getActiveConvs()) {
					if (((IImportConverter) c.clazz).fits(getLocation(), isStrict(), isPE()) == null) {
						projectImage = c.image;
						projectType.setToolTipText(Messages.ImportPage_ThisProjectAllows + c.label);
						fits = true;
						break;
					}
				}

				if (!fits) {
					msg = Messages.ImportPage_ProjectNotSupported;
				}
			} else {
				// The missing .cproject error appears only when the input is otherwise complete,
				// so an empty form shows no error.
				if (complete)
					msg = Messages.ImportPage_NoCprojects;
			}
		}

		// Repaints the canvas so that a new projectImage, or one cleared by super.validatePage,
		// shows at once.
		projectType.redraw();
		setErrorMessage(msg);

		setPageComplete(msg == null && complete);

		// Backslashes become slashes before the prefix test, so C:\ws\p matches workspace C:/ws; a
		// location inside the workspace disables copying.
		copy.setEnabled(!getLocation().replace('\\', '/').startsWith(WORKSPACE));
	}

	/**
	 * Collects the converters whose rows are checked, in table order.
	 */
	public List<ImportConvertorHolder> getActiveConvs() {
		ArrayList<ImportConvertorHolder> arr = new ArrayList<ImportConvertorHolder>();
		for (TableItem ti : table.getItems()) {
			if (ti.getChecked()) {
				arr.add((ImportConvertorHolder) ti.getData());
			}
		}
		return arr;
	}

	/**
	 * True when the path has at least two segments and removing the last two leaves the platform
	 * location, e.g. <workspace>/a/b.
	 */
	public boolean isDefaultLocation(IPath path) {
		if (path.segmentCount() < 2) {
			return false;
		}
		IPath platformLocation = Platform.getLocation();
		if (platformLocation != null && path.removeLastSegments(2).toFile().equals(platformLocation.toFile())) {
			return true;
		}
		return false;
	}

	@Override
	public void handleEvent(Event event) {
	}

	protected boolean allowNewContainerName() {
		return true;
	}

	/**
	 * Fixed to true for every fits and search call made by this page.
	 */
	public boolean isStrict() {
		return true;
	}

	public boolean isPE() {
		// Until the checkbox exists, using PE counts as allowed.
		return use_pe == null ? true : use_pe.getSelection();
	}

	public boolean needCopy() {
		// Copying is requested only when the checkbox is both enabled, meaning the location is
		// outside the workspace, and selected.
		if (copy.getEnabled() && copy.getSelection()) {
			return true;
		}
		return false;
	}

	@Override
	public String queryOverwrite(String pathString) {
		// Refuses paths ending in .cproject, .settings or language.settings.xml, so existing
		// project settings stay in place; all other paths go to the superclass.
		if (pathString.endsWith(CPROJECT))
			return NO;
		if (pathString.endsWith(".settings"))
			return NO;
		if (pathString.endsWith("language.settings.xml"))
			return NO;

		return super.queryOverwrite(pathString);
	}
}
