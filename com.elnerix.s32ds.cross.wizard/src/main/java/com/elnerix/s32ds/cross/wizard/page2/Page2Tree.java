/*
 * Builds the second wizard page as a scrollable tree of form sections. It has a processor section
 * whose header is a multicore check box, an optional global settings section and one section per
 * core whose header is that core's check box. Every parameter control created is registered
 * through addParameterControl, so getControls later finds the core boxes. The multicore box and
 * the core boxes keep each other in step: clicking multicore sets or clears the other enabled core
 * boxes, and each core box change recomputes multicore. createContents must run before any
 * listener fires, because the listeners read multicore and the sections list.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.wizard.GraphicConstants;
import com.elnerix.s32ds.cross.wizard.ParameterControl;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.SectionFactory;
import org.eclipse.ui.forms.widgets.TreeNode;

public class Page2Tree extends Page2AbstractManager {


	/**
	 * The three shapes the multicore box can show. They are computed only from the enabled core
	 * boxes and the disabled core boxes.
	 */
	private enum MulticoreCheckboxState{
		ONLY_BOOT_CORE_CHECKED,
		CHECKED,
		GRAYED
	}

	private static final Color BACKGROUND_COLOR = GraphicConstants.WHITE;
	private static final int DEFAULT_SECTION_STYLE = 16724;
	private static String PARAMETER_CORE_TAG = "core";
	private static String PARAMETER_CORE_TYPE_TAG = "coreType";
	private static String PARAMETER_PROJECT_NAME_TAG = "projectName";

	private Button multicore;
	private final List<Section> sections = new ArrayList<>();
	private final CProjectContext bootCoreContext;
	/**
	 * Marks a Return key traversal as allowed (doit = true). It is attached to tree nodes so
	 * Return is not held back by the expand toggle.
	 */
	private TraverseListener traverseListener = evt -> {
		if (evt.detail == SWT.TRAVERSE_RETURN)
			evt.doit = true;
	};

	/**
	 * Looks only at the direct children of the section, so tree nodes nested deeper get no
	 * listener.
	 */
	public void setTraverseListener(Section section) {
		for (Control control : section.getChildren())
			if (control instanceof TreeNode)
				control.addTraverseListener(traverseListener);
	}

	public Page2Tree(ProcessorContext projectContext, S32DSMultiPageTwo wizardPage, Composite parent) {
		super(projectContext, wizardPage, parent);
		// The boot core is the first active project context. The constructor fails with
		// IndexOutOfBoundsException if no context is active.
		this.bootCoreContext = getProcessorContext().getActiveProjectContexts().get(0);
	}

	/**
	 * The column keys and parameter types are not used here. The tree only needs a scroller that
	 * fills the parent and scrolls both ways.
	 */
	@Override
	protected Composite createMainComposite(Composite parent, List<String> columnKeys, List<ParameterType> parameterTypes) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayout(new FillLayout());
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return scrolledComposite;
	}

	@Override
	public void createContents() {
		mainComposite = createMainComposite(parent, getColumnKeys(), getParameterTypes());

		if (mainComposite instanceof ScrolledComposite) {
			ScrolledComposite scrolledComposite = (ScrolledComposite) mainComposite;
			// The content composite is set before any section is built. Its preferred size, taken
			// after all sections exist, becomes the scroll range.
			Composite contentComposite = createContentComposite(mainComposite, 16, 1, true);
			scrolledComposite.setContent(contentComposite);
			createProcessorSection(scrolledComposite, contentComposite);

			contentComposite.layout(true, true);
			contentComposite.pack();
			// The minimum size is measured after layout and pack, so the scroll bars cover the
			// full content at its initial expansion.
			scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			scrolledComposite.setExpandVertical(true);
			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.pack();

			// Runs after createProcessorSection has filled the sections list. The processor
			// section is not in this list and gets its listener inside createProcessorSection.
			for (Section section : sections)
				setTraverseListener(section);
		} else {
			// Anything other than a ScrolledComposite is logged and disposed, so the page is left
			// without content.
			S32DSWizardPlugin.log(new Exception("Composite must be a scrollable for NPW tree"));
			mainComposite.dispose();
		}
	}

	private void createProcessorSection(ScrolledComposite scrolledComposite, Composite parent) {
		Section processorSection = createSection(parent, 24916, "", 1, true);
		multicore = createCheckbox(processorSection,
				getProcessorContext().getProcessor().getName(),
				true,
				e -> {
					// When exactly one enabled core box is checked, the other enabled core boxes
					// are checked. Otherwise they are cleared. Example: four enabled cores with
					// only the boot core checked gives ONLY_BOOT_CORE_CHECKED, so
					// switchProjectType(true) checks the other three. Each of them fires its
					// header listener, which ungrays multicore. The box is forced back to checked
					// either way, so it never shows as cleared.
					switchProjectType(isAllAvalabileCoreSelected().equals(MulticoreCheckboxState.ONLY_BOOT_CORE_CHECKED));
					if (e.getSource() instanceof Button) {
						Button button = (Button) e.getSource();
						button.setSelection(true);
					}
				});

		processorSection.setTextClient(multicore);

		// Must follow createCheckbox, because the context menu is attached to the multicore box.
		createMenu(scrolledComposite);

		Composite innerProcessorComposite = createContentComposite(processorSection, SWT.NONE, 1, true);
		processorSection.setClient(innerProcessorComposite);
		// Global settings are created before the cores, so that section sits above the core
		// sections in the tree.
		createGlobalSettingsSection(innerProcessorComposite);
		createCoresSections(scrolledComposite, innerProcessorComposite);
		innerProcessorComposite.setBackground(BACKGROUND_COLOR);
		innerProcessorComposite.pack();

		setTraverseListener(processorSection);
	}

	private void createMenu(ScrolledComposite scrolledComposite) {
		MenuManager contextMenu = new MenuManager("#Page2Tree");
		// The listener rebuilds the items each time the menu opens. Without this, every opening
		// would append another pair of actions.
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(manager -> {
			manager.add(new GroupMarker("additions"));

			manager.add(new Action(Messages.Page2Tree_ExpandAll) {
				@Override
				public void run() {
					setExpansionToAllSections(true);
					// The content height changes when sections expand or collapse, so the scroll
					// range is measured again.
					resizeScrolledComposite(scrolledComposite);
				}
			});
			manager.add(new Action(Messages.Page2Tree_CollapseAll) {
				@Override
				public void run() {
					setExpansionToAllSections(false);
					resizeScrolledComposite(scrolledComposite);
				}
			});
		});

		Menu menu = contextMenu.createContextMenu(multicore);
		multicore.setMenu(menu);
	}

	/**
	 * Covers only the sections in the list: the core sections and, when kept, global settings. The
	 * processor section stays as it is.
	 */
	private void setExpansionToAllSections(boolean state) {
		for (Section section : sections) {
			section.setExpanded(state);
		}
	}

	/**
	 * Builds one section for every project context, not just the active ones. Only the first
	 * context's section starts expanded.
	 */
	private void createCoresSections(ScrolledComposite scrolledComposite, Composite parent) {
		for (CProjectContext projectContext : getProcessorContext().getProjectContexts()) {
			Section section = createSectionWithCoreHeader(scrolledComposite, parent, projectContext);
			sections.add(section);
			Composite clientComposite = createContentCompositeForSection(scrolledComposite, section);
			for (Parameter parameter : projectContext.getParameters()) {
				createContentForParameter(parameter, projectContext, clientComposite);
			}
			if (!getProcessorContext().getProjectContexts().get(0).equals(projectContext)) {
				section.setExpanded(false);
			}
			section.pack();
		}
	}

	private void createContentForParameter(Parameter parameter, CProjectContext projectContext, Composite parent) {
		// A hidden parameter still gets a registered ParameterControl but no label, so it stays in
		// getControls.
		if(!showCell(projectContext.getContextId(), parameter, projectContext, getProcessorContext())) {
			addParameterControl(new ParameterControl(projectContext.getContextId(), getProcessorContext(), parameter.getType(), null, 1, SWT.NONE, false));
			return;
		}


		// These parameters appear elsewhere. The core box is the section header, and single
		// apply-all parameters are in global settings. The project name is not shown in the tree.
		if (PARAMETER_PROJECT_NAME_TAG.equals(parameter.getTag())
			|| coreTag().equals(parameter.getTag())
			|| (parameter.isSingle() && parameter.isApplyAll()) ) return;

		Label label = createLabel(parent, SWT.NONE, parameter.getType().getDisplayName());
		ParameterControl parameterControl = createControl(projectContext.getContextId(), projectContext, parameter, SWT.NONE, SWT.NONE, parent);
		addParameterControl(parameterControl);
		// A control that is a Label with empty text takes its caption with it. Both widgets are
		// disposed, while the ParameterControl stays registered.
		if (checkEmptyLabel(parameterControl.getControl())) {
			label.dispose();
			parameterControl.getControl().dispose();
		} else {
			setControlProperties(projectContext, parameterControl);
		}
	}

	/** The tag of the core check box: a core for an application, a core type for a library. */
	private String coreTag() {
		return getProcessorContext().isExecutable() ? PARAMETER_CORE_TAG : PARAMETER_CORE_TYPE_TAG;
	}

	/**
	 * Uses two columns, label then control. Every expand or collapse of the section resizes the
	 * scroller.
	 */
	private Composite createContentCompositeForSection(ScrolledComposite scrolledComposite, Section section) {
		Composite clientComposite = createContentComposite(section, SWT.NONE, 2, true);
		section.setClient(clientComposite);
		section.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				resizeScrolledComposite(scrolledComposite);
			}
		});
		return clientComposite;
	}

	private Section createSectionWithCoreHeader(ScrolledComposite scrolledComposite, Composite parent, CProjectContext projectContext) {
		// The header control comes from the context's parameter with the core tag, created with
		// the section itself as parent so it can be the text client.
		Section section = createSection(parent, 24916, "", 2, true);
		ParameterControl coreParameterControl = createControl(projectContext.getContextId(), projectContext, projectContext.getParameter(coreTag()),
				SWT.NONE, SWT.NONE, section);
		addParameterControl(coreParameterControl);
		setControlPropertiesForHeader(scrolledComposite, projectContext, section, coreParameterControl);
		section.setTextClient(coreParameterControl.getControl());
		return section;
	}

	private void createGlobalSettingsSection(Composite parent) {
		Section globalSettingsSection = createSection(parent, DEFAULT_SECTION_STYLE, Messages.Page2Tree_GlobalSettings, 1,
				true);
		Composite globalSettingsClientComposite = createContentComposite(globalSettingsSection, SWT.NONE, 2, true);
		globalSettingsSection.setClient(globalSettingsClientComposite);

		// Reads only the boot core's parameters, because an apply-all value is shown once for all
		// cores.
		for (Parameter parameter : bootCoreContext.getParameters()) {
			if (parameter.isSingle() && parameter.isApplyAll())
				createUIForSingleParameter(globalSettingsClientComposite, parameter);
		}

		// With no single apply-all parameter the section is disposed. It is then never added to
		// sections, so expand-all never touches a disposed widget.
		if (globalSettingsClientComposite.getChildren().length == 0) {
			globalSettingsClientComposite.dispose();
			globalSettingsSection.dispose();
		} else
			sections.add(globalSettingsSection);
	}

	private boolean checkEmptyLabel(Control control) {
		if (!(control instanceof Label))
			return false;
		return ((Label) control).getText().isEmpty();
	}

	/**
	 * Skips the boot core and disabled boxes, so the boot core stays checked. setSelection sends
	 * no SWT event, so a Selection event is posted by hand. That event runs each box's listeners,
	 * including the one that recomputes multicore. Core controls must be Buttons for the cast.
	 */
	private void switchProjectType(boolean setTo) {
		List<ParameterControl> parameterControls = getControls();
		for (ParameterControl parameterControl : parameterControls) {
			if (parameterControl.getParameterType().getTag().equals(coreTag())) {
				if (!bootCoreContext.equals(parameterControl.getProjectContext())) {
					Button button = (Button) parameterControl.getControl();
					if (button.isEnabled()) {
						button.setSelection(setTo);
						button.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		}
	}

	private void setControlPropertiesForHeader(ScrolledComposite scrolledComposite, CProjectContext projectContext,
			Section section, ParameterControl headerParameterControl) {
		// Skips the header setup when no control was created. The section then has no working core
		// box.
		if (headerParameterControl != null && headerParameterControl.getControl() != null) {
			// An inactive core's box is disabled. isAllAvalabileCoreSelected then counts it as
			// non-active, not as selected.
			headerParameterControl.getControl().setEnabled(projectContext.isActive());
			headerParameterControl.getControl().setToolTipText(projectContext.getProjectName());
			headerParameterControl.getControl().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// Checking a core expands its section and clearing it collapses it, then the
					// scroll range is measured again.
					if (e.getSource() instanceof Button) {
						section.setExpanded(((Button) e.getSource()).getSelection());
						resizeScrolledComposite(scrolledComposite);
					}
				}
			});
			if (headerParameterControl.getControl() instanceof Button) {
				((Button) headerParameterControl.getControl()).addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// ONLY_BOOT_CORE_CHECKED and GRAYED both show a checked, grayed multicore
						// box. CHECKED shows it checked and not grayed.
						switch (isAllAvalabileCoreSelected()) {
						case ONLY_BOOT_CORE_CHECKED:
						case GRAYED:
							multicore.setGrayed(true);
							multicore.setSelection(true);
							break;
						case CHECKED:
							multicore.setGrayed(false);
							multicore.setSelection(true);
							break;
						default:
							multicore.setSelection(false);
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * Counts enabled boxes that are checked and boxes that are disabled. Example: four cores with
	 * one disabled and two of three checked gives 2 + 1 ≠ 4 and 2 ≠ 1, so GRAYED. With all three
	 * checked, 3 + 1 = 4 gives CHECKED. The CHECKED test comes first, so a lone enabled checked
	 * box among disabled ones gives CHECKED, and an empty list gives CHECKED too.
	 */
	private MulticoreCheckboxState isAllAvalabileCoreSelected() {
		List<ParameterControl> parameterControls = ParameterControl.filterControls(getControls(),
				coreTag());
		int selectedCounter = 0;
		int nonActiveCoresCounter = 0;
		for (ParameterControl parameterControl : parameterControls) {
			if (parameterControl.getControl().isEnabled() && ((Button) parameterControl.getControl()).getSelection())
				selectedCounter++;
			if (!parameterControl.getControl().isEnabled())
				nonActiveCoresCounter++;
		}
		return selectedCounter + nonActiveCoresCounter == parameterControls.size() ? MulticoreCheckboxState.CHECKED
				: selectedCounter == 1 ? MulticoreCheckboxState.ONLY_BOOT_CORE_CHECKED : MulticoreCheckboxState.GRAYED;
	}

	/**
	 * Disables every parameter control of an inactive core, not only its header.
	 */
	private void setControlProperties(CProjectContext projectContext, ParameterControl parameterControl) {
		parameterControl.getControl().setBackground(BACKGROUND_COLOR);
		parameterControl.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parameterControl.getControl().setEnabled(projectContext.isActive());
	}

	/**
	 * The control is bound to the boot core's context, so one value stands for all cores.
	 */
	private void createUIForSingleParameter(Composite parent, Parameter parameter) {
		createLabel(parent, SWT.NONE, parameter.getType().getDisplayName());
		ParameterControl parameterControl = createControl(bootCoreContext.getContextId(), bootCoreContext, parameter, SWT.NONE, SWT.NONE, parent);
		addParameterControl(parameterControl);
		parameterControl.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parameterControl.getControl().setBackground(BACKGROUND_COLOR);
	}

	private Composite createContentComposite(Composite parent, int style, int nrOfColumn, boolean eqColumnWidth) {
		return WidgetFactory.composite(style).layout(new GridLayout(nrOfColumn, eqColumnWidth))
				.layoutData(new GridData(SWT.FILL, SWT.FILL, true, true)).create(parent);
	}

	/**
	 * The section does not grab extra vertical space, so collapsed sections stay compact instead
	 * of stretching to fill the scroller.
	 */
	private Section createSection(Composite parent, int style, String text, int nrOfColumn, boolean eqWidthColumn) {
		return SectionFactory.newSection(style).title(text).background(BACKGROUND_COLOR)
				.layout(new GridLayout(nrOfColumn, eqWidthColumn)).layoutData(new GridData(SWT.FILL, SWT.FILL, true, false)).create(parent);
	}

	private Label createLabel(Composite parent, int style, String text) {
		return WidgetFactory.label(style).text(text).background(BACKGROUND_COLOR)
				.layoutData(new GridData(SWT.FILL, SWT.FILL, true, true)).create(parent);
	}

	private Button createCheckbox(Composite parent, String text, boolean defaultState,
			Consumer<SelectionEvent> onSelect) {
		// The initial selection is set after creation and sends no event, so onSelect does not run
		// for the default state.
		Button button = WidgetFactory.button(SWT.CHECK).text(text).onSelect(onSelect)
				.layoutData(new GridData(SWT.FILL, SWT.FILL, true, true)).create(parent);
		button.setSelection(defaultState);
		return button;
	}

	/**
	 * The content's preferred size is taken again for the new minimum, then the whole tree is laid
	 * out so the scroll bars match the new height.
	 */
	private void resizeScrolledComposite(ScrolledComposite scrolledComposite) {
		scrolledComposite.setMinSize(scrolledComposite.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.layout(true, true);
	}
}
