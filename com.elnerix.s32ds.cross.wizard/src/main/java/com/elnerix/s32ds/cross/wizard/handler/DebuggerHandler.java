package com.elnerix.s32ds.cross.wizard.handler;

import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectMasterContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;

/**
 * Debugger parameter handler of a model that knows the plug-ins of its debuggers: a debugger of
 * the debugger map is offered only when its plug-in is installed.
 */
public class DebuggerHandler extends DebuggerParameterHandler {

	@Override
	protected List<ConfigurationData> filterDebuggers(AbstractContext context, String tag, List<ConfigurationData> defaulData) {
		if (!(context instanceof CProjectMasterContext)) {
			return defaulData;
		}
		Map<String, String> map = createDebuggerMap((CProjectMasterContext) context);
		List<String> missing = map.entrySet().stream().filter(e -> Platform.getBundle(e.getKey()) == null)
				.map(Map.Entry::getValue).collect(Collectors.toList());
		return defaulData.stream().filter(d -> !missing.contains(d.getId())).collect(Collectors.toList());
	}

	/**
	 * The debugger plug-in ids, each mapped to the id of its debugger; a new map for subclasses to add to.
	 */
	protected Map<String, String> createDebuggerMap(CProjectMasterContext context) {
		return new HashMap<>();
	}
}
