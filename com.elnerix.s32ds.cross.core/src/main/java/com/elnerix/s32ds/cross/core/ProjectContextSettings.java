package com.elnerix.s32ds.cross.core;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.CoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.CoreDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Setters named with 2Context only stage values in contextMap; nothing reaches the preferences
 * until storeProjectContextMap. Getters read stored preferences, never the map, so a staged value
 * is not seen until it is stored.
 */
public class ProjectContextSettings implements ContextSettings {
	public static final String BUNDLE_ID = "com.elnerix.s32ds.cross.core"; //$NON-NLS-1$
	public static final String QUALIFIER = "com.ralvelor.s32ds.cle.runtime.component"; //$NON-NLS-1$

	public static final String ARCHETYPE_APPLICATION = "application"; //$NON-NLS-1$
	public static final String ARCHETYPE_LIBRARY = "library";		  //$NON-NLS-1$

	/**
	 * A null value is stored as this, and an absent key also reads back as this, so getters cannot
	 * tell the two apart.
	 */
	public static final String DEFAULT_VALUE = ""; //$NON-NLS-1$

	private final IProject project;
	private final IEclipsePreferences projectNode;
	private final ProjectScope projectScope;
	private Map<String, String> contextMap;

	/**
	 * Default constructor using {@linkplain ProjectContextSettings#QUALIFIER}.
	 *
	 * @param aProject<code>{@link IProject}</code> that required context settings
	 */
	public ProjectContextSettings(final IProject aProject) {

		contextMap = new HashMap<>();

		project = aProject;
		projectScope = new ProjectScope(aProject);
		projectNode = projectScope.getNode(QUALIFIER);
		contextMap.clear();
	}
	
	/**
	 * Constructor uses for context storage if neeed.
	 *
	 * @param aProject<code>{@link IProject}</code> that required context settings
	 */
	public ProjectContextSettings(final IProject aProject, final String aQualifier) {

		contextMap = new HashMap<>();

		project = aProject;
		projectScope = new ProjectScope(aProject);
		projectNode = projectScope.getNode(aQualifier);
		contextMap.clear();
	}

	/**
	 * Method set the value of the given context parameter. If NULL value
	 * provided default empty string will be stored instead and warning message
	 * will be logged into internal log (with information about this fail).
	 *
	 * @param key to identify parameter on the project context
	 * @param value of parameter to be set
	 * @return self for chain
	 */
	public ProjectContextSettings setAttribute(final String key, final String value) {
		String innerValue = value;
		if (innerValue == null) {
			Activator.logWarning(NLS.bind(Messages.ProjectContextSettings_setting_null_value, key));
			innerValue = DEFAULT_VALUE; // to avoid NPE
		}

		// put changes only the in-memory node; store must follow for the value to persist.
		projectNode.put(key, innerValue);

		return this;
	}

	/**
	 * Method returns the string value associated with the specified preference
	 * key in the given project preferences scope.
	 *
	 * @param aKey
	 *            to associated with the value; should not be <code>null</code>
	 * @return as string without default types conversion
	 */
	public String getAttributeByKey(final String aKey) {
		// Looks only in the project scope, under the qualifier the values are written to, and
		// returns DEFAULT_VALUE, not null, when the key is absent.
		return projectNode.get(aKey, DEFAULT_VALUE);
	}

	/**
	 * Method stores given project context attributes into the project preference
	 * space used default project qualifier {@linkplain ProjectContextSettings#QUALIFIER}.
	 *
	 * @param aFamily  actual value of the <i>family</i> project context attribute
	 * @param aDevice  actual value of the <i>device</i> project context attribute
	 * @param aCore	   actual value of the <i>core</i> project context attribute
	 * @param aDeviceCore actual value of the <i>deviceCore</i> project context attribute
	 * @param aDeviceRevision actual value of the <i>deviceRevision</i> project context attribute
	 * @param aArcheType actual value of the <i>archeType</i> project context attribute
	 * @param aLangId actual value of the <i>lang</i> project context attribute
	 * @param aPlatformId actual value of the <i>platformId</i> project context attribute
	 */
	public void storeProjectContext(
			final String aFamily,
			final String aDevice,
			final String aCore,
			final String aDeviceCore,
			final String aDeviceRevision,
			final String aArcheType,
			final String aLangId,
			final String aPlatformId) {

		// This overload writes no toolchain id, so any toolchain id stored earlier stays.
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", aCore); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id", aDeviceCore); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", aDevice); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id", aDeviceRevision); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id", aFamily); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.id", aArcheType); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform.id", aPlatformId); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.lang.registry.lang.id", aLangId); //$NON-NLS-1$

		// One flush for all keys written above.
		store();
	}

	/**
	 * Method stores given project context attributes into the project preference
	 * space used default project qualifier {@linkplain ProjectContextSettings#QUALIFIER}.
	 *
	 * @param aFamily  actual value of the <i>family</i> project context attribute
	 * @param aDevice  actual value of the <i>device</i> project context attribute
	 * @param aCore	   actual value of the <i>core</i> project context attribute
	 * @param aDeviceCore actual value of the <i>deviceCore</i> project context attribute
	 * @param aDeviceRevision actual value of the <i>deviceRevision</i> project context attribute
	 * @param aContextType actual value of the <i>contextType</i> project context attribute
	 * @param aLangId actual value of the <i>lang</i> project context attribute
	 * @param aPlatformId actual value of the <i>platformId</i> project context attribute
	 * @param aToolchainId actual value of the <i>toolchainId</i> project context attribute
	 */
	public void storeProjectContext(
			final String aFamily,
			final String aDevice,
			final String aCore,
			final String aDeviceCore,
			final String aDeviceRevision,
			final String aContextType,
			final String aLangId,
			final String aPlatformId,
			final String aToolchainId) {

		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", aCore); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id", aDeviceCore); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", aDevice); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id", aDeviceRevision); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id", aFamily); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.hardware.registry.toolchain.id", aToolchainId); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.id", aContextType); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform.id", aPlatformId); //$NON-NLS-1$
		setAttribute("com.ralvelor.s32ds.cle.runtime.lang.registry.lang.id", aLangId); //$NON-NLS-1$

		store();
	}
	
	
	/**
	 * Method creates a context Map using given project context attributes
	 *
	 * @param aFamily		actual value of the <i>family</i> project context attribute
	 * @param aDevice		actual value of the <i>device</i> project context attribute
	 * @param aCore			actual value of the <i>core</i> project context attribute
	 * @param aDeviceCore	actual value of the <i>deviceCore</i> project context attribute
	 * @param aDeviceRevision actual value of the <i>deviceRevision</i> project context attribute
	 * @param aContextType actual value of the <i>contextType</i> project context attribute
	 * @param aLangId 		actual value of the <i>lang</i> project context attribute
	 * @param aPlatformId 	actual value of the <i>platformId</i> project context attribute
	 * @param aToolchainId 	actual value of the <i>toolchainId</i> project context attribute
	 */
	public void createContextMap(
			final String aFamily,
			final String aDevice,
			final String aCore,
			final String aDeviceCore,
			final String aDeviceRevision,
			final String aContextType,
			final String aLangId,
			final String aPlatformId,
			final String aToolchainId) {
			
		// Null values are kept in the map; storeProjectContextMap later stores each as an empty
		// string and logs a warning. Existing entries for other keys, such as the bootable flag,
		// are kept.
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", aCore); //$NON-NLS-1$
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id", aDeviceCore); //$NON-NLS-1$
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", aDevice); //$NON-NLS-1$
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id",	aDeviceRevision); //$NON-NLS-1$
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id", aFamily); //$NON-NLS-1$
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.toolchain.id", aToolchainId); //$NON-NLS-1$
		contextMap.put("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.id", aContextType); //$NON-NLS-1$
		contextMap.put("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform.id", aPlatformId); //$NON-NLS-1$
		contextMap.put("com.ralvelor.s32ds.cle.runtime.lang.registry.lang.id", aLangId); //$NON-NLS-1$
	}

	/**
	 * Method store the entire Map of project context attributes
	 */
	 public void storeProjectContextMap() {    		
			// Writes every staged entry, then flushes once. The map is not cleared, so a second
			// call writes the same values again.
			contextMap.forEach((k,v) -> setAttribute(k, v));
			store();
	}
	
	public void setFamily2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id", v); //$NON-NLS-1$
	}
	
	@Override
	public String getFamily2Context() {
		return getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id"); //$NON-NLS-1$
	}

	public void setDevice2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", v); //$NON-NLS-1$
	}
	
	@Override
	public String getDevice2Context() {
		String deviceIdAttribute = getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id"); //$NON-NLS-1$
		// The stored id is returned unchanged when the lookup gives null; otherwise the
		// descriptor's id is returned.
		DeviceDescriptor device = DeviceDescriptors.getDeviceDescriptor(deviceIdAttribute);

		return device != null ? device.getId() : deviceIdAttribute;
	}

	public void setCore2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", v); //$NON-NLS-1$
	}
	
	@Override
	public String getCore2Context() {
		String coreIdAttribute = getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id"); //$NON-NLS-1$
		// The stored id is returned unchanged when no core descriptor is found.
		CoreDescriptor core = CoreDescriptors.getCoreDescriptor(coreIdAttribute);

		return core != null ? core.getId() : coreIdAttribute;
	}

	public void setDeviceCore2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id", v); //$NON-NLS-1$
	}

	@Override
	public String getDeviceCore2Context() {
		String deviceCoreIdAttribute = getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id"); //$NON-NLS-1$
		// The stored id is returned unchanged when no device core descriptor is found.
		DeviceCoreDescriptor deviceCore = DeviceDescriptors.getDeviceCoreDescriptor(deviceCoreIdAttribute);

		return deviceCore != null ? deviceCore.getId() : deviceCoreIdAttribute;
	}

	public void setDeviceRevision2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id", v); //$NON-NLS-1$
	}
	
	@Override
	public String getDeviceRevision2Context() {
		return getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id"); //$NON-NLS-1$
	}
	
	public void setToolChain2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.toolchain.id", v); //$NON-NLS-1$
	}
	
	@Override
	public String getToolChain2Context() {
		return getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.toolchain.id"); //$NON-NLS-1$
	}

	public void setArchType2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.id", v); //$NON-NLS-1$
	}
	
	@Override
	public String getArchType2Context() {
		return getAttributeByKey("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.id"); //$NON-NLS-1$
	}
	
	public void setLang2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.lang.registry.lang.id", v); //$NON-NLS-1$
	}
	
	@Override
	public String getLang2Context() {
		return getAttributeByKey("com.ralvelor.s32ds.cle.runtime.lang.registry.lang.id"); //$NON-NLS-1$
	}

	public void setPlatform2Context(final String v) {
		contextMap.put("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform.id", v); //$NON-NLS-1$
	}
	
	@Override
	public String getPlatform2Context() {
		return getAttributeByKey("com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform.id"); //$NON-NLS-1$
	}

	/**
	 * Method for storing bootable core flag
	 * @param isBootableCore
	 */
	public void setBootableCore(boolean isBootableCore) {
		// Stored as the text true or false; isBootableCore parses it back.
		contextMap.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.bootable.core", String.valueOf(isBootableCore)); //$NON-NLS-1$
	}
	
	/**
	 * Method checks if the project archetype is a library
	 */
	@Override
	public boolean isLibrary() {
		// Exact match on library; an absent key reads as empty and so as not a library.
		return ARCHETYPE_LIBRARY.equals(getArchType2Context());
	}
	
	/**
	 * Method checks if core is bootable or not 
	 */
	@Override
	public boolean isBootableCore() {
		// Any text other than true, case ignored, reads as false, and so does an absent key.
		return Boolean.parseBoolean(getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.bootable.core")); //$NON-NLS-1$
	}

	public Map<String, String> getProjectContextAttributes() {
		// Only non-empty values are added, so an absent key or one stored as empty is left out of
		// the map. The archetype id and the bootable flag are not among these keys.
		Map<String, String> context = new HashMap<>();

		addAttribute(context, "com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id"); //$NON-NLS-1$
		addAttribute(context, "com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id"); //$NON-NLS-1$
		addAttribute(context, "com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id"); //$NON-NLS-1$
		addAttribute(context, "com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id"); //$NON-NLS-1$
		addAttribute(context, "com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id"); //$NON-NLS-1$
		addAttribute(context, "com.ralvelor.s32ds.cle.runtime.hardware.registry.toolchain.id"); //$NON-NLS-1$
		addAttribute(context, "com.ralvelor.s32ds.cle.runtime.component.registry.archetype.platform.id"); //$NON-NLS-1$
		addAttribute(context, "com.ralvelor.s32ds.cle.runtime.lang.registry.lang.id"); //$NON-NLS-1$

		return context;
	}

	public void store() {
		try {
			// A closed project is not flushed; values that were put stay only in memory.
			if (project.isOpen()) {
				projectNode.flush();
			}

		} catch (BackingStoreException e) {
			// Goes to the resources plugin's log with only the exception message; the exception
			// itself is not attached.
			IStatus status = new Status(IStatus.ERROR, BUNDLE_ID, e.getMessage());
			ResourcesPlugin.getPlugin().getLog().log(status);
		}
	}

	private void addAttribute(Map<String, String> context, String key) {
		String attribute = getAttributeByKey(key);
		if (attribute != null && !attribute.isEmpty()) {
			context.put(key, attribute);
		}
	}

}
