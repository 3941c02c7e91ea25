package com.elnerix.s32ds.cross.core.lingvo;

import com.elnerix.s32ds.cross.core.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Implementation of S32DS Variable Registry & Dictionary
 *
 * @deprecated
 */
@Deprecated
public class Lingvo {

	/**
	 * Id of the extension point
	 */
	private static final String PI_DICTIONARY_EXTENSION_POINT = "Lingvo";

	/** Contains the lingvo entries */
	private final List<LingvoEntry> entries = new ArrayList<>();

	/**
	 * Constructor
	 */
	public Lingvo() {
		// Resolve Entries
		IExtensionRegistry r = Platform.getExtensionRegistry();
		// The extension point is looked up by this plugin's id plus the simple name. If it is not
		// declared, the list stays empty and both mapping methods return null for every name.
		IExtensionPoint exPoint = r.getExtensionPoint("com.elnerix.s32ds.cross.core", PI_DICTIONARY_EXTENSION_POINT);
		if (exPoint == null) {
			Activator.logWarning("No Lingvo Extensions found.");
			return;
		}

		// Fill entries list
		for (IExtension ext : exPoint.getExtensions())
			for (IConfigurationElement cfgEl : ext.getConfigurationElements()) {
				// Load lingvo entries
				if ("entry".equals(cfgEl.getName())) {
					// getAttribute returns null for an attribute that is not set. The value is
					// stored as it is, with no check.
					String s32dsName = cfgEl.getAttribute("s32dsName");
					String dictionaryName = cfgEl.getAttribute("targetName");
					String type = cfgEl.getAttribute("type");

					LingvoEntry e = new LingvoEntry(s32dsName, dictionaryName, type);
					// Entries keep registry order. When two entries match the same name and type,
					// the first one added wins in the lookups below.
					entries.add(e);
				}
			}
	}

	/**
	 * Transforms s32ds name to target name. This method will check if
	 * corresponded lingvo entries exists and perform mapping of names.
	 *
	 * @param s32dsName
	 *            the s32ds name
	 * @param type
	 *            the type
	 * @return the target name
	 */
	public String mapToLingvo(String s32dsName, String type) {
		// type must not be null. Returns null when no entry has this s32ds name and type.
		return entries.stream().filter(
				e -> (e.getS32dsName().equals(s32dsName) && type.equals(e.getType())))
				.map(e -> e.getTargetName()).findFirst().orElse(null);
	}

	/**
	 * Transforms target name to s32ds name. This method will check if
	 * corresponded lingvo entries exists and perform mapping of names.
	 *
	 * @param targetName
	 *            the target name
	 * @param type
	 *            target type
	 * @return the s32ds name
	 */
	public String mapToS32DS(String targetName, String type) {
		// This is the reverse lookup of mapToLingvo, matching on the target name instead. It has
		// the same null-type rule and returns null when nothing matches.
		return entries.stream().filter(
				e -> (e.getTargetName().equals(targetName) && type.equals(e.getType())))
				.map(e -> e.getS32dsName()).findFirst().orElse(null);
	}
}
