/*
 * Turns an MCAL SDK plus a folder of generated configuration files into SDK definitions, either as
 * SDK objects registered in memory or as a new descriptor XML with the referenced files copied
 * onto disk. performImportMcalSdkByConfiguration registers three SDKs: a config SDK built by
 * scanning the config folder, a generated SDK holding only the base SDK paths of the selected
 * modules, and an import SDK that links the base SDK and the config SDK as modules.
 * createMcalDescriptorByConfiguration copies the config files and the matching MCAL files under
 * the target path and serializes a descriptor that lists them. Both flows first parse the
 * configurator XML into the shared static config2McalModule map, and every later step reads that
 * map, so the parse has to come first. Failures are written to the plugin log, and the caller
 * receives CANCEL_STATUS or null.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.internal.ContributedExternalSdk;
import com.elnerix.s32ds.cross.sdk.internal.Environment;
import com.elnerix.s32ds.cross.sdk.internal.ExtendedPath;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.InternalSdk;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolsHolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds only static methods; its one piece of mutable state is config2McalModule, which the import
 * and descriptor flows both refill and read.
 */
public class ImportMcalSdkHandler {

	private static final String SDK_DESCRIPTOR_ROOT_ELEMENT = "sdks"; //$NON-NLS-1$

	private static final String SDK_ELEMENT = "sdk"; //$NON-NLS-1$

	private static final String SDK_ELEMENT_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String SDK_ELEMENT_VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	private static final String SDK_ELEMENT_BASE_PATH_ATTRIBUTE = "basePath"; //$NON-NLS-1$
	private static final String SDK_ELEMENT_CORES_ATTRIBUTE = "cores"; //$NON-NLS-1$
	private static final String SDK_ELEMENT_TOOLCHAINS_ATTRIBUTE = "toolchains"; //$NON-NLS-1$
	private static final String SDK_ELEMENT_TARGET_FOLDER_NAME_ATTRIBUTE = "targetFolderName"; //$NON-NLS-1$
	private static final String SDK_ELEMENT_TARGET_PROJECT_TEMPLATE_ATTRIBUTE = "targetProjectTemplate"; //$NON-NLS-1$

	private static final String ENV_ELEMENT = "env"; //$NON-NLS-1$

	private static final String ENV_ELEMENT_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String ENV_ELEMENT_VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$
	private static final String ENV_ELEMENT_IS_SYSTEM_ATTRIBUTE = "isSystem"; //$NON-NLS-1$

	private static final String HEADER_FILE_ELEMENT = "headerFile"; //$NON-NLS-1$
	private static final String SOURCE_FILE_ELEMENT = "sourceFile"; //$NON-NLS-1$
	private static final String RESOURCE_FILE_ELEMENT = "resourceFile"; //$NON-NLS-1$

	private static final String COPY_ATTRIBUTE = "copy"; //$NON-NLS-1$
	private static final String PATH_ATTRIBUTE = "path"; //$NON-NLS-1$

	/**
	 * The config folder must contain these two subfolders; checkMcalConfigDirectoryStructure
	 * checks them and createFileElements copies from them.
	 */
	private static final String MCAL_CONFIG_INCLUDE_DIR = "include"; //$NON-NLS-1$
	private static final String MCAL_CONFIG_SOURCES_DIR = "src"; //$NON-NLS-1$

	/**
	 * Copied config files go under sdkPath/config/<subfolder>, so files from the include folder
	 * land in sdkPath/config/include.
	 */
	private static final String SDK_CONFIG_FILES_SUBDIR = "config"; //$NON-NLS-1$

	/**
	 * The configurator file name is a name plus this suffix; for an SDK named Foo the import flow
	 * reads Foo_config.xml from its base path.
	 */
	private static final String MCAL_CONFIGURATOR_SUFFIX = "_config.xml"; //$NON-NLS-1$

	/**
	 * Tag set on the config SDK and the generated SDK that the import flow creates.
	 */
	private static final String MCAL_GENERATED_TAG = "mcalgen"; //$NON-NLS-1$

	/**
	 * Used as the target folder name of the config SDK, and as both the id and name of its module
	 * inside the import SDK.
	 */
	private static final String MCAL_CONFIG_MODULE_NAME = "CONFIG"; //$NON-NLS-1$

	private static final String CHARSET_NAME = "UTF-8"; //$NON-NLS-1$

	/**
	 * Reads the configurator document, which has an mcal_config root whose config children each
	 * pair a config file name with a module name.
	 */
	private static class McalConfiguratorParser {

		private static final String MCAL_CONFIG_ROOT_ELEMENT = "mcal_config"; //$NON-NLS-1$

		private static final String MCAL_CONFIG_CONFIG_ELEMENT = "config"; //$NON-NLS-1$

		private static final String MCAL_CONFIG_CONFIG_ELEMENT_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
		private static final String MCAL_CONFIG_CONFIG_ELEMENT_MODULE_ATTRIBUTE = "module"; //$NON-NLS-1$

		/**
		 * Parses the configurator text, encoded as UTF-8 bytes, and refills config2McalModule;
		 * returns OK, or an ERROR status naming the path that callers log before aborting. The map
		 * is cleared only after the root check passes, so entries from an earlier call remain when
		 * the root is wrong or parsing throws.
		 */
		private static IStatus initConfig2McalModuleMap(String mcalConfiguratorXml, String mcalConfiguratorPath) {
			try (ByteArrayInputStream stream = new ByteArrayInputStream(
					mcalConfiguratorXml.getBytes(CHARSET_NAME))) {
				DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
				// External entities are not resolved
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				parserFactory.setExpandEntityReferences(false);
				DocumentBuilder parser = parserFactory.newDocumentBuilder();
				// DefaultHandler ignores warnings and recoverable errors; a fatal error is thrown
				// as a SAXException and caught below.
				parser.setErrorHandler(new DefaultHandler());
				Element mcalConfiguratorRootElement = parser.parse(stream).getDocumentElement();
				// A well-formed document with any other root tag is rejected before the map is
				// touched.
				if (!MCAL_CONFIG_ROOT_ELEMENT.equals(mcalConfiguratorRootElement.getTagName())) {
					return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", NLS.bind( //$NON-NLS-1$
							Messages.ImportMcalSdkHandler_mcal_descriptor_invalid_structure, mcalConfiguratorPath));
				}
				NodeList configElements = mcalConfiguratorRootElement.getElementsByTagName(MCAL_CONFIG_CONFIG_ELEMENT);
				// the modules of this configurator only, not those of an earlier import
				config2McalModule.clear();
				int count = configElements.getLength();
				// A configurator with no config element is an error that reuses the
				// missing-sdk-node message, leaving the map empty.
				if (count == 0) {
					return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", NLS.bind( //$NON-NLS-1$
							Messages.ImportMcalSdkHandler_mcal_descriptor_missed_sdk_node, mcalConfiguratorPath));
				}
				for (int i = 0; i < configElements.getLength(); i++) {
					Element configElement = (Element) configElements.item(i);
					String configName = configElement.getAttribute(MCAL_CONFIG_CONFIG_ELEMENT_NAME_ATTRIBUTE);
					String moduleName = configElement.getAttribute(MCAL_CONFIG_CONFIG_ELEMENT_MODULE_ATTRIBUTE);
					// Entries that share a name accumulate modules in document order, so two
					// config elements named X.h with modules A and B give X.h -> [A, B]; a missing
					// name attribute reads as "" and groups under the empty key.
					config2McalModule.computeIfAbsent(configName, s -> new ArrayList<>()).add(moduleName);
				}
			} catch (IOException | ParserConfigurationException | SAXException e) {
				return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support",	NLS.bind(Messages.ImportMcalSdkHandler_mcal_descriptor_parse_error, mcalConfiguratorPath, e)); //$NON-NLS-1$
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Maps a config file name to its module names. It is written only by initConfig2McalModuleMap
	 * and read by getModulesByConfigurator and handleMcalFiles, which therefore see whichever
	 * configurator was parsed last.
	 */
	private static Map<String, List<String>> config2McalModule = new HashMap<>();

	/**
	 * Runs the import chain in order: read and parse the configurator, build the config SDK, build
	 * the generated SDK from it, then compose the import SDK. Any null or failed step returns
	 * CANCEL_STATUS, and earlier registered SDKs stay registered.
	 */
	public static IStatus performImportMcalSdkByConfiguration(ISDK mcalSdk, String mcalConfigPath, String sdkName,
			String sdkVersion) {

		String mcalSdkBasePath = mcalSdk.getHeader().getBasePath();
		// The configurator sits in the MCAL SDK base path and is named after the SDK, e.g. base /m
		// with SDK Foo gives /m/Foo_config.xml.
		String mcalConfiguratorPath = Paths.get(mcalSdkBasePath, mcalSdk.getName() + MCAL_CONFIGURATOR_SUFFIX).toString();
		String mcalConfiguratorXml = loadXml(mcalConfiguratorPath);
		if (mcalConfiguratorXml == null) {
			return Status.CANCEL_STATUS;
		}
		IStatus status = McalConfiguratorParser.initConfig2McalModuleMap(mcalConfiguratorXml, mcalConfiguratorPath);
		if (!status.isOK()) {
			reportError(status.getMessage());
			return Status.CANCEL_STATUS;
		}
		// getGeneratedSdkName then appends a number, so the config SDK ends up named like
		// Foo_CONFIG_0.
		String mcalConfigSdkName = mcalSdk.getName() + "_CONFIG"; //$NON-NLS-1$
		ISDK mcalConfigSdk = createMcalConfigSdk(mcalConfigPath, mcalConfigSdkName, mcalSdk.getVersion());
		if (mcalConfigSdk == null) {
			return Status.CANCEL_STATUS;
		}
		// The generated SDK selects modules from the config SDK's header files, so the config SDK
		// must exist first.
		ISDK mcalGeneratedSdk = createMcalSdkByConfigurator(mcalSdk, mcalConfigSdk);
		if (mcalGeneratedSdk == null) {
			return Status.CANCEL_STATUS;
		}
		// Returns null without logging when an SDK with sdkName and sdkVersion is already
		// registered.
		ISDK mcalImportSdk = createImportMcalSdk(sdkName, sdkVersion, mcalSdkBasePath, mcalSdk, mcalGeneratedSdk, mcalConfigSdk);
		if (mcalImportSdk == null) {
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Builds descriptor XML for a new SDK at sdkPath and returns it as a string, or null after
	 * logging a problem. Files are copied onto disk while the document is built, so they exist
	 * when the text is returned. The configurator is looked up next to the descriptor and named
	 * after its folder, e.g. /x/Mcal/desc.xml gives /x/Mcal/Mcal_config.xml.
	 */
	public static String createMcalDescriptorByConfiguration(String mcalDescriptorPath, String mcalConfigPath,
			String sdkPath, String sdkName, String sdkVersion) {
		if (!checkMcalConfigDirectory(mcalConfigPath).isOK()) {
			return null;
		}
		String mcalDescriptorXml = loadXml(mcalDescriptorPath);
		if (mcalDescriptorXml == null) {
			return null;
		}
		Path mcalFolderPath = Paths.get(mcalDescriptorPath).getParent();
		String mcalConfiguratorPath = mcalFolderPath.resolve(mcalFolderPath.getFileName() + MCAL_CONFIGURATOR_SUFFIX).toString();
		String mcalConfiguratorXml = loadXml(mcalConfiguratorPath);
		if (mcalConfiguratorXml == null) {
			return null;
		}
		IStatus status = McalConfiguratorParser.initConfig2McalModuleMap(mcalConfiguratorXml, mcalConfiguratorPath);
		if(!status.isOK()) {
			reportError(status.getMessage());
			return null;
		}
		// Takes the first sdk element of the source descriptor; its attributes, symbols and file
		// lists feed the new element.
		Element mcalSdkElement = getMcalSdkElement(mcalDescriptorXml, mcalDescriptorPath);
		if (mcalSdkElement == null) {
			return null;
		}
		try {
			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dfactory.newDocumentBuilder();
			Document document = docBuilder.newDocument();
			Element rootElement = document.createElement(SDK_DESCRIPTOR_ROOT_ELEMENT);
			document.appendChild(rootElement);
			// Name, version and base path come from the caller; cores, toolchains, target folder
			// and template are copied from the source element.
			Element sdkElement = createSdkElement(sdkName, sdkVersion, sdkPath, mcalSdkElement, document);
			// This raw attribute is the root that MCAL file paths in the source descriptor are
			// resolved against when copying.
			String mcalBasePath = mcalSdkElement.getAttribute(SDK_ELEMENT_BASE_PATH_ATTRIBUTE);
			Element envElement = createEnvElement(sdkName, sdkVersion, sdkPath, document);
			sdkElement.appendChild(envElement);
			Element symbolsElement = createSymbolsElement(mcalSdkElement, document);
			if (symbolsElement != null) {
				sdkElement.appendChild(symbolsElement);
			}
			// Copies files and appends their elements to sdkElement; it is attached to the root
			// only afterwards, so the output order is env, symbols, then the file elements.
			createFileElements(sdkPath, mcalBasePath, mcalConfigPath, mcalSdkElement, sdkElement, document);
			rootElement.appendChild(sdkElement);
			return createMcalDescriptorXml(document);
		} catch (Exception e) {
			reportError(Messages.ImportMcalSdkHandler_create_mcal_descriptor_error, e);
		}
		return null;
	}

	/**
	 * Rejects a null or empty path and any path that is not an existing directory, logging the
	 * error status before returning it.
	 */
	public static IStatus checkMcalConfigDirectory(String mcalConfigPath) {
		if (mcalConfigPath == null || mcalConfigPath.isEmpty()) {
			IStatus errorStatus = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					NLS.bind(Messages.ImportMcalSdkHandler_mcal_config_path_not_valid, mcalConfigPath));
			reportError(errorStatus);
			return errorStatus;
		}
		File mcalConfigDir = new File(mcalConfigPath);
		if (!mcalConfigDir.exists() || !mcalConfigDir.isDirectory()) {
			IStatus errorStatus = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					NLS.bind(Messages.ImportMcalSdkHandler_mcal_config_path_incorrect, mcalConfigPath));
			reportError(errorStatus);
			return errorStatus;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Expands variables in the path through the plugin's string substitution before checking it,
	 * and returns validation errors for a dialog without logging them.
	 */
	public static IStatus checkMcalDescriptorBasePath(String basePath) {
		File file = new File(SDKSupportPlugin.performStringSubstitution(basePath, null));
		if (!file.exists()) {
			return ValidationStatus.error(Messages.SDKDialog_path_not_exists_error_text);
		}
		if (!file.isDirectory()) {
			return ValidationStatus.error(Messages.SDKDialog_path_is_not_dir_error_text);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Does not log. A path with no file name, such as a filesystem root, fails first; otherwise
	 * the first missing include or src subfolder is named in the error.
	 */
	public static IStatus checkMcalConfigDirectoryStructure(String mcalConfigPath) {
		if (Paths.get(mcalConfigPath).getFileName() == null) {
			return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					NLS.bind(Messages.ImportMcalSdkHandler_mcal_config_path_incorrect, mcalConfigPath));
		}
		File mcalConfigHeadersDir = Paths.get(mcalConfigPath, MCAL_CONFIG_INCLUDE_DIR).toFile();
		if (!mcalConfigHeadersDir.exists() || !mcalConfigHeadersDir.isDirectory()) {
			return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					NLS.bind(Messages.ImportMcalSdkHandler_mcal_config_path_incorrect, mcalConfigHeadersDir));
		}
		File mcalConfigSourcesDir = Paths.get(mcalConfigPath, MCAL_CONFIG_SOURCES_DIR).toFile();
		if (!mcalConfigSourcesDir.exists() || !mcalConfigSourcesDir.isDirectory()) {
			return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					NLS.bind(Messages.ImportMcalSdkHandler_mcal_config_path_incorrect, mcalConfigSourcesDir));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Registers an SDK named like Foo_GEN_<n> that holds only the base SDK paths matching modules
	 * selected by the config SDK, along with all of the base SDK's symbols. If an SDK with the
	 * computed id is already registered, that SDK is returned unchanged.
	 */
	private static ISDK createMcalSdkByConfigurator(ISDK mcalSdk, ISDK mcalConfigSdk) {
		SDKHeader.SdkHeaderParameters params = new SDKHeader.SdkHeaderParameters();
		String sdkName = mcalSdk.getName() + "_GEN"; //$NON-NLS-1$
		params.setName(getGeneratedSdkName(sdkName));
		params.setVersion(mcalSdk.getVersion());
		String sdkId = SDKHeader.makeId(params.getName(), params.getVersion());
		ISDK mcalGeneratedSdk = SDKUtils.getSDKbyID(sdkId);
		if (mcalGeneratedSdk != null) {
			return mcalGeneratedSdk;
		}
		String mcalSdkBasePath = mcalSdk.getHeader().getBasePath();
		params.setSdkPath(mcalSdkBasePath);
		params.setInternal(false);
		IEnvironment environment = new Environment(sdkId, false);
		environment.setValue(mcalSdkBasePath, "", true); //$NON-NLS-1$
		params.setEnvironment(environment);
		Set<String> tags = new HashSet<>();
		tags.add(MCAL_GENERATED_TAG);
		params.setTags(tags);
		// Generated content targets a folder named after the base MCAL SDK.
		params.setTargetFolderName(mcalSdk.getName());
		SDKHeader header = new SDKHeader(params);
		TCHolder tcHolder = new TCHolder(null);
		// Module names come from the config SDK's header file names looked up in
		// config2McalModule.
		List<String> modules = getModulesByConfigurator(mcalConfigSdk);
		// resource types: 0 sources, 1 headers, 2 binaries, 3 untyped resources, 4 linker files
		tcHolder.setPaths(getPathsByConfigurator(mcalSdk, 2, modules), 2);
		tcHolder.setPaths(getPathsByConfigurator(mcalSdk, 1, modules), 1);
		tcHolder.setPaths(getPathsByConfigurator(mcalSdk, 4, modules), 4);
		tcHolder.setPaths(getPathsByConfigurator(mcalSdk, 3, modules),	3);
		tcHolder.setPaths(getPathsByConfigurator(mcalSdk, 0, modules), 0);
		// Defined and undefined symbols of the base SDK are kept apart by their symbol type.
		SdkSymbolsHolder symbolsHolder = tcHolder.getSymbolsHolder();
		mcalSdk.getDefinedSymbols().stream().forEach(s -> symbolsHolder.addSymbol(s, SdkSymbolTypes.DEFINED));
		mcalSdk.getUndefinedSymbols().stream().forEach(s -> symbolsHolder.addSymbol(s, SdkSymbolTypes.UNDEFINED));
		mcalGeneratedSdk = new InternalSdk(header, tcHolder, FilterOptions.EMPTY_FILTER);
		SDKUtils.add(mcalGeneratedSdk, false);
		return mcalGeneratedSdk;
	}

	/**
	 * Picks the base SDK root list for the resource type and keeps each path whose OS string
	 * contains a module name anywhere. Results follow module order, and a path that matches two
	 * modules is added twice; an unknown type or a null list yields an empty list.
	 */
	private static List<IExtendedPath> getPathsByConfigurator(ISDK mcalSdk, int resourceType, List<String> modules) {
		List<IExtendedPath> mcalSdkPaths = null;
		switch (resourceType) {
			case 2 :
				mcalSdkPaths = mcalSdk.getRoot().getBinaries();
				break;
			case 1 :
				mcalSdkPaths = mcalSdk.getRoot().getHeaderPaths();
				break;
			case 4 :
				mcalSdkPaths = mcalSdk.getRoot().getLinkerFiles();
				break;
			case 3 :
				mcalSdkPaths = mcalSdk.getRoot().getUntypedResources();
				break;
			case 0 :
				mcalSdkPaths = mcalSdk.getRoot().getSources();
				break;
			default : return Collections.emptyList();
		}
		if (mcalSdkPaths == null) {
			return Collections.emptyList();
		}
		List<IExtendedPath> result = new ArrayList<>();
		for (String module : modules) {
			mcalSdkPaths.stream().filter(path -> path.toOSString().contains(module)).forEach(matchingPath -> result.add(matchingPath));
		}
		return result;
	}

	/**
	 * Looks up each config header by its last path segment; header names absent from the map add
	 * nothing, and modules listed by several headers repeat.
	 */
	private static List<String> getModulesByConfigurator(ISDK mcalConfigSdk) {
		List<String> result = new ArrayList<>();
		mcalConfigSdk.getRoot().getHeaderPaths().forEach(p -> result.addAll(config2McalModule.getOrDefault(p.lastSegment(), Collections.emptyList())));
		return result;
	}

	/**
	 * Registers an SDK named like Foo_CONFIG_<n> whose headers and sources are every matching file
	 * found under mcalConfigPath at any depth. It returns null only when the directory check
	 * fails; an I/O error during the walk is logged, and the SDK is still built from the files
	 * collected so far.
	 */
	private static ISDK createMcalConfigSdk(String mcalConfigPath, String sdkName, String sdkVersion) {
		IStatus status = checkMcalConfigDirectory(mcalConfigPath);
		if (!status.isOK()) {
			return null;
		}
		SDKHeader.SdkHeaderParameters params = new SDKHeader.SdkHeaderParameters();
		params.setName(getGeneratedSdkName(sdkName));
		params.setVersion(sdkVersion);
		String sdkId = SDKHeader.makeId(params.getName(), params.getVersion());
		ISDK mcalConfigSdk = SDKUtils.getSDKbyID(sdkId);
		if(mcalConfigSdk != null) {
			return mcalConfigSdk;
		}
		params.setSdkPath(mcalConfigPath);
		params.setInternal(false);
		IEnvironment environment = new Environment(sdkId, false);
		environment.setValue(mcalConfigPath, "", true); //$NON-NLS-1$
		params.setEnvironment(environment);
		Set<String> tags = new HashSet<>();
		tags.add(MCAL_GENERATED_TAG);
		params.setTags(tags);
		params.setTargetFolderName(MCAL_CONFIG_MODULE_NAME);
		SDKHeader header = new SDKHeader(params);
		TCHolder tcHolder = new TCHolder(null);
		Path configPath = Paths.get(mcalConfigPath);
		List<IExtendedPath> configHeaders = new ArrayList<>();
		List<IExtendedPath> configSources = new ArrayList<>();
		try {
			Files.walkFileTree(configPath, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path path, BasicFileAttributes ba) throws IOException {
					// The header test runs first, so a file matching both matchers counts only as
					// a header; files matching neither are ignored.
					if (SDKSupportPlugin.headersMatcher.matches(path)) {
						configHeaders.add(ExtendedPath.fromOSString(path.toString(), false));
					} else if (SDKSupportPlugin.sourcesMatcher.matches(path)) {
						configSources.add(ExtendedPath.fromOSString(path.toString(), false));
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path path, IOException exc) throws IOException {
					// An entry that cannot be read is skipped and the walk goes on rather than
					// throwing.
					return FileVisitResult.SKIP_SUBTREE;
				}
			});
		} catch(IOException ioe) {
			SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
					NLS.bind("Unable to parse folder {0}: error occured", configPath), ioe)); //$NON-NLS-1$
		}
		tcHolder.setPaths(configHeaders, 1);
		tcHolder.setPaths(configSources, 0);
		mcalConfigSdk = new InternalSdk(header, tcHolder, FilterOptions.EMPTY_FILTER);
		SDKUtils.add(mcalConfigSdk, false);
		return mcalConfigSdk;
	}

	/**
	 * Pattern.quote makes characters in sdkName match literally, and the suffix must be digits
	 * only, so Foo_GEN_1a is not counted.
	 */
	private static String getGeneratedSdkName(String sdkName) {
		// One more than the highest number of the SDKs named sdkName_<number>, or zero when there
		// is none. For example, with "Foo_GEN_9" and "Foo_GEN_10" registered, this returns
		// "Foo_GEN_11".
		int next = SDKUtils.filter(sdk -> sdk.getName().matches(Pattern.quote(sdkName) + "_\\d+")).stream() //$NON-NLS-1$
				.mapToInt(sdk -> Integer.parseInt(sdk.getName().substring(sdkName.length() + 1)) + 1).max().orElse(0);
		return sdkName + "_" + next; //$NON-NLS-1$
	}

	/**
	 * Returns null without logging when the id already exists. Otherwise it creates
	 * sdkBasePath/sdkName if missing and registers an SDK whose two modules point at the generated
	 * SDK and the config SDK.
	 */
	private static ISDK createImportMcalSdk(String sdkName, String sdkVersion, String sdkBasePath, ISDK mcalBaseSdk, ISDK mcalGeneratedSdk, ISDK mcalConfigSdk) {
		SDKHeader.SdkHeaderParameters params = new SDKHeader.SdkHeaderParameters();
		params.setName(sdkName);
		params.setVersion(sdkVersion);
		String sdkId = SDKHeader.makeId(params.getName(), params.getVersion());
		if(SDKUtils.exists(sdkId)) {
			return null;
		}
		Path importMcalSdkPath = Paths.get(sdkBasePath).resolve(sdkName);
		File importMcalSdkDir = importMcalSdkPath.toFile();
		if(!importMcalSdkDir.exists() || !importMcalSdkDir.isDirectory()) {
			importMcalSdkDir.mkdirs();
		}
		String importMcalSdkBasePath = importMcalSdkPath.toString();
		params.setSdkPath(importMcalSdkBasePath);
		params.setInternal(false);
		IEnvironment environment = new Environment(sdkId, false);
		environment.setValue(importMcalSdkBasePath, "", true); //$NON-NLS-1$
		params.setEnvironment(environment);
		SDKHeader header = new SDKHeader(params);
		TCHolder tcHolder = new TCHolder(null);
		ISDK importMcalSdk = new ContributedExternalSdk(header, tcHolder, FilterOptions.EMPTY_FILTER, new TCHolder [] {});
		// This module takes its id and name from the base SDK, but its description and referenced
		// SDK id from the generated SDK.
		SdkModule mcalSdkModule = new SdkModule(mcalBaseSdk.getId(), mcalBaseSdk.getName(), mcalGeneratedSdk.getDescription(), mcalGeneratedSdk.getId(), false);
		importMcalSdk.addModule(mcalSdkModule);
		SdkModule mcalConfigSdkModule = new SdkModule(MCAL_CONFIG_MODULE_NAME, MCAL_CONFIG_MODULE_NAME, mcalConfigSdk.getDescription(), mcalConfigSdk.getId(), false);
		importMcalSdk.addModule(mcalConfigSdkModule);
		SDKUtils.add(importMcalSdk, false);
		return importMcalSdk;
	}

	/**
	 * Returns the first sdk element at any depth under an sdks root, or logs and returns null for
	 * a read error, a wrong root or no sdk element.
	 */
	private static Element getMcalSdkElement(String mcalDescriptorXml, String mcalDescriptorPath) {
		try (ByteArrayInputStream stream = new ByteArrayInputStream(mcalDescriptorXml.getBytes(CHARSET_NAME))) {
			DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
			// External entities are not resolved
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			parserFactory.setExpandEntityReferences(false);
			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			parser.setErrorHandler(new DefaultHandler());
			Element mcalRootElement = parser.parse(stream).getDocumentElement();
			if (!SDK_DESCRIPTOR_ROOT_ELEMENT.equals(mcalRootElement.getTagName())) {
				reportError(NLS.bind(Messages.ImportMcalSdkHandler_mcal_descriptor_invalid_structure, mcalDescriptorPath));
				return null;
			}
			NodeList mcalSdkElements = mcalRootElement.getElementsByTagName(SDK_ELEMENT);
			int count = mcalSdkElements.getLength();
			if (count == 0) {
				reportError(NLS.bind(Messages.ImportMcalSdkHandler_mcal_descriptor_missed_sdk_node, mcalDescriptorPath));
				return null;
			}
			return (Element) mcalSdkElements.item(0);
		} catch (IOException | ParserConfigurationException | SAXException e) {
			reportError(NLS.bind(Messages.ImportMcalSdkHandler_mcal_descriptor_parse_error, mcalDescriptorPath), e);
		}
		return null;
	}

	/**
	 * getAttribute gives "" for an absent attribute, so the four copied attributes are always
	 * present, possibly empty.
	 */
	private static Element createSdkElement(String sdkName, String sdkVersion, String sdkPath, Element mcalSdkElement, Document document) {
		Element sdkElement = document.createElement(SDK_ELEMENT);
		sdkElement.setAttribute(SDK_ELEMENT_NAME_ATTRIBUTE, sdkName);
		sdkElement.setAttribute(SDK_ELEMENT_VERSION_ATTRIBUTE, sdkVersion);
		sdkElement.setAttribute(SDK_ELEMENT_BASE_PATH_ATTRIBUTE, sdkPath);
		copyAttribute(mcalSdkElement, sdkElement, SDK_ELEMENT_CORES_ATTRIBUTE);
		copyAttribute(mcalSdkElement, sdkElement, SDK_ELEMENT_TOOLCHAINS_ATTRIBUTE);
		copyAttribute(mcalSdkElement, sdkElement, SDK_ELEMENT_TARGET_FOLDER_NAME_ATTRIBUTE);
		copyAttribute(mcalSdkElement, sdkElement, SDK_ELEMENT_TARGET_PROJECT_TEMPLATE_ATTRIBUTE);
		return sdkElement;
	}

	private static Element createEnvElement(String sdkName, String sdkVersion, String sdkPath, Document document) {
		Element envElement = document.createElement(ENV_ELEMENT);
		envElement.setAttribute(ENV_ELEMENT_NAME_ATTRIBUTE, createEnvName(sdkName, sdkVersion));
		envElement.setAttribute(ENV_ELEMENT_VALUE_ATTRIBUTE, sdkPath);
		envElement.setAttribute(ENV_ELEMENT_IS_SYSTEM_ATTRIBUTE, Boolean.FALSE.toString());
		return envElement;
	}

	/**
	 * Binds the message mask with the upper-cased name and the version, e.g. mySdk and 1.0 give
	 * MYSDK and 1.0.
	 */
	private static String createEnvName(String sdkName, String sdkVersion) {
		return NLS.bind(Messages.ImportMcalSdkHandler_mcal_sdk_id_mask, sdkName.toUpperCase(), sdkVersion);
	}

	/**
	 * Uses only the first symbols element and its symbol descendants, copying name, langId and
	 * type; other attributes are dropped. Null is returned when either level is missing, and the
	 * caller then adds no symbols element.
	 */
	private static Element createSymbolsElement(Element mcalSdkElement, Document document) {
		NodeList symbolsNodes = mcalSdkElement.getElementsByTagName("symbols"); //$NON-NLS-1$
		if(symbolsNodes.getLength() == 0) {
			return null;
		}
		Element symbolsElement = (Element) symbolsNodes.item(0);
		NodeList symbolNodes = symbolsElement.getElementsByTagName("symbol"); //$NON-NLS-1$
		if(symbolNodes.getLength() == 0) {
			return null;
		}
		Element sdkSymbolsElement = document.createElement("symbols"); //$NON-NLS-1$
		for(int i = 0; i < symbolNodes.getLength(); i++) {
			Element mcalSymbolElement = (Element) symbolNodes.item(i);
			Element sdkSymbolElement = document.createElement("symbol"); //$NON-NLS-1$
			copyAttribute(mcalSymbolElement, sdkSymbolElement, "name"); //$NON-NLS-1$
			copyAttribute(mcalSymbolElement, sdkSymbolElement, "langId"); //$NON-NLS-1$
			copyAttribute(mcalSymbolElement, sdkSymbolElement, "type"); //$NON-NLS-1$
			sdkSymbolsElement.appendChild(sdkSymbolElement);
		}
		return sdkSymbolsElement;
	}

	/**
	 * Copies and lists the config headers, then the MCAL files of the modules mapped from those
	 * headers, then the config sources; the element order follows. If the directory check fails,
	 * the error is logged and nothing is added.
	 */
	private static void createFileElements(String sdkPath, String mcalPath, String mcalConfigPath, Element sdkElementSource, Element sdkElementTarget, Document document) {
		IStatus status = checkMcalConfigDirectory(mcalConfigPath);
		if (status.isOK()) {
			File mcalConfigHeadersDir = Paths.get(mcalConfigPath, MCAL_CONFIG_INCLUDE_DIR).toFile();
			Set<Path> configHeaderFiles = copyMcalConfigFiles(mcalConfigHeadersDir, sdkPath);
			createFileElements(HEADER_FILE_ELEMENT, configHeaderFiles, sdkPath, sdkElementTarget, document);
			handleMcalFiles(mcalConfigHeadersDir, mcalPath, sdkPath, sdkElementSource, sdkElementTarget, document);
			File mcalConfigSourceDir = Paths.get(mcalConfigPath, MCAL_CONFIG_SOURCES_DIR).toFile();
			Set<Path> configSourceFiles = copyMcalConfigFiles(mcalConfigSourceDir, sdkPath);
			createFileElements(SOURCE_FILE_ELEMENT, configSourceFiles, sdkPath, sdkElementTarget, document);
		} else {
			reportError(status);
		}
	}

	/**
	 * Copies files for the modules mapped to each include-folder file name, then always for the
	 * modules under the empty key. A module reached twice adds no duplicate elements, because a
	 * second pass finds its targets already present.
	 */
	private static void handleMcalFiles(File mcalConfigIncludeDir, String mcalPath, String sdkPath, Element sdkElementSource, Element sdkElementTarget, Document document) {
		Arrays.stream(mcalConfigIncludeDir.listFiles())
			.flatMap(file -> config2McalModule.getOrDefault(file.getName(), Collections.emptyList()).stream())
			.forEach(mod -> copyMcalFiles(mcalPath, sdkPath, mod, sdkElementSource, sdkElementTarget, document));
		config2McalModule.getOrDefault("", Collections.emptyList()).stream() //$NON-NLS-1$
		.forEach(mod -> copyMcalFiles(mcalPath, sdkPath, mod, sdkElementSource, sdkElementTarget, document));
	}

	/**
	 * Processes headers, sources and resources in that order for one module, appending elements
	 * for whatever each pass copied.
	 */
	private static void copyMcalFiles(String mcalPath, String sdkPath, String module, Element sdkElementSource,
			Element sdkElementTarget, Document document) {
		Set<Path> headerFilesPaths = copyMcalFiles(mcalPath, sdkPath, HEADER_FILE_ELEMENT, sdkElementSource, module);
		createFileElements(HEADER_FILE_ELEMENT, headerFilesPaths, sdkPath, sdkElementTarget, document);
		Set<Path> sourceFilesPaths = copyMcalFiles(mcalPath, sdkPath, SOURCE_FILE_ELEMENT, sdkElementSource, module);
		createFileElements(SOURCE_FILE_ELEMENT, sourceFilesPaths, sdkPath, sdkElementTarget, document);
		Set<Path> resourceFilesPaths = copyMcalFiles(mcalPath, sdkPath, RESOURCE_FILE_ELEMENT, sdkElementSource, module);
		createFileElements(RESOURCE_FILE_ELEMENT, resourceFilesPaths, sdkPath, sdkElementTarget, document);
	}

	/**
	 * Copies every entry of the folder into sdkBasePath/config/<folder name>; an existing target
	 * is not overwritten but is still listed. An I/O error stops the remaining copies of this
	 * folder, and the paths collected before it are returned.
	 */
	private static Set<Path> copyMcalConfigFiles(File mcalConfigFolder, String sdkBasePath) {
		String mcalConfigSubfolder = mcalConfigFolder.getName();
		if(mcalConfigSubfolder == null || mcalConfigSubfolder.isEmpty()) {
			return Collections.emptySet();
		}
		Set<Path> configFilesPaths = new LinkedHashSet<>();
		String targetRelativePath = new StringBuilder(SDK_CONFIG_FILES_SUBDIR).append(File.separator).append(mcalConfigSubfolder).toString();
		String targetFolderName = new StringBuilder(String.valueOf(sdkBasePath)).append(File.separator).append(targetRelativePath).toString();
		Path targetFolderPath = Paths.get(targetFolderName);
		try {
			if(!targetFolderPath.toFile().exists()) {
				Files.createDirectories(targetFolderPath);
			}
			for(File configFile : mcalConfigFolder.listFiles()) {
				Path targetFilePath = Paths.get(targetFolderName, configFile.getName());
				if(!targetFilePath.toFile().exists()) {
					Files.copy(Paths.get(configFile.getAbsolutePath()), targetFilePath);
				}
				configFilesPaths.add(targetFilePath);
			}
		} catch(IOException ioe) {
			reportError("Fail to copy MCAL config file: skip", ioe); //$NON-NLS-1$
		}
		return configFilesPaths;
	}

	/**
	 * Selects file elements at any depth in the source descriptor whose path attribute contains
	 * the module name, and mirrors each relative path from mcalPath under sdkPath. Only files
	 * copied in this call are returned; a copy error is logged and the loop continues with the
	 * next file.
	 */
	private static Set<Path> copyMcalFiles(String mcalPath, String sdkPath, String elementName, Element sdkElementSource, String module) {
		Set<Path> mcalFilesPaths = new LinkedHashSet<>();
		NodeList mcalFileElements = sdkElementSource.getElementsByTagName(elementName);
		for(int i = 0; i < mcalFileElements.getLength(); i++) {
			Element mcalFileElement = (Element) mcalFileElements.item(i);
			String mcalFilePath = mcalFileElement.getAttribute(PATH_ATTRIBUTE);
			if(mcalFilePath.contains(module)) {
				// Parent folders are created first so the copy has an existing target folder.
				Path targetFolderPath = Paths.get(sdkPath, Paths.get(mcalFilePath).getParent().toString());
				try {
					Files.createDirectories(targetFolderPath);
					Path targetFilePath = Paths.get(sdkPath + File.separator + mcalFilePath);
					if(!targetFilePath.toFile().exists()) {
						Files.copy(Paths.get(mcalPath, mcalFilePath), targetFilePath);
						mcalFilesPaths.add(targetFilePath);
					}
				} catch(IOException ioe) {
					reportError("Fail to copy MCAL file: skip", ioe); //$NON-NLS-1$
				}
			}
		}
		return mcalFilesPaths;
	}

	/**
	 * Each path is stored relative to sdkPath, e.g. sdkPath /s and file /s/config/include/a.h give
	 * config/include/a.h with OS separators.
	 */
	private static void createFileElements(String elementName, Set<Path> filesPaths, String sdkPath, Element sdkElement, Document document) {
		filesPaths.forEach(path ->
			createFileElement(elementName, Paths.get(sdkPath).relativize(path).toString(), sdkElement, document));
	}

	/**
	 * Serializes the document with indentation and secure processing enabled; the bytes are
	 * decoded as UTF-8, the xml method's default output encoding.
	 */
	private static String createMcalDescriptorXml(Document document) throws TransformerException, UnsupportedEncodingException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.transform(new DOMSource(document), new StreamResult(baos));
		return baos.toString(CHARSET_NAME);
	}

	/**
	 * copy is false because the listed files have already been copied under sdkPath.
	 */
	private static void createFileElement(String elementName, String path, Element sdkElement, Document document) {
		Element fileElement = document.createElement(elementName);
		fileElement.setAttribute(COPY_ATTRIBUTE, "false"); //$NON-NLS-1$
		fileElement.setAttribute(PATH_ATTRIBUTE, path);
		sdkElement.appendChild(fileElement);
	}

	private static void copyAttribute(Element sourceElement, Element targetElement, String attributeName) {
		targetElement.setAttribute(attributeName, sourceElement.getAttribute(attributeName));
	}

	/**
	 * Reads the file as UTF-8 and rejoins its lines with '\n', so every line ends in LF including
	 * the last; a read error is logged and null returned.
	 */
	private static String loadXml(String path) {
		try (BufferedReader br = Files.newBufferedReader(Paths.get(path))) {
			StringBuilder sb = new StringBuilder();
			br.lines().forEach(line -> sb.append(line).append('\n'));
			return sb.toString();
		} catch(IOException ioe) {
			reportError(NLS.bind(Messages.ImportMcalSdkHandler_mcal_descriptor_read_error, path), ioe);
		}
		return null;
	}

	/**
	 * Every reportError overload logs an ERROR status through the plugin log and never throws, so
	 * callers carry on and signal failure through their return values.
	 */
	private static void reportError(String message) {
		reportError(message, null);
	}

	private static void reportError(String message, Throwable e) {
		SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", message, e)); //$NON-NLS-1$
	}

	private static void reportError(IStatus errorStatus) {
		SDKSupportPlugin.log(errorStatus);
	}
}
