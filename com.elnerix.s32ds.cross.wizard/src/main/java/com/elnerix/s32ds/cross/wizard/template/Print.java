/*
 * Writes each argument's name and simple value to standard output, one line per argument prefixed
 * "PRINT: ". With null arguments, it prints a single notice instead.
 */
package com.elnerix.s32ds.cross.wizard.template;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.runtime.IProgressMonitor;

public class Print extends ProcessRunner {
	


	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {

		// An empty array prints nothing at all.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				System.out.println("PRINT: " + args[i].getName() + " = " + args[i].getSimpleValue());				
			}
		} else {
			System.out.println("PRINT: no arguments !");
		}

	}

}
