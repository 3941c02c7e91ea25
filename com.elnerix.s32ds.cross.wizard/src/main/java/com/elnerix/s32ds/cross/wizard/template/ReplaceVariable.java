/*
 * Sets a template variable from a two-entry string array in the first argument, name first and
 * value second. The pair is written into this template's value store and into the engine's shared
 * defaults, and the shared defaults are then updated from the template. Bad input logs a warning
 * or just returns, and changes nothing.
 */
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

public class ReplaceVariable extends ProcessRunner
{
	@SuppressWarnings("unchecked")
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException
	{
		// A missing or empty argument list returns silently, with no warning, unlike the other
		// invalid-input cases below.
		if (args == null || args.length == 0)
		{
			return;
		}
		
		String[] data = args[0].getSimpleArrayValue();

		// Exactly two entries are required: index 0 is the variable name and index 1 is its value.
		if (data == null || data.length != 2)
		{
			S32DSWizardPlugin.logWarning("Data for ReplaceVariable should contain 1 column! Nothing to do now.");
			return;
		}

		// Both parts are trimmed, so the pair {" PROJ ", " x "} stores key "PROJ" with value "x".
		String variable = data[0].trim();

		if (variable.isEmpty())
		{
			S32DSWizardPlugin.logWarning("Variable data for ReplaceVariable can't be empty! Nothing to do now.");
			return;
		}
		
		String value = data[1].trim();
		
		Map<String,String> macros = template.getValueStore();
		Map<String,String> map = TemplateEngine.getSharedDefaults();
		
		// Writing both maps lets later steps of this template and the shared defaults see the same
		// value. The update call must come after both puts.
		macros.put(variable, value);
		map.put(variable, value);
		
		TemplateEngine2.getDefault().updateSharedDefaults(template);	
	}	
}
