/*
 * Produces the linker-script part of a linker command line, plus two helpers that make paths
 * containing whitespace usable as single arguments. generateCommand is applied per option,
 * resolves build macros in each script path and passes the result through quoteWhitespaces.
 */
package com.elnerix.s32ds.cross.gnu;

import com.elnerix.s32ds.cdt.core.OSFamily;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

/**
 * Helps generate linker scripts command line entities
 *
 */
public class LinkerScriptCommandGenerator implements IOptionCommandGenerator {

	@Override
	public String generateCommand(IOption option,
			IVariableSubstitutor macroSubstitutor) {
		
		// A null option, or an option whose id lacks the script-file key, yields an empty string.
		if(option == null) {
			return "";
		}
		
		StringBuffer command = new StringBuffer();
		
		try {
			String id = option.getBaseId();
			int valueType = option.getValueType();
			String value = null;
			
			if(id.contains(".linker.option.scriptfile")){
				if(valueType == IOption.STRING){
					value = option.getStringValue();
					
					if(value != null && value.trim().length() > 0){
						value = CdtVariableResolver.resolveToString(value, macroSubstitutor);
						
						command.append("-T ");
						command.append(quoteWhitespaces(value));
					}
					
				}else if(valueType == IOption.STRING_LIST){
					// Blank and null entries are skipped, and each remaining entry adds "-T path
					// ", e.g. ["a.ld", "b c.ld"] gives -T a.ld -T "b c.ld" once the trailing space
					// is trimmed.
					for(String v: option.getStringListValue()) {
						if(v != null){
							v = v.trim();
							
							if(v.length()>0) {
								v =CdtVariableResolver.resolveToString(v, macroSubstitutor);
								
								command.append("-T ");
								command.append(quoteWhitespaces(v));
								command.append(" ");
							}
						}
					}
					
				}
			}
		} catch (BuildException e) {
			// On a failure the exception is printed, and whatever was built before it is still
			// returned.
			e.printStackTrace();
		} catch (CdtVariableException e) {
			e.printStackTrace();
		}
		
		return command.toString().trim();
	}

	public static String escapeWhitespaces(String path){
		
		String out = path.trim();
		// Splitting on single whitespace characters gives more than one item whenever the trimmed
		// path contains any whitespace.
		String[] pathItems = out.split("\\s"); // split the string in whitespaces
		
		if(pathItems.length > 1) { // string contains whitespaces
			if(OSFamily.WINDOWS.isCurrent()) { // Windows
				
				if(!out.startsWith("\"") && !out.startsWith("'")){ // the quotes are not included
					return "\"" + out + "\"";
				}
				else{ // quotes are already included
					return out;
				}
				
			}else { // non-Windows
				// Each whitespace character becomes a backslash and a space, e.g. "a  b" splits to
				// ["a", "", "b"] and becomes "a\ \ b".
				StringBuffer outBuffer = new StringBuffer();
				
				for (int i = 0; i < pathItems.length; i++) {
					outBuffer.append(pathItems[i]);
					
					if((i+1) < pathItems.length) {
						outBuffer.append("\\ "); // escape the whitespace
					}
				}
				
				out = outBuffer.toString();
			}
			
		}
		
		return out.trim();
	}

	/**
	 * Wraps in double quotes on every OS, unlike escapeWhitespaces; a path already starting with
	 * either quote is left as is.
	 */
	public static String quoteWhitespaces(String path){
		
		String out = path.trim();
		String[] pathItems = out.split("\\s"); // split the string in whitespaces
		
		if(pathItems.length > 1) { // string contains whitespaces
			if(!out.startsWith("\"") && !out.startsWith("'")){ // the quotes are not included
				return "\"" + out + "\"";
			}
			else{ // quotes are already included
				return out;
			}
		}
		
		return out;
	}


}
