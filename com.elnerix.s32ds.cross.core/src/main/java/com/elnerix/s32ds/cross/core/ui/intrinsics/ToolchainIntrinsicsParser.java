/*
 * Builds a ToolchainsRoot from the Intrinsics extension point. Each toolchain element becomes a
 * ToolchainIntrinsicsHolder. The holder is filled from XML files in the contributing bundle,
 * either directly or through a new named group, and then from inline intrinsic children. Both the
 * configuration-element path and the DOM path end in createIntrinsicDeclaration. The static
 * contributor field is shared state: parse sets it for each extension before that extension's
 * toolchain elements are parsed, and parseIntrinsicsGroup reads it to resolve file paths. Most
 * failures are logged instead of thrown, so parsing continues.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import com.elnerix.s32ds.cross.core.Activator;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for Intrinsics extension point
 */
class ToolchainIntrinsicsParser {
	private static final String ELEMENT_INTRINSICS = "intrinsics";					// Attributes: name, file (path to xml file), group
	private static final String EXT_POINT_ID = "Intrinsics";						// com.elnerix.s32ds.cross.core extension point id
	private static final String ATTRIBUTE_GROUP = "group";
	private static final String ATTRIBUTE_FILE = "file";
	private static final String ELEMENT_TOOLCHAIN = "toolchain";					// Attributes: id (toolchain id), name (toolchain name)
	private static final String ELEMENT_INTRINSIC = "intrinsic";					// Attributes: name, returnType
	private static final String ATTRIBUTE_ID = "id";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_RETURN = "returnType";
    private static final String ELEMENT_PARAMETER = "param";						// Attributes: *type
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ELEMENT_DESCRIPTION = "description";				// Element "description", containing the intrinsic description as text
    private static final String ELEMENT_VALID_FOR = "valid-for";
	private static final String ATTRIBUTE_VALUE = "value";
    private static final String ATTRIBUTE_CHECK = "check";
    private static final String ATTRIBUTE_PROJECT_OPTIONS = "project_options";
    private static final String ELEMENT_PROJECT_OPTION = "project-option";          // Attributes: id, value
	
	/**
	 * Holds the bundle name of the extension being parsed. It is overwritten for each extension,
	 * so it only points to the right bundle while that extension's elements are processed.
	 */
	private static String contributor = null;
	
	/**
	 * Returns a fresh root on every call. If the extension point is not registered, the root is
	 * empty.
	 */
	static ToolchainsRoot parse() {
		ToolchainsRoot tcRoot = new ToolchainsRoot();

		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.elnerix.s32ds.cross.core." + EXT_POINT_ID);
		if (ep != null) {
			for(IExtension ext : ep.getExtensions()) {
				contributor = ext.getContributor().getName();
				for(IConfigurationElement ce : ext.getConfigurationElements()) {
					if(ELEMENT_TOOLCHAIN.equals(ce.getName())) {
 						parseToolchainElement(ce, tcRoot);
					}
				}
			}
		}
		return tcRoot;
	}

	/**
	 * A toolchain element without an id is skipped entirely. Otherwise a holder is registered even
	 * if no intrinsics load into it.
	 */
	private static void parseToolchainElement(IConfigurationElement toolchainCE, ToolchainsRoot tcRoot) {
		String toolchainId = toolchainCE.getAttribute(ATTRIBUTE_ID);
		if (toolchainId == null) {
			return;
		}

		String toolchainName = toolchainCE.getAttribute(ATTRIBUTE_NAME);
		ToolchainIntrinsicsHolder holder = new ToolchainIntrinsicsHolder(toolchainId);
		holder.setToolchainName(toolchainName);
		IConfigurationElement[] xmlfiles = toolchainCE.getChildren(ELEMENT_INTRINSICS);
		String path;
		for (IConfigurationElement c : xmlfiles) {
			path = c.getAttribute(ATTRIBUTE_FILE);
			// Entries without a file path, or with an empty one, contribute nothing.
			if (path == null || path.isEmpty()) {
				continue;
			}
			
			String groupName = c.getAttribute(ATTRIBUTE_NAME);
			// Boolean.parseBoolean is true only for "true" in any letter case. A missing or other
			// value sends the file's intrinsics straight into the holder instead of a new group
			// named by the name attribute.
			if(Boolean.parseBoolean(c.getAttribute(ATTRIBUTE_GROUP))) 
			{
				IIntrinsicsGroup group = new IntrinsicsGroup(groupName);
				parseIntrinsicsGroup(path, group);
				holder.addIntrinsicsGroup(group);
			} else {
				parseIntrinsicsGroup(path, holder);	
			}
		}
		// Inline intrinsic children are added after all files have been read.
		IConfigurationElement[] builtins = toolchainCE.getChildren(ELEMENT_INTRINSIC);
		for (IConfigurationElement c : builtins) {
			parseIntrinsicDefinition(c, holder);
		}
		// Holders are keyed by id, so a later toolchain element with the same id replaces the
		// earlier holder.
		tcRoot.addToolchainIntrinsicsHolder(holder);
	}


	/**
	 * Parameter types keep their declared order, and a param without a type attribute adds a null
	 * entry. A description is used only when there is exactly one description child; none or
	 * several leave it empty.
	 */
	private static void parseIntrinsicDefinition(IConfigurationElement builtinCE, ToolchainIntrinsicsHolder holder) {
		String fName = builtinCE.getAttribute(ATTRIBUTE_NAME);
		String fReturnType = builtinCE.getAttribute(ATTRIBUTE_RETURN);
		List<String> paramsList = new ArrayList<>();
		IConfigurationElement[] params = builtinCE.getChildren(ELEMENT_PARAMETER);
		for (IConfigurationElement param : params) {
			paramsList.add(param.getAttribute(ATTRIBUTE_TYPE));
		}
		String[] fParams = new String[paramsList.size()];
		fParams = paramsList.toArray(fParams);
		
		String fDescription = "";
		IConfigurationElement[] description = builtinCE.getChildren(ELEMENT_DESCRIPTION);
		if (description != null && description.length == 1) {
			fDescription = description[0].getValue();
		}
		
		createIntrinsicDeclaration(holder, fName, fReturnType, fParams, fDescription);
	}
	
	/**
	 * The path is looked up as an entry of the contributor bundle. Any exception while resolving,
	 * reading or parsing is caught and logged, so one bad file does not stop the others.
	 * Declarations added before the failure stay in the group.
	 */
	private static void parseIntrinsicsGroup(String fileName, IIntrinsicsGroup group) {
		try {
			if(Platform.getBundle(contributor) == null) {
				Activator.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.core", "Unable to load intrinsics from " + fileName));
				return;
			}
			URL resolvedUrl = null; 
			resolvedUrl = FileLocator.resolve(Platform.getBundle(contributor).getEntry(fileName));
			URLConnection conn = resolvedUrl.openConnection();
			try (InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);) {

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder parser = factory.newDocumentBuilder();
				// DefaultHandler ignores warnings and recoverable errors but rethrows fatal ones,
				// so only a fatal parse error reaches the catch below.
				parser.setErrorHandler(new DefaultHandler());
				Document dom = parser.parse(bis);
				Element root = dom.getDocumentElement();
				// A file whose root element is not intrinsics is skipped without logging.
				if (ELEMENT_INTRINSICS.equals(root.getNodeName())) {
					// getAttribute returns an empty string when the attribute is absent, so
					// include becomes "". The cast works for both callers because the holder also
					// extends IntrinsicsGroup.
					String includeName = root.getAttribute("include");
					((IntrinsicsGroup)group).setInclude(includeName);
					parseValidForElement(group, root);
					// This search covers all descendants, not only direct children of the root.
					NodeList intrinsics = root.getElementsByTagName(ELEMENT_INTRINSIC);
					for (int i = 0; i < intrinsics.getLength(); i++) {
						Element intrinsic = (Element) intrinsics.item(i);
						parseIntrinsicDefinition(intrinsic, group);
					}
				}
			} 
		} catch (Exception e) {
			Activator.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.core", "Unable to load intrinsics from " + fileName, e));
		}
	}
	
	/**
	 * Only the first valid-for element is read, and only check="project_options" is handled. The
	 * validator then takes the first project-option anywhere in the file, with an empty id or
	 * value if that attribute is missing.
	 */
	private static void parseValidForElement(IIntrinsicsGroup group, Element root) {
		NodeList validForOptions = root.getElementsByTagName(ELEMENT_VALID_FOR);
		if(validForOptions != null && validForOptions.getLength() > 0) {
			Element checkOption = (Element) validForOptions.item(0);
			String checkAttribValue = checkOption.getAttribute(ATTRIBUTE_CHECK);
			if(ATTRIBUTE_PROJECT_OPTIONS.equals(checkAttribValue)) {
				NodeList projectOptions = root.getElementsByTagName(ELEMENT_PROJECT_OPTION);
				if(projectOptions != null && projectOptions.getLength() > 0) {
					Element projectOption = (Element) projectOptions.item(0);
					((IntrinsicsGroup)group).setGroupValidator(((IntrinsicsGroup)group).new SPGroupValidator(projectOption.getAttribute(ATTRIBUTE_ID), projectOption.getAttribute(ATTRIBUTE_VALUE)));
				}
			}
		}
	}

	/**
	 * Unlike the configuration-element variant, a missing name or returnType gives "" rather than
	 * null. Params are collected from all descendants. The first description element is used, with
	 * surrounding whitespace trimmed.
	 */
	private static void parseIntrinsicDefinition(Element intrinsic, IIntrinsicsGroup holder) {
		String fName = intrinsic.getAttribute(ATTRIBUTE_NAME);
		String fReturnType = intrinsic.getAttribute(ATTRIBUTE_RETURN);
		List<String> paramsList = new ArrayList<>();
		NodeList params = intrinsic.getElementsByTagName(ELEMENT_PARAMETER);
		for (int k = 0; k < params.getLength(); k++) {
			paramsList.add(((Element) params.item(k)).getAttribute(ATTRIBUTE_TYPE));
		}
		String[] fParams = new String[paramsList.size()];
		fParams = paramsList.toArray(fParams);
		
		String fDescription = "";
		NodeList description = intrinsic.getElementsByTagName(ELEMENT_DESCRIPTION);
		if (description != null && description.getLength() > 0) {
			fDescription = ((Element) description.item(0)).getTextContent().trim();
		}
		
		createIntrinsicDeclaration(holder, fName, fReturnType, fParams, fDescription);
	}
	
	/**
	 * If the builder throws an IntrinsicDeclarationException, the message is logged and the
	 * intrinsic is dropped, while the others are still added.
	 */
	private static void createIntrinsicDeclaration(IIntrinsicsGroup holder, String name, String returnType, String[] paramTypes, String description) {
		IntrinsicDeclaration declaration;
		try {
			declaration = IntrinsicDeclaration.create(holder)
					.setName(name)
					.setParameterTypes(paramTypes)
					.setReturnType(returnType)
					.setDescription(description);
			
			// Both groups and toolchain holders pass this test, so each declaration gets its
			// container's include name.
			if(holder instanceof IntrinsicsGroup) {
				declaration.setInclude(((IntrinsicsGroup)holder).getInclude());
			}

			holder.addIntrinsicDeclaration(declaration);
		} catch (IntrinsicDeclarationException e) {
			Activator.logError(e.getMessage());
		} 
	}
}
