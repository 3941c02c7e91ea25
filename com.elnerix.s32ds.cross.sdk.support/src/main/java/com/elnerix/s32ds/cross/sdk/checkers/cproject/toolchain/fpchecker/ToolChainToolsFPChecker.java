/*
 * Runs the inherited option list against every tool of the configuration's tool chain instead of
 * against the tool chain itself. It returns the first non-OK status, or OK once all tools pass. A
 * tool without a given option passes that check.
 */
package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class ToolChainToolsFPChecker extends ToolChainFPChecker
{

	@Override
	public IStatus checkToolChainFPOptionsSet(IConfiguration configuration)
	{
		IStatus result = null;
		IToolChain tc = configuration.getToolChain();
		
		ITool[] tools = tc.getTools();
		ITool tool;
		
		for(int i = 0, toolsCount = tools.length; i < toolsCount; i++)
		{
			tool = tools[i];
			result = checkToolChainFPOptionsSet(tool, configuration);
			if (!result.isOK()) 
			{
				return result;
			}
		}
		
		return Status.OK_STATUS;
	}
}
