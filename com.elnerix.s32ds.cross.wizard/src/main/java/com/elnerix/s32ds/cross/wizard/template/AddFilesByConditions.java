/*
 * Template process step that runs CDT's standard AddFiles with the same arguments only when the
 * conditions array allows it. Each condition is a space-separated list of word pairs. A condition
 * holds when any of its pairs has two equal words, and every condition must hold.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.core.templateengine.process.processes.AddFiles;
import org.eclipse.core.runtime.IProgressMonitor;

public class AddFilesByConditions extends ProcessRunner
{
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.core.templateengine.process.ProcessRunner#process(org.eclipse.cdt.core.templateengine.TemplateCore, org.eclipse.cdt.core.templateengine.process.ProcessArgument[], java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId,	IProgressMonitor monitor) throws ProcessFailureException {
		if ((args == null) || (args.length==0)) 
			return;

		String[] conditions = null;

		for (ProcessArgument arg : args) {
			String argName = arg.getName();
			// Only the first argument named conditions is used. Without one, checkConditions gets
			// null and no files are added.
			if(argName.equals("conditions")) {
				conditions = arg.getSimpleArrayValue();
				break;
			}
		}

		boolean executeProc = checkConditions(conditions);

		if(executeProc) {
			AddFiles addFilestoProject = new AddFiles();
			addFilestoProject.process(template, args, processId, monitor);
		}
	}
	
	static boolean checkConditions(String [] conditions) {

		boolean executeProc = true;
		if (conditions == null) 
			return false;
		// An empty conditions array means no restriction, so the files are added.
		if(conditions.length != 0)
			executeProc = true;
		else
			return executeProc;

		String [] vars;

		int i,j;

		for(i=0; i < conditions.length; i++) {

			executeProc = false;
			vars = conditions[i].trim().replaceAll(" +", " ").split(" ");

			// Words come in pairs, so an odd word count is logged and rejects the whole set.
			if(vars.length % 2 != 0) {
				S32DSWizardPlugin.logWarning("Conditions for AddFilesByConditions shall have argumetns.");
				return false;
			}
			// Example: "debug debug yes no" holds through its first pair, while "a b c d" has no
			// equal pair and stops the check at once.
			for(j=0; j < vars.length; j+=2) {

				if(vars[j].equals(vars[j+1]))
					executeProc = true;

			}	

			if(executeProc == false)
				return executeProc;

		}

		return executeProc;

	}
}
