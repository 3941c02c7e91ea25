package com.ralvelor.s32ds.cle.ide.sdk.core.attach;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker.ISDKFilesChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker.SDKFilesChecker;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SdkAttachUtils {

    /**
     * Restore attached SDK materials
     * @param sdk
     *            the SDK which materials should be restored
     * @param missedPaths
     *            paths missed in the project which folders should be restored
     * @param project
     *            the projects where SDK materials should be restored
     * @return status  of SDK materials restoration
     */
    public static IStatus restoreProjectSdkFolders(ISDK sdk, List<IExtendedPath> missedPaths, IProject project) {

        // The holder SDK's own target folder is restored first. The nested module folders at the
        // second call rely on it existing.
        try {
            List<IConfiguration> attachedConfigs = SDKAttach.getAttached(project, sdk);
            IFolder sdkFolder = project.getFolder(sdk.getTargetFolderName());
            SDKUtils.restoreSDKFolder(sdkFolder, attachedConfigs);
            // Missed paths are grouped by the environment of the holder or a module SDK. Paths
            // under none of these environments are not restored.
            Map<IEnvironment, Set<IExtendedPath>> pathsToRestore = sdk.getModules().getPathsGroupByEnvironment(missedPaths);

            // Restore paths common SDK path
            Set<IExtendedPath> sdkPaths = pathsToRestore.getOrDefault(sdk.getEnv(), Collections.emptySet());
            // A null holder folder places this SDK's folder directly under the project.
            restoreSdkFolders(sdk, project, attachedConfigs, null, sdkPaths);

            // Restore paths reference SDKs
            List<ISDK> refSdks = sdk.getModules().getRefModulesSdks();
            for (ISDK refSdk : refSdks) {
                sdkPaths = pathsToRestore.getOrDefault(refSdk.getEnv(), Collections.emptySet());
                // Module SDK folders are nested inside the holder SDK folder, not placed at
                // project level.
                restoreSdkFolders(refSdk, project, attachedConfigs, sdkFolder, sdkPaths);
            }
        } catch (CoreException ce) {
            // The first CoreException stops the remaining restores. Folders restored before it are
            // kept, and the error is both logged and returned.
            IStatus errorStatus = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support",
                    NLS.bind("Unable to restore project folders for SDK {0}: {1}",
                            new Object[] { sdk.getId(), ce.getMessage() }));
            SDKSupportPlugin.log(errorStatus);
            return errorStatus;
        }
        return Status.OK_STATUS;
    }

    /**
     * Check for missing folder for the SDK stored to project
     * SDK target files compares. This operation takes in account the SDK modules i.e. may forward the compare to
     * to 'module SDKs'
     * @param project
     *            the project which contain attached SDK
     * @param attachedSdks
     *            list of attached to the project SDKs
     * @return identifiers of all SDKs mapped for their missed target file paths
     */
    public static Map<String, Set<IExtendedPath>> checkMissedSdkTargetFiles(IProject project, List<ISDK> attachedSdks) {
        // The caller's list is modified, so it must be mutable. Afterwards it no longer holds
        // aggregating SDKs or their module SDKs.
        List<ISDK> preparedAttachedSdks = new ArrayList<>();
        List<ISDK> aggregatedSdks = attachedSdks.stream()
                                                       .filter(sdk -> sdk.getModules().hasModules())
                                                       .collect(Collectors.toList());
        attachedSdks.removeAll(aggregatedSdks);
        for (ISDK aggregatedSdk : aggregatedSdks) {
            // add All SDK aggregation to check list
            preparedAttachedSdks.add(aggregatedSdk);
            // remove all forwarded SDKs for proper check (SDK & target files should be checked
            // in SDK aggregation context
            aggregatedSdk.getModules().getRefModulesSdks().stream().forEach(refSdk -> attachedSdks.remove(refSdk));

        }
        // add rest of SDKs to check in usual way
        preparedAttachedSdks.addAll(attachedSdks);
        // check SDKs for such files
        Map<String, Set<IExtendedPath>> checkResults = new HashMap<>();
        for (ISDK sdk : preparedAttachedSdks) {
            Map<String, Set<IExtendedPath>> resultFiles = SDKFilesChecker.getFilesChecker(sdk, project, ISDKFilesChecker.Mode.MISSED)
                                                                         .checkFiles().getResultFiles();
            for (Map.Entry<String, Set<IExtendedPath>> e : resultFiles.entrySet()) {
                String sdkId = e.getKey();
                Set<IExtendedPath> missedPaths = e.getValue();
                // The paths of an aggregated module go under the ID of the aggregating SDK that
                // lists it, the others under the SDK ID the checker reported.
                String key = aggregatedSdks.stream().filter(asdk -> asdk.getModules().getRefModulesSdksIds().contains(sdkId))
                        .map(ISDK::getId).findFirst().orElse(sdkId);
                checkResults.computeIfAbsent(key, s -> new HashSet<>()).addAll(missedPaths);
            }
        }
        return checkResults;
    }

    private static void restoreSdkFolders(ISDK sdk, IProject project,
            List<IConfiguration> attachedConfigs, IFolder holderSdkFolder, Set<IExtendedPath> pathsToRestore) throws CoreException{
        // An empty set returns before the SDK base path is looked up.
        if (pathsToRestore.isEmpty()) {
            return;
        }
        IPath sdkBasePath = SDKSupportPlugin.getEclipsePath(sdk);
        String targetFolderName = sdk.getTargetFolderName();
        IFolder sdkFolder = holderSdkFolder == null
                ? project.getFolder(targetFolderName) : holderSdkFolder.getFolder(targetFolderName);
        for (IExtendedPath path : pathsToRestore) {
            // get Project relative path
            String copyPath = path.copyPath();
            // With no copy path (null, empty or "."), the path is mirrored below the SDK folder by
            // its location relative to the SDK base. Every parent folder is restored, but not the
            // last segment. For example, "a/b/c.h" restores sdkFolder/a and then sdkFolder/a/b.
            if (copyPath == null || copyPath.isEmpty() || copyPath.equals(".")) {
                // calc root relative path
                IPath srcRelPath = path.makeRelativeTo(sdkBasePath);
                IFolder folder = sdkFolder;
                for (int i = 0; i < srcRelPath.segmentCount() - 1; i++) {
                    folder = folder.getFolder(srcRelPath.segment(i));
                    SDKUtils.restoreSDKFolder(folder, attachedConfigs);
                }
            } else {
                // A copy path is taken as project-relative, and only that one folder is restored.
                SDKUtils.restoreSDKFolder(project.getFolder(copyPath), attachedConfigs);
            }
        }
    }
}
