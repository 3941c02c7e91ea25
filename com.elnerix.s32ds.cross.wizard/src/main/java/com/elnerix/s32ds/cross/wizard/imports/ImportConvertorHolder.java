/*
 * Describes one import converter contributed through a "converter" configuration element: its
 * label, a 16x16 icon, a description, the created extension class instance and a table of core
 * aliases. A static block runs once when the class loads and walks every hardware model, family
 * and core, indexing each CoreData in ALLCORES under several lowercase names: nature id, id, name,
 * kind id, kind name, type id and type name. Each holder then resolves its aliasCore children
 * against that index, so an alias is kept only when its id names a known core. An exception while
 * reading the element is logged, and the fields keep whatever was read before it.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.core.model.HWModel;
import com.elnerix.s32ds.cross.core.model.Hardware;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.CoreKindData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Utilitiy class which hold the list what we do support.
 *
 */
public class ImportConvertorHolder {
	public final String label;
	public final Image image;
	public final Object clazz;
	public final boolean isReady;
	public final String descr;

	/**
	 * The first name wins: put never replaces an entry, so when two cores share a name, the core
	 * met first in model order keeps it.
	 */
	private final static Map<String, CoreData> ALLCORES = new HashMap<>();

	/**
	 * Table of all known aliases for the cores
	 */
	public final Map<String, CoreData> cores;

	static {
		Collection<HWModel> contexts = Hardware.instance().getModels();
		Iterator<HWModel> it = contexts.iterator();
		while (it.hasNext()) {
			HWModel context = it.next();
			Collection<FamilyData> families = context.getFamilies();
			Iterator<FamilyData> it2 = families.iterator();
			while (it2.hasNext()) {
				FamilyData family = it2.next();
				Collection<ConfigurationData> cores = context.searchDatas("core", "family", family.getId());
				Iterator<ConfigurationData> it3 = cores.iterator();
				while (it3.hasNext()) {
					Object cfd = it3.next();
					if (!(cfd instanceof CoreData)) {
						S32DSWizardPlugin.logWarning("Strange Core Data type: " + cfd);
						continue;
					}

					CoreData c = (CoreData) cfd;
					put(c.getCoreNatureId(), c);
					put(c.getId(), c);
					put(c.getName(), c);
					put(c.getCoreKindId(), c);
					CoreKindData coreKind = c.getCoreKind();
					// A core without a kind passes null here, which put ignores.
					put(coreKind != null ? coreKind.getName() : null, c);
					put(c.getCoreType().getId(), c);
					put(c.getCoreType().getName(), c);
				}
			}
		}
	}

	/**
	 * Null or blank names are skipped and keys are lowercased, so every lookup must use a
	 * lowercased key.
	 */
	private static void put(String s, CoreData c) {
		if (s != null && !s.trim().isEmpty()) {
			s = s.toLowerCase();
			if (!ALLCORES.containsKey(s))
				ALLCORES.put(s, c);
		}
	}

	public ImportConvertorHolder(IConfigurationElement ce) {
		boolean state = false;
		String lb = null;
		String de = null;
		Object ic = null;
		Image img = null;
		final Map<String, CoreData> tmpCore = new LinkedHashMap<>();

		// Only elements named converter are read; for any other element every field stays null or
		// false and cores is empty.
		if ("converter".equals(ce.getName())) { //$NON-NLS-1$
			try {
				img = createImage(ce);
				lb = ce.getAttribute("label"); //$NON-NLS-1$
				String x = ce.getAttribute("class"); //$NON-NLS-1$
				// The class is created only when both label and class are present and the label is
				// not blank; only then is isReady set.
				if (lb != null && x != null && lb.trim().length() > 0) {
					ic = ce.createExecutableExtension("class"); //$NON-NLS-1$
					state = true;
				}
				IConfigurationElement[] els = ce.getChildren("description"); //$NON-NLS-1$
				// Uses the value of the first description child, or an empty string when there is
				// none.
				de = (els != null && els.length > 0) ? els[0].getValue() : ""; //$NON-NLS-1$

				// Create the list of all cores for this holder!
				for (IConfigurationElement el : ce.getChildren("aliasCore")) {
					String alias = el.getAttribute("alias");
					String id = el.getAttribute("id");
					if (id == null || id.trim().isEmpty()) {
						continue;
					}

					// Entries without an id are skipped, and a missing or empty alias falls back
					// to the id.
					if (alias == null || alias.isEmpty()) {
						alias = id;
					}
					id = id.toLowerCase();
					// Both the id and the alias map to the same core, e.g. id "CoreA" with alias
					// "a" adds the keys "corea" and "a"; nothing is added when the id is not in
					// ALLCORES, and earlier keys are kept.
					CoreData c = ALLCORES.get(id.toLowerCase());
					if (c != null) {
						if (!tmpCore.containsKey(id)) {
							tmpCore.put(id, c);
						}
						alias = alias.toLowerCase();
						if (!tmpCore.containsKey(alias)) {
							tmpCore.put(alias, c);
						}
					}
				}
			} catch (Exception e) {
				S32DSWizardPlugin.log(e);
			}
		}
		// Read-only and built in insertion order, so iteration follows the order of the aliasCore
		// elements.
		cores = Collections.unmodifiableMap(tmpCore);
		label = lb;
		image = img;
		clazz = ic;
		descr = de;
		isReady = state;
	}

	/**
	 * Resolves the image path inside the contributing plug-in and decodes it, then disposes the
	 * full-size image and returns a new 16x16 scaled copy that the caller owns; a missing
	 * attribute, an unresolved URL or any exception gives null.
	 */
	private Image createImage(IConfigurationElement ce) {
		String s = ce.getAttribute("image"); //$NON-NLS-1$
		if (s != null) {
			try {
				URL url = FileLocator
						.find(new URL("platform:/plugin/" + ce.getNamespaceIdentifier() + "/" + s)); //$NON-NLS-1$ //$NON-NLS-2$
				if (url == null)
					return null;
				Image full = ImageDescriptor.createFromURL(url).createImage();
				ImageData id;
				try {
					id = full.getImageData();
				} finally {
					full.dispose();
				}
				return ImageDescriptor.createFromImageData(id.scaledTo(16, 16)).createImage();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/***
	 * Is this tool chain id supported by the holder?
	 *
	 * @param id
	 *            of the tool chain used.
	 * @return - true if holder supports tool chain id
	 */

	public boolean isToolchainSupported(String id) {
		// Requires clazz to hold an IImportConverter, which is the case only for holders whose
		// class attribute was created.
		return ((IImportConverter) clazz).supportsToolChain(id);
	}
}
