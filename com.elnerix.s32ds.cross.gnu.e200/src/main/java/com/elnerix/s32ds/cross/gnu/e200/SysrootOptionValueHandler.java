/*
 * Copies the tool chain's sysroot string, unchanged, into the same option on the C and C++
 * compilers, the assembler and the C and C++ linkers. handleValue resolves the configuration, tool
 * chain and tools from either a configuration or a folder's settings. It reads the source string
 * once and calls setOption for each matching tool, which derives the tool's option id from the
 * tool's base id.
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

import com.elnerix.s32ds.cross.gnu.Activator;

/**
 * Overrides the default handler in order to propagate the value to the tools
 * 
 */
public class SysrootOptionValueHandler extends ManagedOptionValueHandler
{
	// option identifier
	public static final String OPTION_TARGET_SYSROOT = ".option.target.sysroot";
	/**
	 * Tool-chain option id. The tool option ids reuse the OPTION_TARGET_SYSROOT suffix, so
	 * changing it renames both.
	 */
	public static final String OPTION_E200_TARGET_SYSROOT = ToolChainIdentifiers.E200 + OPTION_TARGET_SYSROOT;
	
	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event)
	{
		// Only care about unload events
		if ( event != 4 )
			return false;

		IToolChain toolChain = null;
		FolderInfo oFolderInfo = null;
		IConfiguration config = null;
		ITool tools[] = null;

		// Configuration
		if( configuration instanceof IConfiguration )
		{
			config = (IConfiguration) configuration;
			toolChain = config.getToolChain();
			tools = config.getTools();
		}
		// FolderInfo
		else if ( configuration instanceof FolderInfo )
		{
			oFolderInfo = (FolderInfo)configuration;
			// For a folder, the value comes from the parent configuration's tool chain, and only
			// the folder's tools receive it.
			config = ((FolderInfo)configuration).getParent();
			toolChain = config.getToolChain();
			tools = oFolderInfo.getTools();
		}
		else
		{
			// Other build objects are not handled, and nothing is changed.
			return false;
		}
		
		try
		{
			// Get the source option value object and sysroot string value
			IOption srcOption = toolChain.getOptionBySuperClassId(OPTION_E200_TARGET_SYSROOT);
			// The same string, empty or not, is written to every matching tool.
			String sourceValue = srcOption.getStringValue();
			
			// Set the target sysroot value in the tool options
			for( ITool tool : tools )
			{
				String toolName = tool.getBaseId();
				
				// This is a prefix match, so tool ids that extend these base ids are included; all
				// other tools keep their own sysroot.
				if ( toolName.startsWith(ToolChainIdentifiers.C_COMPILER_TOOL) ||
					 toolName.startsWith(ToolChainIdentifiers.CPP_COMPILER_TOOL) ||
					 toolName.startsWith(ToolChainIdentifiers.ASSEMBLER_TOOL) ||
					 toolName.startsWith(ToolChainIdentifiers.C_LINKER_TOOL) || 
					 toolName.startsWith(ToolChainIdentifiers.CPP_LINKER_TOOL)
				   )
				{
					setOption(config, sourceValue, tool, toolName);
				}
			}
			
			return true;
		}
		catch ( BuildException e )
		{
			// A failure on any tool stops the loop, is logged with its stack and as a warning, and
			// makes the method return false.
			Activator.log(e);
			Activator.logWarning("handleValue " + e.getMessage());
			return false;
		}
	}

	/*
	 * Set the option values on the tools
	 */
	private void setOption(IConfiguration config, String sourceValue, ITool tool, String dstOptionId)	throws BuildException
	{
		// For the C linker this gives
		// "com.elnerix.s32ds.cross.gnu.e200.tool.c.linker.option.target.sysroot".
		StringBuilder dstOptionValueId = new StringBuilder(dstOptionId);
		dstOptionValueId.append(OPTION_TARGET_SYSROOT);
		IOption dstOption = tool.getOptionBySuperClassId(dstOptionValueId.toString());
		
		// Unlike the enumerated options, the raw string is stored here rather than a value id
		// built from a suffix.
		config.setOption(tool, dstOption, sourceValue);			
	}
}
