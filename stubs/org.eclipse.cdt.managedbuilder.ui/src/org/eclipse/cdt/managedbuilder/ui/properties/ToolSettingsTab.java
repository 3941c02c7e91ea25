/* Stand-in for CDT's managed build UI (not served anywhere): the Tool Settings tab, in its plainest form: the options
 * of the tool-chain and of each tool of the chosen configuration that their applicability calculator shows, each
 * edited by its value type (a text, one value a line for a list, a check box, a choice), applied on OK through
 * ManagedBuildManager.setOption, which runs the options' value handlers. */
package org.eclipse.cdt.managedbuilder.ui.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.ICPropertyTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ToolSettingsTab implements ICPropertyTab {
	/** A value the user gave an option, applied on OK. */
	private record Change(IConfiguration configuration, IHoldsOptions holder, IOption option, Object value) {
	}

	private final Map<String, Change> changes = new LinkedHashMap<>();
	private IProject project;
	private IConfiguration[] configurations = new IConfiguration[0];
	private final List<IHoldsOptions> holders = new ArrayList<>();
	private Combo configurationCombo;
	private org.eclipse.swt.widgets.List holderList;
	private ScrolledComposite scrolled;
	private Composite options;

	@Override
	public void createControls(Composite parent, IProject project) {
		this.project = project;
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info != null && info.getManagedProject() != null) {
			configurations = info.getManagedProject().getConfigurations();
		}
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(2, false));
		top.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The tab picks its configuration with its own combo here; in CDT the property page holds
		// the configuration selector at its top and passes the chosen configuration to its tabs.
		new Label(top, SWT.NONE).setText("Configuration:"); //$NON-NLS-1$
		configurationCombo = new Combo(top, SWT.READ_ONLY);
		configurationCombo.setItems(Arrays.stream(configurations).map(IConfiguration::getName).toArray(String[]::new));
		holderList = new org.eclipse.swt.widgets.List(top, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		holderList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		scrolled = new ScrolledComposite(top, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		configurationCombo.addListener(SWT.Selection, e -> showHolders());
		holderList.addListener(SWT.Selection, e -> showOptions());
		if (configurations.length > 0) {
			configurationCombo.select(Math.max(0, Arrays.asList(configurations).indexOf(info.getDefaultConfiguration())));
			showHolders();
		}
	}

	private IConfiguration configuration() {
		int index = configurationCombo.getSelectionIndex();
		return index < 0 ? null : configurations[index];
	}

	/** The tool-chain and the tools of the chosen configuration. */
	private void showHolders() {
		IConfiguration configuration = configuration();
		holders.clear();
		holders.add(configuration.getToolChain());
		holders.addAll(Arrays.asList(configuration.getTools()));
		holderList.setItems(holders.stream().map(IHoldsOptions::getName).toArray(String[]::new));
		holderList.select(0);
		showOptions();
	}

	/** The options of the chosen tool-chain or tool, with the values given since the last OK. */
	private void showOptions() {
		if (options != null) {
			options.dispose();
		}
		options = new Composite(scrolled, SWT.NONE);
		options.setLayout(new GridLayout(2, false));
		IConfiguration configuration = configuration();
		IHoldsOptions holder = holders.get(Math.max(0, holderList.getSelectionIndex()));
		// All of the holder's options go into one flat column here; CDT's tab instead lists each
		// tool's option categories in its tree and shows the options of one category at a time.
		for (IOption option : holder.getOptions()) {
			IOptionApplicability applicability = option.getApplicabilityCalculator();
			if (applicability != null && !applicability.isOptionVisible(configuration, holder, option)) {
				continue;
			}
			try {
				editor(configuration, holder, option)
						.setEnabled(applicability == null || applicability.isOptionEnabled(configuration, holder, option));
			} catch (BuildException e) {
				Platform.getLog(ToolSettingsTab.class).error(e.getMessage(), e);
			}
		}
		scrolled.setContent(options);
		scrolled.setMinSize(options.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/** The label and editor of the option; returns the editor. */
	private Control editor(IConfiguration configuration, IHoldsOptions holder, IOption option) throws BuildException {
		String key = configuration.getId() + '/' + holder.getId() + '/' + option.getId();
		Change change = changes.get(key);
		Object value = change != null ? change.value() : option.getValue();
		new Label(options, SWT.NONE).setText(option.getName());
		Control control;
		switch (option.getBasicValueType()) {
		case IOption.BOOLEAN:
			Button check = new Button(options, SWT.CHECK);
			check.setSelection((Boolean) value);
			check.addListener(SWT.Selection,
					e -> changes.put(key, new Change(configuration, holder, option, check.getSelection())));
			control = check;
			break;
		case IOption.ENUMERATED:
			Combo choice = new Combo(options, SWT.READ_ONLY);
			choice.setItems(option.getApplicableValues());
			choice.setText(option.getName((String) value));
			choice.addListener(SWT.Selection, e -> {
				try {
					changes.put(key, new Change(configuration, holder, option, option.getEnumeratedId(choice.getText())));
				} catch (BuildException ex) {
					Platform.getLog(ToolSettingsTab.class).error(ex.getMessage(), ex);
				}
			});
			control = choice;
			break;
		case IOption.STRING:
			Text text = new Text(options, SWT.SINGLE | SWT.BORDER);
			text.setText((String) value);
			text.addListener(SWT.Modify, e -> changes.put(key, new Change(configuration, holder, option, text.getText())));
			control = text;
			break;
		default:
			Text lines = new Text(options, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			lines.setText(String.join("\n", value instanceof String[] ? (String[]) value //$NON-NLS-1$
					: option.getBasicStringListValue()));
			lines.addListener(SWT.Modify, e -> changes.put(key, new Change(configuration, holder, option,
					Arrays.stream(lines.getText().split("\\R")).filter(s -> !s.isBlank()).toArray(String[]::new)))); //$NON-NLS-1$
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			data.heightHint = 4 * lines.getLineHeight();
			lines.setLayoutData(data);
			return lines;
		}
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return control;
	}

	/** Applies the values given to the options in their configurations, then saves the project's build settings. */
	@Override
	public void performOK() {
		if (changes.isEmpty()) {
			return;
		}
		for (Change change : changes.values()) {
			Object value = change.value();
			if (value instanceof Boolean) {
				ManagedBuildManager.setOption(change.configuration().getRootFolderInfo(), change.holder(),
						change.option(), (Boolean) value);
			} else if (value instanceof String[]) {
				ManagedBuildManager.setOption(change.configuration().getRootFolderInfo(), change.holder(),
						change.option(), (String[]) value);
			} else {
				ManagedBuildManager.setOption(change.configuration().getRootFolderInfo(), change.holder(),
						change.option(), (String) value);
			}
		}
		changes.clear();
		ManagedBuildManager.saveBuildInfo(project, true);
		if (!options.isDisposed()) {
			showOptions();
		}
	}
}
