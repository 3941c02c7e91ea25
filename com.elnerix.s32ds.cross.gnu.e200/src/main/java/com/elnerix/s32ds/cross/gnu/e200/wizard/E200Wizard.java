/*
 * Multi-project wizard bound to the "e200" hardware model. The no-argument constructor supplies a
 * fixed title, description and that model, while the other constructor passes its arguments
 * through.
 */
package com.elnerix.s32ds.cross.gnu.e200.wizard;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.wizard.S32DSMultiProjectWizard;

public class E200Wizard extends S32DSMultiProjectWizard {
	
	public E200Wizard() {
		this("New S32DS Project", "Create New S32DS Project", Hardware.instance().getModel("e200"));
	}
	
	public E200Wizard(String title, String description, HWModel model) {
		super(title, description, model);
	}

}
