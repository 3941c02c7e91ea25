/*
 * Shows a tree of a project's resources with one checkbox column per build configuration, so the
 * user can include or exclude each file or folder from that configuration's source entries. The
 * constructor builds the tree viewer. The first column names each resource. Each configuration
 * column draws an icon from its source entries, and its editing support toggles exclusion. Edits
 * are written straight into the configuration descriptions of the project description passed in,
 * and this composite never saves them, so the caller decides whether to apply that description.
 * Dot-named resources, and everything under a top-level folder named like a configuration, are
 * left out of the tree.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

@SuppressWarnings("restriction")
public class BuildConfigurationsComposite extends Composite {
	/**
	 * Checkbox editing for one configuration column; the checked value means the resource lies on
	 * that configuration's source path.
	 */
	private static class ConfigEditingSupport extends EditingSupport {
		private final ICConfigurationDescription config;
		private final CheckboxCellEditor editor;
		public ConfigEditingSupport(ColumnViewer viewer, ICConfigurationDescription config) {
			super(viewer);
			this.config = config;
			editor = new CheckboxCellEditor();
		}
		@Override
		protected CellEditor getCellEditor(Object element) {
			return editor;
		}
		@Override
		protected boolean canEdit(Object element) {
			// Editing is allowed only when flipping the current state would really change the
			// source entries, as BuildPathUtils.canExclude reports.
			return BuildPathUtils.canExclude((IResource)element, (Boolean)getValue(element), config.getSourceEntries());
		}
		@Override
		protected Boolean getValue(Object element) {
			return BuildPathUtils.isOnSourcePath((IResource)element, config.getSourceEntries());
		}
		@Override
		protected void setValue(Object element, Object value) {
			IResource resource = (IResource)element;
			try {
				// The project name is compared with the single remaining source entry in
				// isLastEntrySource.
				String projectName = config.getProjectDescription().getProject().getFullPath().lastSegment();
				// Unchecking while the configuration has only one source entry that is not the
				// project root needs confirmation; if the user cancels, the entries stay as they
				// were.
				if(isLastEntrySource(value, projectName)){
					if(MessageDialog.openConfirm(getViewer().getControl().getShell(), "Warnnig", Messages.BuildConfigurationsComposite)){
						// An unchecked box means excluded, hence the negated value.
						config.setSourceEntries(CDataUtil.setExcluded(resource.getFullPath(), resource instanceof IFolder, !(Boolean)value, config.getSourceEntries()));
					}
					
				}
				else{
					config.setSourceEntries(CDataUtil.setExcluded(resource.getFullPath(), resource instanceof IFolder, !(Boolean)value, config.getSourceEntries()));
				}
			}
			catch(Exception e) {
				Activator.log(e);
			}
			// The whole viewer is refreshed because excluding a folder also changes the icons of
			// everything below it.
			getViewer().refresh();
		}
		/**
		 * True only for an uncheck when one entry remains whose path and name both differ from the
		 * project name. Example: project "app" with the only entry "/app/src" gives true; with the
		 * only entry "/app" it gives false.
		 */
		private boolean isLastEntrySource(Object value, String projectName) {
			
			
			if(!(Boolean)value && config.getSourceEntries().length==1 && !projectName.equals(config.getSourceEntries()[0].getFullPath().lastSegment()) &&
					!config.getSourceEntries()[0].getName().equals(projectName)){
				return true;
			}
			return false;
		}
	}
	
	private static class ContentProvider extends BaseWorkbenchContentProvider{
		@Override
		public Object[] getChildren(Object element) {
		    List<Object> children = new ArrayList<Object>();
		    
		    for(Object child : super.getChildren(element)) {
		    	// Only children that are Resource instances are kept.
		    	if( child instanceof Resource == false)
					continue;
				
				Resource resource = (Resource) child;
				
				// Names starting with a dot, such as hidden settings files, are skipped.
				if(resource.getName().startsWith(".")) {
					continue;
				}
		    	
		    	ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
				ICProjectDescription desc = mngr.getProjectDescription(resource.getProject(), 8);
				ICConfigurationDescription[] cfgs = desc.getConfigurations();
		    	Object topLevel = resource;
				// Walks up to the ancestor directly under the project, so /app/Debug/src/x.o ends
				// at Debug; for a top-level resource the loop does not run.
				while((((IResource) topLevel).getParent() instanceof IProject == false))
				{
					topLevel = ((IResource) topLevel).getParent();
				}
				
				// top-level folders named after a configuration hold generated build output
				boolean isGeneratedDirectory = false;
		    	for(ICConfigurationDescription cfg: cfgs) {
		    		if(((IResource)topLevel).getName().equals(cfg.getName())){
		    			isGeneratedDirectory = true;
		    		}
		    	}
		    	// With configurations Debug and Release, /app/Debug and everything in it are
		    	// hidden, but /app/src/Debug stays because its top-level folder is src.
		    	if(!isGeneratedDirectory) {
		    		children.add(resource);
		    	}
		    }
			return children.toArray(new Object[0]);
		}
	};
	private static class ResourceLabelProvider extends CellLabelProvider {
		private final WorkbenchLabelProvider parent = new WorkbenchLabelProvider();
		
		@Override
		public void update(ViewerCell cell) {
			cell.setImage(parent.getImage(cell.getElement()));
			cell.setText(parent.getText(cell.getElement()));
		}
		@Override
		public void dispose() {
			// The wrapped workbench label provider holds images, so it is disposed together with
			// this provider.
			parent.dispose();
			super.dispose();
		}
	}
	private static class ConfigLabelProvider extends CellLabelProvider {
		private final ICConfigurationDescription config;
		public ConfigLabelProvider(ICConfigurationDescription config) {
			this.config = config;
		}
		/**
		 * Indexed as [excluded ? 0 : 1][can toggle ? 1 : 0]. An excluded, toggleable cell shows
		 * the remove image. An included, toggleable cell shows the add image. An included cell
		 * that cannot change shows the error image. An excluded cell that cannot change shows
		 * nothing. Loading this class needs a running workbench.
		 */
		private final static Image[][] ICONS = new Image[][] {
			{null, PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ELCL_REMOVE)},
			{PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK), 
				PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD)},
		};
		@Override
		public void update(ViewerCell cell) {
			IResource resource = (IResource)cell.getElement();
			ICSourceEntry[] entries = config.getSourceEntries();
			boolean isExcluded = !BuildPathUtils.isOnSourcePath(resource, entries);
			boolean canExclude = BuildPathUtils.canExclude(resource, !isExcluded, entries);
			// Example: a resource on the source path that can be excluded picks ICONS[1][1], the
			// add image.
			cell.setImage(ICONS[isExcluded ? 0 : 1][canExclude ? 1 : 0]);
		}
	}

	@SuppressWarnings("serial")
	public BuildConfigurationsComposite(Composite parent, ICProjectDescription projectDescription) {
		super(parent, 0);
		this.setLayout(new GridLayout());
		// The anonymous viewer subclass builds its columns in an instance initializer, so
		// createColumn can use the viewer itself.
		new TreeViewer(this, SWT.FULL_SELECTION | SWT.BORDER) {{
			getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			getTree().setHeaderVisible(true);
			createColumn("", 300, new ResourceLabelProvider());
			// One column per configuration, in the order the project description returns them.
			for(ICConfigurationDescription conf : projectDescription.getConfigurations()) {
				createColumn(conf.getName(), 100, new ConfigLabelProvider(conf)).setEditingSupport(new ConfigEditingSupport(this, conf));
			}

			
			setContentProvider(new ContentProvider());
			// The project is the root; ContentProvider supplies its filtered children.
			setInput(projectDescription.getProject());
			// Expanding all at once calls getChildren for every shown folder, so large projects
			// load fully here.
			expandAll();
		}			
		private TreeViewerColumn createColumn(String text, int width, CellLabelProvider labelProvider) {
			TreeViewerColumn col = new TreeViewerColumn(this, 0);
			col.getColumn().setText(text);
			col.getColumn().setAlignment(SWT.LEFT);
			col.getColumn().setWidth(width);
			col.setLabelProvider(labelProvider);
			return col;
		}
		};
	}

	@Override
	public void dispose() {
		// Child controls, such as the tree and its label providers, are disposed before this
		// composite.
		for(Control child : getChildren()) {
			child.dispose();
		}
		super.dispose();
	}
}
