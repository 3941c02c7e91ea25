/*
 * Creates the runner helper used for external tool runs, bound to one project.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cross.cdt.utils.epl.ExternalToolRunnerHelperEPL;

import org.eclipse.core.resources.IProject;

public class ExternalToolRunnerHelper extends ExternalToolRunnerHelperEPL {
	public ExternalToolRunnerHelper(IProject project) {
		super(project);
	}
}
