/*
 * Takes the debugger list from the project's toolchain instead of the gathered list, which is
 * ignored here. The context must be a CProjectContext, or the cast fails.
 */
package com.elnerix.s32ds.cross.wizard.handler;

import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.ralvelor.s32ds.cle.cdt.wizard.core.WizardProjectContextUtil;

import java.util.List;

public class DeviceDebuggerParameterHandler extends DebuggerParameterHandler {
	
	@Override
	protected List<ConfigurationData> filterDebuggers(AbstractContext context,
			String tag, List<ConfigurationData> configurationdata) {
		return WizardProjectContextUtil.getDebuggerConfigurationDataByToolChain((CProjectContext) context, tag);
	}

}
