package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.internal.AbstractSDK;
import com.elnerix.s32ds.cross.sdk.internal.AvailableSDKFilter;
import com.elnerix.s32ds.cross.sdk.internal.ExtendedPath;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.processors.ISourcePathProcessor;
import com.elnerix.s32ds.cross.sdk.processors.OpenProcessor;
import com.elnerix.s32ds.cross.sdk.processors.RemoveProcessor;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.SdkResource;
import com.ralvelor.s32ds.cle.runtime.resource.sdk.ResourceSdkKind;

import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

/**
 * The <code>SDKResourcesHandler</code> class is responsible for SDK resources management.
 * 
 */
public class SDKResourcesHandler {

    /**
     * Singleton instance of {@link SDKResourcesHandler}.
     */
    public static final SDKResourcesHandler INSTANCE = new SDKResourcesHandler();

    /**
     * Name of the path variable used for resources copied into the project, expanded through the
     * string variable manager in generateResourcePathString.
     */
    private static final String PROJ_DIR_PATH = "ProjDirPath";

    /**
     * Retrieves a target file representation from an <code>IExtendedPath</code> object.
     * 
     * @param sdkFile the SDK file
     * @param sdk the SDK
     * @param project the project
     * @return an <code>IFile</code> object
     */
    public IFile getTargetFile(IExtendedPath sdkFile, ISDK sdk, IProject project) {
        // The cast fails with ClassCastException when sdkFile is a directory, because then an
        // IFolder is resolved. A null result passes through as null.
        return (IFile) getTargetResource(sdkFile, sdk, project);
    }

    /**
     * Retrieves a target resource representation from an <code>IExtendedPath</code> object.
     * 
     * @param sdkResource the SDK resource
     * @param sdk the SDK
     * @param project the project
     * @return an <code>IResource</code> object
     */
    public IResource getTargetResource(IExtendedPath sdkResource, ISDK sdk, IProject project) {
        return getTargetResource(sdkResource, sdk, project, null);
    }

    /**
     * Retrieves a target resource representation from an <code>IExtendedPath</code> object.
     * 
     * @param sdkResource the SDK file
     * @param sdk the SDK
     * @param project the project
     * @param holderSdk the parent SDK
     * @return an <code>IResource</code> object
     */
    public IResource getTargetResource(IExtendedPath sdkResource, ISDK sdk, IProject project, ISDK holderSdk) {
        IResource targetResource = null;

        String copyPath = sdkResource.copyPath();
        String renameTo = sdkResource.renameTo();

        // Copying to the project root yields a resource directly under the project, an IFolder for
        // a directory and an IFile otherwise, named by renameTo or else by the source's last segment.
        if (isCopyToProjectRoot(copyPath)) {
            String targetName = isRenamed(renameTo) ? renameTo : sdkResource.lastSegment();
            targetResource = sdkResource.toFile().isDirectory() ? project.getFolder(targetName) : project.getFile(targetName);
        } else {
            IPath srcRelPath = sdkResource.makeRelativeTo(SDKSupportPlugin.getEclipsePath(sdk));
            IFolder targetFolder;
            try {
                // Any failure here is logged and the method returns null.
                targetFolder = getFolder(srcRelPath, copyPath, sdk, project, holderSdk);
                String targetResourceName = srcRelPath.lastSegment();

                // lastSegment is null when the resource is the SDK root itself, so no target is
                // resolved.
                if (targetFolder != null && targetResourceName != null) {
                    if (sdkResource.toFile().isDirectory()) {
                        targetResource = isRenamed(renameTo) ? targetFolder.getFolder(renameTo) : targetFolder.getFolder(targetResourceName);
                    } else {
                        targetResource = isRenamed(renameTo) ? targetFolder.getFile(renameTo) : targetFolder.getFile(targetResourceName);
                    }
                }
            } catch (Exception e) {
                SDKSupportPlugin.error(e);
            }
        }

        return targetResource;
    }

    /**
     * Removes resources from the given project.
     * 
     * @param sdk the SDK 
     * @param project the project
     * @param toolChainId the toolchain ID
     */
    public void removeResourcesFromProject(ISDK sdk, IProject project, String toolChainId) {
        IFolder projectSdkFolder = project.getFolder(sdk.getTargetFolderName());
        // A virtual SDK folder in the project holds no copies of SDK resources, so there is
        // nothing to delete.
        if (projectSdkFolder.isVirtual()) {
            return;
        }

        List<IExtendedPath> toRemove = Arrays.stream(sdk.getResources(toolChainId)).flatMap(Arrays::stream).collect(Collectors.toList());
        if (toRemove.isEmpty()) {
            return;
        }

        Map<IEnvironment, Set<IExtendedPath>> pathsToRemove = sdk.getModules().getPathsGroupByEnvironment(toRemove);

        if (pathsToRemove == null || pathsToRemove.isEmpty()) {
            return;
        }

        ISourcePathProcessor removeProcessor = new RemoveProcessor();

        // Paths are grouped by environment. Paths of the SDK's own environment resolve against the
        // SDK itself. Paths of a referenced SDK resolve with this SDK as holder, which places them
        // under this SDK's target folder.
        pathsToRemove.getOrDefault(sdk.getEnv(), Collections.emptySet())
        .forEach(path -> removeResource(this.getTargetResource(path, sdk, project), removeProcessor));

        // Removal visits every referenced SDK. Opening visits only those that pass
        // AvailableSDKFilter.
        for (ISDK refSdk : sdk.getModules().getRefModulesSdks()) {
            pathsToRemove.getOrDefault(refSdk.getEnv(), Collections.emptySet())
            .forEach(path -> removeResource(this.getTargetResource(path, refSdk, project, sdk), removeProcessor));
        }
    }

    /**
     * Opens the target resources.
     * 
     * @param sdk the SDK
     * @param project the project
     * @param toolChainId the tool chain ID
     * @return <code>true</code> if resources have been opened, <code>false</code> otherwise
     */
    public boolean openTargetResources(ISDK sdk, IProject project, String toolChainId) {
        List<IExtendedPath> toOpen = Arrays.stream(sdk.getResources(toolChainId)).
                flatMap(Arrays::stream).
                filter(IExtendedPath::toOpen).
                collect(Collectors.toList());
        if (toOpen.isEmpty()) {
            return false;
        }

        Map<IEnvironment, Set<IExtendedPath>> pathsToOpen = sdk.getModules().getPathsGroupByEnvironment(toOpen);

        if (pathsToOpen == null || pathsToOpen.isEmpty()) {
            return false;
        }

        ISourcePathProcessor openProcessor = new OpenProcessor();
        pathsToOpen.getOrDefault(sdk.getEnv(), Collections.emptySet()).forEach(path -> openResource(this.getTargetResource(path, sdk, project), openProcessor));

        ISDKFilter sdkFilter = new AvailableSDKFilter(project);
        for (ISDK refSdk : sdk.getModules().getRefModulesSdks(sdkFilter)) {
            pathsToOpen.getOrDefault(refSdk.getEnv(), Collections.emptySet()).
            forEach(path -> openResource(this.getTargetResource(path, refSdk, project, sdk), openProcessor));
        }

        // True means there were paths to open, not that any file was actually opened.
        return true;
    }

    /**
     * Returns a map with the SDK resources of the given type grouped by toolchain ID,
     * including the resources of the referenced module SDKs.
     * 
     * @param sdk the SDK
     * @param resourceType the resource type
     * @return a map of <code>String : List<IExtendedPath></code>
     */
    public Map<String, List<IExtendedPath>> getResourcesGroupByToolChainsIds(ISDK sdk, int resourceType) {
        // Insertion order is kept: root toolchain entries first, then toolchains in declared
        // order, then referenced module entries appended to lists with the same toolchain ID.
        Map<String, List<IExtendedPath>> result = new LinkedHashMap<>();

        TCHolder rootHolder = sdk.getRoot();
        if (rootHolder != null) {
            Arrays.stream(rootHolder.get(resourceType)).forEach(ep ->
            result.computeIfAbsent(rootHolder.getTCId(), s -> new ArrayList<IExtendedPath>()).add(ep)
                    );
        }

        TCHolder[] holders = sdk.getToolchains();
        if (holders != null) {
            for (TCHolder toolChainHolder : holders) {
                String toolChainId = toolChainHolder.getTCId();
                Arrays.stream(toolChainHolder.get(resourceType)).forEach(ep ->
                result.computeIfAbsent(toolChainId, s -> new ArrayList<IExtendedPath>()).add(ep)
                        );
            }
        }

        // Referenced module SDKs are collected recursively, and their lists are merged into the
        // lists of this SDK.
        if (sdk.getModules().hasModules()) {
            sdk.getModules()
            .getRefModulesSdks()
            .stream()
            .map(refSdk -> getResourcesGroupByToolChainsIds(refSdk, resourceType))
            .forEach(refResources -> refResources.entrySet().forEach(e -> result.computeIfAbsent(e.getKey(), s -> new ArrayList<>()).addAll(e.getValue())));
        }

        return result;
    }

    /**
     * Returns resources path strings specific for a tool chain and a resource type.
     * 
     * @param sdk the SDK
     * @param filter the SDK filter
     * @param configToolChainId the configured toolchain ID
     * @param resourceType the resource type
     * @return <code>String[]</code> containing the resource path strings
     */
    public String[] getResourcePaths(ISDK sdk, ISDKFilter filter, String configToolChainId, int resourceType) {
        // An empty language ID is passed when no language applies.
        return getResourcePaths(sdk, filter, configToolChainId, resourceType, "");
    }

    /**
     * Returns resources path strings specific for a tool chain and a resource type.
     * 
     * @param sdk the SDK
     * @param filter the SDK filter
     * @param configToolChainId the configured toolchain ID
     * @param resourceType the resource type
     * @param langId the language ID
     * @return <code>String[]</code> containing the resource path strings
     */
    public String[] getResourcePaths(ISDK sdk, ISDKFilter filter, String configToolChainId, int resourceType, String langId) {
        // Only AbstractSDK instances are supported, and any other ISDK fails this cast. Types
        // without a case here return an empty array.
        AbstractSDK asdk = (AbstractSDK) sdk;
        switch (resourceType) {
        case 1:
            return asdk.getIncludePaths(filter, configToolChainId, langId);
        case 2:
            return asdk.getBinariesPaths(filter, configToolChainId);
        case 4:
            return getResourcesPathsStrings(sdk.getResourcesPaths(filter, configToolChainId, resourceType));
        case 5: {
            return getResourcesPathsStrings(asdk.getResourcesPaths(filter, configToolChainId, resourceType, langId));
        }
        }

        return new String[0];
    }

    /**
     * Returns resource paths specific for a tool chain and a resource type.
     *
     * @param sdk the initial SDK
     * @param toolChainId the toolchain ID
     * @param resourceType the type of resources to be retrieved
     * @return paths
     */
    public Set<String> getResourcePaths(ISDK sdk, String toolChainId, int resourceType) {
        List<IExtendedPath> paths = null;
        // Type codes follow the keys of getResources (0 sources, 1 headers, 2 binaries, 3 other
        // resources, 4 linker files), plus 5 for include files. Binaries bypass the copy handling
        // below.
        switch (resourceType) {
        case 0:
            paths = Arrays.asList(sdk.getSources(toolChainId));
            break;
        case 1:
            paths = Arrays.asList(sdk.getHeaders(toolChainId));
            break;
        case 2:
            return getBinaryFiles(sdk, toolChainId);
        case 3:
            paths = Arrays.asList(sdk.getOtherResources(toolChainId));
            break;
        case 4:
            paths = Arrays.asList(sdk.getLinkerFiles(toolChainId));
            break;
        case 5:
            paths = sdk.getIncludeFiles(toolChainId);
            break;
        default:
        }

        // Unknown type codes leave paths null and yield an empty set.
        if (paths == null || paths.isEmpty()) {
            return Collections.emptySet();
        }

        final Set<String> result = new LinkedHashSet<>();

        // Directories are skipped and unresolvable paths are dropped. The LinkedHashSet removes
        // duplicate strings while keeping the first occurrence's order.
        paths.stream()
        .filter(p -> !p.toFile().isDirectory())
        .map(p -> getResourcePathString(p, sdk))
        .filter(Objects::nonNull)
        .forEach(pathString -> result.add(pathString));

        return result;
    }

    /**
     * Returns the resource path string from an ExtendedPath object. If isCopy() and a copy path is set,
     * the resource path string is based on the project directory variable; otherwise it is based on the
     * SDK environment specific variable.
     *
     * @param path the ExtendedPath object
     * @param sdk the sdk (used for retrieving the path string)
     * @return resource path 
     */
    public String getResourcePathString(IExtendedPath path, ISDK sdk) {
        IPath sdkBasePath = SDKSupportPlugin.getEclipsePath(sdk);
        // Null here means the SDK has no usable base path, and callers filter nulls out.
        if (sdkBasePath == null || sdkBasePath.isEmpty()) {
            return null;
        }

        IPath relative = path.makeRelativeTo(sdkBasePath);

        if (path.isCopy()) {
            String copyPath = path.copyPath();
            String renameTo = path.renameTo();

            // A copied resource without a copy path keeps an SDK-relative path under the
            // environment variable.
            if (copyPath != null) {
                String fileName = (isRenamed(renameTo)) ? renameTo : path.lastSegment();

                if (isCopyToProjectRoot(copyPath)) {
                    return generateResourcePathString(new Path(fileName), PROJ_DIR_PATH);
                } else {
                    // For example, copyPath "src/gen" and file "a.c" give
                    // "\"${ProjDirPath}/src/gen/a.c\"".
                    return generateResourcePathString(new Path(copyPath + '/' + fileName), PROJ_DIR_PATH);
                }
            } else {
                return getResourcePathStringBasedOnSdkEnvironment(sdk, relative);
            }
        } else {
            return getResourcePathStringBasedOnSdkEnvironment(sdk, relative);
        }
    }

    /**
     * Generates a path string of the form <i>"${varName}/path"</i>, enclosed in '"' characters.
     * A trailing separator of the path is dropped.
     *
     * @param path the path
     * @param varName the name of the variable used in building the absolute path
     * @return the generated path string
     */
    public String generateResourcePathString(IPath path, String varName) {
        String pathString = path.toString();

        // Only one trailing separator is removed, so "inc/" gives "\"${var}/inc\"", while "inc//"
        // keeps one slash.
        if (pathString.endsWith("/") || pathString.endsWith("\\")) {
            pathString = pathString.substring(0, pathString.length() - 1);
        }

        StringBuilder varExpression = new StringBuilder();
        varExpression.append('"')
        .append(VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression(varName, null)).append('/')
        .append(pathString)
        .append('"');

        return varExpression.toString();
    }

    /**
     * Keys are the same type codes as in getResourcePaths. Include files (5) are not included.
     */
    public Map<Integer, List<IExtendedPath>> getResources(ISDK sdk, String toolChainId) {
        Map<Integer, List<IExtendedPath>> resources = new HashMap<>();

        resources.put(2, Arrays.asList(sdk.getBinaries(toolChainId)));
        resources.put(1, Arrays.asList(sdk.getHeaders(toolChainId)));
        resources.put(4, Arrays.asList(sdk.getLinkerFiles(toolChainId)));
        resources.put(3, Arrays.asList(sdk.getOtherResources(toolChainId)));
        resources.put(0, Arrays.asList(sdk.getSources(toolChainId)));

        return resources;
    }

    /**
     * Each path string maps to the hasPrefix flag of its path.
     */
    public Map<String, Boolean> getBinaryFiles(ISDK sdk, ISDKFilter filter, String toolChainId) {
        final AbstractSDK asdk = (AbstractSDK) sdk;
        return getBinaryFilesPathsStrings(asdk.getBinaryFiles(filter, toolChainId));
    }

    public Set<SdkResource> getSdkResources(IConfigurationElement parentElement, IPath sdkRootPath, ResourceSdkKind resourceType, boolean isFolder, PathMatcher matcher) {
        final Set<SdkResource> sdkResources = new LinkedHashSet<>();
        final IConfigurationElement[] elements = parentElement.getChildren(SdkResource.getXmlElementName(resourceType));
        for (IConfigurationElement element : elements) {
            // getPath strips leading separators so the attribute appends below the SDK root
            // instead of replacing it.
            final IPath sourcePath = sdkRootPath.append(Path.fromOSString(getPath(element)));
            final String langId = element.getAttribute("langId");

            if (isFolder) {
                processFolder(element, sourcePath, langId, matcher, sdkResources);
            } else {
                IExtendedPath extendedPath = getExtendedPath(sourcePath, element);
                sdkResources.add(SdkResource.createResource(resourceType, extendedPath, langId));
            }
        }
        return sdkResources;
    }

    public void addSdkResources(Element element, String sdkBasePath, PathMatcher matcher, Set<SdkResource> sdkResources) {
        String path = element.getAttribute("path");
        final String langId = element.getAttribute("langId");
        String fullPath = path;
        if (sdkBasePath != null) {
            // A path already starting with the base is kept unchanged. Otherwise it is joined to
            // the base and backslashes become slashes. For example, base "C:\sdk" and "inc\a.h"
            // give "C:/sdk/inc/a.h".
            fullPath = path.startsWith(sdkBasePath) ? path : String.format("%s/%s", sdkBasePath, path).replace('\\', '/'); //$NON-NLS-1$
        }
        // With a matcher the element is expanded as a folder from the raw path joined to the base,
        // and fullPath is not used.
        if (matcher != null) {
            IPath sourcePath = sdkBasePath != null ? new Path(sdkBasePath).append(Path.fromOSString(path)) : Path.fromOSString(path);
            processFolder(element, sourcePath, langId, matcher, sdkResources);
        } else {
            sdkResources.add(SdkResource.createResource(getResourceType(element), getExtendedPath(fullPath, element), langId));
        }
    }

    public SdkResource getSdkResource(Element element, String sdkBasePath) {
        String path = element.getAttribute("path");
        final String langId = element.getAttribute("langId");
        String fullPath = path;
        if (sdkBasePath != null) {
            fullPath = path.startsWith(sdkBasePath) ? path : NLS.bind("{0}/{1}", sdkBasePath, path).replace('\\', '/'); //$NON-NLS-1$
        }
        return SdkResource.createResource(getResourceType(element), getExtendedPath(fullPath, element), langId);
    }

    private ResourceSdkKind getResourceType(Element element) {
        return getResourceType(element.getNodeName());
    }

    private ResourceSdkKind getResourceType(IConfigurationElement element) {
        return getResourceType(element.getName());
    }

    /**
     * Element names not listed here throw IllegalArgumentException, which escapes to the callers
     * of getSdkResource, addSdkResources and getSdkResources.
     */
    private ResourceSdkKind getResourceType(String xml_element_name) {
        switch (xml_element_name) {
        case "sourceFile":
            return ResourceSdkKind.SOURCE_FILE;
        case "headerFile":
            return ResourceSdkKind.HEADER_FILE;
        case "headerFolder":
            return ResourceSdkKind.HEADER_FOLDER;
        case "linkerFile":
            return ResourceSdkKind.LINKER_FILE;
        case "binaryFile":
            return ResourceSdkKind.BINARY_FILE;
        case "includeFile":
            return ResourceSdkKind.INCLUDE_FILE;
        case "resourceFile":
            return ResourceSdkKind.RESOURCE_FILE;
        case "sourceFolder":
            return ResourceSdkKind.SOURCE_FOLDER;
        default:
            throw new IllegalArgumentException("Unsupported element");
        }
    }

    private String getPath(IConfigurationElement element) {
        String path = element.getAttribute("path");
        if (path != null) {
            // The length check keeps a lone separator rather than reducing it to an empty string.
            // For example, "//inc" becomes "inc", while "/" stays "/".
            while (path.length() > 1 && (path.charAt(0) == '/' || path.charAt(0) == '\\')) {
                path = path.substring(1);
            }
        }
        return path;
    }

    private IExtendedPath getExtendedPath(IPath sourcePath, IConfigurationElement element) {
        // Missing "copy" or "toOpen" attributes parse to false.
        return ExtendedPath.fromOSString(
                sourcePath.toOSString(),
                Boolean.parseBoolean(element.getAttribute("copy")),
                element.getAttribute("copyToProjectPath"),
                element.getAttribute("renameTo"),
                Boolean.valueOf(true),
                Boolean.valueOf(Boolean.parseBoolean(element.getAttribute("toOpen"))), false);
    }

    private IExtendedPath getExtendedPath(String sourcePath, Element element) {
        return ExtendedPath.fromOSString(
                sourcePath,
                Boolean.parseBoolean(element.getAttribute("copy")),
                element.getAttribute("copyToProjectPath"),
                element.getAttribute("renameTo"),
                Boolean.valueOf(true),
                Boolean.valueOf(Boolean.parseBoolean(element.getAttribute("toOpen"))), false);
    }

    private void processFolder(IConfigurationElement element, IPath sourcePath, String langId, PathMatcher matcher, Collection<SdkResource> resources) {
        final List<IExtendedPath> sdkPaths = new ArrayList<>();
        TCHolder.processFolder(sdkPaths, sourcePath, Boolean.parseBoolean(element.getAttribute("copy")),
                element.getAttribute("copyToProjectPath"),
                element.getAttribute("renameTo"), true,
                Boolean.parseBoolean(element.getAttribute("toOpen")), matcher);
        sdkPaths.stream()
        .map(p -> SdkResource.createResource(getResourceType(element), p, langId))
        .forEach(res -> {
            // An entry with an empty langId is replaced by one with the same path and type and a
            // non-empty langId. An entry with a non-empty langId is never removed by one with an
            // empty langId.
            resources.removeIf(r -> isResourceOverridenByLangId(r, res));
            resources.add(res);
        });
    }

    private void processFolder(Element element, IPath sourcePath, String langId, PathMatcher matcher, Collection<SdkResource> resources) {
        final List<IExtendedPath> sdkPaths = new ArrayList<>();
        TCHolder.processFolder(sdkPaths, sourcePath, Boolean.parseBoolean(element.getAttribute("copy")),
                element.getAttribute("copyToProjectPath"),
                element.getAttribute("renameTo"), true,
                Boolean.parseBoolean(element.getAttribute("toOpen")), matcher);
        sdkPaths.stream()
        .map(p -> SdkResource.createResource(getResourceType(element), p, langId))
        .forEach(res -> {
            resources.removeIf(r -> isResourceOverridenByLangId(r, res));
            resources.add(res);
        });
    }

    private boolean isResourceOverridenByLangId(SdkResource resourceToCheck, SdkResource newResource) {
        if ((resourceToCheck.getPath().equals(newResource.getPath()))
                && (resourceToCheck.getType().equals(newResource.getType()))
                && resourceToCheck.getLangId().isEmpty()
                && !newResource.getLangId().isEmpty()) {
            return true;
        }
        return false;
    }

    private String[] getResourcesPathsStrings(Map <String, Set<IExtendedPath>> resourcesPathsGroupBySdk) {
        Set<String> resources = new LinkedHashSet<>();
        for (Map.Entry<String, Set<IExtendedPath>> e : resourcesPathsGroupBySdk.entrySet()) {
            String sdkId = e.getKey();
            // Each group is resolved with its own SDK, so paths use that SDK's base path and
            // environment variable.
            ISDK xsdk = SDKUtils.getSDKbyID(sdkId);
            Set<IExtendedPath> sdkPaths = e.getValue();

            if (sdkPaths != null) {
                sdkPaths.stream()
                .filter(path -> !path.isDirectory())
                .map(path -> getResourcePathString(path, xsdk))
                .filter(Objects::nonNull)
                .forEach(pathString -> resources.add(pathString));
            }
        }

        return resources.toArray(new String[0]);
    }

    private Map<String, Boolean> getBinaryFilesPathsStrings(Map <String, Set<IExtendedPath>> binaryFilesGroupBySdk) {
        Map<String, Boolean> localBinaryFiles = new LinkedHashMap<>();
        for (Map.Entry<String, Set<IExtendedPath>> e : binaryFilesGroupBySdk.entrySet()) {
            String sdkId = e.getKey();
            ISDK sdk = SDKUtils.getSDKbyID(sdkId);
            Set<IExtendedPath> binaryFileResources = e.getValue();
            if (binaryFileResources != null) {
                for (IExtendedPath binaryFilePath : binaryFileResources) {
                    final String binaryFilePathString = getResourcePathString(binaryFilePath, sdk);
                    if (binaryFilePathString != null) {
                        // A repeated path string keeps its first position in the map but takes the
                        // flag of the last occurrence.
                        localBinaryFiles.put(binaryFilePathString, binaryFilePath.hasPrefix());
                    }
                }
            }
        }

        return localBinaryFiles;
    }

    private void removeResource(IResource f, ISourcePathProcessor removeProcessor) {
        if (f instanceof IFolder) {
            removeProcessor.folder((IFolder) f);
        } else if (f instanceof IFile) {
            removeProcessor.file((IFile) f, null);
        }
    }

    private void openResource(IResource f, ISourcePathProcessor openProcessor) {
        // Only files are opened, and folders are ignored.
        if (f instanceof IFile) {
            openProcessor.file((IFile) f, null);
        }
    }

    private boolean isCopyToProjectRoot(String copyPath) {
        if (copyPath != null) {
            // An empty string, "." or "/" all mean the project root. Null means no copy path was
            // given.
            if (copyPath.isEmpty() || copyPath.equals(".") || copyPath.equals("/")) { //$NON-NLS-1$
                return true;
            }
        }

        return false;
    }

    private boolean isRenamed(String renameTo) {
        if (renameTo != null && !renameTo.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Retrieves the folder in which the source resource is located.
     * 
     * @param srcRelPath the source resource relative path
     * @param copyPath the copy path
     * @param sdk the SDK
     * @param project the project
     * @param holderSdk the parent SDK
     * @return the folder
     */
    private IFolder getFolder(IPath srcRelPath, String copyPath, ISDK sdk, IProject project, ISDK holderSdk) {
        IFolder folder = null;
        // Without a copy path, the SDK-relative directories are mirrored under the SDK target
        // folder, or under holder/SDK for a referenced SDK. For example, "drivers/inc/a.h" in SDK
        // folder "S" gives folder S/drivers/inc. With a copy path, that folder is used directly
        // and the SDK-relative directories are dropped.
        if (copyPath == null) {
            if (holderSdk != null) {
                folder = project.getFolder(holderSdk.getTargetFolderName()).getFolder(sdk.getTargetFolderName());
            } else {
                folder = project.getFolder(sdk.getTargetFolderName());
            }
            for (int i = 0; i < srcRelPath.segmentCount() - 1; i++) {
                folder = folder.getFolder(srcRelPath.segment(i));
            }
        } else {
            folder = project.getFolder(copyPath);
        }

        return folder;
    }

    private Set<String> getBinaryFiles(ISDK sdk, String toolChainId) {
        String sdkEnvName = sdk.getEnv().getName();
        IPath rootPath = SDKSupportPlugin.getEclipsePath(sdk);

        // Binaries always use the SDK environment variable, regardless of any copy settings, and
        // directories are not filtered out.
        return Arrays.stream(sdk.getBinaries(toolChainId))
                .map(path -> generateResourcePathString(path.makeRelativeTo(rootPath), sdkEnvName))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private String getResourcePathStringBasedOnSdkEnvironment(ISDK sdk, IPath sdkRootRelativePath) {
        final IEnvironment environment = sdk.getEnv();
        // Null when the SDK has no environment.
        return (environment != null) ? generateResourcePathString(sdkRootRelativePath, environment.getName()) : null;
    }
}
