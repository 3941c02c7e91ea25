/*
 * Builds the hardware tree of the wizard page as a searchable tree of families and their
 * processors. Processors are shown only if a registered toolchain exists for the current project
 * kind and their platform matches the running OS. createHardwareTree sets a content provider
 * filtered by hasTemplate and supportByOS, sets the model's families as input, and passes each
 * selection change to updateContent. It also picks the default family that initContent later
 * expands, so createHardwareTree must run first. A context menu offers expanding or collapsing the
 * whole tree.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.CdtTemplateInfo;
import com.elnerix.s32ds.cross.core.model.context.CoreNatureConfiguration;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.dialogs.FilteredTree;

public class FilteredContentComposite extends ContentComposite {
	private FilteredTree filteredTree;
	/**
	 * Set in createHardwareTree; null when no family has a processor with a usable toolchain, in
	 * which case initContent expands nothing.
	 */
	private FamilyData defaultFamily;
	
	public FilteredContentComposite(S32DSMultiPageOne pageManager, boolean executable, Composite parent, int style) {
		super(pageManager, executable, parent, style);
	}


	@Override
	protected Tree createHardwareTree(Composite parent, int style) {
		filteredTree = new FilteredTree(parent, style, new ExtendedPatternFilter(), true);
		// Fills and grabs space both ways; the 400-pixel height hint gives the tree its starting
		// height, and the zero width hint leaves the width to the grabbed space rather than the
		// content.
		GridDataFactory.fillDefaults().grab(true, true).hint(0, 400).applyTo(filteredTree);
		
		// Processors failing either check are dropped from a family's children, but every family
		// is still listed even when all its processors are filtered out.
		filteredTree.getViewer().setContentProvider(new FilteredContentProvider(getContext(), e -> hasTemplate(e) && supportByOS(e)));
		filteredTree.getViewer().setLabelProvider(new FilteredLabelProvider());

		List<FamilyData> families = getContext().getModel().getFamilies();
		defaultFamily = findDefaulFamilyData(families);
		filteredTree.getViewer().setInput(families);
		filteredTree.getViewer().expandAll();

		filteredTree.getViewer().addSelectionChangedListener(event -> {
			TreeSelection selection = (TreeSelection)event.getSelection();
			// The first selected element, a family or a processor, or null for an empty selection,
			// is handed to updateContent.
			Object source = selection.getFirstElement();
			updateContent(source);
		});
		
		createContextMenu(filteredTree.getViewer());		
		return filteredTree.getViewer().getTree();
	}
	
	private boolean supportByOS(ProcessorData processorData) {
		// A processor with no platform given, null or empty, is allowed on every OS; otherwise the
		// string must equal Platform.getOS() exactly, so "linux" matches only when running on
		// Linux.
		if ((processorData.getSupportedPlatform()==null)||(processorData.getSupportedPlatform().isEmpty())) return true;
		return processorData.getSupportedPlatform().equals(Platform.getOS());
	}


	@Override
	protected void initContent() {
		// Expands the default family by one level; nothing happens when no family qualified.
		if (defaultFamily!=null) filteredTree.getViewer().expandToLevel(defaultFamily, 1);
	}


	@Override
	public void select(ConfigurationData data) {
		// The true flag reveals the selected item by scrolling it into view before update() runs.
		filteredTree.getViewer().setSelection(new StructuredSelection(data), true);
		update();
	}



	/**
	 * Returns the first family in model order with at least one processor passing hasTemplate; the
	 * OS check is not applied here, and null is returned when none qualifies.
	 */
	private FamilyData findDefaulFamilyData(List<FamilyData> families) {
		return families.stream().filter(f -> f.getProcessors().stream().anyMatch(this::hasTemplate)).findFirst().orElse(null);
	}


	private void createContextMenu(TreeViewer viewer) {
		MenuManager contextMenu = new MenuManager("#HardwareMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing and refilled by fillContextMenu, so the two
		// actions are created fresh every time.
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(mgr -> fillContextMenu(mgr, viewer));
		Menu menu = contextMenu.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
	}
	
	private void fillContextMenu(IMenuManager menu, TreeViewer viewer) {
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(new Action("Expand All"){

			@Override
			public void run() {
				viewer.expandAll();
			}
			
		});
		menu.add(new Action("Collapse All"){

			@Override
			public void run() {
				viewer.collapseAll();
			}
			
		});
	}

	/**
	 * Returns true as soon as any core nature of the processor, for the current executable or
	 * library mode, has a configuration whose template names a toolchain id known to the registry.
	 * Empty core nature or configuration lists, missing template info and unknown toolchain ids
	 * all end in false.
	 */
	private boolean hasTemplate(ProcessorData processorData) {
		List<CoreNatureData> coreNatures = processorData.getCoreNatures(isExecutable());
		if (coreNatures.isEmpty()) {
			return false;
		}
		for (CoreNatureData coreNature : coreNatures) {
			List<CoreNatureConfiguration> cConfigurations = CoreNatureConfiguration.getAll(coreNature);
			if (cConfigurations.isEmpty()) {
				continue;
			}
			for (CoreNatureConfiguration cConfiguration : cConfigurations) {
				// Template info can be absent for this project kind; such a configuration is
				// skipped rather than ending the search.
				CdtTemplateInfo toolChainInfo = cConfiguration.getTemplate().getTemplateInfo(isExecutable());
				if (toolChainInfo == null) {
					continue;
				}
				String toolChainId = toolChainInfo.getToolChainId();
				IToolChain toolChain = getContext().getRegistry().getToolChain(toolChainId);
				if (toolChain != null) {
					return true;
				}
			}
		}
		return false;
	}
}
