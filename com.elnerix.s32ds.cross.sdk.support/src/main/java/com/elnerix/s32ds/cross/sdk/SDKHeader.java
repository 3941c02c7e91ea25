/*
 * Holds the descriptive header of an SDK and converts it to and from XML: name, parsed version, an
 * id derived from name and version, base path, languages, cores, PEx flag, environment, tags,
 * target folder and project template, platform, external id and Git source. Headers are built from
 * explicit arguments, from an SdkHeaderParameters holder, as a renamed copy of another header, or
 * by reading attributes from a DOM Element or an IConfigurationElement through one private
 * constructor. convertToXml writes the header back as attributes plus an env child.
 * getSdkHeaderParameters exports a subset of the fields into a fresh holder. On every construction
 * path a PEx header reports its languages as "c".
 */
package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.SDKVersion;
import com.ralvelor.s32ds.cle.ide.sdk.core.platform.SdkPlatform;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SDKHeader {

	public static final String NAME_ATTRIBUTE_TAG = "name"; //$NON-NLS-1$
	public static final String VERSION_ATTRIBUTE_TAG = "version"; //$NON-NLS-1$
	public static final String BASE_PATH_ATTRIBUTE_TAG = "basePath"; //$NON-NLS-1$
	public static final String INTERNAL_PATH_ATTRIBUTE_TAG = "internalPath"; //$NON-NLS-1$
	public static final String LANGS_ATTRIBUTE_TAG = "langs"; //$NON-NLS-1$
	public static final String CORES_ATTRIBUTE_TAG = "cores"; //$NON-NLS-1$
	public static final String DESC_ATTRIBUTE_TAG = "description"; //$NON-NLS-1$
	public static final String GIT_PATH_ATTRIBUTE_TAG = "gitPath"; //$NON-NLS-1$
	public static final String GIT_BRANCH_ATTRIBUTE_TAG = "gitBranch"; //$NON-NLS-1$
	public static final String GIT_LABEL_ATTRIBUTE_TAG = "gitLabel"; //$NON-NLS-1$
	public static final String PEX_ATTRIBUTE_TAG = "pex"; //$NON-NLS-1$
	public static final String ENV_ELEMENT_TAG = "env"; //$NON-NLS-1$
	/**
	 * Same attribute name as NAME_ATTRIBUTE_TAG, but read from and written to the env child
	 * element rather than the SDK element itself.
	 */
	public static final String ENV_NAME_ATTRIBUTE_TAG = "name"; //$NON-NLS-1$
	public static final String ENV_VALUE_ATTRIBUTE_TAG = "value"; //$NON-NLS-1$
	public static final String ENV_IS_SYSTEM_ATTRIBUTE_TAG = "isSystem"; //$NON-NLS-1$
	public static final String OBSOLETE_TCS_ATTRIBUTE_TAG = "toolchains"; //$NON-NLS-1$
	public static final String TAGS_ATTRIBUTE = "tags"; //$NON-NLS-1$
	public static final String TARGET_FOLDER_NAME_ATTRIBUTE = "targetFolderName"; //$NON-NLS-1$
	public static final String TARGET_PROJECT_TEMPLATE_ATTRIBUTE = "targetProjectTemplate"; //$NON-NLS-1$
	public static final String PLATFORM_ATTRIBUTE = "platform"; //$NON-NLS-1$
	public static final String EXTERNAL_ID_ATTRIBUTE = "externalId"; //$NON-NLS-1$

	private final String name;
	private SDKVersion version;
	private final String description;
	private IEnvironment env;
	private final String id;
	private final boolean isPex;
	private final String cores;
	private final String langs;
	private final String basePath;
	private final boolean isInternal;
	public final String gitpath, gitbranch, gitlabel;
	private String obsoleteToolchainIds;  // obsolete toolchain IDs comma-separated, e.g. "id1,id2...". For backward compatibility only.
	private Set<String> tags;
	private String targetFolderName;
	private String targetProjectTemplate;
	private SdkPlatform platform;
	private String externalId;

	/**
	 * Tags, target folder, template, platform and external id stay null here, so the getters fall
	 * back to an empty set, the name, null, an empty string and an empty string.
	 */
	public SDKHeader(String name, String vers, String desc, String path, String langs_arg, String cores, boolean isPex, boolean isInternal, IEnvironment env)
	{
		this.name = name;
		this.version = SDKVersion.createVersion(vers);
		this.description = desc;
		this.basePath = path;
		this.cores = cores;
		this.env = env;
		this.isPex = isPex;
		// A PEx SDK ignores the langs argument and always gets "c".
		this.langs = isPex? "c" : langs_arg;
		this.isInternal = isInternal;
		// The id is built from the raw version string, e.g. name "sdkA" and vers "1.0" give
		// "sdkA_1.0_PATH".
		this.id = makeId(name, vers);
		this.obsoleteToolchainIds = null;
		this.gitlabel = null;
		this.gitbranch = null;
		this.gitpath = null;
	}
	
	/**
	 * parameters.getLangs() already returns "c" for a PEx holder, so the PEx language rule holds
	 * on this path too.
	 */
	public SDKHeader(SdkHeaderParameters parameters) {
		this.name = parameters.getName();
        this.version = SDKVersion.createVersion(parameters.getVersion());
        this.id = makeId(this.name, parameters.getVersion());
        this.description = parameters.getDescription();
        this.basePath = parameters.getSdkPath();
        this.cores = parameters.getCores();
        this.langs = parameters.getLangs();
        this.isInternal = parameters.isInternal();
        this.isPex = parameters.isPex();
        this.env = parameters.getEnvironment();
        this.tags = parameters.getTags();
        this.targetFolderName = parameters.getTargetFolderName();
        this.targetProjectTemplate = parameters.getTargetProjectTemplate();
        this.platform = parameters.getPlatform();
        this.externalId = parameters.getExternalId();
        this.obsoleteToolchainIds = null; 
        this.gitlabel = null;
        this.gitbranch = null;
        this.gitpath = null;
	}

	/**
	 * The id argument becomes the name, and the id is rebuilt from it and vers. The environment
	 * object and tags set are taken by reference from o, not duplicated. The Git fields are not
	 * carried over, so the copy never reports isGit().
	 */
	public SDKHeader(String id, String vers, SDKHeader o) {
		this.name = id;
		this.version = SDKVersion.createVersion(vers);
		this.description = o.getDescription();
		this.basePath = o.getBasePath();
		this.cores = o.cores;
		this.env = o.getEnv();
		this.isPex = o.isPex;
		this.langs = isPex? "c" : o.langs; 
		this.isInternal = o.isInternal;
		this.id =  makeId(id, vers);
		this.gitlabel = null;
		this.gitbranch = null;
		this.gitpath = null;
		this.obsoleteToolchainIds = o.obsoleteToolchainIds;
		this.tags = o.getTags();
		this.targetFolderName = o.getTargetFolderName();
		this.targetProjectTemplate = o.getTargetProjectTemplate();
		this.platform = o.getPlatform();
		this.externalId = o.getExternalId();
	}
	
	/**
	 * @param createVar - true if an IEnvironment should be instantiated for this header.
	 * @param e - The DOM element containing the serialized representation of the SDK's header
	 */
	public SDKHeader(boolean createVar, Element e) {
		// Delegates to the private reader with the arguments swapped; createVar decides whether
		// the env child is turned into an IEnvironment.
		this(e, createVar);
	}

	public SDKHeader(IConfigurationElement e) {
		// createVar is true, but getEnv returns null for an IConfigurationElement, so env stays
		// null until setEnv is called.
		this(e, true);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	

	public SDKVersion getVersion() {
		return version;
	}


	public String getDescription() {
		return description;
	}

	public String getBasePath() {
		return basePath;
	}

	public boolean isInternal() {
		return isInternal;
	}
	
	public boolean isPEx() {
		return isPex;
	}

	public String getLangs() {
		return langs;
	}

	public String getCores() {
		return cores;
	}

	/** 
	 * @return the trimmed comma-separated obsolete toolchain IDs, or null if none are set.
	 */
	public String getObsoleteToolchainIds() {
		// Whitespace-only values count as unset, e.g. "  " gives null and " id1,id2 " gives
		// "id1,id2".
		if (obsoleteToolchainIds != null) {
			final String tcIds = obsoleteToolchainIds.trim();
			if (!tcIds.isEmpty()) {
				return tcIds;				
			}
		}
		return null;
	}
	
	/** 
	 * @return the obsolete toolchain IDs as a set, empty if none are set.
	 */
	public Set<String> getObsoleteToolchainIdsSet() {
		final String tcIds = getObsoleteToolchainIds();
		// Each part is trimmed, e.g. "id1, id2" gives {"id1", "id2"}; no ids give an unmodifiable
		// empty set.
		return tcIds != null ? Arrays.stream(tcIds.split(",")).map(String::trim).collect(Collectors.toSet()) : Collections.emptySet() ; 
	}

	public IEnvironment getEnv() {
		return env;
	}
	
	public void setEnv(IEnvironment env) {
		this.env = env;
	}
	
	public Set<String> getTags() {
		return tags != null? tags : Collections.emptySet();
	}
	
	/** 
	 *  The value of the tags attribute should be a String in the form of tag1,tag2,tag3
	 */
	public String getTagsAttributeValue() {
		// Joins in the set's iteration order; returns null for no tags so convertToXml leaves the
		// attribute out.
		if (tags != null && !tags.isEmpty()) {
			return String.join(",", tags);
		}
		return null;
	}

	public boolean isTaggedBy(String tag) {
		// Matching is exact, and tags read from XML are stored in lowercase, so a mixed-case
		// argument such as "Foo" does not match them.
		if (tags != null && tags.contains(tag)) {
			return true;
		}
		return false;
	}
	
	public String getTargetFolderName() {
		// Falls back to the SDK name when no folder name is set, e.g. name "sdkA" with an empty
		// folder name gives "sdkA".
		return targetFolderName != null && !targetFolderName.isEmpty() ? targetFolderName : name;
	}
	
	public String getTargetProjectTemplate() {
		return targetProjectTemplate;
	}
	
	public SdkPlatform getPlatform() {
		return platform;
	}

	public String getPlatformTarget() {
		// An empty string rather than null when no platform is known.
		return platform != null ? platform.getTarget() : "";
	}

	public String getPlatformHost() {
		return platform != null ? platform.getHost() : "";
	}
	
	public String getExternalId() {
		return externalId != null ? externalId : ""; 
	}

	/**
	 * Field order matters: isPex is read before langs, which depends on it; name is set before
	 * setTargetFolderName, which defaults to it; basePath is read before getEnv, which prefers it
	 * over the env value. The id uses version.toString(), not the raw attribute.
	 */
	private SDKHeader(Object holderElement, boolean createVar) {
		name = get(holderElement, NAME_ATTRIBUTE_TAG);
		version = SDKVersion.createVersion(get(holderElement, VERSION_ATTRIBUTE_TAG));
		description = get(holderElement, DESC_ATTRIBUTE_TAG);
		obsoleteToolchainIds = get(holderElement, OBSOLETE_TCS_ATTRIBUTE_TAG);
		// false is passed to SDKUtils.getBoolean as the default value for the pex attribute.
		isPex = SDKUtils.getBoolean(get(holderElement, PEX_ATTRIBUTE_TAG), false);
		langs = isPex ? "c" : get(holderElement, LANGS_ATTRIBUTE_TAG);
		cores = get(holderElement, CORES_ATTRIBUTE_TAG);
		id = makeId(name, version.toString());
		basePath = get(holderElement, BASE_PATH_ATTRIBUTE_TAG);
		// Boolean.valueOf yields true only for "true" in any case; a missing attribute gives
		// false.
		isInternal = Boolean.valueOf(get(holderElement, INTERNAL_PATH_ATTRIBUTE_TAG));
		gitpath = get(holderElement, GIT_PATH_ATTRIBUTE_TAG);
		gitbranch = get(holderElement, GIT_BRANCH_ATTRIBUTE_TAG);
		gitlabel = get(holderElement, GIT_LABEL_ATTRIBUTE_TAG);
	    setTags(holderElement);
	    setTargetFolderName(holderElement);
	    setTargetProjectTemplate(holderElement);
	    setPlatform(holderElement);
	    setExternalId(holderElement);
	    if (createVar) {
	    	env = getEnv(holderElement, basePath);
	    }
    }
	
	private void setTags(Object holderElement) {
		String tagsAttributeValue = get(holderElement, TAGS_ATTRIBUTE);
	    // A DOM Element returns "" for a missing attribute, not null, so only the
	    // IConfigurationElement path reaches this branch; "" goes below and splits into one blank
	    // part that the filter removes, also giving an empty set.
	    if (tagsAttributeValue == null) {
	    	tags = Collections.emptySet();
	    } else {
			// Parts are trimmed, lowercased and blanks dropped, e.g. " Foo, ,bar" gives {"foo",
			// "bar"}.
			tags = Arrays.stream(tagsAttributeValue.split(","))
						 .map(String::trim)
						 .map(String::toLowerCase)
						 .filter(t -> !t.isEmpty())
						 .collect(Collectors.toSet());
	    }
	}
	
	private void setTargetFolderName(Object holderElement) {
		String targetFolderNameAttributeValue = get(holderElement, TARGET_FOLDER_NAME_ATTRIBUTE);
	    if (targetFolderNameAttributeValue != null && !targetFolderNameAttributeValue.isEmpty()) {
	    	targetFolderName = targetFolderNameAttributeValue;
	    } else {
	    	targetFolderName = name; // default
	    }
	}
	
	private void setTargetProjectTemplate(Object holderElement) {
		String targetProjectTemplateAttributeValue = get(holderElement, TARGET_PROJECT_TEMPLATE_ATTRIBUTE);
	    // An empty or missing value leaves the template null.
	    if (targetProjectTemplateAttributeValue != null && !targetProjectTemplateAttributeValue.isEmpty()) {
	    	targetProjectTemplate = targetProjectTemplateAttributeValue;
	    }
	}

	private void setPlatform(Object holderElement) {
		// A platform parsed by SdkPlatform.parseElement wins. Only when that yields null is the
		// plain platform attribute used, paired with an empty string.
		SdkPlatform sdkPlatform = SdkPlatform.parseElement(holderElement);
		if (sdkPlatform == null) {
			String platformAttributeValue = get(holderElement, PLATFORM_ATTRIBUTE);
			if (platformAttributeValue != null && !platformAttributeValue.isEmpty()) {
				platform = new SdkPlatform(platformAttributeValue, "");
			}
		} else {
			platform = sdkPlatform;
		}
	}
	
	private void setExternalId(Object holderElement) {
		String externalIdAttributeValue = get(holderElement, EXTERNAL_ID_ATTRIBUTE);
	    if (externalIdAttributeValue != null) {
	    	// The value is trimmed, and a blank value leaves externalId null, which getExternalId
	    	// reports as "".
	    	externalIdAttributeValue = externalIdAttributeValue.trim();
	    	if (!externalIdAttributeValue.isEmpty()) {
	    		externalId = externalIdAttributeValue;
	    	}
	    }
	}

	/**
	 * Holder types other than the two element kinds are logged, and "" is returned for every
	 * attribute.
	 */
	private static String get(Object x, String tag) {
		if (x instanceof Element) return ((Element) x).getAttribute(tag);
		if (x instanceof IConfigurationElement) return ((IConfigurationElement) x).getAttribute(tag);
		SDKSupportPlugin.log("Bad class: " + x); //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}

	public boolean isGit() {
		// Only the element-reading constructor sets gitpath, so headers built any other way are
		// never Git headers.
		if (gitpath != null && gitpath.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Null parts become empty, e.g. makeId(null, "2.0") gives "_2.0_PATH".
	 */
	public static String makeId(String n, String v)  {
		if (n == null) n = "";  //$NON-NLS-1$
		if (v == null) v = "";  //$NON-NLS-1$
		return n + '_' + v + "_PATH"; //$NON-NLS-1$
	}

	/**
	 * Only the first env descendant is used. Its name is passed both as the name and as the last
	 * createEnvironment argument.
	 */
	private IEnvironment getEnv(Object x, String path) {
		if (x instanceof Element) {
			Element e = (Element) x;
			NodeList nl = e.getElementsByTagName(ENV_ELEMENT_TAG);
			if (nl == null || nl.getLength() == 0) {
				return null;
			}
			Element env = (Element) nl.item(0);
			String envName = env.getAttribute(ENV_NAME_ATTRIBUTE_TAG);
			String envValue = env.getAttribute(ENV_VALUE_ATTRIBUTE_TAG);
			boolean isSystem = Boolean.valueOf(env.getAttribute(ENV_IS_SYSTEM_ATTRIBUTE_TAG));
			// A non-blank base path wins over the env value attribute, e.g. a basePath of "  "
			// falls back to envValue.
			path = path != null && path.trim().length() > 0 ? path : envValue;
			return SDKSupportPlugin.createEnvironment(envName, isSystem, true, path, envName);
		}
		else if (x instanceof IConfigurationElement) {
			return null;
		}

		SDKSupportPlugin.log("Bad class: " + x); //$NON-NLS-1$
		return null;
	}
	
	/**
	 * env must be set, since its name and value are read unconditionally. The basePath attribute
	 * is written from env.getValue(), not from the basePath field. Toolchain ids come from tcIds
	 * instead of the stored obsolete ids. Languages and cores come from sdk, or are UNKNOWN and ""
	 * when sdk is null.
	 */
	public void convertToXml(Document document, Element sdkElement, String[] tcIds, IFilterOptions sdk) {
		// The id is recomputed from the name and version.toString(), matching how the element
		// reader derives it.
		sdkElement.setAttribute("id", SDKHeader.makeId(getName(), version.toString()));
		sdkElement.setAttribute(NAME_ATTRIBUTE_TAG, name);
		sdkElement.setAttribute(VERSION_ATTRIBUTE_TAG, version.toString());
		if(description != null) {
			sdkElement.setAttribute(DESC_ATTRIBUTE_TAG, description);
		}
		if(tcIds != null) {
			sdkElement.setAttribute(OBSOLETE_TCS_ATTRIBUTE_TAG, String.join(",", tcIds));
		}
		String tagsAttributeValue = getTagsAttributeValue();
		if (tagsAttributeValue != null) {
			sdkElement.setAttribute(TAGS_ATTRIBUTE, tagsAttributeValue);
		}
		// Always written, because getTargetFolderName falls back to the name.
		sdkElement.setAttribute(TARGET_FOLDER_NAME_ATTRIBUTE, getTargetFolderName());
		if (targetProjectTemplate != null && !targetProjectTemplate.isEmpty()){			
			sdkElement.setAttribute(TARGET_PROJECT_TEMPLATE_ATTRIBUTE, targetProjectTemplate);
		}
		Element envElement = document.createElement(ENV_ELEMENT_TAG);
		envElement.setAttribute(ENV_NAME_ATTRIBUTE_TAG, env.getName());
		envElement.setAttribute(ENV_VALUE_ATTRIBUTE_TAG, env.getValue());
		envElement.setAttribute(ENV_IS_SYSTEM_ATTRIBUTE_TAG, String.valueOf(env.isSystem()));
		sdkElement.appendChild(envElement);
		if (platform != null) {
			platform.convertToXml(document, sdkElement);
		}
		if (sdk != null) {
			sdkElement.setAttribute(LANGS_ATTRIBUTE_TAG, IFilterOptions.lang2strMap.get(sdk.getLang()));
			sdkElement.setAttribute(CORES_ATTRIBUTE_TAG, String.join(",", sdk.getCores()));
		} else {
			sdkElement.setAttribute(LANGS_ATTRIBUTE_TAG, IFilterOptions.lang2strMap.get(IFilterOptions.ELang.UNKNOWN));
			sdkElement.setAttribute(CORES_ATTRIBUTE_TAG, "");					
		}
		sdkElement.setAttribute(BASE_PATH_ATTRIBUTE_TAG, env.getValue());
		// pex is only written when true; the reader treats a missing attribute as false.
		if(isPex) {
			sdkElement.setAttribute(PEX_ATTRIBUTE_TAG, String.valueOf(isPex));
		}
		if (externalId != null && !externalId.isEmpty()) {
			sdkElement.setAttribute(EXTERNAL_ID_ATTRIBUTE,externalId);
		}
		if (isGit()) {
			// Kept so that the SDK read back is a Git SDK that can still be cloned.
			sdkElement.setAttribute(GIT_PATH_ATTRIBUTE_TAG, gitpath);
			// A missing branch or label is written as "" so the attribute is always present for a
			// Git SDK.
			sdkElement.setAttribute(GIT_BRANCH_ATTRIBUTE_TAG, gitbranch == null ? "" : gitbranch);
			sdkElement.setAttribute(GIT_LABEL_ATTRIBUTE_TAG, gitlabel == null ? "" : gitlabel);
		}
		
	}
	
	public static SdkHeaderParameters newSdkHeaderParameters() {
		return new SdkHeaderParameters();
	}
	
	/**
	 * Only the core fields are exported; tags, project template, platform and external id are left
	 * unset in the new holder, and the target folder is exported with the name fallback applied.
	 */
	public SdkHeaderParameters getSdkHeaderParameters() {
		SdkHeaderParameters sdkHeaderParameters = new SdkHeaderParameters();
		sdkHeaderParameters.setName(getName());
		sdkHeaderParameters.setVersion(getVersion().toString());
		sdkHeaderParameters.setDescription(getDescription());
		sdkHeaderParameters.setTargetFolderName(getTargetFolderName());
		sdkHeaderParameters.setSdkPath(getBasePath());
		// setLangs runs before setPex, so the stored value is the raw langs; getLangs still
		// reports "c" once pex is set.
		sdkHeaderParameters.setLangs(getLangs());
		sdkHeaderParameters.setCores(getCores());
		sdkHeaderParameters.setPex(isPEx());
		sdkHeaderParameters.setInternal(isInternal());
		sdkHeaderParameters.setEnvironment(getEnv());
		return sdkHeaderParameters;
	}

	/**
	 * Mutable holder filled through setters and passed to the SDKHeader(SdkHeaderParameters)
	 * constructor. Both flags start false.
	 */
	public static class SdkHeaderParameters {
		private String name;
		private String version;
		private String description;
		private String sdkPath;
		private String langs;
		private String cores;
		private boolean isInternal = false;
		private boolean isPex = false;
		private IEnvironment environment;
		private String targetFolderName;
		private String targetProjectTemplate;
		private Set<String> tags;
		private SdkPlatform platform;
		private String externalId;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getVersion() {
			return version;
		}
		
		public void setVersion(String version) {
			this.version = version;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getTargetFolderName() {
			return targetFolderName;
		}

		public void setTargetFolderName(String targetFolderName) {
			this.targetFolderName = targetFolderName;
		}
		
		public String getSdkPath() {
			return sdkPath;
		}
		
		public void setSdkPath(String sdkPath) {
			this.sdkPath = sdkPath;
		}
		
		public String getLangs() {
			// The PEx rule is applied on read as well as on write, so the result does not depend
			// on whether setPex was called before setLangs.
			return isPex() ? "c" : langs;
		}
		
		public void setLangs(String langs) {
			// Only replaces the value with "c" if isPex is already true at the time of the call.
			this.langs = isPex() ? "c" : langs;
		}

		public String getCores() {
			return cores;
		}
		
		public void setCores(String cores) {
			this.cores = cores;
		}
		
		/** 
		 * @return the {@link SdkPlatform} containing all platform related info, or null if not set!
		 */
		public SdkPlatform getPlatform() {
			return platform;
		}
		
		public void setPlatform(SdkPlatform platform) {
			this.platform = platform;
		}

		public boolean isInternal() {
			return isInternal;
		}
		
		public void setInternal(boolean isInternal) {
			this.isInternal = isInternal;
		}
		
		public boolean isPex() {
			return isPex;
		}
		
		public void setPex(boolean isPex) {
			this.isPex = isPex;
		}
		
		public IEnvironment getEnvironment() {
			return environment;
		}
		
		public void setEnvironment(IEnvironment environment) {
			this.environment = environment;
		}

		public String getTargetProjectTemplate() {
			return targetProjectTemplate;
		}
		
		public void setTargetProjectTemplate(String targetProjectTemplate) {
			this.targetProjectTemplate = targetProjectTemplate;
		}
		
		public Set<String> getTags() {
			// Never null: an unset tags field reads as an empty set.
			return tags != null ? tags : Collections.emptySet();
		}
		
		public void setTags(Set<String> tags) {
			this.tags = tags;
		}
		
		public String getExternalId() {
			return externalId;
		}
		
		public void setExternalId(String externalId) {
			this.externalId = externalId;
		}
	}
}
