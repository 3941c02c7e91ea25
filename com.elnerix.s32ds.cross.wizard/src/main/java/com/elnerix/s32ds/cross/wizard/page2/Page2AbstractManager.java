/*
 * Builds and keeps current a grid of SWT widgets for one processor on the second wizard page. Each
 * row is a parameter type, and each column is either the leading label column or one project
 * context. The constructor marks contexts active. createContents then builds the rows through
 * createRow, which asks showCell whether each cell is shown and createControl which widget to
 * make, and registers every ParameterControl in one shared list. Widget listeners write values
 * into the project context and pass the returned ChangeResult to update. update shows any warning,
 * refreshes the controls of the changed context and its related contexts, and revalidates the
 * page.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.AffectType;
import com.elnerix.s32ds.cross.core.model.EditorType;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.ValueType;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.DataSet;
import com.elnerix.s32ds.cross.wizard.GraphicConstants;
import com.elnerix.s32ds.cross.wizard.ParameterControl;
import com.elnerix.s32ds.cross.sdk.ui.SDKDialogCellEditor;
import com.ralvelor.s32ds.cle.cdt.wizard.core.WizardProjectContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public abstract class Page2AbstractManager implements IPage2Manager
{
	/**
	 * Key of the leading label column; createColumnKeys adds it first, so it always sits at index
	 * 0 and project columns start at index 1.
	 */
	protected static final String FIRST_COLUMN = "SoC";

	private static final String LINUX_PLATFORM = "Linux";

	private static final String HOSTED_VALUE = "Debugger Console";

	/**
	 * Editor types whose widgets keep their default background in customizeCell instead of being
	 * painted white.
	 */
	private static final List<EditorType> grayed = Arrays.asList(
			EditorType.LABEL, EditorType.CHECKBOX);

	/**
	 * Static, so setRowHeight changes the value seen by every manager, and a later no-argument
	 * createContents reuses whatever height was last passed.
	 */
	private static int ROW_HEIGHT_DEFAULT = 25;

	private static int WIDTH_DEFAULT = 700;

	private final ProcessorContext processorContext;

	private final List<ParameterType> parameterTypes;

	/**
	 * Every control built by createRow or passed to addParameterControl; setEnabled, update and
	 * updateProjectNames all work over this list.
	 */
	private final List<ParameterControl> parameterControls = new ArrayList<>();

	private final S32DSMultiPageTwo wizardPage;

	protected final Composite parent;

	protected Composite mainComposite;

	/**
	 * FIRST_COLUMN followed by each project context id in context order; the LinkedHashSet in
	 * createColumnKeys drops repeated ids while keeping their first position.
	 */
	private final List<String> columnKeys = new ArrayList<>();

	private boolean enabled = true;

	protected Page2AbstractManager(ProcessorContext processorContext, S32DSMultiPageTwo wizardPage, Composite parent)
	{
		this.processorContext = processorContext;
		this.wizardPage = wizardPage;
		columnKeys.addAll(createColumnKeys(processorContext));
		this.parameterTypes = processorContext.getParameterTypes();
		this.parent = parent;
		// Executable processors start with every project context active; otherwise only the
		// default enabled context is activated, and if there is none, isAnyChecked returns false
		// until the user checks a core.
		if (processorContext.isExecutable())
		{
			for (CProjectContext pc : processorContext.getProjectContexts())
			{
				pc.setActive(true);
			}
		}
		else
		{
			CProjectContext active = processorContext.getDefaultEnabledProjectContext();
			if (active != null)
				active.setActive(true);
		}
	}

	@Override
	public void createContents()
	{
		// Uses the static width and height, which an earlier createContents(int, int) call may
		// have changed.
		createContents(WIDTH_DEFAULT, ROW_HEIGHT_DEFAULT);
	}

	protected void addParameterControl(ParameterControl control)
	{
		parameterControls.add(control);
	}
	
	@Override
	public void createContents(int fullWidth, int rowHeight)
	{
		// Dimensions are stored before createMainComposite runs, so a subclass can read them
		// through getFullWidth and getRowHeight while building the composite.
		setFullWidth(fullWidth);
		setRowHeight(rowHeight);
		mainComposite = createMainComposite(parent, columnKeys, parameterTypes);
		// Rows
		for (int rowNumber = 0; rowNumber < parameterTypes.size(); rowNumber++)
		{
			ParameterType parameterType = parameterTypes.get(rowNumber);
			// Skipped rows keep their index, so row numbers can have gaps; if type 1 is not
			// affected, the rows created are 0 and 2.
			boolean showParameter = processorContext.isAffected(parameterType.getTag());
			if (showParameter)
			{
				createRow(processorContext, parameterType, rowNumber);
			}
		}
		mainComposite.pack();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		// Controls are checked for null and disposal first, because single-parameter cells have no
		// widget and widgets can be disposed before the list is.
		mainComposite.setEnabled(enabled);
		for (ParameterControl c : parameterControls)
			if (c.getControl() != null && !c.getControl().isDisposed())
				c.getControl().setEnabled(enabled);
	}

	public int getRowHeight()
	{
		return ROW_HEIGHT_DEFAULT;
	}

	private void setRowHeight(int rowHeight)
	{
		ROW_HEIGHT_DEFAULT = rowHeight;
	}

	public int getFullWidth()
	{
		return WIDTH_DEFAULT;
	}

	private void setFullWidth(int fullWidth)
	{
		WIDTH_DEFAULT = fullWidth;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	public WizardPage getWizardPage()
	{
		return wizardPage;
	}

	public List<String> getColumnKeys()
	{
		return Collections.unmodifiableList(columnKeys);
	}

	public ProcessorContext getProcessorContext()
	{
		return processorContext;
	}

	public List<ParameterType> getParameterTypes()
	{
		return Collections.unmodifiableList(parameterTypes);
	}

	@Override
	public boolean isAnyChecked()
	{
		for (CProjectContext projectContext : processorContext.getProjectContexts())
		{
			if (projectContext.isActive())
				return true;
		}
		return false;
	}

	public List<ParameterControl> getControls()
	{
		return parameterControls;
	}

	@Override
	public void update()
	{
		updateProjectNames();
	}

	public void update(ChangeResult result)
	{
		// The warning is reported but not blocking: the context changes below are still applied.
		if (result.hasWarning()) {
			MessageDialog.openError(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
					Messages.Page2AbstractManager_StudioWizardWarning, result.getWarningMessage()); 
		}
		
		for (ContextChange contextChange : result.getContextChanges())
			update(contextChange);
		
		// Completion is recomputed only after all changes are shown, so validatePage sees the
		// updated state.
		wizardPage.setPageComplete(wizardPage.validatePage());
	}

	public Composite getMainComposite()
	{
		return mainComposite;
	}

	protected abstract Composite createMainComposite(Composite parent, List<String> columnKeys,
	                                                 List<ParameterType> parameterTypes);

	/**
	 * Hook that runs with the row's controls after they are created but before they are registered
	 * and their state is updated; does nothing by default.
	 */
	protected void customizeRow(List<ParameterControl> rowControls, ParameterType parameterType, Composite parentComposite)
	{

	}

	protected void customizeCell(ParameterControl parameterControl)
	{
		Control control = parameterControl.getControl();
		ParameterType parameterType = parameterControl.getParameterType();
		// Label-column cells and label or checkbox editors keep the platform background; every
		// other editor is painted white.
		if (control != null && (!FIRST_COLUMN.equals(parameterControl.getContextKey())))
		{
			if (!grayed.contains(parameterType.getEditorType()))
				control.setBackground(GraphicConstants.WHITE);
		}
	}

	private List<ParameterControl> createRow(ProcessorContext processorContext, ParameterType parameterType, int rowNumber)
	{
		List<ParameterControl> rowControls = new ArrayList<>();
		Composite parentComposite = getMainComposite();
		Parameter parameter = processorContext.getParameter(parameterType);
		// Columns
		for (int colNumber = 0; colNumber < columnKeys.size(); colNumber++)
		{
			String columnKey = columnKeys.get(colNumber);
			CProjectContext projectContext = processorContext.getProjectContext(columnKey);
			boolean showCell = showCell(columnKey, parameter, projectContext, processorContext);
			ParameterControl control = null;
			if (showCell)
			{
				// Hidden cells still get a ParameterControl marked false, so each column keeps a
				// slot in the row.
				control = createControl(columnKey, projectContext, parameter, rowNumber, colNumber, parentComposite);
			}
			else
			{
				if (parameter.isSingle())
				{
					// A hidden single parameter gets no widget, so nothing is added to the
					// composite for this column.
					control = new ParameterControl(columnKey, processorContext, parameterType, null, rowNumber, colNumber, false);
				}
				else
				{
					// Other hidden cells get a disabled empty label that fills the grid cell and
					// keeps later columns aligned.
					Label label = Page2Utils.createLabel("", parentComposite);
					label.setEnabled(false);
					control = new ParameterControl(columnKey, processorContext, parameterType, label, rowNumber,
							colNumber, false);
				}
			}
			if (control != null)
			{
				customizeCell(control);
				rowControls.add(control);
			}
		}
		customizeRow(rowControls, parameterType, parentComposite);
		// Controls are registered and their updateState called only after customizeRow, so state
		// reflects any customization.
		for (ParameterControl c : rowControls) {
			parameterControls.add(c);
			c.updateState();
		}
		return rowControls;
	}

	protected boolean showCell(String columnKey, Parameter parameter, CProjectContext projectContext, ProcessorContext processorContext)
	{
		if (!parameter.isVisible())
			return false;
		// Whether the processor as a whole is affected, judged from its core natures and whether
		// it is executable.
		boolean processorAffected = AffectType.isAffected(parameter, processorContext.getCoreNatures(),
				processorContext.isExecutable());
		// The label column has no project context and is shown only when the processor is
		// affected.
		if (projectContext == null && FIRST_COLUMN.equals(columnKey))
			return processorAffected;
		boolean applicableForProject = false;

		if (projectContext != null)
		{
			applicableForProject = projectContext.isAffected(parameter.getTag());
			// For a single parameter on an executable project, visibility ignores the project's
			// own tag check and requires both auto-start and an affected processor.
			if (parameter.isSingle() && projectContext.isExecutable())
				applicableForProject = projectContext.isAutoStart() && processorAffected;
		}

		// The debugger row has its own rules that take precedence over applicableForProject.
		if (projectContext != null && parameter.getTag().equals("debugger"))
		{
			int indexColumn = columnKeys.indexOf(columnKey);
			// Index 1 is the first project column, whose debugger cell is always shown.
			if (indexColumn == 1)
				return true;
			String platformId = projectContext.getStringValue("platform");
			if (LINUX_PLATFORM.equals(platformId))
			{
				final CoreNatureData coreNature = projectContext.getCoreNature();
				Boolean value = coreNature.getBooleanValue("enableDebugger");
				if (value != null)
					return value;
			}
			// Side effect: a project that does not auto-start gets its debugger value set to the
			// id of the first configuration in its debugger data set, and its cell is then hidden
			// by the return below.
			if (!projectContext.isAutoStart())
			{
				final DataSet dataSetInitial = WizardProjectContextUtil.getDebugerDataSetByContextParameter(projectContext, parameter);
				if (dataSetInitial != null)
				{
					final List<ConfigurationData> elements = dataSetInitial.getElements();
					if (!elements.isEmpty())
					{
						ConfigurationData configurationData = elements.get(0);
						projectContext.setValue("debugger", configurationData.getId());
					}
				}
			}
			return projectContext.isAutoStart();
		}
		return applicableForProject;
	}

	private Set<String> createColumnKeys(ProcessorContext processorContext)
	{
		// The first column's key is added before any project context id.
		Set<String> keys = new LinkedHashSet<>();
		keys.add(FIRST_COLUMN);
		for (CProjectContext pc : processorContext.getProjectContexts())
			keys.add(pc.getContextId());
		return keys;
	}

	protected ParameterControl createControl(String contextKey, CProjectContext projectContext, Parameter parameter, int row, int column, Composite parent)
	{
		Control widget = null;
		// Branch order matters: the label column is handled first, and contexts lacking the
		// parameter get an empty label before any editor branch is tried. A name of "Clock" with
		// unit "MHz" shows "Clock, MHz"; an empty unit shows just "Clock".
		if ((projectContext == null) && (contextKey.equals(FIRST_COLUMN)))
		{
			String unit = parameter.getUnit();
			String text = unit.isEmpty() ? parameter.getName() : parameter.getName() + ", " + unit; 
			widget = Page2Utils.createLabel(text, parameter.getDescription(), parent);
		}
		else if (projectContext != null && !projectContext.containsParameter(parameter.getTag()))
		{
			widget = Page2Utils.createLabel("", parent);
		}
		// Checkbox create
		else if (projectContext != null && ("core".equals(parameter.getTag()) || "coreType".equals(parameter.getTag())))
		{
			// Core and core-type cells are checkboxes titled with the core nature name; their
			// initial state is the context's active flag.
			CoreActivateListener l = new CoreActivateListener(this, projectContext, wizardPage);
			widget = Page2Utils.createChecbox(projectContext, projectContext.getCoreNatureName(), projectContext.isActive(), l, parent);
		}
		else if (projectContext != null && "projectName".equals(parameter.getTag()))
		{
			widget = Page2Utils.createText(projectContext.getProjectName(), parent);
		}
		else if (projectContext != null && "sdks".equals(parameter.getTag()))
		{
			// The SDK dialog hands the chosen list to the context, and the resulting ChangeResult
			// is routed through update like any other edit.
			SDKDialogCellEditor.SDKDialogEditorListener l = (sdks) -> update(projectContext.setSdkList(sdks));
			widget = Page2Utils.createSDKDialog(projectContext, l, parent);
		}
		else if (projectContext != null && EditorType.SELECTION == parameter.getEditorType() && "opmode".equals(parameter.getTag()))
		{
			OpModeActivateListener opmodeListener = new OpModeActivateListener(this, projectContext, wizardPage, parameter);
			// Operating mode changes go through OpModeActivateListener instead of a plain value
			// write.
			widget = Page2Utils.createComboIfDataPresent(projectContext, parameter, opmodeListener, parent);
			changeSelectionIfSemihostingSupported(projectContext, parameter, widget);
		}
		else if (projectContext != null && EditorType.SELECTION == parameter.getEditorType() && !"opmode".equals(parameter.getTag()))
		{
			SelectionListener l = new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// The combo's visible text is stored as the parameter value.
					String s = ((Combo) e.widget).getText();
					ChangeResult result = projectContext.setValue(parameter.getTag(), s);
					update(result);
				}
			};
			widget = Page2Utils.createComboIfDataPresent(projectContext, parameter, l, parent);
			changeSelectionIfSemihostingSupported(projectContext, parameter, widget);
		}
		else if (projectContext != null && EditorType.CHECKBOX == parameter.getEditorType())
		{
			SelectionListener l = new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					ChangeResult result = projectContext.setValue(parameter.getTag(), ((Button) e.getSource()).getSelection());
					update(result);
				}
			};
			widget = Page2Utils.createChecbox(projectContext, "", projectContext.getBooleanValue(parameter.getTag()), l, parent);
		}
		else if (EditorType.SPINNER == parameter.getEditorType())
		{
			widget = Page2Utils.createSpinner(projectContext, parameter, this, parent);
		}
		else
		{
			// Fallback for any other editor: a read-only label showing the parameter's common
			// value.
			String labelValue = Page2Utils.getCommonLabelValue(parameter, projectContext);
			widget = Page2Utils.createLabel(labelValue, parent);
		}
		// Every branch above assigns a widget, and each gets a fresh default GridData.
		widget.setLayoutData(new GridData());
		return new ParameterControl(contextKey, processorContext, parameter.getType(), widget, row, column, true);
	}

	private void changeSelectionIfSemihostingSupported(CProjectContext projectContext, Parameter parameter, Control widget)
	{
		boolean semihostingSupported = projectContext.isSemihostingSupported();
		// Only "io" selectors on contexts that support semihosting are switched, both in the combo
		// and in the context, so the change is applied and propagated through update at creation
		// time.
		if ("io".equals(parameter.getTag()) && semihostingSupported)
		{
			int index = ((Combo) widget).indexOf(HOSTED_VALUE);
			((Combo) widget).select(index);
			ChangeResult result = projectContext.setValue(parameter.getTag(), HOSTED_VALUE);
			update(result);
		}
	}

	private void update(ContextChange contextChange)
	{
		// Project names are refreshed even when the change is null or not for a project context.
		updateProjectNames();
		if (contextChange == null)
			return;
		if (!(contextChange.getContext() instanceof CProjectContext))
			return;
		CProjectContext projectContext = (CProjectContext) contextChange.getContext();
		List<ParameterControl> updateControls = ParameterControl.filterControls(projectContext, getControls());
		for (ParameterControl updateControl : updateControls)
		{
			updateParameterControl(contextChange, updateControl, projectContext);
		}
		// Controls of related contexts are refreshed using values read from the changed context,
		// not from their own.
		List<ProjectContext> relativeContexts = projectContext.getRelatedContexts();
		for (ProjectContext relContext : relativeContexts)
		{
			List<ParameterControl> controls = ParameterControl.filterControls((CProjectContext) relContext, getControls());
			for (ParameterControl updateControl : controls)
			{
				updateParameterControl(contextChange, updateControl, projectContext);
			}
		}
	}

	private void updateParameterControl(ContextChange contextChange, ParameterControl updateControl, CProjectContext projectContext) {
		// skip control as it is not linked to any parameter
		final ParameterType parameterType = updateControl.getParameterType();
		// Controls with no parameter type, no matching parameter, or no widget are skipped.
		final Parameter parameter = parameterType != null ? projectContext.getParameter(parameterType) : null;
		if (parameter == null || updateControl.getControl() == null) {
			return;
		}

		final Control control = updateControl.getControl();
		boolean autostart = projectContext.isAutoStart();

		if (control instanceof Combo)
		{
			// Combos take both their choices and their selection from the change, keyed by the
			// control's tag.
			DataSet dataSet = contextChange.getDataSet(updateControl.getTag());
			Object value = contextChange.getValue(updateControl.getTag());
			Page2Utils.setComboData((Combo) control, dataSet, value);
		}
		else if (control instanceof Button && EditorType.CHECKBOX == parameter.getType().getEditorType())
		{
			// A core (or core type) box shows whether its context is active, as when it was made.
			String tag = parameter.getType().getTag();
			((Button) control).setSelection("core".equals(tag) || "coreType".equals(tag)
					? updateControl.getProjectContext().isActive() : projectContext.getBooleanValue(tag));
		}
		else if (control instanceof Spinner)
		{
			// Spinners are reloaded from the context's long value.
			Page2Utils.setSpinnerData((Spinner) control, projectContext.getLongValue(parameter.getType().getTag()));
		}
		else if (control instanceof Text && parameter.getType().getValueType() == ValueType.LONG) {
			// Long-valued text fields show the context's string value through formatLongTextValue.
			String v = projectContext.getStringValue(parameterType.getTag());
			((Text)control).setText(Page2Utils.formatLongTextValue(v));
		}
		else if (control instanceof Label && (parameter.isSingle() && autostart || !parameter.isSingle())
				&& !"debugger".equals(parameter.getTag()))
		{
			((Label) control).setText(Page2Utils.getCommonLabelValue(parameter, projectContext));
		}
	}

	private void updateProjectNames()
	{
		// Project name text fields are rewritten from their own contexts on every update, since an
		// edit elsewhere can change a project name.
		List<ParameterControl> projectNameControls = ParameterControl.filterControls(getControls(), "projectName");
		for (ParameterControl control : projectNameControls)
		{
			if (control.getControl() instanceof Text && control.getProjectContext() != null)
				((Text) control.getControl()).setText(control.getProjectContext().getProjectName());
		}
	}
}
