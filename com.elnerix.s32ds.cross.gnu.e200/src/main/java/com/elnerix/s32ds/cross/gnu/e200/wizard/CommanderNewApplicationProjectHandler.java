/*
 * Command handler that passes a fixed wizard category id and the E200 project wizard id to its
 * superclass.
 */
package com.elnerix.s32ds.cross.gnu.e200.wizard;

import com.elnerix.s32ds.cdt.core.commanderview.CommanderWizardHandler;

public class CommanderNewApplicationProjectHandler extends CommanderWizardHandler {

	public CommanderNewApplicationProjectHandler() {
		super("com.elnerix.s32ds.wizard.category", "com.elnerix.s32ds.cross.wizard.S32DSE200Wizard");
	}

	
	
}
