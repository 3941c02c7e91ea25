/*
 * Finds the first memory size that is not above its core's minimum. Each active project context is
 * checked for flashSize and ramSize, but only where the parameter exists, is visible and is
 * present in the context. Each is compared with the flashSizeMin or ramSizeMin value from the core
 * nature. The result is an error message, or null when every size passes.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class MemoryMinimumChecker {
	private static Map<String, String> memoryMinimumMap = new HashMap<>();
	
	static {
		memoryMinimumMap.put("flashSize", "flashSizeMin");
		memoryMinimumMap.put("ramSize", "ramSizeMin");
	}
	
	public static String getMinMemoryError(ProcessorContext processorContext) {
		for (CProjectContext pc : processorContext.getActiveProjectContexts()) {
			for (Entry<String, String> memoryMinimumEntry : memoryMinimumMap.entrySet()) {
				Parameter param = pc.getParameter(memoryMinimumEntry.getKey());
				if (param != null && param.isVisible() && pc.containsParameter(param.getTag())) {
					long l = pc.getLongValue(param.getTag());
					String minTag = memoryMinimumEntry.getValue();
					long min = pc.getCoreNature().getLongValue(minTag);
					// A negative minimum is clamped to 0. For example, a minimum of -1 becomes 0,
					// and a size of 0 still fails because the check is less-than-or-equal.
					min = min < 0 ? 0 : min;
					if (l <= min) {
						return param.getName() + " should be more than zero for " + pc.getProjectName();
					}
				}
			}
		}
		return null;
	}
}
