package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.util.Map;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.core.templateengine.TemplateEngine2;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * ProcessRunner used to append (or maybe better import) variables which values
 * depends on processor selected for project template. Variables are appended to
 * template.getValueStore().
 * 
 * Data field of this ProcessRunner should point to table file with columns:
 * column_1 - selected processor | column_2_to_..._n - values to be imported to
 * template.getValueStore() map
 * 
 */
public class AppendVar extends ProcessRunner {
	@Override
	public void process(TemplateCore template, ProcessArgument[] args,
			String processId, IProgressMonitor monitor)
			throws ProcessFailureException {

		if ((args == null) || (args.length == 0))
			return;

		// Only the first argument is read. Row 0 is a header: its first name is the macro that
		// selects a row, and the remaining names are the variables to set.
		String data[] = args[0].getSimpleArrayValue();

		if (data.length < 2) {
			S32DSWizardPlugin
					.logWarning("Data for AppendVar should contain at least 2 rows ! Nothing to do now.");
			return;
		}

		// For example, with header "PROC A B", row "p1 1 2" and PROC set to p1, A becomes "1" and
		// B becomes "2".
		String varNames[] = data[0].trim().replaceAll(" +", " ").split(" ");

		if (varNames.length < 2) {
			S32DSWizardPlugin
					.logWarning("Data for AppendVar should contain at least 2 columns ! Nothing to do now.");
			return;
		}

		Map<String, String> macros = template.getValueStore();
		Map<String, String> sharedDefaults = TemplateEngine.getSharedDefaults();
		String processorID = macros.get(varNames[0]);

		if (processorID == null) {
			S32DSWizardPlugin.logWarning("There's no value set for "
					+ varNames[0] + " macro ! Nothing to do now.");
			return;
		}

		String varValues[] = null;
		String row[];
		for (int i = 1; i < data.length; i++) {
			row = data[i].trim().replaceAll(" +", " ").split(" ");
			// The first row whose first column equals the processor ID wins. Later rows with the
			// same ID are never read.
			if (row[0].equals(processorID)) {
				varValues = row;
				break;
			}
		}
		String v;
		for (int i = 1; i < varNames.length; i++) {
			// When no row matches, or the row has no value for a column, the variable is still set,
			// to an empty string.
			v = (varValues == null || i >= varValues.length) ? "" : varValues[i];
			macros.put(varNames[i], v);
			// Values go to both the template's value store and the engine's shared defaults, which
			// updateSharedDefaults then refreshes from the template.
			sharedDefaults.put(varNames[i], v);
		}
		TemplateEngine2.getDefault().updateSharedDefaults(template);
	}
}
