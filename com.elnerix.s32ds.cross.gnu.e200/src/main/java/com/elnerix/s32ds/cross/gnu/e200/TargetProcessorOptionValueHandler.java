/*
 * Propagates the tool chain's processor family choice to the assembler, the C and C++ compilers
 * and the C and C++ linkers, and keeps the signal processing extension consistent with it.
 * handleValue resolves the configuration, tool chain and tools from either a configuration or a
 * folder's settings. For e200z0 and e200z2 it resets the tool-chain extension to none, then calls
 * setOption once per matching tool with that tool's base-id constant. setOption maps the family
 * suffix onto the tool's own family value id and, for z0 and z2, also sets the tool's extension
 * option to none.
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
 * Propagates the target processors family option to the tools
 * 
 */
public class TargetProcessorOptionValueHandler extends ManagedOptionValueHandler
{
	// option identifier
	public static final String OPTION_E200_TARGET = ToolChainIdentifiers.E200 + ".option.target";
	
	// Super Class option id
	public static final String OPTION_E200_TARGET_FAMILY = OPTION_E200_TARGET + ".family";
	/**
	 * Family values matched by suffix. Each one maps to the same suffix on the tool's family
	 * option.
	 */
	public static final String OPTION_E200_TARGET_FAMILY_Z2 = OPTION_E200_TARGET_FAMILY + ".e200z2";
	public static final String OPTION_E200_TARGET_FAMILY_Z4 = OPTION_E200_TARGET_FAMILY + ".e200z4";
	public static final String OPTION_E200_TARGET_FAMILY_Z7 = OPTION_E200_TARGET_FAMILY + ".e200z7";
	public static final String OPTION_E200_TARGET_FAMILY_Z0 = OPTION_E200_TARGET_FAMILY + ".e200z0";
	public static final String OPTION_E200_TARGET_FAMILY_Z3 = OPTION_E200_TARGET_FAMILY + ".e200z3";
	/**
	 * The extension option and its none value are needed here because z0 and z2 allow no other
	 * extension.
	 */
	public static final String OPTION_E200_TARGET_SP = OPTION_E200_TARGET + ".sp";
	public static final String OPTION_E200_TARGET_SP_NONE = OPTION_E200_TARGET_SP + ".none";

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
			// For a folder, values are read from the parent configuration's tool chain, and only
			// the folder's tools are updated, through that parent.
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
			// Get the target processor super clas object and value
			IOption srcOption = toolChain.getOptionBySuperClassId(OPTION_E200_TARGET_FAMILY);
			// Only the family value drives the tool updates; the extension is touched only in the
			// z0/z2 case.
			String sourceValue = srcOption.getStringValue();
			
			// Get signal processor extension
			IOption srcOptionSP = toolChain.getOptionBySuperClassId(OPTION_E200_TARGET_SP);
			srcOptionSP.getStringValue();
			
			if ( sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z0) || sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z2)	)
			{
				// Resets the tool-chain extension before any tool is touched, e.g. family
				// '...family.e200z2' with '...sp.lsp' stored becomes '...sp.none'.
				config.setOption(toolChain, srcOptionSP, OPTION_E200_TARGET_SP_NONE);
			}
			
			// Set the target processor value in the tool options
			for( ITool tool : tools )
			{
				// None of these prefixes extends another, so each tool gets at most one call and
				// the branch order has no effect; tools matching none are skipped.
				if ( tool.getBaseId().startsWith(ToolChainIdentifiers.ASSEMBLER_TOOL) )
				{
					// The matched constant is passed rather than the tool's full base id, so
					// option ids are built from the plain tool id even for derived tools.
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
				else if ( tool.getBaseId().startsWith(ToolChainIdentifiers.C_LINKER_TOOL))
				{
					setOption(config, sourceValue, tool, ToolChainIdentifiers.C_LINKER_TOOL);			
				}
				else if ( tool.getBaseId().startsWith(ToolChainIdentifiers.CPP_LINKER_TOOL))
				{
					setOption(config, sourceValue, tool, ToolChainIdentifiers.CPP_LINKER_TOOL);			
				}
			}
			
			// Returns true after all tools are visited, even if the family matched none of the
			// known suffixes.
			return true;
		}
		catch ( BuildException e )
		{
			// Any BuildException ends the update and is logged twice; tools updated before it keep
			// their new values.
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
		StringBuilder dstOptionValueId = new StringBuilder(dstOptionId);
		// The substring strips the E200 stem, leaving ".option.target.family". For the assembler
		// this yields "com.elnerix.s32ds.cross.gnu.e200.tool.assembler.option.target.family".
		dstOptionValueId.append(OPTION_E200_TARGET_FAMILY.substring(ToolChainIdentifiers.E200.length()));
		IOption dstOption = tool.getOptionBySuperClassId(dstOptionValueId.toString());

		// A separate builder is needed because append mutates it; reusing dstOptionValueId would
		// chain the family suffix onto the extension id.
		StringBuilder dstOptionSPValueId = new StringBuilder(dstOptionId);
		// This appends '.option.target.sp', e.g. '...tool.c.linker.option.target.sp' for the C
		// linker.
		dstOptionSPValueId.append(OPTION_E200_TARGET_SP.substring(ToolChainIdentifiers.E200.length()));
		IOption dstOptionSP = tool.getOptionBySuperClassId(dstOptionSPValueId.toString());

		// Select the target processor
		if ( sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z2) )
		{
			// Only one family branch applies, e.g. '...family.e200z4' gives
			// '...tool.assembler.option.target.family.e200z4'. A value ending in none of the five
			// suffixes leaves the tool family unchanged.
			config.setOption(tool, dstOption, dstOptionValueId.append(".e200z2").toString());		
		}
		else if ( sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z4) )
		{
			config.setOption(tool, dstOption, dstOptionValueId.append(".e200z4").toString());		
		}
		else if ( sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z7) )
		{
			config.setOption(tool, dstOption, dstOptionValueId.append(".e200z7").toString());					
		}
		else if ( sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z0) )
		{
			config.setOption(tool, dstOption, dstOptionValueId.append(".e200z0").toString());					
		}
		else if ( sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z3) )
		{
			config.setOption(tool, dstOption, dstOptionValueId.append(".e200z3").toString());					
		}
		
		// In case of z0 or z2 cores, the option is available only for none option value
		if ( sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z0) || sourceValue.endsWith(OPTION_E200_TARGET_FAMILY_Z2))
		{
			// For z0 and z2 the tool extension becomes e.g.
			// '...tool.assembler.option.target.sp.none'; for the other families the tool's
			// extension is left as it is.
			config.setOption(tool, dstOptionSP, dstOptionSPValueId.append(".none").toString());
		}
	}
}
