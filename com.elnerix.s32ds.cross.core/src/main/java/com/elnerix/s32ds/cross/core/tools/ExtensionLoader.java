/*
 * Loads the additional-tools extension point once into two lookup tables: disassembler tool ids
 * keyed by target tool id, and preprocessor tool ids keyed by compiler id. Lookups start at a
 * tool's base id and climb its superclass chain until an entry matches.
 */
package com.elnerix.s32ds.cross.core.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ExtensionLoader {

	/**
	 * The first get() runs under the lock, builds the loader and replaces this supplier with a
	 * lambda holding it. Later calls read the volatile field and reach the lambda without locking.
	 * A thread that waited on the lock finds the field already replaced and builds nothing.
	 */
	private static volatile Supplier<ExtensionLoader> instance = new Supplier<ExtensionLoader>() {
		public synchronized ExtensionLoader get() {
			if (instance == this) {
				ExtensionLoader loader = new ExtensionLoader();
				instance = () -> loader;
			}
			return instance.get();
		}
	};

	public static ExtensionLoader getInstance() {
		return instance.get();
	}

	/** key: target tool id, value: disassembler tool ids */
	private final HashMap<String, List<String>> disassemblersMap = new HashMap<>();
	/** key: compiler id, value: preprocessor tool id */
	private final HashMap<String, String> preprocessors = new HashMap<>();

	private static final String NAME_DISASSEMBLER = "disassembler"; //$NON-NLS-1$
	private static final String NAME_PREPROCESSOR = "preprocessor"; //$NON-NLS-1$

	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_TARGET_TOOL = "targetTool"; //$NON-NLS-1$
	private static final String ATTR_COMPILER_ID = "compilerId"; //$NON-NLS-1$

	/**
	 * If the extension point is not registered, both tables stay empty.
	 */
	private ExtensionLoader() {
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.elnerix.s32ds.cross.core.additionalTools"); //$NON-NLS-1$
		if (ep == null) {
			return;
		}
		for (IExtension ext : ep.getExtensions()) {
			for (IConfigurationElement ce : ext.getConfigurationElements()) {
				String name = ce.getName();
				String idAttr = ce.getAttribute(ATTR_ID);
				if (name.equals(NAME_DISASSEMBLER)) {
					String target = ce.getAttribute(ATTR_TARGET_TOOL);
					List<String> list = disassemblersMap.computeIfAbsent(target, k -> new ArrayList<>());
					// Repeated ids for one target are kept once, in first-seen order.
					if (!list.contains(idAttr)) {
						list.add(idAttr);
					}
				} else if (name.equals(NAME_PREPROCESSOR)) {
					// With several entries for one compiler id, the last one read wins.
					preprocessors.put(ce.getAttribute(ATTR_COMPILER_ID), idAttr);
				}
			}
		}
	}

	/**
	 * Example: a tool whose base id is absent but whose superclass is registered gets the
	 * superclass's value. If the chain runs out, defaultValue is returned.
	 */
	private static <T> T getTool(ITool target, Map<String, T> map, T defaultValue) {
		String id = target.getBaseId();
		if (map.containsKey(id)) {
			return map.get(id);
		}
		ITool parent = target.getSuperClass();
		return parent == null ? defaultValue : getTool(parent, map, defaultValue);
	}

	public List<String> getDisassemblers(ITool targetTool) {
		// An unregistered tool chain yields an empty list, so callers can loop without a null
		// check.
		return getTool(targetTool, disassemblersMap, Collections.emptyList());
	}

	/**
	 * Null when no compiler in the chain has a preprocessor entry.
	 */
	public String getPreprocessor(ITool compiler) {
		return getTool(compiler, preprocessors, null);
	}

}
