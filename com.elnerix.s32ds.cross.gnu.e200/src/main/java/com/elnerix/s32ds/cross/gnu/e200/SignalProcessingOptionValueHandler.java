/*
 * Copies the tool chain's signal processing extension choice into the compiler, assembler and
 * linker tools when the handler receives the one event it accepts. handleValue resolves the
 * configuration, tool chain and tool list from either a whole configuration or a folder's
 * settings. It then reads the tool chain's extension and processor family values and passes each
 * matching tool to setOption. setOption builds the tool-local option id from the tool's base id
 * and picks the value id from the suffix of the source value. For the e200z0 and e200z2 families
 * the extension is forced to none, both on the tool chain and on every tool.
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
 * Handles the signal processing extension values
 */
public class SignalProcessingOptionValueHandler extends ManagedOptionValueHandler
{
	// option values
	public static final String SP_NONE = ".none";
	/**
	 * Suffixes appended to a tool's option id to form its value id, e.g. '...option.target.sp'
	 * plus LSP gives '...option.target.sp.lsp'.
	 */
	public static final String LSP = ".lsp";
	public static final String SPE = ".spe";
	public static final String SPE2 = ".spe2";

	// option identifier
	public static final String OPTION_E200_TARGET = ToolChainIdentifiers.E200 + ".option.target";
	// Super Class option id
	public static final String OPTION_E200_TARGET_SP = OPTION_E200_TARGET + ".sp";
	/**
	 * Full tool-chain value ids. The source value is matched against these by suffix, so any id
	 * ending in one of them selects the matching tool value.
	 */
	public static final String OPTION_E200_TARGET_SP_NONE = OPTION_E200_TARGET_SP + SP_NONE;
	public static final String OPTION_E200_TARGET_SP_LSP = OPTION_E200_TARGET_SP + LSP;
	public static final String OPTION_E200_TARGET_SP_SPE = OPTION_E200_TARGET_SP + SPE;
	public static final String OPTION_E200_TARGET_SP_SPE2 = OPTION_E200_TARGET_SP + SPE2;

	/**
	 * Family option id and the two families for which only the none extension is allowed.
	 */
	public static final String OPTION_E200_TARGET_FAMILY = OPTION_E200_TARGET + ".family";
	public static final String OPTION_E200_TARGET_FAMILY_Z0 = OPTION_E200_TARGET_FAMILY + ".e200z0";
	public static final String OPTION_E200_TARGET_FAMILY_Z2 = OPTION_E200_TARGET_FAMILY + ".e200z2";
	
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
			// For a folder, options are read from the parent configuration's tool chain, but only
			// the folder's own tools are updated, and those updates go through the parent
			// configuration.
			oFolderInfo = (FolderInfo)configuration;
			config = ((FolderInfo)configuration).getParent();
			toolChain = config.getToolChain();
			tools = oFolderInfo.getTools();
		}
		else
		{
			// Any other build object is left untouched and reported as unhandled.
			return false;
		}
		
		try
		{
			IOption srcOption = toolChain.getOptionBySuperClassId(OPTION_E200_TARGET_SP);
			// This is read before the z0/z2 reset below, so the local still holds the earlier
			// choice; tools still get none because setOption checks the family first.
			String sourceValue = srcOption.getStringValue();
			
			// Get target processor family
			IOption srcOptionTarget = toolChain.getOptionBySuperClassId(OPTION_E200_TARGET_FAMILY);
			String sourceValueTarget = srcOptionTarget.getStringValue();
			
			if ( sourceValueTarget.endsWith(OPTION_E200_TARGET_FAMILY_Z0) || sourceValueTarget.endsWith(OPTION_E200_TARGET_FAMILY_Z2)	)
			{
				// Forces the tool-chain extension to none, e.g. family '...family.e200z0' with
				// '...sp.spe' stored becomes '...sp.none'.
				config.setOption(toolChain, srcOption, OPTION_E200_TARGET_SP_NONE);
			}
					
			// Set the target signal processing value in the tool options
			for( ITool tool : tools )
			{
				String toolName = tool.getBaseId();
				
				// Only these five tool kinds carry the extension option, and every other tool is
				// skipped. Matching is by prefix, so tool ids that extend these base ids also
				// match.
				if ( toolName.startsWith(ToolChainIdentifiers.C_COMPILER_TOOL) ||
					 toolName.startsWith(ToolChainIdentifiers.CPP_COMPILER_TOOL) ||
					 toolName.startsWith(ToolChainIdentifiers.ASSEMBLER_TOOL) ||
					 toolName.startsWith(ToolChainIdentifiers.C_LINKER_TOOL) || 
					 toolName.startsWith(ToolChainIdentifiers.CPP_LINKER_TOOL) 
				   )
				{
					// The tool's full base id is passed rather than the matched constant, so the
					// option id is derived from the tool's own id.
					setOption(config, sourceValue, sourceValueTarget, tool, toolName);
				}
			}
			
			// Returns true after all tools are visited, even if the source value matched none of
			// the known suffixes.
			return true;
		}
		catch ( BuildException e )
		{
			// A BuildException from any read or write ends the update and is logged with its stack
			// and as a warning; changes already made to earlier tools are not undone here.
			Activator.log(e);
			Activator.logWarning("handleValue " + e.getMessage());
			return false;
		}
	}
	
	/*
	 * Set the tool options based on the tool type
	 */
	private void setOption(IConfiguration config, String sourceValue, String sourceValueTarget, ITool tool, String dstOptionId) throws BuildException
	{
		// For a base id equal to C_COMPILER_TOOL the option id is
		// "com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler.option.target.sp". The value id then
		// adds ".none", ".lsp", ".spe" or ".spe2".
		StringBuilder dstOptionValueId = new StringBuilder(dstOptionId);
		dstOptionValueId.append(".option.target.sp");
		IOption dstOption = tool.getOptionBySuperClassId(dstOptionValueId.toString());
		
		// In case of z0 or z2 cores, the option is available only for none option value
		if ( sourceValueTarget.endsWith(OPTION_E200_TARGET_FAMILY_Z0) || sourceValueTarget.endsWith(OPTION_E200_TARGET_FAMILY_Z2))
		{
			// The early return keeps the builder from taking a second suffix and ignores the
			// source value, so z0/z2 tools always end in '.none'.
			config.setOption(tool, dstOption, dstOptionValueId.append(SP_NONE).toString());		
			return;
		}
		
		// Set the desired value on the tool instance through the configuration 		
		if ( sourceValue.endsWith(OPTION_E200_TARGET_SP_NONE) )
		{
			// At most one branch appends a suffix. A source value ending in none of the four ids
			// leaves the tool option unchanged.
			config.setOption(tool, dstOption, dstOptionValueId.append(SP_NONE).toString());		
		}
		else if ( sourceValue.endsWith(OPTION_E200_TARGET_SP_LSP) )
		{
			config.setOption(tool, dstOption, dstOptionValueId.append(LSP).toString());		
		}
		else if ( sourceValue.endsWith(OPTION_E200_TARGET_SP_SPE) )
		{
			config.setOption(tool, dstOption, dstOptionValueId.append(SPE).toString());			
		}
		else if ( sourceValue.endsWith(OPTION_E200_TARGET_SP_SPE2) )
		{
			config.setOption(tool, dstOption, dstOptionValueId.append(SPE2).toString());			
		}
	}
}
