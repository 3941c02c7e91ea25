/*
 * Builds a GDB/MI "monitor resetType" command whose single parameter is the reset type (ResetCore
 * passes "core"), and keeps thread, frame and thread-group options off the command.
 */
package com.elnerix.s32ds.cdt.debug.resetbutton.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

@SuppressWarnings("restriction")
public class MIResetTypeCommand extends MICommand<MIInfo>{
	public MIResetTypeCommand(IDMContext con, String resetType) {
		super(con, "monitor resetType");
		setParameters(new String[] { resetType });
	}
    
	public boolean supportsThreadAndFrameOptions() {
		return false;
	}

	public boolean supportsThreadGroupOption() {
		return false;
	}

}
