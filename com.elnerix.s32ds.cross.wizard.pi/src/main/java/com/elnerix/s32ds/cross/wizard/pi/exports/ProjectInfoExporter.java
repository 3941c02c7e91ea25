/*
 * Marshals the Export tree built by PIWriter as formatted XML into the settings' output file, then
 * refreshes that location in the workspace. Any failure is shown in an error dialog, using the
 * exception message when there is one and a generic text otherwise. The failure is then logged and
 * reported to the caller as false.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports;

import com.elnerix.s32ds.cross.wizard.pi.Messages;
import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.Export;

import java.nio.file.Path;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.eclipse.cdt.core.resources.ResourcesUtil;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ProjectInfoExporter {

	/**
	 * Export project settings
	 */
	private final ProjectInfoExportSettings settings;

	public ProjectInfoExporter(ProjectInfoExportSettings settings) {
		this.settings = settings;
	}

	public boolean writeProjectInfo() {
		Path path = settings.getOutputFile();

		try {
			JAXBContext ctx = S32DSWizardPiPlugin.newJAXBContext(Export.class);

			Marshaller marshaller = ctx.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

			Export export = new PIWriter(settings).createExport();
			marshaller.marshal(export, path.toFile());
			// The refresh makes the newly written file visible as a workspace resource, which the
			// wizard then opens in an editor.
			ResourcesUtil.refreshWorkspaceFiles(URIUtil.toURI(path.toString()));
		} catch (Exception e) {

			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			if (e.getMessage() != null) {
				shell.getDisplay().syncExec(() -> MessageDialog.open(MessageDialog.ERROR, shell, Messages.ProjectInfoExporter_export_error_title, e.getMessage(), SWT.NONE));
			} else {
				shell.getDisplay().syncExec(() -> MessageDialog.open(MessageDialog.ERROR, shell, Messages.ProjectInfoExporter_export_error_title, Messages.ProjectInfoExporter_export_error, SWT.NONE));
			}
			S32DSWizardPiPlugin.log(e);
			return false;
		}

		return true;
	}

}
