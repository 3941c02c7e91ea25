/*
 * Builds a tool's command line by adding the owning tool chain's options to the tool's own flags,
 * then passing the result to the standard CDT generator. Options are filtered by applicability and
 * turned into flags by value type. One option's value prefixes the command name, and another is
 * never emitted.
 */
package com.elnerix.s32ds.cross.gnu;

import com.elnerix.s32ds.cross.core.ApplicabilityCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.internal.core.ResourceConfiguration;

public class CrossCommandLineGenerator extends ManagedCommandLineGenerator {

	@Override
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern) {
		
		// A tool under a per-resource configuration uses that configuration's base tool chain; any
		// other parent is cast directly, so it must be an IToolChain.
		IToolChain toolchain;
		IBuildObject obj = tool.getParent();
		if(obj instanceof ResourceConfiguration){
			toolchain = ((ResourceConfiguration)obj).getBaseToolChain();
		}
		else {
			toolchain = (IToolChain)obj;
		}
		String newCommandName = commandName;
		List<String> allFlags = new ArrayList<String>();
		allFlags.addAll(Arrays.asList(flags));
		List<String> newFlags = new ArrayList<String>();
		for(IOption opt:toolchain.getOptions()){
			IOptionApplicability applic = opt.getApplicabilityCalculator();
			// Only options using the project's ApplicabilityCalculator are filtered; options with
			// any other calculator, or none, are always processed.
			if(applic instanceof ApplicabilityCalculator){
				if(! applic.isOptionUsedInCommandLine(null, tool, opt)) continue;
			}
			String id = opt.getBaseId();
			// The prefix test comes before the tool-id tests, so archiver, flash-creation and
			// disassembler tools still get a prefixed name, e.g. "xy-" with "gcc" gives "xy-gcc".
			if(id.contains("com.elnerix.option.gnu.cross.prefix")){
				String prefix = (String) opt.getValue();
				newCommandName = prefix + commandName;
			}
			else if(id.contains("com.elnerix.option.gnu.cross.path")){
				continue;
			}
			else if (tool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.archiver")){
				continue;
			}
			else if (tool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.createflash")){
				continue;
			}
			else if (tool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.disassembler")){
				continue;
			}
			else{
				String command = "";
				try {
					int type = opt.getBasicValueType();
					switch(type){
					case IOption.BOOLEAN:
						boolean value = opt.getBooleanValue();
						if(value) command = opt.getCommand();
						else command = opt.getCommandFalse();
						break;
					case IOption.ENUMERATED:
						String enumVal = opt.getStringValue();
						command = opt.getEnumCommand(enumVal);
						break;
					case IOption.STRING:
						String strVal = opt.getStringValue();
						String strCmd = opt.getCommand();
						if(strVal != null && strVal.length()>0)
							command = (strCmd != null ? strCmd : "") + strVal;
						break;
					case IOption.STRING_LIST:
						String[] values = opt.getBasicStringListValue();
						String flag = opt.getCommand();
						// Each entry becomes its own flag, e.g. "-D" with "A" and "B" gives "-DA"
						// and "-DB"; command stays empty, so nothing more is added below.
						for(String v:values){
							newFlags.add(flag+v);
						}
						break;
						}
					if(command.length()>0){
						newFlags.add(command);
					}
				} catch (BuildException e) {
					// A failing option is logged and skipped; the remaining options are still
					// processed.
					Activator.log(e);
				}
			}
		}
		if(newFlags.size()>0)
		{
			// Tool-chain flags follow the tool's own flags, in the tool chain's option order.
			allFlags.addAll(newFlags);
		}

		return super.generateCommandLineInfo(tool, newCommandName, allFlags.toArray(new String[allFlags.size()]), outputFlag, 
				outputPrefix, outputName, inputResources, commandLinePattern);
	}

}
