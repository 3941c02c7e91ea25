/*
 * Builds a GDB/MI "monitor" command whose single parameter is the given operation string, and
 * keeps thread, frame and thread-group options off the command.
 */
package com.elnerix.s32ds.cdt.debug.resetbutton.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

@SuppressWarnings("restriction")
public class MIMonitorCommand extends MICommand<MIInfo>{
	public MIMonitorCommand(IDMContext ctx, String operation) {
		super(ctx, "monitor");
		setParameters(new String[] { operation });
	}
    
	public boolean supportsThreadAndFrameOptions() {
		return false;
	}

	public boolean supportsThreadGroupOption() {
		return false;
	}

}
