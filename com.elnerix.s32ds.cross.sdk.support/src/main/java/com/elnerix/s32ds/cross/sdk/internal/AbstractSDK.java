package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.IProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.availability.SDKAvailabilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.SDKCompatibilityChecker;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKDescriptorParser;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKResourcesHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModulesHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.ProjectSourceFolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkResource;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbol;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolsHolder;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common part of every SDK: the header, the root holder with the content declared outside any
 * toolchain, the toolchain holders and the referenced modules. A toolchain holder serves a
 * configuration whose toolchain has its id, or one the registered toolchain prefixes pair with
 * it; the root holder serves every configuration.
 */
public abstract class AbstractSDK implements ISDK {

	protected SDKHeader head;
	protected TCHolder root;
	protected TCHolder[] toolchains;
	protected IFilterOptions filterOptions;
	protected TYPE type;
	private final SdkModulesHolder modules;

	public AbstractSDK(SDKHeader head, TCHolder root, IFilterOptions filterOptions, TCHolder[] toolchains) {
		this.head = head;
		this.root = root;
		this.filterOptions = filterOptions;
		this.toolchains = toolchains;
		this.modules = new SdkModulesHolder(head.getId(), head.getName(), head.getDescription());
	}

	/**
	 * Writes the SDKs as a descriptor with an 'sdks' root, the form SDKDescriptorParser reads. A
	 * failure is logged and gives "".
	 */
	public static String getSDKsString(List<ISDK> sdks) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element sdksElement = document.createElement(SDKS_ELEMENT_TAG);
			document.appendChild(sdksElement);
			for (ISDK sdk : sdks) {
				sdk.asXML(document, sdksElement);
			}
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			SDKSupportPlugin.error(Messages.AbstractSDK_exception_store, e);
			return ""; //$NON-NLS-1$
		}
	}

	public static void parseSDKsString(String sdksString, IProject project, int origin) {
		parseSDKsString(sdksString, project, origin, false);
	}

	/**
	 * Registers the SDKs of a persisted descriptor. An SDK whose id is taken is not registered: one
	 * of a project is recorded as conflicted for it, unless the id belongs to this project's own
	 * SDK, which a forced reload replaces.
	 */
	public static void parseSDKsString(String sdksString, IProject project, int origin, boolean isForceReload) {
		if (sdksString == null || sdksString.trim().isEmpty()) {
			return;
		}
		List<ISDK> loaded;
		try {
			loaded = new SDKDescriptorParser().loadSDKs(sdksString, project, null, origin);
		} catch (SDKLoadException e) {
			SDKSupportPlugin.error(Messages.AbstractSDK_bad_xml, e);
			return;
		}
		List<ISDK> conflicted = new ArrayList<>();
		for (ISDK sdk : loaded) {
			ISDK existing = SDKUtils.getSDKbyID(sdk.getId());
			if (!SDKUtils.exists(sdk.getId())) {
				SDKUtils.add(sdk, false, false);
			} else if (existing instanceof IProjectLocalSDK && project != null
					&& project.equals(((IProjectLocalSDK) existing).getProject())) {
				if (isForceReload) {
					SDKUtils.replace(existing, sdk);
				}
			} else if (project != null) {
				SDKSupportPlugin.log(NLS.bind(Messages.AbstractSDK_project_sdk_id_conflict, project.getName(), sdk.getId()));
				conflicted.add(sdk);
			} else {
				SDKSupportPlugin.log(NLS.bind(Messages.AbstractSDK_sdk_id_conflict, sdk.getId()));
			}
		}
		if (!conflicted.isEmpty()) {
			ConflictedSDKsHandler.INSTANCE.addConflictedSdks(project, conflicted);
		}
	}

	/**
	 * The SDKs of a descriptor file, their paths found in the file's folder; a file that cannot be
	 * read gives none, and the failure is logged.
	 */
	public static List<ISDK> load(File sourcesXml, int origin) {
		try {
			return new SDKDescriptorParser().loadSDKs(sourcesXml, null, sourcesXml.getParent(), origin);
		} catch (SDKLoadException e) {
			SDKSupportPlugin.error(Messages.AbstractSDK_exception, e);
			return new ArrayList<>();
		}
	}

	@Override
	public String getId() {
		return head.getId();
	}

	@Override
	public String getName() {
		return head.getName();
	}

	@Override
	public String getVersion() {
		return head.getVersion().toString();
	}

	@Override
	public String getDescription() {
		return head.getDescription();
	}

	@Override
	public String getExternalId() {
		return head.getExternalId();
	}

	@Override
	public SDKHeader getHeader() {
		return head;
	}

	@Override
	public void setHeader(SDKHeader header) {
		this.head = header;
	}

	@Override
	public TCHolder getRoot() {
		return root;
	}

	@Override
	public void setEnv(IEnvironment env) {
		head.setEnv(env);
	}

	@Override
	public IEnvironment getEnv() {
		return head.getEnv();
	}

	@Override
	public TCHolder[] getToolchains() {
		return toolchains;
	}

	@Override
	public List<SdkSymbol> getDefinedSymbols() {
		return symbols(null, SdkSymbolTypes.DEFINED).collect(Collectors.toList());
	}

	@Override
	public List<SdkSymbol> getUndefinedSymbols() {
		return symbols(null, SdkSymbolTypes.UNDEFINED).collect(Collectors.toList());
	}

	@Override
	public Set<String> getTags() {
		return head.getTags();
	}

	@Override
	public boolean isTaggedBy(String tag) {
		return head.isTaggedBy(tag);
	}

	@Override
	public Map<String, List<IExtendedPath>> getIncludeFiles() {
		return byToolchain(holders(null), h -> Arrays.asList(h.get(TCHolder.T_INCLUDE_FILES)));
	}

	@Override
	public List<IExtendedPath> getIncludeFiles(String platform) {
		return Arrays.asList(paths(platform, TCHolder.T_INCLUDE_FILES));
	}

	@Override
	public String getTargetFolderName() {
		return head.getTargetFolderName();
	}

	@Override
	public String getTargetProjectTemplate() {
		return head.getTargetProjectTemplate();
	}

	@Override
	public String getPlatform() {
		return head.getPlatform() != null ? head.getPlatform().getTarget() : null;
	}

	@Override
	public String getPlatformHost() {
		return head.getPlatformHost();
	}

	@Override
	public SdkModulesHolder getModules() {
		return modules;
	}

	@Override
	public void addModule(SdkModule module) {
		modules.addRefModule(module);
	}

	@Override
	public Map<String, Set<ProjectSourceFolder>> getProjectSourceFolders() {
		return byToolchain(holders(null), h -> h.getProjectStructure().getProjectSourceFolders());
	}

	@Override
	public Set<ProjectSourceFolder> getProjectSourceFolders(String platform) {
		Set<ProjectSourceFolder> result = new LinkedHashSet<>();
		holders(platform).forEach(h -> result.addAll(h.getProjectStructure().getProjectSourceFolders()));
		return Collections.unmodifiableSet(result);
	}

	@Override
	public String[] getIncludePaths(String toolchainId) {
		return directories(Stream.of(this), toolchainId, TCHolder.T_HEADER, null);
	}

	@Override
	@Deprecated
	public String[] getDefSymbols(String toolchainId) {
		return symbols(toolchainId, SdkSymbolTypes.DEFINED).filter(SdkSymbol::isCommon)
				.map(SdkSymbol::getSymbolName).toArray(String[]::new);
	}

	@Override
	public Map<String, SdkSymbolsHolder> getSymbols(String toolchainId) {
		return byToolchain(holders(toolchainId), TCHolder::getSymbolsHolder);
	}

	@Override
	public IExtendedPath[] getLinkerFiles(String toolchainId) {
		return paths(toolchainId, TCHolder.T_LINKER);
	}

	@Override
	public IExtendedPath[] getSources(String toolchainId) {
		return paths(toolchainId, TCHolder.T_SOURCE);
	}

	@Override
	public IExtendedPath[] getHeaders(String toolchainId) {
		return paths(toolchainId, TCHolder.T_HEADER);
	}

	@Override
	public IExtendedPath[] getBinaries(String toolchainId) {
		return paths(toolchainId, TCHolder.T_BINARY);
	}

	@Override
	public String[] getBinariesPaths(String toolchainId) {
		return directories(Stream.of(this), toolchainId, TCHolder.T_BINARY, null);
	}

	@Override
	public IExtendedPath[] getOtherResources(String toolchainId) {
		return paths(toolchainId, TCHolder.T_OTHERS);
	}

	/**
	 * Keys are the ids of this SDK and of its referenced module SDKs that the filter accepts.
	 */
	@Override
	public Map<String, Set<IExtendedPath>> getResourcesPaths(ISDKFilter filter, String toolchainId, int paneType) {
		return getResourcesPaths(filter, toolchainId, paneType, null);
	}

	/**
	 * As {@link #getResourcesPaths(ISDKFilter, String, int)}; header, binary and include file
	 * resources are kept only for the given language id, unless it is null.
	 */
	public Map<String, Set<IExtendedPath>> getResourcesPaths(ISDKFilter filter, String toolchainId, int paneType, String langId) {
		return withModules(filter).collect(Collectors.toMap(ISDK::getId,
				sdk -> sdk.paths(toolchainId, paneType, langId).collect(Collectors.toCollection(LinkedHashSet::new)),
				(a, b) -> a, LinkedHashMap::new));
	}

	/**
	 * The quoted include directories of the headers of this SDK and its accepted module SDKs for
	 * the toolchain and language.
	 */
	public String[] getIncludePaths(ISDKFilter filter, String toolchainId, String langId) {
		return directories(withModules(filter), toolchainId, TCHolder.T_HEADER, langId);
	}

	/**
	 * The quoted library directories of the binaries of this SDK and its accepted module SDKs.
	 */
	public String[] getBinariesPaths(ISDKFilter filter, String toolchainId) {
		return directories(withModules(filter), toolchainId, TCHolder.T_BINARY, null);
	}

	public Map<String, Set<IExtendedPath>> getBinaryFiles(ISDKFilter filter, String toolchainId) {
		return getResourcesPaths(filter, toolchainId, TCHolder.T_BINARY);
	}

	/**
	 * Rows follow the resource types: sources, headers, binaries, others and linker files, each
	 * with those of the referenced module SDKs.
	 */
	@Override
	public IExtendedPath[][] getResources(String toolchainId) {
		IExtendedPath[][] result = new IExtendedPath[TCHolder.T_LINKER + 1][];
		List<AbstractSDK> sdks = withModules(null).collect(Collectors.toList());
		for (int kind = TCHolder.T_SOURCE; kind <= TCHolder.T_LINKER; kind++) {
			final int type = kind;
			result[kind] = sdks.stream().flatMap(sdk -> Arrays.stream(sdk.paths(toolchainId, type))).toArray(IExtendedPath[]::new);
		}
		return result;
	}

	@Override
	public IFilterOptions getFilterOptions() {
		return filterOptions;
	}

	@Override
	public String[] getPaths(IExtendedPath[] sources) {
		return Arrays.stream(sources).map(IPath::toOSString).toArray(String[]::new);
	}

	@Override
	public String[] getLocalPaths(IExtendedPath[] sources, String location) {
		IPath sdkPath = SDKSupportPlugin.getEclipsePath(this);
		return Arrays.stream(sources)
				.map(p -> new Path(location).append(sdkPath != null ? p.makeRelativeTo(sdkPath) : p).toOSString())
				.toArray(String[]::new);
	}

	@Override
	public String getStatusText() {
		return getStatus().toString();
	}

	@Override
	public boolean isPex() {
		return head.isPEx();
	}

	/**
	 * The ids of the toolchain holders; without any, the root holder's id, else the header's
	 * obsolete list.
	 */
	@Override
	public String[] getToolChainIDs() {
		if (toolchains != null && toolchains.length > 0) {
			return Arrays.stream(toolchains).map(TCHolder::getTCId).toArray(String[]::new);
		}
		if (root.getTCId() != null && !root.getTCId().isEmpty()) {
			return new String[] { root.getTCId() };
		}
		return head.getObsoleteToolchainIdsSet().toArray(new String[0]);
	}

	@Override
	public String[] getToolChainAliases() {
		return toolchains != null ? Arrays.stream(toolchains).map(TCHolder::getTCAlias).toArray(String[]::new) : ZERO_ARR;
	}

	/**
	 * Appends an 'sdk' element: the header, then the root content, the toolchains and the
	 * modules, with paths relative to the SDK location.
	 */
	@Override
	public void asXML(Document xmlDocument, Element node) {
		Element sdkElement = xmlDocument.createElement(SDK_ELEMENT_TAG);
		boolean hasToolchains = toolchains != null && toolchains.length > 0;
		head.convertToXml(xmlDocument, sdkElement, hasToolchains ? null : getToolChainIDs(), filterOptions);
		IPath sdkPath = SDKSupportPlugin.getEclipsePath(this);
		root.convertResourcesToXml(xmlDocument, sdkElement, sdkPath);
		if (hasToolchains) {
			for (TCHolder toolchain : toolchains) {
				toolchain.convertToXml(xmlDocument, sdkElement, sdkPath);
			}
		}
		if (modules.hasModules()) {
			modules.convertToXml(xmlDocument, sdkElement);
		}
		node.appendChild(sdkElement);
	}

	@Override
	public IExtendedPath[][] getAll(int paneType) {
		return new IExtendedPath[][] { union(root, toolchains, paneType, ALL) };
	}

	@Override
	public String[][] getDefSymbols() {
		return new String[][] { getSymbolsNames(ALL, SdkSymbolTypes.DEFINED).toArray(new String[0]) };
	}

	@Override
	public TYPE getType() {
		return type;
	}

	@Override
	public boolean isAvailable() {
		return new SDKAvailabilityChecker().checkAvailability(this).isOK();
	}

	@Override
	public String getBriefInfo() {
		return getName() + " v." + getVersion(); //$NON-NLS-1$
	}

	/**
	 * The paths of the given type in the root holder and in the toolchain holders of the group,
	 * without repeats.
	 */
	public IExtendedPath[] union(TCHolder rootHolder, TCHolder[] tcs, int mode, String group) {
		Set<IExtendedPath> result = new LinkedHashSet<>(Arrays.asList(rootHolder.get(mode)));
		if (tcs != null) {
			Arrays.stream(tcs).filter(tc -> serves(tc, group)).forEach(tc -> result.addAll(Arrays.asList(tc.get(mode))));
		}
		return result.toArray(TCHolder.EMPTY_PATHS);
	}

	public List<String> getSymbolsNames(String toolchainId, SdkSymbolTypes symbolType) {
		return symbols(toolchainId, symbolType).map(SdkSymbol::getSymbolName).collect(Collectors.toList());
	}

	/**
	 * The root holder and the toolchain holders serving the toolchain; all of them for null or
	 * "all_toolchains".
	 */
	private Stream<TCHolder> holders(String toolchainId) {
		Stream<TCHolder> tcs = toolchains != null ? Arrays.stream(toolchains) : Stream.empty();
		return Stream.concat(Stream.of(root), tcs.filter(tc -> serves(tc, toolchainId)));
	}

	private static boolean serves(TCHolder holder, String toolchainId) {
		String holderId = holder.getTCId();
		return toolchainId == null || ALL.equals(toolchainId) || holderId == null || holderId.isEmpty()
				|| holderId.equals(toolchainId)
				|| new SDKCompatibilityChecker().checkToolchainsCompatibility(holderId, toolchainId).isOK();
	}

	private static <T> Map<String, T> byToolchain(Stream<TCHolder> holders, Function<TCHolder, T> value) {
		Map<String, T> result = new LinkedHashMap<>();
		holders.forEach(h -> result.put(h.getTCId(), value.apply(h)));
		return result;
	}

	private Stream<SdkSymbol> symbols(String toolchainId, SdkSymbolTypes symbolType) {
		return holders(toolchainId).flatMap(h -> h.getSymbolsHolder().getSymbolsByType(symbolType).stream());
	}

	private IExtendedPath[] paths(String toolchainId, int resourceType) {
		return paths(toolchainId, resourceType, null).toArray(IExtendedPath[]::new);
	}

	/**
	 * Headers, binaries and include files carry a language id, which a non-null langId selects.
	 */
	private Stream<IExtendedPath> paths(String toolchainId, int resourceType, String langId) {
		if (langId == null || (resourceType != TCHolder.T_HEADER && resourceType != TCHolder.T_BINARY
				&& resourceType != TCHolder.T_INCLUDE_FILES)) {
			return holders(toolchainId).flatMap(h -> Arrays.stream(h.get(resourceType))).distinct();
		}
		return holders(toolchainId).flatMap(h -> resources(h, resourceType))
				.filter(r -> langId.equals(r.getLangId())).map(SdkResource::getPath).distinct();
	}

	private static Stream<SdkResource> resources(TCHolder holder, int resourceType) {
		return resourceType == TCHolder.T_BINARY ? holder.getResourcesHolder().getBinaryFiles().stream()
				: holder.getResourceByType(resourceType).stream();
	}

	private Stream<AbstractSDK> withModules(ISDKFilter filter) {
		List<ISDK> refSdks = filter != null ? modules.getRefModulesSdks(filter) : modules.getRefModulesSdks();
		return Stream.concat(Stream.of(this), refSdks.stream().map(AbstractSDK.class::cast));
	}

	/**
	 * The folders of the given resources, quoted as build options take them: a copy placed by
	 * copyToProjectPath lies in the project, any other under the SDK variable.
	 */
	private static String[] directories(Stream<AbstractSDK> sdks, String toolchainId, int resourceType, String langId) {
		Set<String> result = new LinkedHashSet<>();
		sdks.forEach(sdk -> sdk.paths(toolchainId, resourceType, langId).map(p -> directory(p, sdk))
				.filter(Objects::nonNull).forEach(result::add));
		return result.toArray(new String[0]);
	}

	private static String directory(IExtendedPath path, ISDK sdk) {
		if (path.isCopy() && path.copyPath() != null) {
			return SDKResourcesHandler.INSTANCE.generateResourcePathString(new Path(path.copyPath()), "ProjDirPath"); //$NON-NLS-1$
		}
		IPath sdkPath = SDKSupportPlugin.getEclipsePath(sdk);
		if (sdkPath == null || sdk.getEnv() == null) {
			return null;
		}
		IPath folder = path.isDirectory() ? path : path.removeLastSegments(1);
		return SDKResourcesHandler.INSTANCE.generateResourcePathString(folder.makeRelativeTo(sdkPath), sdk.getEnv().getName());
	}
}
