package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKHook;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.internal.ContributedExternalSdk;
import com.elnerix.s32ds.cross.sdk.internal.ExternalSDK;
import com.elnerix.s32ds.cross.sdk.internal.FilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.GitSDK;
import com.elnerix.s32ds.cross.sdk.internal.IFilterOptions;
import com.elnerix.s32ds.cross.sdk.internal.ImportSDK;
import com.elnerix.s32ds.cross.sdk.internal.InternalSdk;
import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKLoadException;
import com.elnerix.s32ds.cross.sdk.internal.hook.SDKHookHandler;
import com.elnerix.s32ds.cross.sdk.internal.validation.SDKHeaderValidator;
import com.elnerix.s32ds.cross.sdk.internal.validation.SdkModuleValidator;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;
import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns an XML descriptor whose root element is 'sdks' into ISDK objects. The concrete class of
 * each object depends on the origin code. Validation failures from header loading collect in
 * errorStatuses and go to every registered error handler.
 */
public class SDKDescriptorParser {

	/**
	 * Validators run in the order they were added, so SDKHeaderValidator always runs first. Only
	 * the first failing status is reported.
	 */
	private List<IValidator> validators;
	private List<RcpStatusHandler> errorsHandlers = new ArrayList<>();
	private MultiStatus errorStatuses;

	public SDKDescriptorParser() {
		validators = new ArrayList<>();
		validators.add(new SDKHeaderValidator());
	}

	/**
	 * @param sourceXml - XML descriptor, used to extract SDKs.
	 * @param origin - indicate the origin of the SDK.
	 * @return {@link List} of {@link ISDK}. Each parsed SDK will be instance of the class assigned to the corresponding origin.
	 * @throws {@link SDKLoadException} if the loading of the SDK fails for some reason.
	 */
	public List<ISDK> loadSDKs(final String sourceXml, int origin)
			throws SDKLoadException {
		// With no alternative value, the environment variable created for an SDK points at the
		// SDK's own base path.
		return loadSDKs(sourceXml, null, null, origin);
	}

	/**
	 * @param sourceXml - XML descriptor, used to extract SDKs.
	 * @param project - project of a project local SDK, may be <code>null</code> for other origins.
	 * @param alterEnvValue - Alternative value of the SDK environment variable, used in place of the SDK base path.
	 * @param origin - indicate the origin of the SDK.
	 * @return {@link List} of {@link ISDK}. Each parsed SDK will be instance of the class assigned to the corresponding origin.
	 * @throws {@link SDKLoadException} if the loading of the SDK fails for some reason.
	 */
	public List<ISDK> loadSDKs(final String sourceXml, IProject project, String alterEnvValue, int origin)
			throws SDKLoadException {

		List<ISDK> result = new ArrayList<>();

		// Empty input is rejected before parsing, with the same message as malformed XML.
		if (sourceXml == null || sourceXml.length() == 0) {
			throw new SDKLoadException(Messages.AbstractSDK_bad_format);
		}

		Element root = null;
		try {
			ByteArrayInputStream s = new ByteArrayInputStream(sourceXml.getBytes("UTF-8"));
			DocumentBuilder newDocumentBuilder = createDocumentBuilderFactory().newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors. Fatal errors still throw and
			// are wrapped below.
			newDocumentBuilder.setErrorHandler(new DefaultHandler());
			Document document = newDocumentBuilder.parse(s);
			root = document.getDocumentElement();
		} catch (Exception e) {
			throw new SDKLoadException(Messages.AbstractSDK_bad_format, e);
		}

		if (!root.getNodeName().equals("sdks")) { //$NON-NLS-1$
			throw new SDKLoadException(Messages.AbstractSDK_bad_format);
		}

		// This matches 'sdk' elements at any depth, not only direct children. If there are none,
		// the result is an empty list rather than an exception.
		NodeList sdkNodes = root.getElementsByTagName("sdk"); //$NON-NLS-1$
		for (int i = 0; i < sdkNodes.getLength(); i++) {
			ISDK sdk = null;
			Element sdkElement = (Element) sdkNodes.item(i);
			try {
				// A broken SDK is reported and skipped so the rest of the batch still loads.
				sdk = parseSDKElement(sdkElement, project, alterEnvValue, origin);
			} catch (SDKLoadException sle) {
				SDKSupportPlugin.error(sle.getMessage(), sle);
			}

			if (sdk != null) {
				result.add(sdk);
			} else {
				// Reached when parsing threw or createSDK returned null for an unknown origin.
				SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", NLS.bind(Messages.SDKDescriptionParser_error_load_sdk, new String[] { sdkElement.getAttribute("name"), sdkElement.getAttribute("version") })));
			}
		}
		return result;
	}

	/**
	 * @param sourceXmlFile - XML file containing SDKs.
	 * @param project - project of a project local SDK, may be <code>null</code> for other origins.
	 * @param alterEnvValue - Alternative value of the SDK environment variable, used in place of the SDK base path.
	 * @param origin - indicate the origin of the SDK.
	 * @return {@link List} of {@link ISDK}. Each parsed SDK will be instance of the class assigned to the corresponding origin.
	 * @throws {@link SDKLoadException} if the loading of the SDK fails for some reason.
	 */
	public List<ISDK> loadSDKs(final File sourceXmlFile, IProject project, String alterEnvValue, int origin)
			throws SDKLoadException {

		String sourceXml = loadSourceXml(sourceXmlFile);

		return loadSDKs(sourceXml, project, alterEnvValue, origin);
	}

	/**
	 * @param sourceXml - XML descriptor, used to extract SDK.
	 * @param sdkId - Id of the SDK that should be parsed from the source xml text.
	 * @param project - project of a project local SDK, may be <code>null</code> for other origins.
	 * @param origin - indicate the origin of the SDK.
	 * @param alterEnvValue - Alternative value of the SDK environment variable, used in place of the SDK base path.
	 * @return SDK {@link ISDK}. The parsed SDK will be instance of the class assigned to the corresponding origin.
	 * @throws {@link SDKLoadException} if the loading of the SDK fails for some reason, or no SDK exists with the specified {@code sdkId}.
	 */
	public ISDK loadSDK(final String sourceXml, String sdkId, IProject project, int origin, String alterEnvValue)
			throws SDKLoadException {

		ISDK result = null;

		// Throws if the XML is malformed or contains no 'sdk' element.
		NodeList sdkNodes = getSDKNodesList(sourceXml);

		for (int i = 0; i < sdkNodes.getLength(); i++) {
			Element e = (Element) sdkNodes.item(i);
			// Get sdk with Id request
			if (e.getAttribute("id").equals(sdkId)) { //$NON-NLS-1$
				result = parseSDKElement(e, project, alterEnvValue, origin);
				break;
			}
		}

		if (result == null) {
			throw new SDKLoadException(Messages.AbstractSDK_exception);
		}

		return result;
	}

	/**
	 * @param sourceXml - XML descriptor, used to extract SDK headers.
	 * @return {@link Map} containing a mapping from SDK ID to {@link SDKHeader}, generated for the SDK with this ID.
	 * @throws {@link SDKLoadException} if the loading of the SDK header fails for some reason.
	 */
	public Map<String, SDKHeader> loadSDKHeaders(final String sourceXml) throws SDKLoadException {
		Map<String, SDKHeader> result = new HashMap<>();
		// Parent status of this call's errors, so children from earlier calls do not remain.
		errorStatuses = new MultiStatus(SDKSupportPlugin.getUniqueIdentifier(), 4002, NLS.bind(Messages.SDKDescriptionParser_error_load_sdks, null), null);

		NodeList sdkNodes = getSDKNodesList(sourceXml);

		for (int i = 0; i < sdkNodes.getLength(); i++) {
			Element sdkNode = (Element) sdkNodes.item(i);
			// Invalid SDKs are recorded under their id instead of aborting. For duplicate ids, the
			// later header replaces the earlier one in the map.
			IStatus validate = validate(sdkNode);
			if (!validate.isOK()) {
				addLoadSDKError(validate, sdkNode.getAttribute("id"));  //$NON-NLS-1$
			} else {
				result.put(sdkNode.getAttribute("id"), new SDKHeader(false, sdkNode)); //$NON-NLS-1$
			}
		}
		// Handlers are called on every load, even when the status holds no errors.
		handleErrors(errorStatuses);
		return result;
	}

	/**
	 * @param sourceXmlFile - XML descriptor, used to extract SDK headers.
	 * @return {@link Map} containing a mapping from SDK ID to {@link SDKHeader}, generated for the SDK with this ID.
	 * @throws {@link SDKLoadException} if the loading of the SDK headers fails for some reason.
	 */
	public Map<String, SDKHeader> loadSDKHeaders(final File sourceXmlFile) throws SDKLoadException {

		String sourceXml = loadSourceXml(sourceXmlFile);

		return loadSDKHeaders(sourceXml);
	}

	/**
	 * Unlike loadSDKs, this reports a parse failure, including null input, as
	 * AbstractSDK_exception. It also throws when no 'sdk' element exists.
	 */
	public NodeList getSDKNodesList(final String sourceXml) throws SDKLoadException {

		Element root = null;

		try {
			ByteArrayInputStream s = new ByteArrayInputStream(sourceXml.getBytes("UTF-8")); //$NON-NLS-1$
			DocumentBuilder newDocumentBuilder = createDocumentBuilderFactory().newDocumentBuilder();
			newDocumentBuilder.setErrorHandler(new DefaultHandler());
			Document document = newDocumentBuilder.parse(s);
			root = document.getDocumentElement();
		} catch (Exception e) {
			throw new SDKLoadException(Messages.AbstractSDK_exception);
		}

		if (!root.getNodeName().equals("sdks")) { //$NON-NLS-1$
			throw new SDKLoadException(Messages.AbstractSDK_bad_format);
		}

		NodeList sdkNodes = root.getElementsByTagName("sdk"); //$NON-NLS-1$

		if (sdkNodes == null || sdkNodes.getLength() == 0) {
			throw new SDKLoadException(Messages.AbstractSDK_bad_format);
		}

		return sdkNodes;
	}

	/**
	 * Adds new {@link IValidator} to the list of defined validators.
	 *
	 * @param validator - Validator to be added.
	 */
	public void addValidator(IValidator validator) {
		validators.add(validator);
	}

	/**
	 * Adds new {@link RcpStatusHandler} to the list of defined error handlers.
	 *
	 * @param handler - Handler to be added.
	 */
	public void addErrorsHandler(RcpStatusHandler handler) {
		errorsHandlers.add(handler);
	}

	/**
	 * Parses the module references declared in the 'modules' child of the SDK element, if exists.
	 *
	 * @param sdkElement - {@link IConfigurationElement} SDK element, containing the definition of module references.
	 * @return {@link Set} of {@link SdkModule} exposed by the specified element.
	 */
	public Set<SdkModule> parseModules(IConfigurationElement sdkElement) {
		// For anything but an 'sdk' element this returns an immutable empty set, so callers must
		// not add to it.
		if (!"sdk".equals(sdkElement.getName())) { //$NON-NLS-1$
			return Collections.emptySet();
		}

		Set<SdkModule> refModules = new LinkedHashSet<>();
		IConfigurationElement[] modulesElements = sdkElement.getChildren("modules"); //$NON-NLS-1$

		// The element must have exactly one 'modules' child, otherwise there are no modules. The
		// LinkedHashSet keeps declaration order.
		if (modulesElements == null || modulesElements.length != 1) {
			return refModules;
		}

		SdkModuleValidator moduleValidator = new SdkModuleValidator();
		for (IConfigurationElement moduleElement : modulesElements[0].getChildren("module")) { //$NON-NLS-1$
			IStatus validationStatus = moduleValidator.validate(moduleElement);
			if (validationStatus.isOK()) {
				refModules.add(new SdkModule(moduleElement));
			} else {
				SDKSupportPlugin.log(validationStatus);
			}
		}
		return refModules;
	}

	/**
	 * Header creation validates the element and throws before any SDK is built. The hook is
	 * registered only once the SDK exists.
	 */
	private ISDK parseSDKElement(Element sdkElement, IProject project, String alterEnvValue, int origin) throws SDKLoadException {

		TCHolder rootHolder = createToolchainsHolder(sdkElement);
		SDKHeader sdkHeader = createSDKHeader(sdkElement, origin, alterEnvValue);
		ISDKHook sdkHook = createSdkHook(sdkElement, origin);
		Set<SdkModule> modules = parseModules(sdkElement);
		List<TCHolder> toolchainsList = parseSDKContent(sdkElement, sdkHeader, rootHolder, alterEnvValue);
		// null rather than an empty array, so the filter falls back to the header's obsolete
		// toolchain ids.
		TCHolder[] tcs = !toolchainsList.isEmpty() ? toolchainsList.toArray(new TCHolder[toolchainsList.size()]) : null;
		IFilterOptions filter = createFilterOptions(sdkHeader, tcs);
		ISDK sdk = createSDK(sdkHeader, rootHolder, tcs, filter, origin, alterEnvValue, project);
		modules.forEach(module -> sdk.addModule(module));
		SDKHookHandler.INSTANCE.registerSDKHook(sdk, sdkHook);
		return sdk;
	}

	private Set<SdkModule> parseModules(Element sdkElement) {
		Set<SdkModule> modules = new LinkedHashSet<>();
		// This search spans the whole subtree, so a 'modules' element inside a toolchain also
		// counts toward the single one required.
		NodeList modulesElements = sdkElement.getElementsByTagName("modules"); //$NON-NLS-1$
		if (modulesElements.getLength() == 1) {
			Element modulesElement = (Element) modulesElements.item(0);
			NodeList moduleElements = modulesElement.getElementsByTagName("module"); //$NON-NLS-1$
			SdkModuleValidator moduleValidator = new SdkModuleValidator();
			for (int i = 0; i < moduleElements.getLength(); i++) {
				Element moduleElement = (Element) moduleElements.item(i);
				// Only direct 'module' children are taken, not nested ones.
				if (moduleElement.getParentNode().equals(modulesElement)) {
					IStatus validationStatus = moduleValidator.validate(moduleElement);
					if (validationStatus.isOK()) {
						modules.add(new SdkModule(moduleElement));
					} else {
						SDKSupportPlugin.log(validationStatus);
					}
				}
			}
		}
		return modules;
	}

	private SDKHeader createSDKHeader(Element sdkElement, int origin, String alterEnvValue) throws SDKLoadException {

		// Origins 2 and 3 never get a generated environment variable. Origin 6 still does,
		// although it builds the same class.
		boolean isCreateEnv = origin != 3
				&& origin != 2;
		IStatus status = validate(sdkElement);
		if (!status.isOK()) {
			throw new SDKLoadException(status.getMessage());
		}

		SDKHeader sdkHeader = new SDKHeader(isCreateEnv, sdkElement);
		// An environment variable is created only when the descriptor does not supply one.
		// alterEnvValue, when given, replaces the base path as its value.
		if (sdkHeader.getEnv() == null && isCreateEnv) {
			sdkHeader.setEnv(SDKSupportPlugin.createEnvironment(sdkHeader.getName(),
					                                            sdkHeader.getVersion().toString(),
					                                            false,
					                                            true,
					                                            alterEnvValue == null ? sdkHeader.getBasePath() : alterEnvValue,
					                                            sdkHeader.getDescription()));
		}
		return sdkHeader;
	}

	private ISDKHook createSdkHook(Element sdkElement, int origin) throws SDKLoadException {
		// Hooks are honoured only for origin 7. A missing or empty 'hook' attribute means no hook.
		if (7 != origin) {
			return null;
		}
		String sdkHookClassName = sdkElement.getAttribute("hook");
		if (sdkHookClassName == null || sdkHookClassName.isEmpty()) {
			return null;
		}
		try {
			return (ISDKHook) Class.forName(sdkHookClassName).newInstance();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
			throw new SDKLoadException(e.getMessage());
		}
	}

	private TCHolder createToolchainsHolder(Element sdkElement) {
		// The holder with no element collects symbols and content declared at SDK level, outside
		// any toolchain.
		TCHolder toolchainsHolder = new TCHolder(null);
		loadSymbols(sdkElement, toolchainsHolder);
		return toolchainsHolder;
	}

	private TCHolder addDefinedSymbols(TCHolder toolChainHolder, Element sdkElement, String type) {
		NodeList nl = sdkElement.getElementsByTagName(type);
		for (int i = 0; i < nl.getLength(); i++) {
			Element item = (Element) nl.item(i);
			// Only direct children count, so symbols declared inside a toolchain stay with that
			// toolchain's holder.
			if (item.getParentNode().equals(sdkElement)) {
				toolChainHolder.addDefinedSymbols(item.getAttribute("value"), type);
			}
		}
		return toolChainHolder;
	}

	private List<TCHolder> parseSDKContent(Element sdkElement, SDKHeader sdkHeader, TCHolder rootHolder, String alterEnvValue) {

		String path = sdkHeader.getBasePath();
		// A blank base path falls back to the environment variable's value, if there is one.
		if ((path == null || path.trim().isEmpty()) && sdkHeader.getEnv() != null) {
			path = sdkHeader.getEnv().getValue();
		}
		List<TCHolder> toolchainsList = new ArrayList<>();
		// Toolchain elements get their own holders, all other elements go to the root holder
		NodeList children = sdkElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				if (element.getNodeName().equals("toolchain")) {
					TCHolder tcHolder = new TCHolder(element, path, alterEnvValue);
					loadSymbols(element, tcHolder);
					// Toolchains that end up with no content are dropped, so tcs may become null.
					if (!tcHolder.isEmpty()) {
						toolchainsList.add(tcHolder);
					}
				} else {
					// Every non-toolchain child, including 'modules' and symbol elements, is also
					// passed to the root holder.
					rootHolder.process(element, path, alterEnvValue);
				}
			}
		}
		return toolchainsList;
	}

	/**
	 * Both the 'symbols' attribute and 'commonSymbols' children feed the common symbol set. A
	 * 'symbols' element must be a direct child, but its 'symbol' entries may sit at any depth
	 * inside it.
	 */
	private void loadSymbols(Element holderElement, TCHolder toolChainHolder) {
		// Load symbols from the attribute
		toolChainHolder.addDefinedSymbols(holderElement.getAttribute("symbols"), "commonSymbols");
		// Load symbols from the direct child elements
		addDefinedSymbols(toolChainHolder, holderElement, "commonSymbols");
		addDefinedSymbols(toolChainHolder, holderElement, "cCompilerSymbols");
		addDefinedSymbols(toolChainHolder, holderElement, "cppCompilerSymbols");
		addDefinedSymbols(toolChainHolder, holderElement, "assemblerSymbols");

		NodeList symbolsElements = holderElement.getElementsByTagName("symbols");
		for (int i = 0; i < symbolsElements.getLength(); i++) {
			Element symbolsElement = (Element) symbolsElements.item(i);
			if (symbolsElement.getParentNode().equals(holderElement)) {
				NodeList symbolElements = symbolsElement.getElementsByTagName("symbol");
				for (int j = 0; j < symbolElements.getLength(); j++) {
					Element symbolElement = (Element) symbolElements.item(j);
					String symbolName = symbolElement.getAttribute("name");
					String langId = symbolElement.getAttribute("langId");
					SdkSymbolTypes type = SdkSymbolTypes.byName(symbolElement.getAttribute("type"));
					toolChainHolder.addSymbol(symbolName, langId, type);
				}
			}
		}
	}

	private IFilterOptions createFilterOptions(SDKHeader header, TCHolder[] tcs) {
		// Toolchain ids are joined with commas, for example "a" and "b" become "a,b".
		String toolchainsIds = tcs != null ? String.join(",", getToolchainsIds(tcs)) : null;

		return FilterOptions.createFilterOptions(header.getLangs(),  //
				 								 toolchainsIds  == null ? header.getObsoleteToolchainIds() : toolchainsIds,  //
				 								 header.getCores(),  //
				 								 header.getPlatformTarget(),  //
				 								 header.getPlatformHost());
	}

	private String[] getToolchainsIds(TCHolder[] tcs) {
		if (tcs == null || tcs.length == 0) {
			return new String[0];
		}
		String[] toolchainsIds = new String[tcs.length];
		for (int i = 0; i < tcs.length; i++) {
			toolchainsIds[i] = tcs[i].getTCId();
		}
		return toolchainsIds;
	}

	private ISDK createSDK(SDKHeader sdkHeader, TCHolder rootHolder, TCHolder[] tcs, IFilterOptions filter, int origin, String alterEnvValue, IProject project) {
		// Only origins 1, 2, 3, 6 and 7 receive the toolchain holders, and only origin 5 receives
		// the project. Any unlisted origin yields null. A header that names a Git repository
		// makes a Git SDK, whichever loader reads it.
		switch (sdkHeader.isGit() ? ISDK.ORIGIN_GIT : origin) {
		case 1:
			return new GitSDK(sdkHeader, rootHolder, filter,  //
					                         tcs);
		case 2:
		case 3:
		case 6:
			return new ImportSDK(sdkHeader, rootHolder, filter,  //
					                            tcs, alterEnvValue);
		case 4:
			return new ExternalSDK(sdkHeader, rootHolder, filter);

		case 5:
			return new ProjectLocalSDK(project, sdkHeader, rootHolder, filter);
		case 7:
			return new ContributedExternalSdk(sdkHeader, rootHolder, filter, tcs);
		case 8:
			return new InternalSdk(sdkHeader, rootHolder, filter);
		default:
			break;
		}
		return null;
	}

	/**
	 * Creates a document builder factory that does not resolve external entities or DTDs.
	 */
	private static DocumentBuilderFactory createDocumentBuilderFactory() throws ParserConfigurationException {
		// load-external-dtd is an Apache parser feature. A factory that does not recognise it
		// throws ParserConfigurationException, which callers wrap as SDKLoadException.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * @param sdkXmlFile - XML file containing SDKs.
	 * @return {@link String}. XML content generated from XML file.
	 * @throws {@link SDKLoadException} if the loading of the SDK fails for some reason.
	 */
	private String loadSourceXml(final File sdkXmlFile) throws SDKLoadException {

		String sourceXml = null;

		// A missing or unreadable file becomes SDKLoadException. The stream is closed in every
		// case.
		try (FileInputStream fis = new FileInputStream(sdkXmlFile)) {
			sourceXml = SDKUtils.toString(fis);
		} catch (IOException e) {
			throw new SDKLoadException(Messages.AbstractSDK_exception, e);
		}

		return sourceXml;
	}

	/**
	 * With no failing validator this returns OK. The first failure stops the remaining validators
	 * from running.
	 */
	private IStatus validate(Object value) {
		for (IValidator validator : validators) {
			IStatus status = validator.validate(value);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Passes the specified status to all registered error handlers.
	 *
	 * @param status - Status containing the errors.
	 */
	private void handleErrors(IStatus status) {
		for (RcpStatusHandler errorHandler : errorsHandlers) {
			// A failing handler is logged, and the remaining handlers still run.
			try {
				errorHandler.handleStatus(status, null);
			} catch (CoreException ce) {
				SDKSupportPlugin.log(new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueIdentifier(), "Unable to handle error status: " + status, ce));
			}
		}
	}

	/**
	 * Converts the specified {@code error} into instance of {@link IStatus} and adds it to general {@link MultiStatus} object.
	 *
	 * @param error - Status to be added.
	 * @param sdkId - Id of the SDK that generated this status.
	 */
	private void addLoadSDKError(IStatus error, String sdkId) {
		// Severity is forced to ERROR and the message is prefixed with the id, for example "SDK
		// foo: <validator message>".
		errorStatuses.add(new Status(IStatus.ERROR, error.getPlugin(), NLS.bind("SDK {0}: {1}", sdkId, error.getMessage()))); //$NON-NLS-1$
	}
}
