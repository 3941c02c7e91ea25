/*
 * Checks that an option holder has each registered option set to its expected value ID, and stops
 * at the first mismatch. Pairs are added through addCheckOption before any check runs. The public
 * entry point looks each option up by superclass ID on the configuration's tool chain. A mismatch
 * becomes a warning that names the configuration.
 */
package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class ToolChainFPChecker implements IToolChainFPChecker
{
	/**
	 * Maps option superclass ID to expected value ID. Insertion order is the checking order, and a
	 * repeated ID replaces its value but keeps its first position.
	 */
	private Map<String, String> options = new LinkedHashMap<String, String>();

	@Override
	public IStatus checkToolChainFPOptionsSet(IConfiguration configuration)
	{
		IToolChain tc = configuration.getToolChain();
		return checkToolChainFPOptionsSet(tc, configuration);
	}
	
	void addCheckOption(String optionName, String optionValue)
	{
		options.put(optionName, optionValue);
	}
	
	/**
	 * Returns OK when the list is empty or every option passes. An option the holder lacks comes
	 * back null and counts as passing.
	 */
	IStatus checkToolChainFPOptionsSet(IHoldsOptions holder, IConfiguration configuration)
	{
		IStatus result;
		for (Map.Entry<String, String> option : options.entrySet())
		{
			result = checkOptionValue(holder.getOptionBySuperClassId(option.getKey()), option.getValue(), configuration);
			if (!result.isOK())
			{
				return result;
			}
		}
		
		return Status.OK_STATUS;
	}

	IStatus checkOptionValue(IOption fpOption, String fpExpectedValueId, IConfiguration configuration)
	{
		IStatus result = Status.OK_STATUS;
		
		if ( fpOption != null && !fpOption.getValue().equals(fpExpectedValueId))
		{
			try
			{
				StringBuilder sb = new StringBuilder();
				
				// The message is the configuration name, a colon, a space, then the option's name
				// for the expected value ID, e.g. "Debug: <name>". A BuildException from that
				// lookup yields an ERROR status instead of the warning.
				sb.append(configuration.getName()).append(':').append(' ').append(fpOption.getName(fpExpectedValueId));

				result = new Status(IStatus.WARNING, "com.elnerix.s32ds.cross.sdk.support", sb.toString());
			}
			catch (BuildException be)
			{
				result = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", be.getMessage(), be);
			}
		}
		
		return result;
	}

}
