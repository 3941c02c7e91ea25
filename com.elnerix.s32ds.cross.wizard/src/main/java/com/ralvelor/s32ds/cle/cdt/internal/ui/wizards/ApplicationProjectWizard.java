/*
 * Subclass that only passes the application title, description and APPLICATION artifact type to
 * S32DSMultiProjectWizard, adding no behaviour of its own.
 */
package com.ralvelor.s32ds.cle.cdt.internal.ui.wizards;

import com.elnerix.s32ds.cross.wizard.S32DSMultiProjectWizard;
import com.elnerix.s32ds.cross.wizard.WizardArtifactType;

/**
 * Implement class for "New S32DS application" wizard.
 *
 */
public class ApplicationProjectWizard extends S32DSMultiProjectWizard {
	public ApplicationProjectWizard() {
		super(Messages.Wizard_application_title, Messages.Wizard_application_description, WizardArtifactType.APPLICATION);
	}

}
