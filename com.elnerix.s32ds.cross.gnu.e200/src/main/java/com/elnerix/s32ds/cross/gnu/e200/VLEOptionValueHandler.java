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

import com.elnerix.s32ds.cross.gnu.Activator;

/**
 * Handler for the VLE extension option. Propagates the tool chain value
 * to the assembler and compiler tools.
 * 
 */
public class VLEOptionValueHandler extends ManagedOptionValueHandler
{
	// option identifier
	public static final String OPTION_E200_TARGET = ToolChainIdentifiers.E200 + ".option.target";
	
	// Super Class option id
	public static final String OPTION_E200_TARGET_VLE = OPTION_E200_TARGET + ".mvle";
	
	/**
	 * Accepts only a folder info; a plain configuration returns false. Only the assembler and the
	 * compilers receive the value, never the linkers.
	 */
	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event)
	{
		// Only care about unload events
		if ( event != 4 )
			return false;

		// Param should be a folder info for per-file based processing
		if( !(configuration instanceof FolderInfo) )
			return false;
		// The parent configuration supplies the tool chain and performs setOption for the folder's
		// tools.
		FolderInfo oFolderInfo = (FolderInfo)configuration;
		IConfiguration config = ((FolderInfo)configuration).getParent();
		IToolChain toolChain = config.getToolChain();
		ITool tools[] = null;

		try
		{
			// Get the available tools on the current filefolder
			tools = oFolderInfo.getTools();
			
			// Get the source option object and value
			IOption srcOption = toolChain.getOptionBySuperClassId(OPTION_E200_TARGET_VLE);
			// The boolean is copied to each tool as is, without mapping it to a value id.
			Boolean sourceValue = srcOption.getBooleanValue();
			
			// Set the VLE value on each managed build tool
			for( ITool tool : tools )
			{
				if ( tool.getBaseId().startsWith(ToolChainIdentifiers.ASSEMBLER_TOOL) )
				{
					setOption(config, sourceValue, tool,ToolChainIdentifiers.ASSEMBLER_TOOL );
				}
				else if ( tool.getBaseId().startsWith(ToolChainIdentifiers.C_COMPILER_TOOL) )
				{
					setOption(config, sourceValue, tool, ToolChainIdentifiers.C_COMPILER_TOOL);		
				}
				else if ( tool.getBaseId().startsWith(ToolChainIdentifiers.CPP_COMPILER_TOOL) )
				{
					setOption(config, sourceValue, tool, ToolChainIdentifiers.CPP_COMPILER_TOOL);		
				}
			}
			
			return true;
		}
		catch ( BuildException e )
		{
			Activator.log(e);
			Activator.logWarning("handleValue " + e.getMessage());
			return false;
		}
	}

	/*
	 * Set the option values on the tools
	 */
	private void setOption(IConfiguration config, Boolean sourceValue, ITool tool, String dstOptionId)	throws BuildException
	{
		StringBuilder dstOptionValueId = new StringBuilder(dstOptionId);
		// Stripping the E200 stem leaves ".option.target.mvle". For the C++ compiler this gives
		// "com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler.option.target.mvle".
		dstOptionValueId.append(OPTION_E200_TARGET_VLE.substring(ToolChainIdentifiers.E200.length()));
		IOption dstOption = tool.getOptionBySuperClassId(dstOptionValueId.toString());

		config.setOption(tool, dstOption, sourceValue);		
	}
}
