/*
 * Passes the library title, description and LIBRARY artifact type to S32DSMultiProjectWizard and
 * adds no behaviour of its own.
 */
package com.ralvelor.s32ds.cle.cdt.internal.ui.wizards;

import com.elnerix.s32ds.cross.wizard.S32DSMultiProjectWizard;
import com.elnerix.s32ds.cross.wizard.WizardArtifactType;

/**
 * Implement class for "New S32DS Library" wizard.
 *
 */
public class LibraryProjectWizard extends S32DSMultiProjectWizard {
	public LibraryProjectWizard() {
		super(Messages.Wizard_library_title, Messages.Wizard_library_description, WizardArtifactType.LIBRARY);
	}
}
