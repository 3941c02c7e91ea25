/*
 * Collects the SDK content for one toolchain. Source, untyped and linker file paths are kept in
 * plain lists, while headers, binaries and include files go into a resources holder and
 * preprocessor symbols into a symbols holder, next to a project structure. A holder is filled
 * either from a DOM element, one child element at a time through process, or from an extension
 * configuration element, where folder entries are expanded by walking the file system with a path
 * matcher. Callers can then add or replace paths by the type constants, read them back as lists or
 * arrays, and write everything out again as XML under a "toolchain" element.
 */
package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.sdk.internal.ExtendedPath;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.ProjectStructure;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkBinaryFileResource;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkHeaderFileResource;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkHeaderFolderResource;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkIncludeFileResource;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkResource;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkResourcesHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbol;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolTypes;
import com.ralvelor.s32ds.cle.ide.sdk.core.symbols.SdkSymbolsHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Equality and hash code use only the toolchain id and alias, so two holders with different paths
 * or symbols still compare equal.
 */
public class TCHolder {

	public static final String SYMBOLS_ATTRIBUTE_TAG = "symbols";
	public static final String COMMON_SYMBOLS_ATTRIBUTE_TAG = "commonSymbols";
	public static final String C_SYMBOLS_ATTRIBUTE_TAG = "cCompilerSymbols";
	public static final String CPP_SYMBOLS_ATTRIBUTE_TAG = "cppCompilerSymbols";
	public static final String ASM_SYMBOLS_ATTRIBUTE_TAG = "assemblerSymbols";
	
	public static final String SOURCE_PATH_ATTRIBUTE_TAG = "path";
	public static final String SOURCE_COPY_ATTRIBUTE_TAG = "copy";
	public static final String SOURCE_COPY_TO_PROJECT_PATH_ATTRIBUTE_TAG = "copyToProjectPath";
	public static final String RENAME_TO_ATTRIBUTE_TAG = "renameTo"; //to allow renaming files when copying them
	public static final String IS_PUBLIC_ATTRIBUTE_TAG = "isPublic";
	public static final String TO_OPEN_ATTRIBUTE_TAG = "toOpen";

	public static final String SOURCE_FOLDER_ELEMENT_TAG = "sourceFolder";
	public static final String SOURCE_FILE_ELEMENT_TAG = "sourceFile";
	public static final String LINKER_FILE_ELEMENT_TAG = "linkerFile";
	public static final String BINARY_FILE_ELEMENT_TAG = "binaryFile";
	public static final String OTHER_FOLDER_ELEMENT_TAG = "resourceFolder";
	public static final String OTHER_FILE_ELEMENT_TAG = "resourceFile";
	
	public static final String ID_ATTRIBUTE_TAG = "id";
	public static final String ALIAS_ATTRIBUTE_TAG = "alias";
	public static final String VALUE_ATTRIBUTE_TAG = "value";
	
	private final String toolchainId;
	private final String alias;
	/**
	 * Public and returned as-is by getSources, so changes made through either reach this holder;
	 * the extension constructor replaces it with the list built by getPaths.
	 */
	public List<IExtendedPath> srcs = new ArrayList<IExtendedPath>();
	public List<IExtendedPath> hdrs = new ArrayList<IExtendedPath>();
	public List<IExtendedPath> bins = new ArrayList<IExtendedPath>(); 
	/**
	 * Untyped resources; returned as-is by getUntypedResources and replaced by getPaths in the
	 * extension constructor.
	 */
	public List<IExtendedPath> oths = new ArrayList<IExtendedPath>(); 
	/**
	 * Linker file paths; returned as-is by getLinkerFiles.
	 */
	public List<IExtendedPath> ldfs = new ArrayList<IExtendedPath>();
	
	/**
	 * When any of these three is null, its getter returns a fresh empty instance on each call and
	 * does not store it, so additions made to that instance are not kept.
	 */
	private ProjectStructure projectStructure; 
	private SdkResourcesHolder resourcesHolder; 
	private SdkSymbolsHolder symbolsHolder;

	/**
	 * Resource type selectors for addPaths, setPaths, get and getResourceByType; T_INCLUDE_FILES
	 * is understood only by the two getters, and the add and set methods ignore it.
	 */
	public static final int T_SOURCE = 0x00;
	public static final int T_HEADER = 0x01;
	public static final int T_BINARY = 0x02;
	public static final int T_OTHERS = 0x03;
	public static final int T_LINKER = 0x04;
	public static final int T_INCLUDE_FILES = 0x05;
	
	/**
	 * Passed to toArray so results are typed IExtendedPath[]; an empty list hands back this same
	 * shared zero-length array.
	 */
	public static final IExtendedPath[] EMPTY_PATHS = new IExtendedPath[0];
	
	public TCHolder(String tc) {		
		this(tc, null);
	}
	
	/**
	 * Creates all three holders keyed by the toolchain id, so they start out empty.
	 */
	private TCHolder(String toolchainId, String alias) {
		this.toolchainId = toolchainId;
		this.alias = alias;
		this.projectStructure = new ProjectStructure(toolchainId);
		this.resourcesHolder = new SdkResourcesHolder(toolchainId);
		this.symbolsHolder = new SdkSymbolsHolder(toolchainId);
	}

	/**
	 * DOM getAttribute yields an empty string, not null, for a missing attribute, so id and alias
	 * are never null here. Only element children are handed to process, in document order; text
	 * and comment nodes are skipped.
	 */
	public TCHolder(Element e, String path, String env) {
		this(e.getAttribute(ID_ATTRIBUTE_TAG), e.getAttribute(ALIAS_ATTRIBUTE_TAG)); //NON-NLS-1 //NON-NLS-2
		NodeList nlt = e.getChildNodes();
		int nltLen = nlt.getLength();
		for (int k=0;k<nltLen;k++) {
			Node n = nlt.item(k);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) n;
				process(el, path, env);
			}
		}
	}
	
	/**
	 * Does not delegate to the private constructor because the id and alias need checking first
	 * and the project structure is parsed rather than created empty.
	 */
	public TCHolder(IConfigurationElement ce, IPath sdkRootPath) {
		
		//get alias and id
		String id = ce.getAttribute(ID_ATTRIBUTE_TAG);
		String aliasName = ce.getAttribute(ALIAS_ATTRIBUTE_TAG);
		// If either the id or the alias is missing, both are dropped, so the holder ends up keyed
		// by null for both.
		if (aliasName == null || id == null) {
			aliasName = id = null;
		}
		
		this.toolchainId = id;
		this.alias = aliasName;
		this.resourcesHolder = new SdkResourcesHolder(toolchainId);
		this.symbolsHolder = new SdkSymbolsHolder(toolchainId);

		this.projectStructure = ProjectStructure.parse(ce, toolchainId);
		// The sources list built here replaces the empty one from the field initializer.
		srcs = getPaths(ce, sdkRootPath, SOURCE_FOLDER_ELEMENT_TAG, SOURCE_FILE_ELEMENT_TAG, SDKSupportPlugin.sourcesMatcher);

		// Headers, binaries and include files are read by the resources holder itself from the
		// same element.
		getResourcesHolder().setResources(ce, sdkRootPath);
		
		oths = getPaths(ce, sdkRootPath, OTHER_FOLDER_ELEMENT_TAG, OTHER_FILE_ELEMENT_TAG, SDKSupportPlugin.othersMatcher);            
		// An empty folder tag is passed, so linker entries come in through the file tag and no
		// folder is walked.
		ldfs = getPaths(ce, sdkRootPath, "", LINKER_FILE_ELEMENT_TAG, SDKSupportPlugin.ldMatcher);            
		
		//get Symbols from CE
		addSymbols(ce);
	}

	public String getTCId() {
		return toolchainId;
	}

	public String getTCAlias() {
		return alias;
	}

	public void addBinaryFile(SdkResource binaryFile) {
		getResourcesHolder().addResource(binaryFile);
	}
	
	/**
	 * A directory becomes a header folder resource and anything else a header file resource.
	 */
	public void addHeaderPath(IExtendedPath headerPath) {
		getResourcesHolder().addResource(headerPath.isDirectory() ? new SdkHeaderFolderResource(headerPath) : new SdkHeaderFileResource(headerPath));
	}

	public void addHeaderPath(SdkResource headerResource) {
		getResourcesHolder().addResource(headerResource);
	}

	/**
	 * A null list is ignored; each entry is wrapped the same way as in the single-path overload.
	 */
	public void addHeaderPaths(List<IExtendedPath> headerPaths) {
		if (headerPaths != null) {
			headerPaths.stream()
			.map(p -> p.isDirectory() ? new SdkHeaderFolderResource(p) : new SdkHeaderFileResource(p))
			.forEach(resource -> getResourcesHolder().addResource(resource));
		}
	}
	
	/**
	 * Builds a new list from the resources holder on each call, so changes to it do not reach this
	 * holder.
	 */
	public List<IExtendedPath> getHeaderPaths() {
		return getHeaders().stream().map(SdkResource::getPath).collect(Collectors.toList());
	}
	
	public Set<SdkResource> getHeaders() {
		return getResourcesHolder().getHeaders();
	}
	
	public List<IExtendedPath> getSources() {
		return srcs;
	}

	public void addSourcePath(IExtendedPath path) {
		srcs.add(path);
	}
	
	public List<IExtendedPath> getLinkerFiles() {
		return ldfs;
	}

	public void addLinkerFilePath(IExtendedPath path) {
		ldfs.add(path);
	}
	
	/**
	 * Builds a new list on each call, like getHeaderPaths.
	 */
	public List<IExtendedPath> getBinaries() {
		return getResourcesHolder().getBinaryFiles().stream().map(SdkResource::getPath).collect(Collectors.toList());
	}

	public void addBinaryFilePath(IExtendedPath path) {
		getResourcesHolder().addResource(new SdkBinaryFileResource(path));
	}
	
	public List<IExtendedPath> getUntypedResources() {
		return oths;
	}

	public void addUntypedFilePath(IExtendedPath path) {
		oths.add(path);
	}
		
	/**
	 * Null or empty input returns at once. Header and binary paths are wrapped into resources, the
	 * other known types go straight into their lists, and any other type value adds nothing.
	 */
	public void addPaths(List<IExtendedPath> paths, int resourceType) {
		if (paths == null || paths.isEmpty()) return;
		switch (resourceType) {
		case T_SOURCE:
			srcs.addAll(paths);
			break;
		case T_HEADER:
			paths.stream()
			.map(p -> p.isDirectory() ? new SdkHeaderFolderResource(p) : new SdkHeaderFileResource(p))
			.forEach(resource -> getResourcesHolder().addResource(resource));
			break;
		case T_BINARY:
			paths.stream().map(SdkBinaryFileResource::new).forEach(resource -> getResourcesHolder().addResource(resource));
			break;
		case T_OTHERS:
			oths.addAll(paths);
			break;
		case T_LINKER:
			ldfs.addAll(paths);
			break;
		}
	}
	
	/**
	 * Unlike addPaths there is no null check, so a null list fails in every known case. Sources,
	 * others and linker lists are cleared before refilling; headers and binaries are passed to the
	 * resources holder's setResources.
	 */
	public void setPaths(List<IExtendedPath> paths, int resourceType) {
		switch (resourceType) {
		case T_SOURCE:
			srcs.clear();
			srcs.addAll(paths);
			break;
		case T_HEADER:
			getResourcesHolder().setResources(paths.stream().
				map(p -> p.isDirectory() ? new SdkHeaderFolderResource(p) : new SdkHeaderFileResource(p))
				.collect(Collectors.toList()));
			break;
		case T_BINARY:
			getResourcesHolder().setResources(paths.stream().map(SdkBinaryFileResource::new).collect(Collectors.toList()));
			break;
		case T_OTHERS:
			oths.clear();
			oths.addAll(paths);
			break;
		case T_LINKER:
			ldfs.clear();
			ldfs.addAll(paths);
			break;
		}
	}	

	@Deprecated
	public List<String> getDefSymbols() {
		if (symbolsHolder == null) return Collections.emptyList();
		
		return symbolsHolder.getSymbolsByType(SdkSymbolTypes.DEFINED).stream()
				.filter(SdkSymbol::isCommon)
				.map(SdkSymbol::getSymbolName)
				.collect(Collectors.toList());
	}
	
	/**
	 * Hands the raw string to the holder's one-argument addSymbols, with no language or symbol
	 * type given here.
	 */
	public void setDefinedSymbols(String definedSymbolsString) {
		symbolsHolder.addSymbols(definedSymbolsString);
	}

	public void setSymbolsHolder(SdkSymbolsHolder symbolsHolder) {
		this.symbolsHolder = symbolsHolder;
	}
	
	/**
	 * The tag picks the language through getSymbolLang, and the symbol type is always DEFINED.
	 */
	public void addDefinedSymbols(String definedSymbolsString, String tagType) {
		symbolsHolder.addSymbols(definedSymbolsString, getSymbolLang(tagType), SdkSymbolTypes.DEFINED);
	}
	
	public void addSymbol(String symbolName, String langId, SdkSymbolTypes type) {
		symbolsHolder.addSymbols(symbolName, langId, type);
	}

	/**
	 * Same as the string overload but for an already split list of names.
	 */
	public void addDefinedSymbols(List<String> definedSymbols, String type) {
		symbolsHolder.addSymbols(definedSymbols, getSymbolLang(type), SdkSymbolTypes.DEFINED);
	}

	/**
	 * The tag is mapped to a language as above, while the caller chooses the symbol type.
	 */
	public void addSymbols(List<String> symbolNames, String tagType, SdkSymbolTypes type) {
		symbolsHolder.addSymbols(symbolNames, getSymbolLang(tagType), type);
	}
		
	public SdkSymbolsHolder getSymbolsHolder() {
		return this.symbolsHolder != null ? symbolsHolder : new SdkSymbolsHolder(toolchainId);
	}
	
	public SdkResourcesHolder getResourcesHolder() {
		return this.resourcesHolder != null ? resourcesHolder : new SdkResourcesHolder(toolchainId);
	}

	public ProjectStructure getProjectStructure() {
		return projectStructure != null ? projectStructure : new ProjectStructure(toolchainId);
	}
	
	public void addIncludeFile(IExtendedPath includeFilePath) {
		getResourcesHolder().addResource(new SdkIncludeFileResource(includeFilePath));
	}
	
	public void addIncludeFile(SdkResource includeFile) {
		getResourcesHolder().addResource(includeFile);
	}

	/**
	 * A null list becomes an empty list; otherwise the paths are collected into a set, so entries
	 * equal under SdkIncludeFileResource equality are kept once.
	 */
	public void setIncludeFiles(List<IExtendedPath> includeFiles) {
		getResourcesHolder().setIncludeFiles(includeFiles != null ? 
			includeFiles.stream().map(SdkIncludeFileResource::new).collect(Collectors.toSet()) : 
				new ArrayList<SdkResource>());
	}

	public Set<SdkResource> getIncludeFiles() {
		return getResourcesHolder().getIncludeFiles();
	}
	
	/**
	 * With no env the base path is used for relative entries. Folder elements are expanded with a
	 * matcher, file elements are taken as given, and header, binary and include elements are
	 * parsed by the resources holder; any other element name is ignored. A projectStructure
	 * element replaces the one held before.
	 */
	public void process(Element element, String path, String env) {
		
		if (env == null) env = path;
		switch (element.getNodeName()) {
		case "projectStructure": //$NON-NLS-1$ 
			projectStructure = ProjectStructure.parse(element, toolchainId);
			break;
		case SOURCE_FOLDER_ELEMENT_TAG: //$NON-NLS-1$ 
			extractPath(element, env, srcs, SDKSupportPlugin.sourcesMatcher);
			break;
		case SOURCE_FILE_ELEMENT_TAG: //$NON-NLS-1$ 
			extractPath(element, env, srcs, null);
			break;
		case LINKER_FILE_ELEMENT_TAG: //$NON-NLS-1$ 
			extractPath(element, env, ldfs, null);
			break;
		case BINARY_FILE_ELEMENT_TAG: //$NON-NLS-1$ 
		case "headerFolder":
		case "headerFile":
		case "includeFile":
			getResourcesHolder().addResource(element, env);
			break;
		case OTHER_FOLDER_ELEMENT_TAG: //$NON-NLS-1$ 
			extractPath(element, env, oths, SDKSupportPlugin.othersMatcher);
			break;		
		case OTHER_FILE_ELEMENT_TAG: //$NON-NLS-1$ 
			extractPath(element, env, oths, null);
			break;
		default:
		}
	}


	
	/**
	 * Missing attributes read as empty strings, and Boolean.valueOf of an empty string is false,
	 * so copy, toOpen and isPublic default to false.
	 */
	private static void extractPath(Element e, String newPath, Collection<IExtendedPath> lst, PathMatcher matcher) {
		String path = e.getAttribute(SOURCE_PATH_ATTRIBUTE_TAG);
        boolean copy = Boolean.valueOf(e.getAttribute(SOURCE_COPY_ATTRIBUTE_TAG)).booleanValue();
        String copyToProjectPath = e.getAttribute(SOURCE_COPY_TO_PROJECT_PATH_ATTRIBUTE_TAG);
        Boolean toOpen = Boolean.valueOf(e.getAttribute(TO_OPEN_ATTRIBUTE_TAG)).booleanValue();
        Boolean isPublic = Boolean.valueOf(e.getAttribute(IS_PUBLIC_ATTRIBUTE_TAG)).booleanValue();
        String renameTo = e.getAttribute(RENAME_TO_ATTRIBUTE_TAG);
		String fullPath = path;
		if (newPath != null) {
			// A path already starting with the base is kept; otherwise, for example, base "C:\sdk"
			// and path "src\a.c" give "C:\sdk/src\a.c", then "C:/sdk/src/a.c" after the backslash
			// replacement.
			fullPath = path.startsWith(newPath) ? path : String.format("%s/%s", newPath, path).replace('\\', '/'); //NON-NLS-1$
		}
		// Folders are joined through IPath.append and walked, so fullPath is used only for single
		// files, which are stored as non-directories.
		if (matcher != null) {
			IPath sourcePath = new Path(newPath).append(Path.fromOSString(path));
			processFolder(lst, sourcePath, copy, copyToProjectPath, renameTo, isPublic, toOpen, matcher);
		} else {
			lst.add(ExtendedPath.fromOSString(fullPath, copy, copyToProjectPath, renameTo, isPublic, toOpen, false));
		}
	}
	
	/**
	 * Counts as empty only when the three lists and all three holders are empty; id and alias are
	 * not looked at.
	 */
	public boolean isEmpty() {
		if (srcs.isEmpty() && oths.isEmpty() && ldfs.isEmpty() &&  
				getResourcesHolder().isEmpty() && getSymbolsHolder().isEmpty() &&
				getProjectStructure().isEmpty()) return true;
		return false;
	}

	/**
	 * Writes symbols, project structure, sources, resources, others and linker files in that order
	 * under the given element. Every sources entry, whether a folder or a file found under one, is
	 * written with the source file tag, and process reads that tag back as a plain file path.
	 */
	public void convertResourcesToXml(Document document, Element sdkElement, IPath sdkPath) {
		
		// append symbols section
		getSymbolsHolder().convertToXml(document, sdkElement);
		
		// append projectStructure
		getProjectStructure().convertToXml(document, sdkElement);
			
		//add source folders and files elements to sdk element
		appendChildren(document, sdkElement, sdkPath, srcs, SOURCE_FILE_ELEMENT_TAG);
		
		// append all resources
		getResourcesHolder().convertToXml(document, sdkElement, sdkPath);
			
		appendChildren(document, sdkElement, sdkPath, oths, OTHER_FILE_ELEMENT_TAG);

		appendChildren(document, sdkElement, sdkPath, ldfs, LINKER_FILE_ELEMENT_TAG);

	}

	public void convertToXml(Document document, Element sdkElement, IPath sdkPath) {

		// The toolchain element is filled first and appended to the SDK element only at the end.
		Element tcElement = document.createElement("toolchain"); //$NON-NLS-1$
		tcElement.setAttribute(ID_ATTRIBUTE_TAG, toolchainId);
		tcElement.setAttribute(ALIAS_ATTRIBUTE_TAG, alias);
		
		convertResourcesToXml(document, tcElement, sdkPath);

		sdkElement.appendChild(tcElement);		
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Tool Chain Holder ALIAS = ").append(alias); //$NON-NLS-1$
		sb.append(" TOOLCHAIN = ").append(toolchainId); //$NON-NLS-1$
		sb.append(" SOURCES = ").append(Arrays.toString(srcs.toArray())); //$NON-NLS-1$
		sb.append(getResourcesHolder().toString());
		sb.append(" RESOURCES = ").append(Arrays.toString(oths.toArray())); //$NON-NLS-1$
		sb.append(" LINKER LD FILES = ").append(Arrays.toString(ldfs.toArray())); //$NON-NLS-1$
		sb.append(getSymbolsHolder().toString());
		sb.append(getProjectStructure().toString());
		sb.append(" END."); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Each path is written relative to sdkPath. The copy flag is always written, copyToProjectPath
	 * and renameTo only when non-empty, and isPublic and toOpen not at all, so they read back as
	 * false.
	 */
	private static void appendChildren(Document document, Element sdkElement, IPath sdkPath, Collection<IExtendedPath> paths, String fileTag) {
		Element se;
		IExtendedPath extPath;
		IPath path;
		for (Iterator<IExtendedPath> i = paths.iterator(); i.hasNext();) {
			extPath = i.next();
			se = document.createElement(fileTag);
			//set relative path to SDK
			path = extPath.makeRelativeTo(sdkPath);
			se.setAttribute(SOURCE_PATH_ATTRIBUTE_TAG, path.toOSString());
			se.setAttribute(SOURCE_COPY_ATTRIBUTE_TAG, Boolean.toString(extPath.isCopy()));
			String copyPath = extPath.copyPath();
			if (copyPath != null && !copyPath.isEmpty()) se.setAttribute(SOURCE_COPY_TO_PROJECT_PATH_ATTRIBUTE_TAG, copyPath);
			String renameTo = extPath.renameTo();
			if (renameTo != null && !renameTo.isEmpty()) se.setAttribute(RENAME_TO_ATTRIBUTE_TAG, renameTo);		
			sdkElement.appendChild(se);
		}		
	}

	/**
	 * Empties every list and holder but keeps the id and alias, so equality and hash code stay the
	 * same.
	 */
	public void clear() {
		srcs.clear();
		oths.clear();
		ldfs.clear();
		getResourcesHolder().clear();
		getSymbolsHolder().clear();
		getProjectStructure().clear();
	}
	
	/**
	 * Folder and file children are merged into one array with folders first, so an index below
	 * foldersLength marks a folder to walk and any later index a single file.
	 */
	private static List<IExtendedPath> getPaths(IConfigurationElement ce, IPath sdkRootPath, String folderElementTag, String fileElementTag, PathMatcher matcher) {

        IConfigurationElement[] folders = ce.getChildren(folderElementTag);
        IConfigurationElement[] files = ce.getChildren(fileElementTag);
        IConfigurationElement[] srcs = new IConfigurationElement[folders.length + files.length];
        final int foldersLength = folders.length;
		System.arraycopy(folders, 0, srcs, 0, foldersLength);
		System.arraycopy(files, 0, srcs, foldersLength, files.length);
		files = null;
		folders = null;
		
		List<IExtendedPath> sdkPaths = new ArrayList<IExtendedPath>();
		for (int i=0;i<srcs.length;i++) {
			IConfigurationElement sce = srcs[i];
            String path = sce.getAttribute(SOURCE_PATH_ATTRIBUTE_TAG);
            if (path != null) {
            	// Leading slashes and backslashes are stripped so the path appends below the SDK
            	// root, but one character is always kept: "//src" becomes "src" while "/" stays
            	// "/".
            	while (path.length() > 1 && (path.charAt(0) == '/' || path.charAt(0) == '\\')) { //$NON-NLS-1$
            		path = path.substring(1);
            	}
            }
            boolean copy = Boolean.valueOf(sce.getAttribute(SOURCE_COPY_ATTRIBUTE_TAG)).booleanValue();
            Boolean toOpen = Boolean.valueOf(sce.getAttribute(TO_OPEN_ATTRIBUTE_TAG)).booleanValue();
            Boolean isPublic = Boolean.valueOf(sce.getAttribute(IS_PUBLIC_ATTRIBUTE_TAG)).booleanValue();
            String renameTo = sce.getAttribute(RENAME_TO_ATTRIBUTE_TAG);
            String copyToProjectPath = sce.getAttribute(SOURCE_COPY_TO_PROJECT_PATH_ATTRIBUTE_TAG);
            // The parameter sdkRootPath is used as given; sourcePath is the SDK root joined with
            // the cleaned path.
            IPath sourcePath = sdkRootPath.append(Path.fromOSString(path));
            if (i  >= foldersLength) {
            	sdkPaths.add(ExtendedPath.fromOSString(sourcePath.toOSString(), copy, copyToProjectPath, renameTo, isPublic, toOpen, false));
            } else {
            	processFolder(sdkPaths, sourcePath, copy, copyToProjectPath, renameTo, isPublic, toOpen, matcher);
            }
		}	
		return sdkPaths;
	}

	/**
	 * The folder itself is added first with the directory flag set, then each file anywhere below
	 * it whose name matches. A folder that does not exist adds only its own entry. On IOException
	 * the error is logged and the entries found before it are kept.
	 */
	public static void processFolder(final Collection<IExtendedPath> paths, IPath src,
			final boolean copy, final String copyDest, final String renameTo, final boolean isPublic, 
			final boolean toOpen, final PathMatcher matcher) {
		paths.add(ExtendedPath.fromOSString(src.toOSString(), copy, copyDest, renameTo, isPublic, toOpen, true));
		
		File file = src.toFile();
		if(!file.exists()) {
			return;
		}
		String absolutePath = file.getAbsolutePath();
		try {
			// SimpleFileVisitor rethrows when a file cannot be visited, which ends the walk and
			// lands in the catch below.
			Files.walkFileTree(Paths.get(absolutePath), new SimpleFileVisitor<java.nio.file.Path>() {
				@Override
				public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) throws IOException {
		             // Only the file name is matched, not the full path, so a pattern applies to
		             // files at any depth below the folder.
		             if (matcher.matches(file.getFileName())) {
		            		paths.add(ExtendedPath.fromOSString(file.toString(), copy, copyDest, renameTo, isPublic, toOpen, false));
		             }
		             return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			SDKSupportPlugin.error(e);
		}	
	}

	/**
	 * Only headers and include files are held as resource sets here; every other type yields an
	 * empty immutable set.
	 */
	public Set<SdkResource> getResourceByType(int type) {
		switch (type) {
		case T_HEADER:
			return getResourcesHolder().getHeaders();
		case T_INCLUDE_FILES:
			return getResourcesHolder().getIncludeFiles();
		default:
			return Collections.emptySet();
		}
	}
	
	/**
	 * Returns a new array on each call for the six known types; any other value gives the shared
	 * empty array.
	 */
	public IExtendedPath[] get(int type) {
		switch (type) {
		case T_SOURCE:
			return srcs.toArray(EMPTY_PATHS);
		case T_HEADER:			
			return getResourcesHolder().getHeaders().stream().map(SdkResource::getPath).collect(Collectors.toList()).toArray(EMPTY_PATHS);
		case T_BINARY:
			return getResourcesHolder().getBinaryFiles().stream().map(SdkResource::getPath).collect(Collectors.toList()).toArray(EMPTY_PATHS);
		case T_OTHERS:
			return oths.toArray(EMPTY_PATHS);
		case T_LINKER:
			return ldfs.toArray(EMPTY_PATHS);
		case T_INCLUDE_FILES:
			return getResourcesHolder().getIncludeFiles().stream().map(SdkResource::getPath).collect(Collectors.toList()).toArray(EMPTY_PATHS);
		default:
		}
		return EMPTY_PATHS;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alias == null) ? 0 : alias.hashCode());
		result = prime * result + ((toolchainId == null) ? 0 : toolchainId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TCHolder other = (TCHolder) obj;
		if (alias == null) {
			if (other.alias != null)
				return false;
		} else if (!alias.equals(other.alias))
			return false;
		if (toolchainId == null) {
			if (other.toolchainId != null)
				return false;
		} else if (!toolchainId.equals(other.toolchainId))
			return false;
		return true;
	}	
	
	/**
	 * Symbols come from three places in turn: the "symbols" attribute string, treated as common;
	 * children named by each of the four symbol tags; and "symbol" elements inside "symbols"
	 * children whose parent is this holder element.
	 */
	private void addSymbols(IConfigurationElement holderElement) {
		addDefinedSymbols(
			holderElement.getAttribute(SYMBOLS_ATTRIBUTE_TAG),
			COMMON_SYMBOLS_ATTRIBUTE_TAG
		);
		
		addDefinedSymbols(holderElement, COMMON_SYMBOLS_ATTRIBUTE_TAG);
		addDefinedSymbols(holderElement, C_SYMBOLS_ATTRIBUTE_TAG);
		addDefinedSymbols(holderElement, CPP_SYMBOLS_ATTRIBUTE_TAG);
		addDefinedSymbols(holderElement, ASM_SYMBOLS_ATTRIBUTE_TAG);

		Arrays.stream(holderElement.getChildren(SYMBOLS_ATTRIBUTE_TAG))
			.filter(symbolsElement -> symbolsElement.getParent().equals(holderElement))
			.flatMap(symbolsElement -> Arrays.stream(symbolsElement.getChildren("symbol")))
			.forEach(this::addSymbol);
	}
	
	/**
	 * Each child's value attribute becomes one DEFINED symbol in the language the tag maps to; a
	 * missing value gives a null name.
	 */
	private void addDefinedSymbols(IConfigurationElement ce, String type) {
		IConfigurationElement[] elements = ce.getChildren(type);
		for (int i=0; i<elements.length; i++) {
			String symbolName = elements[i].getAttribute(VALUE_ATTRIBUTE_TAG);
			SdkSymbol symbol = new SdkSymbol(symbolName, getSymbolLang(type), symbolsHolder);
			symbolsHolder.addSymbol(symbol, SdkSymbolTypes.DEFINED);
		}
	}
	
	/**
	 * Name, language and type are read from the element, and the type name is resolved with
	 * SdkSymbolTypes.byName.
	 */
	private void addSymbol(IConfigurationElement symbolElement) {
		String symbolName = symbolElement.getAttribute("name"); //NON-NLS-1 //NON-NLS-2
		String langId = symbolElement.getAttribute("langId"); //NON-NLS-1 //NON-NLS-2
		SdkSymbolTypes type = SdkSymbolTypes.byName(symbolElement.getAttribute("type")); //NON-NLS-1 //NON-NLS-2
		addSymbol(symbolName, langId, type);
	}
	
	/**
	 * Common symbols and any unrecognised tag map to the empty language string.
	 */
	private String getSymbolLang(String tag) {
		switch (tag) {
		case C_SYMBOLS_ATTRIBUTE_TAG:
			return "c"; //NON-NLS-1
		case CPP_SYMBOLS_ATTRIBUTE_TAG:
			return "cpp"; //NON-NLS-1
		case ASM_SYMBOLS_ATTRIBUTE_TAG:
			return "asm"; //NON-NLS-1
		case COMMON_SYMBOLS_ATTRIBUTE_TAG: //NON-NLS-1
		default:
			return "";
		}
	}

}
