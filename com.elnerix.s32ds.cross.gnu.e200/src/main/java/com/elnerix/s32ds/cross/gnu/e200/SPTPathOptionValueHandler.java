/*
 * Copies the toolchain's SPT path option to the path option of the SPT assembler and SPT
 * disassembler tools when an option change is applied. handleValue accepts either a whole
 * configuration or a folder or file, finds the toolchain through the configuration, and passes the
 * matching tool list to setDependencyOptions, which reads the source string once and calls
 * setOption for each tool whose base id starts with one of the two SPT tool ids.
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

public class SPTPathOptionValueHandler extends ManagedOptionValueHandler {
	public static final String E200_OPTION          = "com.elnerix.s32ds.cross.gnu.e200.option"; //$NON-NLS-1$
    public static final String E200_OPTION_SPT_PATH = E200_OPTION + ".spt.path"; //$NON-NLS-1$; "com.elnerix.s32ds.cross.gnu.e200.option.spt.path"
	@Override
	public boolean handleValue(final IBuildObject configuration, final IHoldsOptions holder, final IOption option, final String extraArgument, final int event) {

		if(event==ManagedOptionValueHandler.EVENT_APPLY) {
			FolderInfo oFolderInfo;
		    IConfiguration config;
			// A whole configuration updates the configuration's own tools; a FolderInfo below
			// updates only that folder's tools, with the parent configuration doing the write.
			if(configuration instanceof IConfiguration) {
	            config =(IConfiguration)configuration;
	            IToolChain toolChain;
	            toolChain=config.getToolChain();
	            // Without a toolchain there is no source option to read, so the event is reported
	            // as not handled.
	            if(toolChain==null)
		            return false;
	            ITool[] tools = config.getTools();
				setDependencyOptions(toolChain,tools,config);
	        
			}else if(configuration instanceof FolderInfo) {
	            oFolderInfo=(FolderInfo)configuration;
	            config =((FolderInfo)configuration).getParent();
	            IToolChain toolChain;
	            toolChain=config.getToolChain();
	            if(toolChain==null)
		            return false;
	            oFolderInfo.getTools();
				setDependencyOptions(toolChain,oFolderInfo,config);
	        
			}
			else
				return false;
		}
		else{
			return false;
		}
		return true;
	}

	/**
	 * Resolves the folder's tool list and then shares the array overload, so both branches copy
	 * the value the same way.
	 */
	private void setDependencyOptions(final IToolChain toolChain, final FolderInfo oFolderInfo, final IConfiguration config){
		ITool[] tools=oFolderInfo.getTools();
		setDependencyOptions(toolChain, tools, config);
	}
	
	private void setDependencyOptions(final IToolChain toolChain, final ITool[] tools, final IConfiguration config){
		try {
			IOption srcOption=toolChain.getOptionBySuperClassId(E200_OPTION_SPT_PATH);
			String sourceValue=srcOption.getStringValue();
			for(ITool tool : tools) {
				if(tool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.spt.assembler")) 
					setOption(config,sourceValue,tool,"com.elnerix.s32ds.cross.gnu.e200.tool.spt.assembler");
				else if(tool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.spt.disassembler")) 
					setOption(config,sourceValue,tool,"com.elnerix.s32ds.cross.gnu.e200.tool.spt.disassembler");
			}
		} catch (BuildException e) {
			// Errors are logged here and not passed up, so handleValue still returns true after a
			// failed copy.
			com.elnerix.s32ds.cross.gnu.Activator.log(e);
			com.elnerix.s32ds.cross.gnu.Activator.logWarning("handleValue "+e.getMessage()); //$NON-NLS-1$
		}
	}
	private void setOption(final IConfiguration config, 
			   final String sourceValue,final ITool tool,final String dstOptionId )
			   throws BuildException{
		IOption dstOption;
		StringBuilder dstOptionValueId=new StringBuilder(dstOptionId);
		// Example: for the SPT assembler the option id becomes
		// com.elnerix.s32ds.cross.gnu.e200.tool.spt.assembler.option.tool.path, set to the
		// toolchain's string exactly as stored, with no macro resolution here.
		dstOptionValueId.append(".option.tool.path");
		dstOption=tool.getOptionBySuperClassId(dstOptionValueId.toString());
		config.setOption(tool,dstOption,sourceValue);
	}
}
