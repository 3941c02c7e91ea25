/*
 * Validates an executable path for import: it gives an error status when no regular file exists
 * there or when the file cannot be opened as ELF, and OK otherwise.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.wizard.Messages;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Accepts the path of an existing file that reads as an ELF file.
 */
public class ElfImporterValidator implements IValidator<String> {

	@Override
	public IStatus validate(String path) {
		if (!new File(path).isFile()) {
			return new Status(IStatus.ERROR, S32DSWizardPlugin.PLUGIN_ID, Messages.ElfImporterValidator_NoFile);
		}
		try {
			// The Elf constructor throws IOException for a file it cannot read as ELF. The reader
			// is disposed at once, because only this check matters.
			new Elf(path).dispose();
		} catch (IOException e) {
			return new Status(IStatus.ERROR, S32DSWizardPlugin.PLUGIN_ID, Messages.ElfImporterValidator_NotElf, e);
		}
		return Status.OK_STATUS;
	}
}
