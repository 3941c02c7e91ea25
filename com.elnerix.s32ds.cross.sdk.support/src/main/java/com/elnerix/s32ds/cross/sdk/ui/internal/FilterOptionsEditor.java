/*
 * Builds an SWT editor for filter options in two equal columns: a cores tree on the left, and
 * language checkboxes above a toolchain checklist on the right. Two radio buttons each carry a
 * tree input in their widget data, a sorted list of core types or an array of families, and a
 * shared listener swaps the tree input to the selected one. The constructor creates the widgets
 * first and then copies the language and toolchain settings from the given options into them.
 * getOptions reads the widget state back into a new FilterOptions, turning checked core-type
 * entries into core kind ids.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.CoreTypeData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions.ELang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Filter options editor
 *
 */
public class FilterOptionsEditor {
	
	/**
	 * Container for the whole editor; createWidgets replaces its layout.
	 */
	private final Composite parent;
	/**
	 * The C and C++ checkboxes are written by fillData and read back by getOptions.
	 */
	private Button cBtn;
	private Button cppBtn;
	private CheckboxTableViewer toolChainsViewer;
	/**
	 * Its input changes whenever a cores radio button is selected, so the checked elements depend
	 * on the current mode.
	 */
	private CheckboxTreeViewer coresViewer;

	/**
	 * Constructor
	 * 
	 * @param parent parent composite
	 * @param state whether the widgets are enabled
	 * @param options options to edit
	 */
	public FilterOptionsEditor(final Composite parent, final boolean state, final IFilterOptions options) {
		// The parent must be stored before createWidgets, and the widgets must exist before
		// fillData writes to them.
		this.parent = parent;
		
		createWidgets(state);
		fillData(options);
	}

	/**
	 * Creates the editor widgets
	 * @param state whether the widgets are enabled
	 */
	private void createWidgets(final boolean state) {
		// The cores group goes in the left column and the language/toolchain composite in the
		// right.
		parent.setLayout(new GridLayout(2, true));
		
		/* cores group */
		final Group coresGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		coresGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		coresGroup.setText("Cores");
		coresGroup.setLayout(new GridLayout(1, true));
		
		final Button coreRadio = new Button(coresGroup, SWT.RADIO);
		coreRadio.setText("Core");
		// Core types and families are gathered from every hardware model, and entries repeated
		// across models are kept.
		final List<CoreTypeData> coreTypes = new ArrayList<>();
		final List<FamilyData> families = new ArrayList<>();
		final Collection<HWModel> contexts = Hardware.instance().getModels();
		for (final HWModel context: contexts) {
			coreTypes.addAll(context.getCoreTypes());
			families.addAll(context.getFamilies());
		}
		// The button's data is the tree input; ProcCoreSelectionListener hands it to setInput, and
		// the content provider's List branch recognizes this form.
		coreRadio.setData(coreTypes);
        coreRadio.addSelectionListener(new ProcCoreSelectionListener());
        coreRadio.setSelection(true);
        coreRadio.setEnabled(state);

        final Button procCoreRadio = new Button(coresGroup, SWT.RADIO);
        procCoreRadio.setText("Processor -> Core");
        Hardware.instance().getModels();
        // the content provider expects the families as an array
        procCoreRadio.setData(families.toArray(new FamilyData[0]));
        procCoreRadio.addSelectionListener(new ProcCoreSelectionListener());
        procCoreRadio.setEnabled(state);
        
        coresViewer = new CheckboxTreeViewer(coresGroup, SWT.BORDER | SWT.V_SCROLL);
		coresViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		coresViewer.setContentProvider(new ProcCoreContentProvider());
		coresViewer.setLabelProvider(new ProcCoreLabelProvider());
		coresViewer.getTree().setEnabled(state);
        
        // The initial input matches the Core radio, which starts selected.
        coresViewer.setInput(coreRadio.getData());
		
        final Composite langToolComposite = new Composite(parent, SWT.NORMAL);
		langToolComposite.setLayout(new GridLayout(1, true));
		langToolComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		/* languages group */
		final Group langsGroup = new Group(langToolComposite, SWT.SHADOW_ETCHED_IN);
		langsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		langsGroup.setText("Language");
		langsGroup.setLayout(new GridLayout(1, true));
		
		cBtn = new Button(langsGroup, SWT.CHECK);
		cBtn.setText("C");
		cBtn.setEnabled(state);
		
		cppBtn = new Button(langsGroup, SWT.CHECK);
		cppBtn.setText("C++");
		cppBtn.setEnabled(state);
		
		/* toolchains */
		final Group toolchainsGroup = new Group(langToolComposite, SWT.SHADOW_ETCHED_IN);
		toolchainsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolchainsGroup.setText("ToolChains");
		toolchainsGroup.setLayout(new GridLayout(1, true));
		
		toolChainsViewer = CheckboxTableViewer.newCheckList(toolchainsGroup, SWT.BORDER | SWT.V_SCROLL);
		toolChainsViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolChainsViewer.setContentProvider(new ToolChainsContentProvider());
		toolChainsViewer.setLabelProvider(new LabelProvider());
		toolChainsViewer.getTable().setEnabled(state);
		
		// The raw toolchain array is passed in, and ToolChainsContentProvider narrows it to S32
		// toolchains for display.
		toolChainsViewer.setInput(ManagedBuildManager.getRealToolChains());
	}

	/**
	 * Set data
	 * 
	 * @param options options
	 */
	private void fillData(final IFilterOptions options) {
		// With null options, the language boxes stay unchecked and no toolchain is checked.
		if (options == null) return;
		
		final ELang langs = options.getLang();
		// ALL checks both boxes, C or CPP checks one, and any other value leaves both clear.
		cBtn.setSelection((langs == ELang.ALL) || (langs == ELang.C));
		cppBtn.setSelection((langs == ELang.ALL) || (langs == ELang.CPP));
		
		// Only toolchains present in the filtered list can show as checked.
		toolChainsViewer.setCheckedElements(options.getToolChains());
	}

	/**
	 * Get data
	 * 
	 * @return data with information being put in widgets
	 */
	public IFilterOptions getOptions() {
		final boolean cLang = cBtn.getSelection();
		final boolean cppLang = cppBtn.getSelection();
		// This mirrors fillData: both boxes give ALL, one box gives C or CPP, and neither gives
		// UNKNOWN.
		final ELang langs = (cLang && cppLang) ? ELang.ALL :
							(cLang ? ELang.C : (cppLang ? ELang.CPP : ELang.UNKNOWN));
		final List<IToolChain> toolChains = new ArrayList<>();
		// The instanceof test keeps only toolchain objects in the typed array.
		for (final Object element: toolChainsViewer.getCheckedElements()) {
			if (element instanceof IToolChain) {
				toolChains.add((IToolChain)element);
			}
		}
		
		final List<String> coreIds = new ArrayList<>();

		for (final Object element: coresViewer.getCheckedElements()) {
			if (element instanceof CoreTypeData) {
				final CoreTypeData ct = (CoreTypeData)element;
				// The core kind id is stored, not the getId value shown as the tree label.
				coreIds.add(ct.getCoreKindId());
			}
			else if (element instanceof CoreData) {
				
			}
		}
		// Nothing checked yields empty arrays, not null.
		return new FilterOptions(langs, toolChains.toArray(new IToolChain[0]), coreIds.toArray(new String[0]));
	}
	
    /**
     * Changes input for tree viewer
     *
     */
    class ProcCoreSelectionListener implements SelectionListener {
		
		@Override
		public void widgetSelected(final SelectionEvent e) {
			// The source is one of the two radio buttons, whose data was set in createWidgets.
			coresViewer.setInput(((Button) e.getSource()).getData());
		}
		
		@Override
		public void widgetDefaultSelected(final SelectionEvent e) {
			
		}
	}
	
    /**
     * Content provider for the cores tree
     *
     */
	class ProcCoreContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}

		@Override
		public Object[] getElements(final Object inputElement) {
			// In family mode, processors from all families are flattened into the roots, and their
			// cores appear as children through getChildren.
			if (inputElement instanceof FamilyData[]) {
				final List<ProcessorData> procs = new ArrayList<>();
				for (final FamilyData family: (FamilyData[]) inputElement) {
					procs.addAll(family.getProcessors());
				}
				return procs.toArray();
			} else if (inputElement instanceof List<?>) {
				// This cast is unchecked; it relies on the Core radio being the only source of a
				// List input.
				final List<CoreTypeData> coreTypes = (List<CoreTypeData>) inputElement;
				Collections.sort(coreTypes, new Comparator<CoreTypeData>() {

					@Override
					public int compare(final CoreTypeData o1, final CoreTypeData o2) {
						return o1.getId().compareTo(o2.getId());
					}
				});
				return coreTypes.toArray();
			}
			// Any other input falls through to getChildren, which returns an empty array unless
			// given a processor.
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(final Object parentElement) {
			if (parentElement instanceof ProcessorData) {
				final List<CoreData> cores = ((ProcessorData) parentElement).getCores();
				// Only processors have children: their cores.
				return cores.toArray(new CoreData[cores.size()]);
			}
			return new Object[0];
		}

		@Override
		public Object getParent(final Object element) {
			// No parent is reported for any element.
			return null;
		}
		
		@Override
		public boolean hasChildren(final Object element) {
			// Every processor reports children, even one whose core list is empty.
			return element instanceof ProcessorData;
		}
	}

    /**
     * Label provider
     */
	class ProcCoreLabelProvider extends LabelProvider {
		
		@Override
		public String getText(final Object element) {
			// Each model type is labelled by its id; anything else uses LabelProvider's default
			// text.
			if (element instanceof ProcessorData) {
				return ((ProcessorData)element).getId();
			} else if (element instanceof CoreData) {
				return ((CoreData)element).getId();
			} else if (element instanceof CoreTypeData) {
				return ((CoreTypeData)element).getId();
			}
			return super.getText(element);
		}
	}
	
	/**
     * Toolchain input provider
     *
     */
    class ToolChainsContentProvider implements IStructuredContentProvider {
		
		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}
		
		@Override
		public void dispose() {
		}
		
		@Override
		public Object[] getElements(final Object inputElement) {
			// Only an IToolChain array is accepted, which is the form passed in by createWidgets;
			// any other input shows an empty table.
			if (inputElement instanceof IToolChain[]) {
				return filterInput((IToolChain[]) inputElement);
			}
			return new Object[0];
		}
		
		private static final String S32TOOLCHAIN_PREFIX = "com.elnerix.s32ds";
		
		/**
		 * Keeps only the S32 toolchains
		 * @param input all toolchains
		 * @return toolchains whose base id starts with the S32 prefix
		 */
		private IToolChain[] filterInput(final IToolChain[] input) {
			final List<IToolChain> filtered = new ArrayList<>();
			for (final IToolChain tc: input) {
				// Example: a toolchain whose base id begins with the prefix is kept, and one from
				// another vendor is dropped.
				if (tc.getBaseId().startsWith(S32TOOLCHAIN_PREFIX)) {
					filtered.add(tc);
				}
			}
			
			return filtered.toArray(new IToolChain[0]);
		}
	}
}
