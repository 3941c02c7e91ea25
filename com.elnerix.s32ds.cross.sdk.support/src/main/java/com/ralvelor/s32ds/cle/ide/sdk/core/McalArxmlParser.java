/*
 * Collects the file paths listed in AUTOSAR .arxml descriptors under a folder tree and groups them
 * by kind. parse walks the tree and hands each .arxml file to parseArxmlFile. That method reads a
 * module name and SHORT-LABEL paths from the DOM and passes each path to addMcalFile or
 * addConfigFile, which sort it by extension into lists of the shared result map. Each path is
 * stored as the module name joined with the label, whose '::' separators become the platform file
 * separator. A failure in one file is logged and the walk goes on with the next file.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class McalArxmlParser {

	/**
	 * Keys of the map returned by parse; a key is present only after at least one path of that
	 * kind was added.
	 */
	public static final String MCAL_HEADER_FILE = "MCAL_HEADER_FILE";
	public static final String MCAL_SOURCE_FILE = "MCAL_SOURCE_FILE";
	public static final String MCAL_RESOURCE_FILE = "MCAL_RESOURCE_FILE";

	public static final String MCAL_CONFIG_HEADER_FILE = "MCAL_CONFIG_HEADER_FILE";
	public static final String MCAL_CONFIG_SOURCE_FILE = "MCAL_CONFIG_SOURCE_FILE";

	private static final String AUTOSAR_ELEMENT = "AUTOSAR";
	private static final String AUTOSAR_ENGINEERING_OBJECT_ELEMENT = "AUTOSAR-ENGINEERING-OBJECT";
	private static final String ARTIFACT_DESCRIPTOR_ELEMENT = "ARTIFACT-DESCRIPTOR";
	private static final String SHORT_LABEL_ELEMENT = "SHORT-LABEL";
	private static final String SHORT_NAME_ELEMENT = "SHORT-NAME";

	/**
	 * Each pattern is matched against the whole path string; [ \S] admits spaces but no other
	 * whitespace, so a path containing a tab matches none of them.
	 */
	private static final String ARXML_FILES_REGEX = "regex:([ \\S]+(\\.arxml)$)";
	private static final PathMatcher ARXML_FILES_MATCHER = FileSystems.getDefault()
			.getPathMatcher(ARXML_FILES_REGEX);

	private static final String HEADER_FILES_REGEX = "regex:([ \\S]+(\\.(h|hpp|hxx|hh))$)";
	private static final PathMatcher HEADERS_MATCHER = FileSystems.getDefault()
			.getPathMatcher(HEADER_FILES_REGEX);

	private static final String SOURCE_FILES_REGEX = "regex:([ \\S]+(\\.(c|cpp|cc|C|cxx))$)";
	private static final PathMatcher SOURCE_MATCHER = FileSystems.getDefault()
			.getPathMatcher(SOURCE_FILES_REGEX);

	/**
	 * Matches any path that does not end in one of the listed C/C++ source or header extensions,
	 * in .a, .so, .la or .ld, or in a backslash; e.g. Mod/doc/x.txt matches, Mod/lib/x.a does not.
	 */
	private static final String RESOURCE_FILES_REGEX = "regex:([ \\S]+(?<!(\\.c$|\\.cpp$|\\.cc$|\\.C$|\\.cxx$|\\.h$|\\.hpp$|\\.hxx$|\\.hh$|\\.a$|\\.so$|\\.la$|\\.ld$|\\\\$)))";
	private static final PathMatcher RESOURCES_MATCHER = FileSystems.getDefault()
			.getPathMatcher(RESOURCE_FILES_REGEX);

	/**
	 * Segment separator inside SHORT-LABEL paths, as in include::Foo.h.
	 */
	private static final String ARXML_FILE_SEPARATOR = "::";

	private Path mcalFolderPath;
	/**
	 * Shared by every parsed file; the key order follows the first path added of each kind.
	 */
	private Map<String, List<String>> result;

	public McalArxmlParser(String mcalFolderPath) {
		this.mcalFolderPath = Paths.get(mcalFolderPath);
		result = new LinkedHashMap<>();
	}

	/**
	 * Adds to the same map on each call without clearing it, so a second call adds every path
	 * again.
	 */
	public Map<String, List<String>> parse() {
		this.parseMcalFolder(mcalFolderPath.toFile());
		return result;
	}

	private void parseMcalFolder(File folder) {
		Path folderPath = folder.toPath();
		try {
			Files.walkFileTree(folderPath, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path path, BasicFileAttributes attrs)
						throws IOException {
					// Only entries whose path ends in .arxml are parsed, in walk order, which sets
					// the order of paths within each list.
					if (ARXML_FILES_MATCHER.matches(path)) {
						parseArxmlFile(path.toFile());
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc)
						throws IOException {
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path path, IOException exc) {
					// An entry whose attributes cannot be read is skipped and the walk continues
					// instead of stopping.
					return FileVisitResult.SKIP_SUBTREE;
				}
			});
		} catch (IOException ioe) {
			// Paths gathered before the walk failed stay in result and are still returned by
			// parse.
			SDKSupportPlugin.log(new Status(IStatus.ERROR,
					"com.elnerix.s32ds.cross.sdk.support", NLS.bind(
							"Unable to parse folder {0}: error occured", folder), ioe));
		}
	}

	/**
	 * Any exception here, including XML errors and failures inside getModuleName, is logged with
	 * the file name and ends work on this file only; paths already added from it stay in result.
	 */
	private void parseArxmlFile(File arxmlFile) {
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(arxmlFile))) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Block external entities and DTD loading
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
			// only malformed XML aborts the file, ending in the catch below.
			parser.setErrorHandler(new DefaultHandler());
			Document document = parser.parse(bis);
			Element root = document.getDocumentElement();
			// Files whose root element is not AUTOSAR are skipped without a log entry.
			if (!AUTOSAR_ELEMENT.equals(root.getNodeName())) {
				return;
			}

			NodeList childNodes = root.getChildNodes();
			if (childNodes.getLength() == 0) {
				return;
			}

			// Set from the first engineering object that yields a name and reused for the rest of
			// the file, artifact descriptors included; if none yields one, nothing from this file
			// is added.
			String moduleName = null;
			NodeList autosarEngineeringObjectElements = root
					.getElementsByTagName(AUTOSAR_ENGINEERING_OBJECT_ELEMENT);
			for (int i = 0; i < autosarEngineeringObjectElements.getLength(); ++i) {
				Element autosarEngineeringObjectElement = (Element) autosarEngineeringObjectElements
						.item(i);

				if (moduleName == null) {
					moduleName = getModuleName(autosarEngineeringObjectElement);
					if (moduleName == null) {
						continue;
					}
					// Every underscore becomes _TS_, e.g. A_B_C gives A_TS_B_TS_C; an empty name
					// stays empty and is skipped below.
					moduleName = moduleName.replace("_", "_TS_");
				}

				NodeList shortLabelElements = autosarEngineeringObjectElement
					.getElementsByTagName(SHORT_LABEL_ELEMENT);
				if (shortLabelElements.getLength() > 0) {
					// Only the first SHORT-LABEL in document order is used, and nested elements
					// are searched too.
					String filePath = shortLabelElements.item(0).getTextContent();
					if (moduleName == null || moduleName.isEmpty() || filePath == null || filePath
							.isEmpty()) {
						continue;
					}

					this.addMcalFile(moduleName, getOsPath(filePath));
				}
			}

			// Labels found here count as configuration files; a path that is neither header nor
			// source is dropped rather than kept as a resource.
			NodeList artifactDescriptorElements = root
					.getElementsByTagName(ARTIFACT_DESCRIPTOR_ELEMENT);
			for (int i = 0; i < artifactDescriptorElements.getLength(); ++i) {
				Element artifactDescriptorElement = (Element) artifactDescriptorElements.item(i);
				NodeList shortLabelElements = artifactDescriptorElement
					.getElementsByTagName(SHORT_LABEL_ELEMENT);
				if (shortLabelElements.getLength() > 0) {
					String filePath = shortLabelElements.item(0).getTextContent();

					if (moduleName == null || moduleName.isEmpty() || filePath == null || filePath
							.isEmpty()) {
						continue;
					}

					this.addConfigFile(moduleName, getOsPath(filePath));
				}
			}

		} catch (Exception ex) {
			// The log entry carries the file name and the exception.
			SDKSupportPlugin.log(new Status(IStatus.ERROR,
					"com.elnerix.s32ds.cross.sdk.support", NLS.bind(
							"Unable to parse .arxml file {0}", arxmlFile), ex));
		}
	}

	/*
	 * Walks up from the engineering object to the enclosing AR-PACKAGE and
	 * takes the first SHORT-NAME found under it.
	 */
	private String getModuleName(Element autosarEngineeringObjectElement) {
		String moduleName = null;
		// Expects eight element ancestors; in a shallower tree a parent is a Document or null, and
		// the resulting cast or null-pointer exception is caught in parseArxmlFile, which logs it
		// and stops reading that file.
		Element artifactDescriptors = (Element) autosarEngineeringObjectElement
				.getParentNode();
		Element codeElements = (Element) artifactDescriptors
				.getParentNode();
		Element codeDescriptors = (Element) codeElements
				.getParentNode();
		Element bswImplementation = (Element) codeDescriptors
				.getParentNode();
		Element elements = (Element) bswImplementation
				.getParentNode();
		Element arPackageElement1 = (Element) elements
				.getParentNode();
		Element arPackagesElement = (Element) arPackageElement1
				.getParentNode();
		Element arPackageElement2 = (Element) arPackagesElement
				.getParentNode();
		// getElementsByTagName searches every descendant in document order, so the first
		// SHORT-NAME need not be a direct child.
		NodeList shortNameElements = arPackageElement2
				.getElementsByTagName(SHORT_NAME_ELEMENT);
		if (shortNameElements != null && shortNameElements.getLength() > 0) {
			moduleName = shortNameElements.item(0).getTextContent();
		}
		return moduleName;
	}

	private void addMcalFile(String moduleName, String mcalFilePath) {
		// The argument was already converted by the caller; with no '::' left, getOsPath returns
		// it unchanged. E.g. module Mod_TS_A and label include::Foo.h give Mod_TS_A/include/Foo.h
		// on Unix.
		Path path = Paths.get(moduleName, getOsPath(mcalFilePath));

		// Tested in this order, so header and source paths never reach the resource pattern; a
		// path matching none, such as a .a library, is dropped, and a repeated label is added
		// again.
		if (HEADERS_MATCHER.matches(path)) {
			result.computeIfAbsent(MCAL_HEADER_FILE, key -> new ArrayList<>()).add(path.toString());
		} else if (SOURCE_MATCHER.matches(path)) {
			result.computeIfAbsent(MCAL_SOURCE_FILE, key -> new ArrayList<>()).add(path.toString());
		} else if (RESOURCES_MATCHER.matches(path)) {
			result.computeIfAbsent(MCAL_RESOURCE_FILE, key -> new ArrayList<>()).add(path.toString());
		}
	}

	private void addConfigFile(String moduleName, String configFilePath) {
		Path path = Paths.get(moduleName, getOsPath(configFilePath));

		if (HEADERS_MATCHER.matches(path)) {
			result.computeIfAbsent(MCAL_CONFIG_HEADER_FILE, key -> new ArrayList<>()).add(path.toString());
		} else if (SOURCE_MATCHER.matches(path)) {
			result.computeIfAbsent(MCAL_CONFIG_SOURCE_FILE, key -> new ArrayList<>()).add(path.toString());
		}
	}

	/**
	 * Splits on '::', appends File.separator after each segment, then deletes the last one; e.g.
	 * a::b::c.h becomes a, b, c.h, then a\b\c.h\ and finally a\b\c.h on Windows. split drops
	 * trailing empty segments.
	 */
	private String getOsPath(String arxmlPath) {
		StringBuilder sb = new StringBuilder();
		Arrays.stream(arxmlPath.split(ARXML_FILE_SEPARATOR)).forEach(
				segment -> sb.append(segment).append(
						File.separator));
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

}
