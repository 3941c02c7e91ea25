/*
 * Copies the toolchain's register-names flag to the assembler, C compiler and C++ compiler of a
 * folder or file when an option change is applied. handleValue reads the boolean once from the
 * toolchain option and, for each matching tool, has setOption write it to that tool's own option;
 * it returns true only when the copy finished without a BuildException.
 */
package com.elnerix.s32ds.cross.gnu.e200;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;

public class RegisterNamesOptionValueHandler extends ManagedOptionValueHandler {
	public static final String OPTION_E200_TARGET             	 = "com.elnerix.s32ds.cross.gnu.e200.option.target";
	public static final String OPTION_E200_TARGET_REGNAMES       = OPTION_E200_TARGET + ".mregnames";
    
	@Override
	public boolean handleValue(final IBuildObject configuration, final IHoldsOptions holder, final IOption option, final String extraArgument, final int event) {

		// Other events and whole configurations are skipped with false.
		if(event==ManagedOptionValueHandler.EVENT_APPLY
		   && configuration instanceof FolderInfo) {
			FolderInfo oFolderInfo=(FolderInfo)configuration;
			IConfiguration config=((FolderInfo)configuration).getParent();
			IToolChain toolChain=config.getToolChain();
			try {
				ITool[] tools=oFolderInfo.getTools();
				IOption srcOption=toolChain.getOptionBySuperClassId(OPTION_E200_TARGET_REGNAMES);
				Boolean sourceValue=srcOption.getBooleanValue();
				for(ITool tool : tools) {
					// Unlike the prefix matching in the other handlers, a tool is updated only
					// when its base id equals one of these three ids exactly.
					if(tool.getBaseId().equals("com.elnerix.s32ds.cross.gnu.e200.tool.assembler"))
						setOption(config, sourceValue, tool, "com.elnerix.s32ds.cross.gnu.e200.tool.assembler");
					else if(tool.getBaseId().equals("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler"))
						setOption(config, sourceValue, tool, "com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler");
					else if(tool.getBaseId().equals("com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler"))
						setOption(config, sourceValue, tool, "com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler");
				}
			} catch (BuildException e) {
				com.elnerix.s32ds.cross.gnu.Activator.log(e);
				com.elnerix.s32ds.cross.gnu.Activator.logWarning("handleValue "+e.getMessage()); //$NON-NLS-1$
				return false;
			} 
		}
		else
			return false;

		return true;
	}

	private void setOption(final IConfiguration config, 
		    final Boolean sourceValue,final ITool tool,final String dstOptionId ) 
		throws BuildException{
		IOption dstOption;
		StringBuilder dstOptionValueId=new StringBuilder(dstOptionId);
		// Example: for the C compiler this gives
		// com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler.option.target.mregnames, which is set
		// to the toolchain's flag as is.
		dstOptionValueId.append(".option.target.mregnames");
		dstOption=tool.getOptionBySuperClassId(dstOptionValueId.toString());
		config.setOption(tool,dstOption,sourceValue.booleanValue());
	}
}
