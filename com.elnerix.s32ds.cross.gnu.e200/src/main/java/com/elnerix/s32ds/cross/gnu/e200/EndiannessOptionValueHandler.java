/*
 * Copies the toolchain-level e200 endianness choice to the assembler, C compiler and C++ compiler
 * of a folder or file when an option change is applied. handleValue reads the toolchain option's
 * string value once, then walks the folder's tools, calling setOption for each tool whose base id
 * starts with one of the three tool ids. setOption derives that tool's own option id and maps the
 * big or little source value onto it.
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

public class EndiannessOptionValueHandler extends ManagedOptionValueHandler {
	public static final String OPTION_E200_TARGET             	 = "com.elnerix.s32ds.cross.gnu.e200.option.target";
	public static final String OPTION_E200_TARGET_ENDIANNESS     = OPTION_E200_TARGET + ".endianness"; // PPC option
    public static final String OPTION_E200_TARGET_ENDIANNESS_LITTLE = OPTION_E200_TARGET_ENDIANNESS + ".little";
    public static final String OPTION_E200_TARGET_ENDIANNESS_BIG    = OPTION_E200_TARGET_ENDIANNESS + ".big";

	@Override
	public boolean handleValue(final IBuildObject configuration, final IHoldsOptions holder, final IOption option, final String extraArgument, final int event) {

		// Only the apply event on a FolderInfo is handled; other events and whole configurations
		// return false and change nothing.
		if(event==ManagedOptionValueHandler.EVENT_APPLY
		   && configuration instanceof FolderInfo) {
			FolderInfo oFolderInfo=(FolderInfo)configuration;
			IConfiguration config=((FolderInfo)configuration).getParent();
			IToolChain toolChain=config.getToolChain();
			try {
				ITool[] tools=oFolderInfo.getTools();
				IOption srcOption=toolChain.getOptionBySuperClassId(OPTION_E200_TARGET_ENDIANNESS);
				String sourceValue=srcOption.getStringValue();
				for(ITool tool : tools) {
					if(tool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.assembler"))
						setOption(config,sourceValue,tool,"com.elnerix.s32ds.cross.gnu.e200.tool.assembler");
					else if(tool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler"))
						setOption(config,sourceValue,tool,"com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler");
					else if(tool.getBaseId().startsWith("com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler"))
						setOption(config,sourceValue,tool,"com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler");
				}
			} catch (BuildException e) {
				// Errors go through the Activator of the com.elnerix.s32ds.cross.gnu package, not
				// this bundle's, and the handler then reports false.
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
		    final String sourceValue,final ITool tool,final String dstOptionId )
		throws BuildException{
		IOption dstOption;
		StringBuilder dstOptionValueId=new StringBuilder(dstOptionId);
		dstOptionValueId.append(".option.target.endianness");
		dstOption=tool.getOptionBySuperClassId(dstOptionValueId.toString());
		// Example: for the assembler the option looked up is
		// com.elnerix.s32ds.cross.gnu.e200.tool.assembler.option.target.endianness, and a source
		// value ending in the big id sets it to that id plus .big. The suffix is appended only
		// after the lookup because append changes the builder; a value matching neither suffix
		// leaves the tool as it was.
		if(sourceValue.endsWith(OPTION_E200_TARGET_ENDIANNESS_BIG))
			config.setOption(tool,dstOption,dstOptionValueId.append( ".big").toString());
		else if(sourceValue.endsWith(OPTION_E200_TARGET_ENDIANNESS_LITTLE))
			config.setOption(tool,dstOption,dstOptionValueId.append(".little").toString());
	}
}
