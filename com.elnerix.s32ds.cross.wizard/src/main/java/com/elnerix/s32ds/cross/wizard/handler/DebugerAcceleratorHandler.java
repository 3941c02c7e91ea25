/*
 * Copies a newly chosen debugger to every project of the same processor that has its debugger
 * enabled, and attaches the debuggerSet data set to each change. Only onEdit does any work:
 * isEnabled always reports false, and onInit and parseValue return null.
 */
package com.elnerix.s32ds.cross.wizard.handler;

import com.elnerix.s32ds.cross.core.model.IParameterHandler;
import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.core.model.data.DataSet;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.List;

public class DebugerAcceleratorHandler implements IParameterHandler {

	@Override
	public boolean isEnabled(String tag, AbstractContext context) {
		return false;
	}

	@Override
	public ChangeResult onInit(String tag, Object newValue,
			AbstractContext context) {
		return null;
	}

	@Override
	public ChangeResult onEdit(String tag, Object newValue,
			AbstractContext context) {
		ModelRegistry registry = context.getRegistry();
		if (context instanceof CProjectContext) {
			CProjectContext projectContext = (CProjectContext) context;
			// Choosing the debugger already stored in the edited context produces no change
			// (null).
			String currentDebugger = projectContext.getStringValue("debugger");
			if (currentDebugger.equals(newValue)) {
				return null;
			}
			ProcessorContext processorContext = projectContext.getProcessorContext();
			List<CProjectContext> projectContexts = processorContext.getProjectContexts();
			List<ContextChange> changes = new ArrayList<ContextChange>();
			// Each listed context with enableDebugger true is linked as a related context of the
			// edited one and gets its own change for the same tag. A null or false flag skips the
			// context, and if none qualify the result holds an empty list.
			for (CProjectContext pcontext : projectContexts) {
				Boolean isEnableDebugger = pcontext.getBooleanValue("enableDebugger");
				if (isEnableDebugger!=null && isEnableDebugger.booleanValue()) {
					DataSet dataSet = registry.getDataSet("debuggerSet", "debuggerSet");
					projectContext.addRelatedContext(pcontext);
					ContextChange contextChange = new ContextChange(pcontext, tag);
					contextChange.addDataSet(dataSet);
					contextChange.addValue(tag, newValue);
					changes.add(contextChange);
				}
			}
			return new ChangeResult(changes);
		}
		// Contexts that are not a CProjectContext produce no change.
		return null;
	}

	@Override
	public Object parseValue(String tag, String value, AbstractContext context) {
		return null;
	}

}
