/*
 * Builds a wizard page that shows the project, offers its configurations in a read-only combo with
 * two check boxes, and writes every choice straight into one ProjectInfoExportSettings. The
 * constructor creates those settings and preselects the active configuration. updateStatus keeps
 * the page complete only while a configuration is set, and getSettings hands the settings to
 * callers.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports;

import com.elnerix.s32ds.cross.core.lingvo.Lingvo;
import com.elnerix.s32ds.cross.wizard.pi.Messages;

import java.util.Arrays;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The export choices: the configuration whose options are written, absolute paths, and
 * ${ProjDirPath} in place of the project location.
 */
public class ExportInfoPage extends WizardPage {
	private final ProjectInfoExportSettings settings;
	private final ICConfigurationDescription[] configurations;

	public ExportInfoPage(IProject project) {
		super(Messages.ExportInfoPage_generate);
		setTitle(Messages.ExportInfoPage_generate);
		settings = new ProjectInfoExportSettings(project, new Lingvo());
		// The description names the output file the settings hold at construction.
		setDescription(String.format(Messages.ExportInfoPage_info_will_be_written, settings.getOutputFile()));
		ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, false);
		// A project with no CDT description gets no configurations, so the combo stays empty.
		configurations = description == null ? new ICConfigurationDescription[0] : description.getConfigurations();
		if (description != null && description.getActiveConfiguration() != null) {
			settings.setConfiguration(description.getActiveConfiguration());
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
		new Label(composite, SWT.NONE).setText(Messages.ExportInfoPage_Project);
		new Label(composite, SWT.NONE).setText(settings.getProject().getName());
		new Label(composite, SWT.NONE).setText(Messages.ExportInfoPage_select);
		Combo combo = new Combo(composite, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);
		combo.setItems(Arrays.stream(configurations).map(ICConfigurationDescription::getName).toArray(String[]::new));
		// indexOf compares with equals; when no configuration is set it returns -1, and nothing is
		// selected.
		combo.select(Arrays.asList(configurations).indexOf(settings.getConfiguration()));
		combo.addListener(SWT.Selection, e -> {
			// The combo is read-only and filled from configurations, so the index points into that
			// array.
			settings.setConfiguration(configurations[combo.getSelectionIndex()]);
			updateStatus();
		});
		Button absolute = checkBox(composite, Messages.ExportInfoPage_absolute, settings.getAbsolutePaths());
		// Each check box writes its state into the settings as soon as it changes.
		absolute.addListener(SWT.Selection, e -> settings.setAbsolutePaths(absolute.getSelection()));
		Button substitute = checkBox(composite, Messages.ExportInfoPage_substitute, settings.getDefaultPaths());
		substitute.addListener(SWT.Selection, e -> settings.setDefaultPaths(substitute.getSelection()));
		setControl(composite);
		// Run once at the end, so a preselected active configuration makes the page complete at
		// once.
		updateStatus();
	}

	private static Button checkBox(Composite parent, String text, boolean selected) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(button);
		return button;
	}

	private void updateStatus() {
		// The error and the completeness are keyed to the same test, so they change together.
		setErrorMessage(settings.getConfiguration() == null ? Messages.ExportInfoPage_No_config : null);
		setPageComplete(settings.getConfiguration() != null);
	}

	public ProjectInfoExportSettings getSettings() {
		return settings;
	}
}
