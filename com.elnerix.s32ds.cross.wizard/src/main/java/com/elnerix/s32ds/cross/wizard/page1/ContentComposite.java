/*
 * Builds the processor-selection area of the first wizard page: a hardware tree on the left, and
 * on the right a table of the chosen processor's core natures with a toolchain drop-down per row,
 * above a description text. Subclasses create and fill the tree and implement select.
 * updateContent dispatches on null, ProcessorData or FamilyData. For a processor,
 * updateProcessorConfiguration rebuilds the table, stores the default core configurations in the
 * page's GeneralContext, and refreshes the description and page state. The per-row combos and
 * TableEditors are tracked so clearConfigurationTable can dispose them before the table is
 * refilled.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.CdtTemplateInfo;
import com.elnerix.s32ds.cross.core.model.context.CoreNatureConfiguration;
import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorConfiguration;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;
import com.elnerix.s32ds.cross.wizard.DescriptionUpdater;
import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class ContentComposite extends Composite {

	private final Tree hardwareTree;
	private final Table configurationTable;
	private final Text descriptionText;
	private final S32DSMultiPageOne page;
	private final boolean executable;
	private static final String ATTR_ID = "id";	//$NON-NLS-1$
	private static final String ATTR_CORE = "core";	//$NON-NLS-1$
	/**
	 * The combos are children of the table, not table items, so removeAll leaves them in place;
	 * these lists let clearConfigurationTable dispose them and their editors explicitly.
	 */
	private final List<Control> combos = new ArrayList<>();
	private final List<TableEditor> editors = new ArrayList<>();
	
	public ContentComposite(final S32DSMultiPageOne page, final boolean executable, final Composite parent, final int style) {
		super(parent, style);
		this.page = page;
		this.executable = executable;
		setLayoutData(new GridData(GridData.FILL_BOTH));
		setLayout(new GridLayout(2, false));

		SashForm form = new SashForm(this, SWT.HORIZONTAL);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Composite treeComposite = new Composite(form, SWT.FILL);
		treeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeComposite.setLayout(new GridLayout());
		page.setLabel(treeComposite, Messages.S32DSMultiProjectWizard_processors);
		hardwareTree = createHardwareTree(treeComposite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.FILL | SWT.BORDER);
		// Only the top-level items are collapsed.
		for (TreeItem item: hardwareTree.getItems()) {
			item.setExpanded(false);
		}

		final Composite configurationComposite = new Composite(form, SWT.FILL);
		configurationComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		configurationComposite.setLayout(new GridLayout());
		page.setLabel(configurationComposite, Messages.S32DSMultiProjectWizard_toolchain_selection);
		configurationTable = Page1Utils.createTable(configurationComposite);
		page.setLabel(configurationComposite, Messages.S32DSMultiProjectWizard_toolchain_description);
		descriptionText = Page1Utils.createHelpText(configurationComposite, getDescriptionText());
		// Gives the tree about 40% of the width and the configuration side about 60%.
		form.setWeights(new int[] { 2, 3 });
		// initContent runs inside this constructor, before a subclass constructor body or its
		// field initialisers have run, so overrides must not rely on subclass fields.
		initContent();
	}
	
	public Tree getHardwareTree() {
		return hardwareTree;
	}
	
	public abstract void select(ConfigurationData data);
	
	protected abstract Tree createHardwareTree(Composite parent, int style);
	
	protected abstract void initContent();
	
	/**
	 * A null processor changes nothing. The table is rebuilt only when it is empty or was built
	 * for a processor that is not equal to this one; the table's data holds that processor.
	 */
	protected void updateProcessorConfiguration(final ProcessorData processor) {
		if (processor == null) {
			return;
		}
		// avoid needless updating the combo
		if (0 < configurationTable.getItems().length) {
			Object data = configurationTable.getData();
			if (data instanceof ProcessorData) {
				ProcessorData currentProcessor = (ProcessorData) data;
				if (currentProcessor.equals(processor)) {
					return;
				}
			}
		}
		clearConfigurationTable();
		configurationTable.setData(processor);
		final List<CoreNatureConfiguration> cConfigurations = CoreNatureConfiguration.getDefaults(processor, executable);
		for (CoreNatureData coreNature : processor.getCoreNatures(executable)) {
			final TableItem ti = new TableItem(configurationTable, SWT.NONE);
			ti.setText(0, coreNature.getCoreKindId());
			ti.setText(1, coreNature.getName());
			// Cores listed in the disabledToolchain extension point get a row without a combo in
			// column 2.
			if (!checkDisabledToolchain(coreNature.getId()))
				createToolChainsEditor(ti, coreNature);
		}
		// When there are no default configurations, the context's current processor configuration
		// is left as it was and is what the description then shows.
		if (cConfigurations.size() > 0) {
			getContext().setCurrentProcessorConfiguration(new ProcessorConfiguration(processor, cConfigurations, executable));
		}
		DescriptionUpdater.updateDescription(descriptionText, getContext().getCurrentProcessorConfiguration());
		page.updateState();
	}
	
	protected void updateFamilyData(final FamilyData data) {
		// The table is cleared even when data is null, so a stale processor's rows never stay
		// beside a family or empty selection.
		clearConfigurationTable();
		if (data == null) {
			return;
		}
		DescriptionUpdater.updateDescription(descriptionText, data);
		page.updateState();
	}
	
	protected void clearConfigurationTable() {
		configurationTable.removeAll();
		for (Control combo : combos) {
			if (!combo.isDisposed()) {
				combo.dispose();
			}
		}
		combos.clear();
		for (TableEditor editor : editors) {
			editor.dispose();
		}
		editors.clear();
	}
	
	/**
	 * With no configurations for the core, column 2 shows a not-found message and no combo is
	 * made. Otherwise each configuration's template is resolved for the executable or library
	 * mode. Entries with no template info or an unregistered toolchain are skipped, the latter
	 * with a log entry. Each entry is shown by its toolchain name, or its id when the name is
	 * empty. Each combo item maps to its IToolChain through setData keyed by that label, so for
	 * two toolchains with the same label the key holds the later one.
	 */
	protected void createToolChainsEditor(final TableItem tableItem, final CoreNatureData coreNature) {
		final List<CoreNatureConfiguration> cConfigurations = CoreNatureConfiguration.getAll(coreNature);
		if (cConfigurations.isEmpty()) {
			tableItem.setText(2, Messages.S32DSMultiProjectWizard_toolchain_templates_not_found);
			return;
		}
		final CCombo combo = new CCombo(configurationTable, SWT.DROP_DOWN | SWT.READ_ONLY);
		combos.add(combo);
		TableEditor editor = new TableEditor(configurationTable);
		editors.add(editor);
		editor.grabHorizontal = true;
		editor.setEditor(combo, tableItem, 2);
		for (final CoreNatureConfiguration cConfiguration : cConfigurations) {
			final CdtTemplateInfo toolChainInfo = cConfiguration.getTemplate().getTemplateInfo(isExecutable());
			if (toolChainInfo == null)  continue;
			final String toolChainId = toolChainInfo.getToolChainId();
			final IToolChain toolChain = getRegistry().getToolChain(toolChainId);
			if (toolChain == null) {
				S32DSWizardPlugin.logInfo(NLS.bind(Messages.S32DSMultiProjectWizard_toolchain_for_toolchain_ID_0_not_registered, toolChainId));
				continue;
			}
			String name = toolChain.getName();
			if (name == null || name.isEmpty()) {
				name = toolChain.getId();
			}
			combo.add(name);
			combo.setData(name, toolChain);
		}
		// The combo can end up empty if every entry was skipped; it then has no selection.
		if (combo.getItems().length > 0) {
			combo.select(0);
		}
		// The column only ever grows, so it fits the widest combo made since it was created.
		final int comboWidth = combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		final TableColumn column = configurationTable.getColumn(2);
		if (column.getWidth() < comboWidth) {
			column.setWidth(comboWidth);
		}
		combo.addSelectionListener(new ToolChainSelectionAdapter(combo, coreNature, getContext(), descriptionText));
	}
	
	protected ModelRegistry getRegistry() {
		return page.getContext().getRegistry();
	}
	
	protected GeneralContext getContext() {
		return page.getContext();
	}
	
	protected String getDescriptionText() {
		return Messages.S32DSMultiProjectWizard_help_text;
	}

	/**
	 * Tree.select does not fire a selection event, so one is built and sent to make the tree's
	 * selection listeners react as if the user clicked.
	 */
	protected void selectTreeItem(final TreeItem treeItem) {
		getHardwareTree().select(treeItem);
		final Event event = createSelectionEvent(treeItem);
		getHardwareTree().notifyListeners(SWT.Selection, event);
	}
	
	/**
	 * A FamilyData selection marks the page incomplete because only a processor can complete it;
	 * objects of any other type are ignored.
	 */
	protected void updateContent(final Object data) {
		if (data == null) {
			page.setPageComplete(false);
			page.setSelectedProcessor(null);
			clearConfigurationTable();
			DescriptionUpdater.setDefaultDescription(descriptionText);
			return;
		} else if (data instanceof ProcessorData) {
			page.setSelectedProcessor((ProcessorData) data);
			updateProcessorConfiguration((ProcessorData) data);
			page.updateState();
		} else if (data instanceof FamilyData) {
			page.setSelectedProcessor(null);
			updateFamilyData((FamilyData) data);
			page.setPageComplete(false);
		}
	}
	
	/**
	 * Upper-cases only the first character, so "cortex" becomes "Cortex"; an empty string makes
	 * substring throw.
	 */
	public static String displayTitle(final String nameToDisplay) {
		return nameToDisplay.substring(0, 1).toUpperCase() + nameToDisplay.substring(1);
	}
	
	public static Event createSelectionEvent(final TreeItem treeItem) {
		final Event event = new Event() {
		};
		event.item = treeItem;
		event.doit = true;
		return event;
	}
	
	public boolean isExecutable() {
		return executable;
	}
	
	/**
	 * Reads the extension registry on every call and gathers the id attribute of each "core"
	 * element from every extension. It returns true only if coreId is among them, and false when
	 * the extension point is absent.
	 */
	public static boolean checkDisabledToolchain (String coreId) {
		Set<String> disabledToolchainCores = new HashSet<String>();
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.elnerix.s32ds.cross.wizard.disabledToolchain"); //$NON-NLS-1$
		if (ep != null) {
			for (IExtension ext: ep.getExtensions()) {
				for (IConfigurationElement ce: ext.getConfigurationElements()) {
					if (ATTR_CORE.equals(ce.getName())) {
						String tcid = ce.getAttribute(ATTR_ID);
						if (tcid != null) {
							disabledToolchainCores.add(tcid);
						}
					}
				}
			}
		}
		return disabledToolchainCores.contains(coreId);
	}	
}
