/*
 * Builds the wizard page that turns a chosen ProjectInfo.xml into import settings held in one
 * ProjectInfoImportSettings model, with SWT widgets tied to it through a single
 * DataBindingContext. A path picked with Browse goes into a read-only text field. Its binding
 * parses the file into a PIReader, derives a default project name from the file's folder, and
 * checks that name against the registered name validators. Each change of reader in the model is
 * pushed into a custom observable whose setter rebuilds the radio group of matching project types.
 * Page completion then follows the aggregate binding status through WizardPageSupport.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports;

import com.elnerix.s32ds.cross.core.lingvo.Lingvo;
import com.elnerix.s32ds.cross.wizard.imports.ImportConvertorHolder;
import com.elnerix.s32ds.cross.wizard.pi.Messages;
import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.ralvelor.s32ds.ext.rcp.databinding.ValidationDescriptors;
import com.ralvelor.s32ds.ext.rcp.databinding.validation.CompositeValidator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.bind.JAXBException;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.wizard.WizardPageSupport;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardDataTransferPage;

public class ImportPIPage extends WizardDataTransferPage 
{
	// titles
	private static final String 		TITLE_WIZ = Messages.ImportPIPage_ConvertProjectInfo;
	private static final String 		DESCR_WIZ = Messages.ImportPIPage_CreateProjectFromProjectInfo;
	
	// PEMicro debug config
	private static final String 		GDB_PE_MICRO_INTERFACE_DEBUGGING = "GDB PEMicro Interface Debugging"; //$NON-NLS-1$
	
	// path saving
	private static final String 		KEY_PATH = "keyPE_path"; //$NON-NLS-1$
	
	// file filter
	private static final String[]		FILTER_NAMES = {"ProjectInfo.xml Files (ProjectInfo.xml)"}; //$NON-NLS-1$
	/**
	 * The single entry is both the dialog's extension filter and the preset file name, so the
	 * dialog matches files by this exact name.
	 */
	private static final String[]		FILTER_EXTS = {"ProjectInfo.xml"};										 //$NON-NLS-1$
	
	// aux
	private static final String			EMPTY = ""; //$NON-NLS-1$
	private static final String			SPACE = " "; //$NON-NLS-1$
	
	// radio GUIDE strings
	private static final String			NO_PT = Messages.ImportPIPage_NoProjectTypes;
	private static final String			DE_PT = Messages.ImportPIPage_SelectProjectType;
	private static final String			NO_CORE_FOUND = Messages.ImportPIPage_NoCoreFound;
	private static final String			NO_TYPE_FOUND = Messages.ImportPIPage_NoProjectTypeFound;
	private static final String			NO_SELECT_DEBUG_CONFIG = Messages.ImportPIPage_NoProjectTypeFound;
	
	// UI
	private ScrolledComposite			containerSC;
	private Composite 					comp;
	private Group 						projectTypeGroup;
	/**
	 * Binding of the current radio buttons to the model's selected type, kept so
	 * updateProjectTypeGroup can remove it before it disposes those buttons and binds a new set.
	 */
	private Binding 					projectTypeBinding = null;
	/**
	 * Created by createProjectTypeObserver; reads return the model's selected type, and writes
	 * rebuild the radio group.
	 */
	private IObservableValue			projectTypeGroupObservableValue;
	/**
	 * Enabled or disabled by each radio button's listener, depending on whether that button's
	 * project type is a library.
	 */
	private Button 						checkDebug;
	
	// converter infos
	private volatile ImportConvertorHolder		selConv;
	private volatile int []						selExtra; 
	
	// data binding
	private final DataBindingContext 			dbc = new DataBindingContext();
	/**
	 * The model behind all bindings; the wizard reads it through getSettings when it finishes.
	 */
	private final ProjectInfoImportSettings 	settings = new ProjectInfoImportSettings(new Lingvo());
	
	// validators from groups
	Collection<IValidator> nameValidators = ValidationDescriptors.getValidatorDescriptorByGroupId("project.name.validators"); //$NON-NLS-1$
	Collection<IValidator> pathValidators = ValidationDescriptors.getValidatorDescriptorByGroupId("project.path.validators"); //$NON-NLS-1$
	
	/**
	 * The name composite decides the status in createProjectNameStrategy once the model has left
	 * its initial state.
	 */
	private final CompositeValidator compositeNameValidator = new CompositeValidator(new ArrayList<>(nameValidators));
	private final CompositeValidator compositePathValidator = new CompositeValidator(new ArrayList<>(pathValidators));
	
	// ctor
	public ImportPIPage() 
	{
		super(TITLE_WIZ);
		
		setTitle(TITLE_WIZ);

		setDescription(DESCR_WIZ);
	}
	
	// get reader
	public PIReader getPIReader()
	{
		return settings.getPiReader(); 
	}
	
	// get selected converting stuff
	public ImportConvertorHolder getSelConverter()
	{
		return selConv;
	}
	
	// get extra selected parameters
	public int [] getSelExtraParams()
	{
		return selExtra;
	}
	
	/**
	 * createProjectTypeObserver must run before createProjectPanel, because that panel binds to
	 * the observable field the observer step creates; if the order were swapped, the field would
	 * still be null.
	 */
	@Override
	public void createControl(Composite parent) 
	{
		Shell shell = parent.getShell();
		
		shell.addShellListener(
			new ShellAdapter() 
			{
				// SWT calls this on every activation, so the minimum size keeps up with the
				// preferred size after the radio group changes.
				public void shellActivated(ShellEvent e) 
				{
					// minimum size equals preferred size
					shell.setMinimumSize(shell.computeSize(SWT.DEFAULT,SWT.DEFAULT));
				}});	
		
		// container
		containerSC = new ScrolledComposite(parent, SWT.VERTICAL);
		containerSC.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// grab all space
		containerSC.setExpandHorizontal(true);
		containerSC.setExpandVertical(true);
		
		comp = new Composite(containerSC, SWT.NONE); 
		comp.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).create()); 
		
		// observer that rebuilds the project type group on reader change
		createProjectTypeObserver();
		
		createProjectPanel();
		
		createDebugConfigurationPanel();

		// set content
		containerSC.setContent(comp);
		// The minimum size tells the scrolled composite when to show a scroll bar instead of
		// squeezing the content to fit the visible area.
		containerSC.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		    
		// set new content
		setControl(containerSC); 
		
		// specific for validation
		WizardPageSupport.create(this, dbc);
		
		// we are initially not complete
		setPageComplete(false);
	}

	/**
	 * Adds the launch-configuration checkbox, binds it to the model's createLaunchConfiguration
	 * property, and records the PEMicro GDB launch type name in the settings.
	 */
	private void createDebugConfigurationPanel() 
	{
		Composite configDebugTypesPanel = new Composite(comp, SWT.NONE);
		
		configDebugTypesPanel.setLayout(new GridLayout(2, false));
		
		GridDataFactory.fillDefaults().grab(true, false).applyTo(configDebugTypesPanel);
		
		checkDebug = new Button(configDebugTypesPanel, SWT.CHECK);
		
		checkDebug.setText("Create Launch Configuration"); //$NON-NLS-1$
		
		checkDebug.setSelection(true);
		
		DebugPlugin debugPlugin = DebugPlugin.getDefault();
		
		ILaunchManager launchManager = debugPlugin.getLaunchManager();
		
		ILaunchConfigurationType[] types = launchManager.getLaunchConfigurationTypes();
		
		settings.setDebugConfigurationName(GDB_PE_MICRO_INTERFACE_DEBUGGING);
		
		IObservableValue debugConfigurationObserver = new SelectObservableValue();
		
		dbc.bindValue(WidgetProperties.selection().observe(checkDebug),
				PojoProperties.value("createLaunchConfiguration").observe(settings)); //$NON-NLS-1$
		
	}

	/**
	 * Lays out the path, Browse and name rows in a three-column grid, then the project-type group.
	 * The name field has two bindings: one derives it from the path, and one pushes it to the
	 * model with validation.
	 */
	private void createProjectPanel() 
	{
		// UI
		Composite projectPanel = new Composite(comp, SWT.NONE);
		projectPanel.setLayout(new GridLayout(3, false));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(projectPanel);
		
		// incomming file UI
		new Label(projectPanel, SWT.NONE).setText(Messages.ImportPIPage_ExistingFile);
		Text location = new Text(projectPanel, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(location);
		// Disabled, so the path arrives through the Browse dialog rather than by typing.
		location.setEnabled(false);
		location.setText(SPACE);
		Button browse = new Button(projectPanel, SWT.NONE);
		browse.setText(Messages.ImportPIPage_Browse);
		
		// data binding for this
		dbc.bindValue(
			WidgetProperties.text(SWT.Modify).observe(location),
			PojoProperties.value("piReader").observe(settings),  //$NON-NLS-1$
			createFilePathValidationPolicy(),
			null
		);
	
		bindFileSelectorHook(location, browse);
		
		// target configuration name
		new Label(projectPanel, SWT.NONE).setText(Messages.AbstractImportPage_NewProjectName);
		Text projectName = new Text(projectPanel, SWT.BORDER);
		
		// data binding - name from file
		Binding b = dbc.bindValue(
			WidgetProperties.text(SWT.Modify).observe(location),
			WidgetProperties.text().observe(projectName),
			createProjectNameFromPathStrategy(),
			null);
		
		// add decoration
		ControlDecorationSupport.create(b, SWT.TOP | SWT.LEFT);
		
		// Spans two columns because this row has a label and a text field but no button.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(projectName);	
		
		// this comes after because we want control base validation
		// trigger - when changed in text
		b = dbc.bindValue(
			WidgetProperties.text(SWT.Modify).observe(projectName),
			PojoProperties.value("projectName").observe(settings), //$NON-NLS-1$
			createProjectNameStrategy(),
			null);
		
		// add decoration
		ControlDecorationSupport.create(b, SWT.TOP | SWT.LEFT);
		
		// project stuff group
		projectTypeGroup = new Group(comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(projectTypeGroup);
		projectTypeGroup.setLayout(new GridLayout());
		projectTypeGroup.setText(NO_PT); // just guide	
		
		// data binding
		dbc.bindValue(
			settings.getPIReaderWritableValue(), 	// from to reader
			projectTypeGroupObservableValue, 			// from to named group
			createProjectTypeStrategy(),	
			null);
		
		// data binding
		dbc.bindValue(
			projectTypeGroupObservableValue,	// from named group 
			PojoProperties.value("selectedProjectType").observe(settings)); //$NON-NLS-1$
	}

	/**
	 * Reads return the model's selected type. A write never stores its value; whatever it carries,
	 * it triggers a rebuild of the group from the model's current reader.
	 */
	private void createProjectTypeObserver() 
	{
		projectTypeGroupObservableValue = new AbstractObservableValue()
		{

			@Override
			public Object getValueType() 
			{
				return IProjectType.class;
			}

			@Override
			protected Object doGetValue() 
			{
				// return model
				return settings.getSelectedProjectType();
			}

			// The incoming value is ignored, because updateProjectTypeGroup reads the types and
			// the selection straight from settings.
			@Override
			protected void doSetValue(Object value) 
			{			
				// change input selection
				updateProjectTypeGroup();
			}};

	}

	/**
	 * Opens a file dialog on Browse, starting in the folder of the last saved path, and writes the
	 * chosen path into the location field, whose Modify binding then parses it.
	 */
	private void bindFileSelectorHook(Text location, Button browse) 
	{
		browse.addSelectionListener(
				new SelectionAdapter() 
				{
					public void widgetSelected(SelectionEvent e) 
					{
						FileDialog dialog = new FileDialog(comp.getShell(), SWT.OPEN);
						
						dialog.setFilterNames(FILTER_NAMES);
						
						dialog.setFilterExtensions(FILTER_EXTS);
						
						dialog.setFileName(FILTER_EXTS[0]);
						
						dialog.setText(Messages.ImportPIPage_SelectFileToProcess);
						
						String lastPath = loadSettings(KEY_PATH);
						File last = new File(lastPath);
						// The saved value is a full file path. When that file still exists, its
						// parent folder is used; otherwise the raw value, which is empty on first
						// use, becomes the filter path.
						dialog.setFilterPath(last.isFile() ? last.getParent() : lastPath);
						
						// Returns null on cancel, which leaves both the field and the saved path
						// unchanged.
						String name = dialog.open();
						
						// something was selected - save it
						if (name != null) 
						{							
							// Setting the text fires Modify, which drives the reader binding, the
							// derived name and the project-type rebuild.
							location.setText(name);
							
							// The full file path is saved; its folder is used as the filter path next time.
							saveSettings(KEY_PATH, name);
						} 
					}
				});
	}
	
	// wipes and repopulates group depending on input file
	private void updateProjectTypeGroup() 
	{
		// invalidate data binding stuff
		if (projectTypeBinding != null) 
		{
			// remove group name
			dbc.removeBinding(projectTypeBinding);
			
			// Nulled so a later rebuild does not try to remove the same binding a second time.
			projectTypeBinding = null;
		}

		// remove content		
		for (Control ct : projectTypeGroup.getChildren()) 
		{
			// Disposes the previous radio buttons; each rebuild creates a fresh set.
			ct.dispose();
		}
		
		// set new layout after change
		comp.pack();
		
		// just guide
		projectTypeGroup.setText(NO_PT);
		
		// Filled inside the forked runnable. dialog.run does not return until the runnable ends,
		// so the list is complete when it is read below.
		List<IProjectType> pts = new ArrayList<>();
		
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		// The AtomicReference hands the processor out of the lambda, since a captured local
		// variable must be effectively final.
		AtomicReference<IOptionProcessor> optionProcessor = new AtomicReference<>();
		
		// collect project types and the tool chain option processor
		try 
		{
			// Forked and cancelable, so the type lookup runs off the UI thread while the dialog
			// shows progress. Any failure or interruption is logged, and the page continues with
			// whatever was collected.
			dialog.run(true, true, monitor -> 
			{
				monitor.beginTask(Messages.ImportPIPage_analyzing, 100);
				
				// fill with possibilities
				pts.addAll(settings.getProjectTypes());
				
				IProjectType projectType = settings.getSelectedProjectType();
				if (projectType != null) {
					IConfiguration[] icfgs = projectType.getConfigurations();
					// Only the first configuration's tool chain picks the option processor; the
					// labels and the message below use the same index.
					optionProcessor.set(settings.getSelectedToolChainOptionProcessor(icfgs[0].getToolChain()));
				}

				monitor.done();
			});
		} 
		catch (InvocationTargetException | InterruptedException e) 
		{
			// log
			S32DSWizardPiPlugin.log(e);
		}
		
		// Later checks override earlier ones. The label starts as the select prompt, becomes the
		// no-core message when a reader yields no types, and becomes the missing-processor message
		// when a type is selected but no processor was found.
		projectTypeGroup.setText(DE_PT);

		// nothing found
		if (pts.isEmpty() && settings.getPiReader() != null) 
		{
			// For example, a reader with no matching types gives the no-core text followed by its
			// device id and core set in parentheses.
			projectTypeGroup.setText(String.format("%s(DeviceID: %s | CoreSet: %s)", //$NON-NLS-1$
					NO_CORE_FOUND,
					settings.getPiReader().getDeviceId(),
					settings.getPiReader().getCoreSet()));
		}
		
		
		if (optionProcessor.get() == null && settings.getSelectedProjectType() != null) {
			projectTypeGroup.setText(String.format(Messages.ImportPIPage_no_processor,
				settings.getSelectedProjectType().getConfigurations()[0].getToolChain().getId()));
		}

		// bind all
		SelectObservableValue selectedRadioButtonObservable = new SelectObservableValue();
		
		// create buttons per project type
		for(IProjectType p : pts) 
		{
			Button button = new Button(projectTypeGroup, SWT.RADIO);
			
			// Shows the type with its first configuration's tool chain; a type A with tool chain B
			// reads "A -> B".
			button.setText(p.getName() + " -> " + p.getConfigurations()[0].getToolChain().getName()); //$NON-NLS-1$
			
			button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			// mark me!
			button.setData(p);
			
			// bind to checks
			selectedRadioButtonObservable.addOption(p, WidgetProperties.selection().observe(button));

			// disable launch configuration for library project types
			button.addSelectionListener(new SelectionAdapter()
					{

						@Override
						public void widgetSelected(SelectionEvent e) 
						{
							// SWT sends this only for user clicks, so a selection set by the
							// binding leaves checkDebug as it was.
							checkDebug.setEnabled(!settings.isLibrarySelected(p));
						}});
		}
		
		// data bind radios to model - marking is done by model
		projectTypeBinding = dbc.bindValue(selectedRadioButtonObservable, 
						PojoProperties.value("selectedProjectType").observe(settings)); //$NON-NLS-1$
		
		// fixes scroll issues
		containerSC.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// Repacks the shell so the window fits the new number of radio buttons.
		containerSC.getShell().pack(true);
		
		// initially pack
		comp.pack();
	}

	@Override
	public void handleEvent(Event event) 
	{
	}

	@Override
	protected boolean allowNewContainerName() 
	{
		return true;
	}
	
	// - validation / data binding ------------
	
	private UpdateValueStrategy createProjectTypeStrategy() 
	{
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		
		// Runs each time the reader value moves toward the group. The error status for an empty
		// type list appears on the page through WizardPageSupport.
		strategy.setAfterGetValidator( value -> 
		{
			if (!settings.getProjectTypes().isEmpty()) 
			{
				return ValidationStatus.ok();
			}
			else
			{
				return ValidationStatus.error(NO_TYPE_FOUND);
			}
		});
		
		return strategy;
	}
	
	// just apply all validations from name validator
	private UpdateValueStrategy createProjectNameStrategy() 
	{
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		
		strategy.setBeforeSetValidator( value-> 
		{
			// While settings report the initial state, any name is accepted; afterwards, the
			// composite validator's status decides.
			if (settings.isInitialState()) 
			{
				return ValidationStatus.ok();
			}
			else
			{
				IStatus result = compositeNameValidator.validate((String) value);
				
				if (!result.isOK()) 
				{
					return result;
				}
				else
				{
					return ValidationStatus.ok();
				}
			}
		});
		
		return strategy;
	}
	
	// converter from path to name
	private UpdateValueStrategy createProjectNameFromPathStrategy() 
	{
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		
		strategy.setConverter(new IConverter()
		{
			@Override
			public Object getToType() 
			{
				return String.class;
			}

			@Override
			public Object getFromType() 
			{
				return String.class;
			}

			@Override
			public Object convert(Object fromObject) 
			{
				try
				{
					// Any failure, such as a string that is not a valid path, is logged and yields
					// an empty name.
					return generateProjectName(fromObject);
				}
				catch(Exception e) 
				{
					// log
					S32DSWizardPiPlugin.log(e);
					
					return EMPTY;
				}
			}});
		
		return strategy;
	}
	
	// filling of filename control automatically jumps to this - 
	// and creates a new reader
	private UpdateValueStrategy createFilePathValidationPolicy() 
	{
		// The three steps share this reference. The after-get validator parses the path into a
		// reader, the converter hands out that same reader, and the after-convert validator checks
		// it, so each update parses the file only once.
		AtomicReference<PIReader> piReader = new AtomicReference<>(null);
		
		UpdateValueStrategy updateStrategy = new UpdateValueStrategy();
		updateStrategy.setAfterGetValidator(value -> 
		{
			// An empty path clears the shared reader and stops the update with an error.
			if (EMPTY.equals(value)) 
			{
				piReader.set(null);
				return ValidationStatus.error(Messages.ImportPIPage_provide_file);
			}
			else
			{
				try 
				{
					// create reader here
					PIReader reader = new PIReader((String) value);
					piReader.set(reader);
					
					// ok when no complaints up to this point
					return ValidationStatus.ok();
				}
				catch (IOException ioe) 
				{
					// Clearing the reader on failure stops the converter from handing out a reader
					// from an earlier path.
					piReader.set(null);
					return ValidationStatus.error(ioe.getMessage());
				}
				catch(JAXBException jaxbe) 
				{
					// log
					S32DSWizardPiPlugin.log(jaxbe);
					
					piReader.set(null);
					String err = jaxbe.getMessage();
					// A null JAXB message becomes EMPTY, so the error text never ends in "null".
					return ValidationStatus.error(Messages.ImportPIPage_bad_xml + (err == null ? EMPTY : err));
				}
			}
		});
		
		updateStrategy.setConverter(new IConverter() 
		{
			@Override
			public Object getToType() 
			{
				return PIReader.class;
			}

			@Override
			public Object getFromType() 
			{
				return String.class;
			}

			@Override
			public Object convert(Object fromObject) 
			{
				// simply return created object
				return piReader.get();
			}
		});
		
		updateStrategy.setAfterConvertValidator(value -> 
		{
			// A null reader is accepted only while the model also holds none. A non-null reader
			// passes, with just a warning, when its compiler options show neither the GNU -mcpu=
			// flag nor the IAR --cpu flag. A null reader over an existing model reader is an
			// error.
			if (value == null && settings.getPiReader() == null) 
			{
				return ValidationStatus.ok();
			}
			else if (value != null)
			{
				PIReader pi = (PIReader) value;
				if (!isGNU(pi) && !isIAR(pi)) {
					return ValidationStatus.warning(Messages.ImportPIPage_GCCIAR_only);
				}
				return ValidationStatus.ok();
			}
			else
			{
				// error case
				return ValidationStatus.error(Messages.ImportPIPage_Null_data);
			}
		});
		
		return updateStrategy;
	}

	public ProjectInfoImportSettings getSettings() 
	{
		return settings;
	}
	
	// generate project name from path - name of the directory containing the file
	private String generateProjectName(Object fromObject) 
	{
		// Uses the folder that holds the file. For example, /work/Blinky/ProjectInfo.xml has three
		// name elements, so the result is Blinky.
		Path xml = Paths.get((String)fromObject);
		
		// take parent path
		if (xml.getNameCount() > 1) {
			return xml.getParent().getFileName().toString();
		}
		else
		{
			// we have the default placeholder
			if (settings.getPiReader() != null) 
			{
				// A path with a single name element falls back to the folder of the reader's
				// project info path, when it has one.
				String piPath = settings.getPiReader().getProjectInfoPath();
				
				// we have a mock project info
				if (piPath != null) {
					return Paths.get(piPath).getParent().getFileName().toString();
				}
			}
			
			// Otherwise the input text itself becomes the name.
			return String.valueOf(fromObject);
		}	
	}
	
	// check for gnu options
	private static boolean isGNU(PIReader pi) 
	{
		for (String s: pi.getOptionsCC()) {
			
			// Matches any compiler option that contains -mcpu=, such as -mcpu=cortex-m4.
			if (s.contains("-mcpu=")) { //$NON-NLS-1$
				return true;
			}
		}

		return false;
	}
	
	// check for iar options
	private static boolean isIAR(PIReader pi) 
	{
		for (String s: pi.getOptionsCC()) {
			
			// The trailing space is part of the match, so the value must follow after a space
			// within the same option string, and --cpu=X does not count.
			if (s.contains("--cpu ")) { //$NON-NLS-1$
				return true;
			}
		}

		return false;
	}
	
	// - settings --------------------------------------------------------------------------
	public static String loadSettings(String key) 
	{
		// Reads from the plug-in's instance-scope preferences; an absent key gives EMPTY.
		return InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.wizard.pi").get(key, EMPTY); //$NON-NLS-1$
	}
	
	public static void saveSettings(String key, String path) 
	{
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.elnerix.s32ds.cross.wizard.pi"); //$NON-NLS-1$
		
		prefs.put(key, path);
		
		try
		{
			// Flushing writes the node to its backing store. A failure is only logged, so the
			// value stays in memory for this session.
			prefs.flush();
		}
		catch(Exception e) 
		{
			// log
			S32DSWizardPiPlugin.log(e);
		}
	}	
}
