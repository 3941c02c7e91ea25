/*
 * A wizard page on which the user picks an ELF executable and a core from a tree of CoresTreeNode
 * objects. The Browse button fills a read-only path field: its modify listener validates the file
 * through ElfImporterValidator, and the ELF header's CPU name is shown beside it. The tree's
 * content provider filters children by the shared filterText field, which the filter box updates
 * before it schedules a delayed UIJob to refresh the tree. Selecting a leaf sets selNode, and the
 * getters walk up its parents for core, processor, family and model. setButtons merges nameError
 * and selNode into the page message and completion state.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.wizard.GraphicConstants;
import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.WizardImages;
import com.elnerix.s32ds.cross.wizard.imports.ImportExeWizard.CoresTreeNode;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

/**
 * Page for executables selection during import.
 */
public class ImportExePage3 extends WizardPage {
	
	private static final String TITLE = Messages.ImportExePage3_choose_executable;
	private static final String SELECT = Messages.ImportExePage3_select_processor;
	private static final String DESCR = Messages.ImportExePage3_description;
	private static final String BROWSE = Messages.ImportExePage3_browse_binary;
	
	private static final String EMPTY = "";     //$NON-NLS-1$
	
	private final ImportExeWizard wizard;
	
	private static final int TYPE_WIDTH = 50;
	private static final String TFT = "type filter text";
	private static final int FILTER_DELAY = 200;
	/**
	 * Built while fields are initialised, before the constructor body runs; the job only touches
	 * treeViewer when it runs, which is after createControl has built the viewer.
	 */
	private final UIJob FILTER_JOB = createFilterJob();

	private TreeViewer treeViewer = null;

	/**
	 * Holds only leaf nodes; stays null while nothing, or a non-leaf, is selected.
	 */
	private ImportExeWizard.CoresTreeNode selNode = null;
	
	private String selectedName = null;
	private String selectedProc = null;
	
	//  validation
	private String nameError = EMPTY;
	/**
	 * Lower-cased filter shared by ContentProvider and the filter job; it starts empty so the tree
	 * starts unfiltered, and the placeholder TFT is never stored here.
	 */
	private String filterText = EMPTY;
	
	protected ImportExePage3(String pageName, ImportExeWizard wiz) {
		super(pageName);
		setTitle(TITLE);
		setDescription(SELECT);
		
		// nameError is still EMPTY here, so this replaces the SELECT description set just above
		// with BROWSE and leaves the page incomplete.
		setButtons();
		
		wizard = wiz;
	}



	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		Composite workArea = new Composite(parent, SWT.NONE);
		setControl(workArea);

		workArea.setLayout(new GridLayout(2, true));
		workArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		createExeField(workArea);
		createProcTable(workArea);
	}
	
	/**
	 * nameError has three states: EMPTY means no path chosen yet, so the user is prompted to
	 * browse; any other string is a validation error shown as the error message; null means the
	 * path is valid. The page completes only when the path is valid and a leaf is selected, for
	 * example a valid path with a folder selected gives the SELECT prompt and an incomplete page.
	 */
	private void setButtons(){
		if (nameError != null) {
			if (nameError.isEmpty()) {
				setErrorMessage(null);
				setDescription(BROWSE);
			} else {
				setDescription(null);
				setErrorMessage(nameError);
			}
		} else if (selNode == null){
			setErrorMessage(null);
			setDescription(SELECT);
		} else {
			setErrorMessage(null);
			setDescription(null);
		}
		
		setPageComplete((nameError == null) & (selNode != null));
	}
	
	public CoreData getCore(){
		return (selNode == null) ? null : (CoreData)selNode.data;
	}
	
	/**
	 * Returns the 1-based position of the selected core among all its siblings, found by identity
	 * over the unfiltered children list, or 0 when nothing is selected; the third child gives 3.
	 */
	public int getCoreIndex(){
		if (selNode != null){
			int i;
			CoresTreeNode p = selNode.parent;
			for (i = 0; i < p.children.size(); i++){
				if (p.children.get(i) == selNode){
					return i+1;
				}
			}
		} 
		return 0;
	}
	
	public ProcessorData getProcessor(){
		// Assumes the selected leaf's parent holds ProcessorData and its grandparent holds
		// FamilyData and the model, as the casts in these getters require.
		return (selNode == null) ? null : (ProcessorData)selNode.parent.data;
	}
	
	public FamilyData getFamily(){
		return  (selNode == null) ? null : (FamilyData)selNode.parent.parent.data;
	}
	
	public HWModel getModel(){
		return (selNode == null) ? null : selNode.parent.parent.model;
	}
	
	public String getSelectedExecutable(){
		return selectedName;
	}
	
	public String getSelectedProcessor(){
		return selectedProc;
	}
	
	protected class  ContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {			
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof CoresTreeNode){
				List<CoresTreeNode> res = ((CoresTreeNode) parentElement).children;
				// Filtering applies at every level of the tree, so a node is listed only if it
				// fits the filter itself.
				if ((filterText != null) && !filterText.trim().isEmpty()){
					res = res.stream().filter(n -> n.fits(filterText.toLowerCase())).collect(Collectors.toList());
				}
				return res.toArray();
			}
			
			// Anything that is not a CoresTreeNode has no children.
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return ((CoresTreeNode) element).parent;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Uses the filtered children, so a folder whose children all fail the filter shows no
			// expander.
			if (getChildren(element).length > 0){
				return true;
			}
			
			return false;
		}
		
	}
	
	protected class LabelProvider implements ILabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {		
		}

		@Override
		public void dispose() {		
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {			
		}

		@Override
		public Image getImage(Object element) {
			return ((CoresTreeNode) element).isLeaf ? 
					WizardImages.getInstance().getImage("chip") : //$NON-NLS-1$
					WizardImages.getInstance().getImage("folder");		 //$NON-NLS-1$
		}

		@Override
		public String getText(Object element) {
			return element.toString();
		}
		
	}
	
	private void createExeField(Composite parent){
		Composite w = new Composite(parent, SWT.NONE);
		GridLayout lay = new GridLayout(4, false);
		lay.marginWidth = 0;
		w.setLayout(lay);
		w.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		
		Label lb = new Label(w, SWT.NONE);
		lb.setText(Messages.ImportExePage3_select_executable);
		lb.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		
		final Text txt = new Text(w, SWT.READ_ONLY | SWT.BORDER);
		txt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The field is read-only, so only the Browse handler changes it, and each change
		// revalidates the path.
		txt.addModifyListener(e -> validateExe(txt.getText()));
		
		Button btn = new Button(w, SWT.PUSH);
		btn.setText(Messages.ImportExePage3_browse);
		btn.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		
		// non-editable field for image architecture detection
		final Text type = new Text(w, SWT.READ_ONLY | SWT.BORDER);
		type.setBackground(GraphicConstants.GRAY);
		GridDataFactory.swtDefaults().hint(TYPE_WIDTH, -1).applyTo(type);
		
		btn.addSelectionListener(new SelectionAdapter(){
			
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
				wizard.setupFileDialog(dialog);
				String res = dialog.open();
				if (res != null){
					txt.setText(res);
					
					try {
						// The CPU name is read from the ELF header apart from validation; a read
						// failure shows "Error" with the exception message as tooltip.
						type.setText(Elf.getAttributes(res).getCPU());
						type.setToolTipText("CPU type: " + type.getText());
					} catch (IOException ex) {
						type.setText("Error");
						type.setToolTipText(ex.getMessage());
					}
				}
			}
			
		});
	
	}
	
	private void createProcTable(Composite parent){
		// processor selection table & details on right
		Label label = new Label(parent, SWT.NONE);
		label.setText(SELECT);
		label.setLayoutData(new GridData());
		
		label = new Label(parent, SWT.NONE);
		label.setText(DESCR);
		label.setLayoutData(new GridData());
		
		// filter box
		final Text filter = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		filter.setText(TFT);
		filter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filter.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent event) {
				// The first focus replaces the placeholder with the empty filterText; this fires
				// the modify listener, which reschedules the filter job.
				filter.setText(filterText);
			}

			@Override
			public void focusLost(FocusEvent event) {
			}
		});
		
		final Text description = new Text(parent, SWT.READ_ONLY | SWT.MULTI | SWT.BORDER | SWT.CENTER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.verticalSpan = 2;
		description.setLayoutData(gd);
		description.setBackground(GraphicConstants.GRAY);
		description.setText(SELECT);
		
		treeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.setContentProvider(new ContentProvider());
		treeViewer.setLabelProvider(new LabelProvider());
		// Collapses everything, then expands and selects the path from the first root down to its
		// first leaf; this Tree-level selection does not reach the selection listener, which is
		// attached later, so selNode stays null.
		treeViewer.setInput(wizard.getInitalInput());
		treeViewer.collapseAll();
		expandOne(treeViewer.getTree().getItem(0), treeViewer);
		
		// No leaf is selected yet, so the page stays incomplete until the user picks one.
		setButtons();
		
		filter.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent arg0) {
				filterText = filter.getText().toLowerCase();
				// Cancelling before rescheduling restarts the 200 ms delay on each keystroke, so
				// the tree refreshes once after typing pauses.
				FILTER_JOB.cancel();
				FILTER_JOB.schedule(FILTER_DELAY);
			}
			
		});
		
		treeViewer.addSelectionChangedListener(event -> {
			if (event.getSelection() instanceof IStructuredSelection){
				Object[] sel = ((IStructuredSelection) event.getSelection()).toArray();
				// Cleared first so that selecting a folder drops any earlier core, while the
				// folder's description is still shown.
				selNode = null;
				if (sel != null && sel.length > 0){
					CoresTreeNode n = (CoresTreeNode) sel[0];
					if (n.isLeaf){						
						selNode = n;
					}
					description.setText(n.getDescription());
				} else {
					description.setText(SELECT);
				}
				setButtons();
			}
		});
	}
	
	/**
	 * Expands and selects the given item and then its first child, recursively,
	 * down to the first leaf.
	 * @param item item to start from
	 * @param treeViewer viewer owning the item
	 */
	private void expandOne(TreeItem item, TreeViewer treeViewer){
		if (item == null){
			return;
		}
		
		item.setExpanded(true);
		treeViewer.getTree().select(item);
		treeViewer.refresh();
	
		// The walk ends at an item with no child items, normally a leaf.
		if (item.getItemCount() > 0){
			expandOne(item.getItem(0), treeViewer);
		}
	}
	
	private void validateExe(String path){				
		// Cleared first so that a failed or empty path never leaves an earlier path in place.
		selectedName = null;
		
		if (path.isEmpty()){
			// An empty path is not an error; it returns the page to the browse prompt.
			nameError = EMPTY;
		} else {
			//  validate the selected ELF file
			IStatus status = new ElfImporterValidator().validate(path);
			if (!status.isOK()) {
				nameError = status.getMessage();
			} else {
				selectedName = path;
				nameError = null;
			}
		}
		
		setButtons();	
	}
	
	private UIJob createFilterJob(){
		return new UIJob("Refresh") {

			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The selection is taken before refresh; a non-empty filter expands everything so
				// matches are visible, while a cleared filter restores the initial layout of the
				// first path expanded down to its first leaf.
				TreeItem[] sel = treeViewer.getTree().getSelection();
				treeViewer.refresh();
				if (!filterText.trim().isEmpty()){
					treeViewer.expandAll();
				} else if (sel != null){
					treeViewer.collapseAll();
					expandOne(treeViewer.getTree().getItem(0), treeViewer);
				}
				return Status.OK_STATUS;
			}
		};
	}
	
}
