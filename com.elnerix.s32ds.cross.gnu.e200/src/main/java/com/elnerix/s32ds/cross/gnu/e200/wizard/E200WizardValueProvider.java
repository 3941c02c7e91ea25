/*
 * Builds the variable map used to fill project templates for E200 C projects. It starts from the
 * default map and, for C project contexts, adds names, memory layout, the toolchain kind, per-core
 * entries for every project of the processor, and whether a PEx SDK is selected. Any other context
 * receives the default map unchanged.
 */
package com.elnerix.s32ds.cross.gnu.e200.wizard;

import com.elnerix.s32ds.cross.core.model.DefaultWizardValueProvider;
import com.elnerix.s32ds.cross.core.model.IWizardValueProvider;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.core.model.context.ProjectContext;
import com.elnerix.s32ds.cross.sdk.SDKContextUtil;

import java.util.Map;
import java.util.regex.Pattern;

public class E200WizardValueProvider extends DefaultWizardValueProvider implements IWizardValueProvider {
	
	//e200
	public static final String OP_PPC_CODETYPE = "PPC_CodeType";
	public static final String OP_PPC_LIBS = "PPC-Libs";
	
	//e200
	public static final String OP_CORE_KIND	= "CORE_KIND_ID";
	public static final String OP_TOOLCHAIN	= "toolchain";
	public static final String TOOLCHAIN_GCC = "gcc";
	public static final String TOOLCHAIN_GHS = "ghs";
	public static final String TOOLCHAIN_DIAB = "diab";
	
	//template parameters for the toolchain model
	public static final String OP_LINKER_EXT	 = "LinkerExt";
	public static final String LINKER_EXT_DLD	 = "dld";
	public static final String LINKER_EXT_LD	 = "ld";
	
	public static final String OP_DIAB_VERSION 	= "DiabVerison";
    public static final String DIAB_VERSION 	= "diab-5.9.4.8";

	@Override
	public Map<String, String> createValueMap(ProjectContext ctx, String location) {
		Map<String, String> res = super.createValueMap(ctx, location);
		if (!(ctx instanceof CProjectContext)) {
			return res;
		}
		CProjectContext context = (CProjectContext)ctx;
		ProcessorContext p = context.getProcessorContext();
		res.put("GROUP_NAME", context.getProjectBaseName());
		res.put("DEVICE_NAME", p.getProcessor().getId());
		// Pattern.quote turns each name into a literal regular expression, so characters such as
		// dots in a project name match only themselves.
		res.put("projectNameSafe", Pattern.quote(context.getProjectName()));
		res.put("GROUP_SAFE", Pattern.quote(context.getProjectBaseName()));				
		
		if (context.isExecutable()) {
			// Executable projects get hex start addresses and sizes in KiB with the remainder
			// dropped; for example, a flashSize of 1048576 gives "1024". Other projects get the
			// core kind id instead.
			res.put("FLASH_START", "0x" + Long.toHexString(context.getLongValue("flashStart")));
			res.put("RAM_START",   "0x" + Long.toHexString(context.getLongValue("ramStart")));			
			res.put("FLASH_LENGTH", Long.toString(context.getLongValue("flashSize") / 1024));
			res.put("RAM_LENGTH", 	Long.toString(context.getLongValue("ramSize") / 1024));
		} else {
			res.put(OP_CORE_KIND, context.getRootData().getCoreKindId());			
		}
		
		String tcId = context.getTemplate().getTemplateInfo(true).getToolChainId();
		// The checks run in this order against substrings of the template's toolchain id; when
		// none matches, the toolchain and linker keys are not set here.
		if (tcId.contains("gnu.e200")) {
			res.put(OP_TOOLCHAIN, 	TOOLCHAIN_GCC);
			res.put(OP_LINKER_EXT, LINKER_EXT_LD);
		} else if (tcId.contains("ghs.managedmake.ppc")){
			res.put(OP_TOOLCHAIN, 	TOOLCHAIN_GHS);
			res.put(OP_LINKER_EXT, LINKER_EXT_LD);
		} else if (tcId.contains("diab.toolChain") ) {
			res.put(OP_TOOLCHAIN, 	TOOLCHAIN_DIAB);
			res.put(OP_LINKER_EXT, LINKER_EXT_DLD);
			res.put(OP_DIAB_VERSION, DIAB_VERSION);
		}
		
		int cnt = 0;
		// cnt counts every project, so TURN_ON_CPU and PROJECT_NAME keys start at 0, while
		// FLASH_START_ and RAM_START_ use cnt+1 and exist only for executables. With a library
		// first and an executable second, this yields TURN_ON_CPU0, TURN_ON_CPU1 and
		// FLASH_START_2.
		for (CProjectContext c: p.getProjectContexts()) {
			if (c.isExecutable()) {
				String f = "FLASH_START_" + (cnt + 1);
				String r = "RAM_START_" + (cnt + 1);
				res.put(f, "0x" + Long.toHexString(c.getLongValue("flashStart")));
				res.put(r, "0x" + Long.toHexString(c.getLongValue("ramStart")));
			}
			String p_ = "TURN_ON_CPU" + cnt;
			String projectName = "PROJECT_NAME_" + cnt;
			res.put(p_, c.isActive() ? "true" : "false");
			res.put(projectName, c.getProjectName());
			cnt++;
		}
		
		// The value is stored as the text "true" or "false".
		res.put("pex", Boolean.toString(SDKContextUtil.isPex(context)));
	return res;
	}


}
