/*
 * Shows a read-only summary of one SDK in a modal dialog that has only an OK button.
 * createDialogArea stacks up to four groups in one column: base information always, then
 * environment, filter options and extended parameters only when the SDK has something to show in
 * them. Each row is a label followed by a multi-line read-only text field in a two-column grid.
 * Rows that hold a location become links that open the resolved path with the system's default
 * program, or they carry an error marker when that path is not an existing directory.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SdkInfoDialog extends Dialog {

	private ISDK sdk;

	public SdkInfoDialog(Shell parentShell, ISDK sdk) {
		super(parentShell);
		this.sdk = sdk;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("SDK Info");
		shell.setMinimumSize(300, 100);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setFont(parent.getFont());

		Composite contents = new Composite(composite, SWT.NONE);
		contents.setLayout(new GridLayout(1, false));
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createBaseInformationGroup(contents);
		createEnvironmentGroup(contents);
		createFilterOptionsGroup(contents);
		createExtendedParametersGroup(contents);

		// Applies the dialog font to every control created above, so it has to run after all
		// groups are built.
		applyDialogFont(composite);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	private void createBaseInformationGroup(Composite contents) {
		Group group = createInfoGroup(contents, "Base information");

		createInfoElement(group, Messages.SDKDialog_name_label_text, sdk.getName());
		createInfoElement(group, Messages.SDKDialog_version_label_text, sdk.getVersion());
		createInfoElement(group, "Type:", sdk.getType().toString());
		createInfoElement(group, "ID:", sdk.getId());

		String sdkDescription = sdk.getDescription();
		// The description row is left out when it is null or empty, while the location row is
		// always shown and checked.
		if (sdkDescription != null && !sdkDescription.isEmpty()) {
			createInfoElement(group, Messages.SDKDialog_description_label_text, sdkDescription);
		}

		createLinkInfoElement(group, Messages.SDKDialog_location_label_text, sdk.getHeader().getBasePath());
	}

	private void createEnvironmentGroup(Composite contents) {
		IEnvironment environment = sdk.getEnv();
		if (environment != null) {
			Group group = createInfoGroup(contents, Messages.SDKDialog_env_variable_group_text);

			createInfoElement(group, Messages.SDKDialog_name_label_text, environment.getName());

			String value = environment.getValue();
			// A null value is shown as empty text, which the link check then reports as an empty
			// location.
			createLinkInfoElement(group, "Value:", value != null ? value : "");
		}
	}

	private void createFilterOptionsGroup(Composite contents) {
		IFilterOptions filterOptions = sdk.getFilterOptions();
		// Null or empty-filter options skip the whole group, so no empty frame appears.
		if (filterOptions == null || filterOptions.equals(FilterOptions.EMPTY_FILTER)) {
			return;
		}

		Group optionsGroup = createInfoGroup(contents, "Filter options");

		IToolChain[] toolChains = filterOptions.getToolChains();
		if (toolChains != null && toolChains.length > 0) {
			StringBuilder sb = new StringBuilder();
			// Joins toolchain ids one per line. The length check above guarantees a trailing
			// newline for deleteCharAt to drop, so ids a and b give "a\nb\n" and then "a\nb".
			Arrays.stream(toolChains).map(IBuildObject::getId).forEach(tcId -> {
				sb.append(tcId).append('\n');
			});
			sb.deleteCharAt(sb.length() - 1);
			createInfoElement(optionsGroup, "Toolchains:", sb.toString());
		}

		String[] hardwareParams = filterOptions.getCores();
		if (hardwareParams != null && hardwareParams.length > 0) {
			StringBuilder sb = new StringBuilder();
			Arrays.stream(hardwareParams).forEach(hwpId -> {
				sb.append(hwpId).append('\n');
			});
			sb.deleteCharAt(sb.length() - 1);
			createInfoElement(optionsGroup, "Hardware params:", sb.toString());
		}

		IFilterOptions.ELang langs = filterOptions.getLang();
		if (langs != null && IFilterOptions.ELang.UNKNOWN != langs) {
			createInfoElement(optionsGroup, "Languages:", langs.toString());
		}

		String platformTarget = filterOptions.getPlatform();
		String platformHost = filterOptions.getHost();

		// The platform sub-group appears when either value is non-empty, and it then shows both
		// rows, even if one of them is blank.
		if (!platformTarget.isEmpty() || !platformHost.isEmpty()) {
			Group platformGroup = createInfoGroup(optionsGroup, "Platform");

			createInfoElement(platformGroup, "Target:", platformTarget);
			createInfoElement(platformGroup, "Host:", platformHost);
		}
	}

	private void createExtendedParametersGroup(Composite contents) {
		boolean isShowTags = false;
		Set<String> tags = sdk.getTags();
		if (tags != null && !tags.isEmpty()) {
			isShowTags = true;
		}

		boolean isShowTargetProjectTemplate = false;
		String targetProjectTemplate = sdk.getTargetProjectTemplate();
		if (targetProjectTemplate != null && !targetProjectTemplate.isEmpty()) {
			isShowTargetProjectTemplate = true;
		}

		boolean isShowTargetFolderName = false;
		// The target folder name is shown only when it is non-empty and differs from the SDK name.
		String targetFolderName = sdk.getHeader().getTargetFolderName();
		if (targetFolderName != null && !targetFolderName.isEmpty()) {
			if (!targetFolderName.equals(sdk.getName())) {
				isShowTargetFolderName = true;
			}
		}

		boolean isShowExternalId = false;
		String externalId = sdk.getExternalId();
		if (externalId != null && !externalId.isEmpty()) {
			isShowExternalId = true;
		}

		// The group is created only if at least one field passed its check above, so an SDK with
		// none of them gets no extended section.
		if (isShowTags || isShowTargetProjectTemplate || isShowTargetFolderName || isShowExternalId) {
			Group extendedParamsGroup = createInfoGroup(contents, "Extended parameters");

			if (isShowTags) {
				StringBuilder sb = new StringBuilder();
				tags.forEach(tag -> {
					sb.append(tag).append('\n');
				});
				sb.deleteCharAt(sb.length() - 1);
				createInfoElement(extendedParamsGroup, "Tags:", sb.toString());
			}
			if (isShowTargetProjectTemplate) {
				createInfoElement(extendedParamsGroup, "Project template:", targetProjectTemplate);
			}
			if (isShowTargetFolderName) {
				createInfoElement(extendedParamsGroup, Messages.SDKDialog_target_folder_name_label_text,
						targetFolderName);
			}
			if (isShowExternalId) {
				createInfoElement(extendedParamsGroup, "External ID:", externalId);
			}
		}
	}

	/**
	 * Two columns match the label-then-value pair that each info element adds.
	 */
	private Group createInfoGroup(Composite parent, String label) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText(label);
		return group;
	}

	private void createInfoElement(Composite parent, String label, String text) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(label);
		createTextField(parent, text);
	}

	private void createLinkInfoElement(Composite parent, String label, String text) {
		// Variables in the text are resolved before the file checks, but the text field below
		// still shows the unresolved text.
		final String path = SDKSupportPlugin.performStringSubstitution(text, null);
		File dir = new File(path);
		ControlDecoration decoration = null;

		String errorMessage = null;
		// The checks run in order, so only the first failure is reported: empty, then missing,
		// then not a directory.
		if (path.isEmpty()) {
			errorMessage = "Invalid location: empty";
		} else if (!dir.exists()) {
			errorMessage = "Invalid location: not exists";
		} else if (!dir.isDirectory()) {
			errorMessage = "Invalid location: is not directory";
		}

		Link nameLink = new Link(parent, SWT.NONE);
		if (errorMessage != null) {
			decoration = createErrorDecoration(nameLink, errorMessage, parent);
			decoration.show();
		} else {
			// Only a valid location gets anchor tags and renders as a clickable link; an invalid
			// one stays plain text beside its error marker.
			label = new StringBuilder("<a>").append(label).append("</a>").toString();
		}

		nameLink.setText(label);
		nameLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the resolved path with the operating system's default handler, such as its
				// file manager for a directory.
				Program.launch(path);
			}
		});

		createTextField(parent, text);
	}

	private void createTextField(Composite parent, String text) {
		// MULTI lets the newline-joined lists above show one entry per line, and READ_ONLY keeps
		// the values from being edited.
		Text valueTextField = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
		valueTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		valueTextField.setText(text);
	}

	private ControlDecoration createErrorDecoration(Control control, String message, Composite parent) {
		// The marker sits at the link's top-left, shows the message on hover and uses the
		// workbench's shared field-error image.
		ControlDecoration decoration = new ControlDecoration(control, SWT.LEFT | SWT.TOP, parent);
		decoration.setDescriptionText(message);
		decoration.setMarginWidth(1);
		decoration.setImage(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_DEC_FIELD_ERROR));
		return decoration;
	}

}
