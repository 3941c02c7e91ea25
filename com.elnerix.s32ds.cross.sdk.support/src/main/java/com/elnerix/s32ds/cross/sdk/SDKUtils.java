/*
 * Keeps a static, in-memory registry of SDKs in the sdks list and offers static operations to
 * load, add, convert, replace, look up, filter and remove its entries. Adding with rewrite or
 * removing also updates the workspace projects the SDK is attached to: options and resources go
 * through SDKAttach, and source folders go through the CDT project description via
 * updateSourceEntries and its callbacks. Registry changes are announced to SDKObserver instances,
 * while attach and detach are published as component change events through
 * ComponentListenerManager. The remaining static helpers are independent of the registry: they
 * count and delete file trees, read streams, create markers, list valid projects and
 * configurations, parse colon-separated hardware option strings, and group SDK lists by tag,
 * template or platform.
 */
package com.elnerix.s32ds.cross.sdk;

import com.elnerix.s32ds.cross.sdk.internal.AbstractSDK;
import com.elnerix.s32ds.cross.sdk.internal.ConflictedSDKsHandler;
import com.elnerix.s32ds.cross.sdk.internal.ContributedSDK;
import com.elnerix.s32ds.cross.sdk.internal.Environment;
import com.elnerix.s32ds.cross.sdk.internal.ExternalSDK;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;
import com.elnerix.s32ds.cross.sdk.internal.ImportSDK;
import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.sdk.internal.SDKFilteringUtils;
import com.elnerix.s32ds.cross.sdk.internal.SDKObserver;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentListenerManager;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangeEventBuilder;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangePayload;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKResourcesHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Has a private constructor and only static members, so all registry and observer state is shared
 * by every caller in the process.
 */
public final class SDKUtils {

    /**
     * Observers are held in registration order. An observer registered twice is called twice, and
     * removeListener drops only its first occurrence.
     */
    private static final List<SDKObserver> OBSERVERS = new ArrayList<>();

    public static void addListener(SDKObserver o ) {
        OBSERVERS.add(o);
    }
    public static void removeListener(SDKObserver o) {
        OBSERVERS.remove(o);
    }
    /**
     * Calls change() with no arguments, so an observer must query the registry itself to learn
     * what changed.
     */
    public static void notifySDKObserver() {
        OBSERVERS.stream().forEach(observer -> observer.change());
    }

    /**
     * The payload map carries the project under "s32ds.project" and the SDK under
     * "s32ds.project.sdk". The archetype and component ids match notifySDKDetached; only the
     * action id differs.
     */
    public static void notifySDKAttached(ISDK sdk, IProject project) {
        final Map<String, Object> payLoadContent = new HashMap<>();
        payLoadContent.put("s32ds.project", project);
        payLoadContent.put("s32ds.project.sdk", sdk);

        final ComponentChangeEventBuilder builder = ComponentChangeEventBuilder.builder();
        builder.archetypeId("com.ralvelor.s32ds.cle.ide.component.project");
        builder.componentId("s32ds.project");
        builder.actionId("s32ds.project.action.sdk.attach");

        final ComponentChangePayload payLoadComponent = new ComponentChangePayload(payLoadContent);
        builder.payload(payLoadComponent);
        final ComponentChangeEvent sdkAttachedEvent = builder.build();
        // The event is dispatched only when build() returns one, so nothing is sent when the
        // builder gives null.
        if (sdkAttachedEvent != null) {
            ComponentListenerManager.INSTANCE.notifyComponentChange(sdkAttachedEvent);
        }
    }

    /**
     * Mirrors notifySDKAttached step for step except for the detach action id, so listeners can
     * tell the two events apart by that id alone.
     */
    public static void notifySDKDetached(ISDK sdk, IProject project) {
        final Map<String, Object> payLoadContent = new HashMap<>();
        payLoadContent.put("s32ds.project", project);
        payLoadContent.put("s32ds.project.sdk", sdk);

        final ComponentChangeEventBuilder builder = ComponentChangeEventBuilder.builder();
        builder.archetypeId("com.ralvelor.s32ds.cle.ide.component.project");
        builder.componentId("s32ds.project");
        builder.actionId("s32ds.project.action.sdk.detach");

        final ComponentChangePayload payLoadComponent = new ComponentChangePayload(payLoadContent);
        builder.payload(payLoadComponent);
        final ComponentChangeEvent sdkDetachedEvent = builder.build();
        if (sdkDetachedEvent != null) {
            ComponentListenerManager.INSTANCE.notifyComponentChange(sdkDetachedEvent);
        }
    }

    private SDKUtils() {
    }

    /**
     * The registry itself. replace swaps entries while holding this list's monitor, and the other
     * methods read and change it directly. It allows duplicates: add(ISDK, boolean, boolean)
     * appends without an id check, while addVerbose and add(List, boolean) refuse ids that are
     * already registered.
     */
    private static final List<ISDK> sdks = new ArrayList<>();
    public static final String ERROR_COULD_NOT_REACH = "Couldn't reach here";

    public final static String EMPTY = "";
    /**
     * Each colon-separated hardware group is read as repeating triples. The device extractor reads
     * positions 0, 3, 6 and so on, the device-core extractor reads 1, 4, 7, and the core extractor
     * reads 2, 5, 8.
     */
    private static final int HW_GROUP_ELEMENTS_COUNT = 3;
    private static final String SPLITTER = ":";

    /**
     * Runs the loaders in a fixed order: contributed, external, project-local, then import. It
     * then reads the attachment data of every valid project and cleans environment variables last,
     * so cleanVars sees the registry as it stands after all loading.
     */
    public static void init() {
        ContributedSDK.loadContributedSDKs();
        ExternalSDK.loadExternalPersistedSDKs();
        ProjectLocalSDK.loadProjectLocalPersistedSDKs();
        ImportSDK.loadImportSDKs();
        // load SDKs info from the projects
        for (IProject project : listProjects()) {
            // The returned value is discarded; the call is made only for its effect while reading
            // each project's attachment data.
            SDKAttach.getAttachedVerbose(project);
        }
        Environment.cleanVars(sdks);
    }

    /**
     * Returns the same instance, with no registry change, when the SDK already has the requested
     * type. Otherwise it builds a new object of the target type from the header, root and filter
     * options, and the contributed type also takes the toolchains. It then swaps the new object
     * into the registry through replace, which throws IllegalArgumentException unless both objects
     * report the same id.
     */
    public static ISDK convert(ISDK sdk, ISDK.TYPE dest, Object... hints) {
        Objects.requireNonNull(sdk);
        if (dest == sdk.getType()) {
            return sdk;
        }
        ISDK result = null;
        switch (dest) {
        case EXTERNAL:
            result = new ExternalSDK(sdk.getHeader(),
                    sdk.getRoot(), sdk.getFilterOptions());
            break;
        case PROJECT:
            // PROJECT needs an IProject as the first hint. With an empty hints array, hints[0]
            // throws ArrayIndexOutOfBoundsException. With a hint of another type, result stays
            // null and the IllegalArgumentException below is thrown.
            if (hints[0] instanceof IProject) {
                result = new ProjectLocalSDK((IProject) hints[0],
                        sdk.getHeader(), sdk.getRoot(), sdk.getFilterOptions());
            }
            break;
        case CONTRIBUTED:
            result = new ContributedSDK(sdk.getHeader(),
                    sdk.getRoot(), sdk.getFilterOptions(), sdk.getToolchains());
            break;
        default:
            break;
        }
        // Reached with null for any target type not handled above, and for PROJECT without a
        // project hint.
        if (result == null) {
            throw new IllegalArgumentException(String.format(
                Messages.SDKUtils_cannot_convert_sdk, sdk, dest));
        }
        replace(sdk, result);
        return result;
    }

    /**
     * For an ISDKSmartFilter, acceptOptions is checked first, and an SDK it rejects is skipped
     * without calling accept. The result is a new list in registry order.
     */
    public static List<ISDK> filter(ISDKFilter filter) {
        List<ISDK> filtered = new ArrayList<>();
        for (ISDK sdk : sdks) {
            if ((filter instanceof ISDKSmartFilter)
                    && !((ISDKSmartFilter) filter).acceptOptions(sdk)) {
                continue;
            }
            if (filter.accept(sdk)) {
                filtered.add(sdk);
            }
        }
        return filtered;
    }

    /**
     * Matches ids ignoring case, unlike getSDKbyID, which uses exact equals. With "ABC"
     * registered, exists("abc") is true while getSDKbyID("abc") returns null. A null id matches
     * nothing and gives false.
     */
    public static boolean exists(String id) {
        for (ISDK sdk : sdks) {
            if (sdk.getId().equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the name and the version must match, each compared ignoring case.
     */
    public static boolean exists(String name, String version) {
        return sdks.stream()
            .anyMatch(sdk -> sdk.getName().equalsIgnoreCase(name)
                        && sdk.getVersion().equalsIgnoreCase(version));
    }

    /**
     * Add SDK and update project artifacts depending on sdks attached to
     * them. In particular re-apply options and resources of the sdk to the
     * configurations it is attached to.
     *
     * @param sdk
     * @param isRewrite
     */
    public static void add(ISDK sdk, boolean isRewrite) {
        // Delegates with environment cleanup enabled.
        add(sdk, isRewrite, true);
    }

    /**
     * Refuses an SDK whose id is already registered, compared ignoring case, and returns an ERROR
     * status instead of throwing. Otherwise it adds the SDK and returns OK_STATUS.
     */
    public static IStatus addVerbose(ISDK sdk, boolean isRewrite,
            boolean isCleanupEnv) {
        if (exists(sdk.getId())) {
            return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support",
                    NLS.bind(
                    Messages.ConflictedSDKsHandler_sdk_id_conflict,
                    sdk.getId()));
        } else {
            add(sdk, isRewrite, isCleanupEnv);
            return Status.OK_STATUS;
        }
    }

    /**
     * Add SDK and update project artifacts depending on sdks attached to
     * them. In particular re-apply options and resources of the sdk to the
     * configurations it is attached to.
     *
     * @param sdk
     * @param isRewrite
     * @param isCleanupEnv
     */
    public static void add(ISDK sdk, boolean isRewrite, boolean isCleanupEnv) {
        // Appends with no duplicate check; callers that need unique ids use addVerbose or the list
        // overload.
        sdks.add(sdk);
        // Without rewrite, the method returns at this point, so observers are not notified and
        // environment variables are not cleaned.
        if (!isRewrite) {
            return;
        }
        // For every configuration the SDK is attached to, its options and resources are removed
        // before being applied again, so re-applying does not stack them. Sources are put back,
        // in that configuration, only when addResources reports a change.
        for (IProject p : SDKAttach.getAttached(sdk)) {
            // The null configuration makes this clear the SDK's source entries from every
            // configuration of the project at once. The inner loop then puts them back only in the
            // attached configurations where addResources returns true.
            removeSources(p, sdk);
            for (IConfiguration cfg : SDKAttach.getAttached(p, sdk)) {
                SDKAttach.removeOptions(sdk, cfg);
                SDKAttach.removeResources(sdk, cfg);
                SDKAttach.addOptions(sdk, cfg);
                if (SDKAttach.addResources(sdk, cfg)) {
                    addSources(p, sdk, cfg);
                }
            }
        }
        // Notification comes after every attached project has been updated, so observers see the
        // finished state.
        notifySDKObserver();
        if (isCleanupEnv) {
            Environment.cleanVars(sdks);
        }
    }

    /**
     * Add collection of SDKs. Rewrite update the projects immediately.
     * SDKs whose id already exists are not added.
     *
     * @param sdkList
     * @param isRewrite
     * @return the SDKs from the list which were not added
     */
    public static List<ISDK> add(List<ISDK> sdkList, boolean isRewrite) {
        // Changes the list that is passed in. Each SDK that gets added is removed from it, and the
        // same list object is returned holding only the refused ones. Because exists sees entries
        // added earlier in the same call, a repeated id in the list is refused too. For example,
        // with B already registered, [A, B, A2] where A2 has A's id returns [B, A2] and adds only
        // A. The list's iterator must support remove, so a fixed-size list from Arrays.asList
        // throws UnsupportedOperationException when anything is added. This method never cleans
        // environment variables; callers use cleanUnusedSdkEnvironmentVariables for that.
        if (sdkList != null) {
            Iterator<ISDK> it = sdkList.iterator();
            while (it.hasNext()) {
                ISDK sdk = it.next();
                if (!exists(sdk.getId())) {
                    add(sdk, isRewrite, false);
                    it.remove();
                }
            }
            return sdkList;
        }
        return sdkList;
    }

    /**
     * Removes unused environment variables for the sdks.
     *
     */
    public static void cleanUnusedSdkEnvironmentVariables() {
        Environment.cleanVars(sdks);
    }

    /**
     * Notifies observers and cleans environment variables here even when the two-argument remove
     * leaves the SDK in place because of its type.
     */
    public static void remove(ISDK sdk) {
        remove(sdk, false);
        notifySDKObserver();
        Environment.cleanVars(sdks);
    }

    /**
     * @param sdk
     * @param convert if true the environment of the SDK is kept
     */
    public static void remove(ISDK sdk, boolean convert) {
        if ((sdk instanceof IExternalSDK)
                || (sdk instanceof ImportSDK)
                || (ISDK.TYPE.CONTRIBUTED_EXTERNAL == sdk.getType())
                || (ISDK.TYPE.INTERNAL == sdk.getType())) {
            for (IProject project : listProjects()) {
                SDKAttach.detachFrom(sdk, SDKAttach.getAttached(project, sdk));
            }
            // During conversion the environment value is kept, so the converted SDK that replaces
            // this one still finds it.
            if (!convert) {
                removeSDKEnv(sdk);
            }
            sdks.remove(sdk);
            // Referenced SDKs of type INTERNAL are removed through the one-argument remove, so
            // each runs its own detach, environment cleanup and notification, and its own
            // references are followed in turn.
            sdk.getModules().getRefModulesSdks().stream()
                .filter(s -> ISDK.TYPE.INTERNAL == s.getType())
                .forEach(SDKUtils::remove);
            notifySDKObserver();
        }
    }

    /**
     * Matches are collected first and removed afterwards, because remove changes the registry
     * list, and removing while iterating over it would throw ConcurrentModificationException.
     * Unlike filter, acceptOptions of a smart filter is not consulted here.
     */
    public static void remove(ISDKFilter filter) {
        List<ISDK> filtered = new ArrayList<>();
        for (ISDK sdk : sdks) {
            if (filter.accept(sdk)) {
                filtered.add(sdk);
            }
        }
        for (ISDK sdk : filtered) {
            remove(sdk);
        }
    }

    /**
     * Unlike the type-checked remove, this removes any SDK type. It detaches only from the given
     * project, and only when isDetach is set. Referenced internal SDKs are not removed.
     */
    public static void remove(ISDK sdk, IProject project, boolean isDetach) {
        if (isDetach) {
            SDKAttach.detachFrom(sdk, SDKAttach.getAttached(project, sdk));
        }
        removeSDKEnv(sdk);
        sdks.remove(sdk);
        notifySDKObserver();
    }

    /**
     * Uses the base id of the default configuration's toolchain. It returns false without opening
     * anything when the project has no managed build info or no default configuration.
     */
    public static boolean openResources(ISDK sdk, IProject project) {
        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
        if (info != null) {
            IConfiguration config = info.getDefaultConfiguration();
            if (config != null) {
                String toolChainId = config.getToolChain().getBaseId();
                return SDKResourcesHandler.INSTANCE.openTargetResources(sdk, project, toolChainId);
            }
        }
        return false;
    }

    /**
     * Both SDKs must be non-null with ids equal by case-sensitive equals, otherwise
     * IllegalArgumentException is thrown. The new SDK is appended at the end, so it loses the old
     * one's position, and it is added even when the old one was not in the list.
     */
    public static void replace(ISDK n_old, ISDK n_new) {
        if ((n_old != null) && (n_new != null)
                && n_old.getId().equals(n_new.getId())) {
            synchronized (sdks) {
                sdks.remove(n_old);
                sdks.add(n_new);
            }
        } else {
            throw new IllegalArgumentException(String.format(
                Messages.SDKUtils_cannot_replace, n_old, n_new));
        }
    }

    /**
     * Wraps the single SDK in a one-element list so it uses the same serializer as lists of SDKs.
     */
    public static String export(ISDK sdk) {
        return AbstractSDK.getSDKsString(Arrays.asList(sdk));
    }

    /**
     * A null configuration means every configuration of the project is updated.
     */
    public static void addSources(IProject project, ISDK sdk) {
        addSources(project, sdk, null);
    }

    /**
     * Adds the SDK target folder first, then the top-level folder of each project source folder.
     * The helpers catch and log their own failures, so this catch sees only exceptions raised
     * while resolving the folders from the SDK.
     */
    public static void addSources(IProject project, ISDK sdk, IConfiguration conf) {
        try {
            addSourcePathEntries(getProjectSdkTargetFolder(sdk, project), project, conf);
            for (IFolder f : getProjectSourceFolders(sdk, project, conf)) {
                addSourcePathEntries(f, project, conf);
            }
        } catch (Exception e) {
            SDKSupportPlugin.log(e.getMessage());
        }
    }

    public static void removeSources(IProject project, ISDK sdk) {
        removeSources(project, sdk, null);
    }

    /**
     * The counterpart of addSources: it handles the same folders, in the same order, with the same
     * exception handling.
     */
    public static void removeSources(IProject project, ISDK sdk, IConfiguration conf) {
        try{
            removeSourcePathEntries(getProjectSdkTargetFolder(sdk, project), project, conf);
            for (IFolder f : getProjectSourceFolders(sdk, project, conf)) {
                removeSourcePathEntries(f, project, conf);
            }
        } catch (Exception e) {
            SDKSupportPlugin.log(e.getMessage());
        }
    }

    /**
     * The folder is resolved relative to the project and may not exist yet.
     */
    private static IFolder getProjectSdkTargetFolder(ISDK sdk, IProject project) {
        return project.getFolder(sdk.getTargetFolderName());
    }

    private static Set<IFolder> getProjectSourceFolders(ISDK sdk, IProject project, IConfiguration conf) {
        // Only the first path segment is kept, and the set removes repeats. For example, "src/a"
        // and "src/b" both map to the project folder "src". Without a configuration, the folders
        // of every toolchain count.
        return sdk.getProjectSourceFolders(conf != null ? conf.getToolChain().getBaseId() : null).stream()
                .map(psf -> project.getFolder(Path.fromOSString(psf.getPath()).segment(0)))
                .collect(Collectors.toSet());
    }

    /**
     * Appends an entry only when no existing entry's name equals the folder's full workspace path.
     * For example, entries ["/P/src"] with base "/P/sdk" become ["/P/src", "/P/sdk"], while a
     * second call leaves them unchanged.
     */
    private static void addSourcePathEntries(IFolder sourceFolder, IProject project, IConfiguration conf) {
        try {
            updateSourceEntries(project, sourceFolder, conf, new ISourceEntriesUpdateCallback() {

                @Override
                public ICSourceEntry[] update(ICSourceEntry[] entries, IFolder base) {
                    String basePath = base.getFullPath().toString();
                    if (!Arrays.stream(entries)
                            .filter(se -> se.getName().equals(basePath)).findFirst().isPresent()) {
                        ICSourceEntry[] newEntries = new ICSourceEntry[entries.length + 1];
                        System.arraycopy(entries, 0, newEntries, 0, entries.length);
                        // The new entry has no exclusion patterns and zero flags.
                        newEntries[entries.length] = new CSourceEntry(base, null, 0);
                        return newEntries;
                    }
                    // Returning the same array instance tells updateSourceEntries that nothing
                    // changed, so setSourceEntries is skipped.
                    return entries;
                }
            });
        } catch (Exception e) {
            SDKSupportPlugin.log(e.getMessage());
        }
    }

    /**
     * Keeps every entry whose name differs from the folder's full workspace path.
     */
    private static void removeSourcePathEntries(IFolder sourceFolder, IProject project, IConfiguration conf) {
        try {
            updateSourceEntries(project, sourceFolder, conf, new ISourceEntriesUpdateCallback() {

                @Override
                public ICSourceEntry[] update(ICSourceEntry[] entries, IFolder base) {
                    List<ICSourceEntry> result = new ArrayList<ICSourceEntry>();
                    String basePath = base.getFullPath().toString();
                    for (ICSourceEntry se : entries) {
                        if (!se.getName().equals(basePath)) {
                            if (!(se.getName().equals(base.getFullPath().toString()) && base.isVirtual())) {
                                result.add(se);
                            }
                        }
                    }
                    // A new array is returned even when nothing was removed, so the identity check
                    // in updateSourceEntries still calls setSourceEntries.
                    return result.toArray(new ICSourceEntry[result.size()]);
                }
            });
        } catch (Exception e) {
            SDKSupportPlugin.log(e.getMessage());
        }
    }

    /**
     * Applies the callback to each configuration of the project description: all of them when conf
     * is null, otherwise only those whose name equals conf's name. It then writes the description
     * back even if no configuration changed. A CoreException reaches the caller, whose catch logs
     * it.
     */
    private static void updateSourceEntries(IProject project, IFolder parent, IConfiguration conf,
            ISourceEntriesUpdateCallback callback)
            throws CoreException {

        final ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
        for (ICConfigurationDescription cfg : projectDescription.getConfigurations()) {
            boolean isUpdateSources = conf == null ? true : cfg.getName().equals(conf.getName());
            if (isUpdateSources) {
                ICSourceEntry[] entries = cfg.getSourceEntries();
                ICSourceEntry[] newEntries = callback.update(entries, parent);
                // This is a reference comparison, not a content comparison, which is why the
                // callbacks return the same array to mean "no change".
                if (newEntries != entries)
                    cfg.setSourceEntries(newEntries);
            }
        }
        CoreModel.getDefault().setProjectDescription(project, projectDescription);
    }

    /**
     * Contract: return the given array unchanged to leave a configuration alone, or return a new
     * array to replace its source entries.
     */
    interface ISourceEntriesUpdateCallback {
        ICSourceEntry[] update(ICSourceEntry[] sources, IFolder parent);
    }

    /**
     * Reads the stream line by line and joins the lines without separators.
     * @param is stream
     * @return converted string
     */
    public static String toString(InputStream is) throws IOException {
        // An anonymous AtomicReference subclass holds the builder, and its instance initializer
        // reads the whole stream. An IOException from readLine propagates out of the creation
        // expression. Line breaks are dropped, so "a\nb" gives "ab". Bytes are decoded with the
        // platform default charset, and the reader is not closed, so closing the stream is left to
        // the caller.
        return new AtomicReference<StringBuilder>(new StringBuilder()){{
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String s;
            while ((s = br.readLine()) != null) {
                get().append(s);
            }
        }}.get().toString();
    }

    /**
     * Clean the folder
     * @param f the folder
     */
    public static void rmdir(File f) {
        if (f == null) {
            return;
        }
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }
        for (File c : files) {
            if (c.isDirectory()) {
                rmdir(c);
            }
            c.delete();
        }
    }

    /**
     * Accepts every SDK. It is not an ISDKSmartFilter, so filter never calls acceptOptions for it.
     */
    public static final ISDKFilter NO_FILTER = new ISDKFilter() {
        @Override
        public boolean accept(ISDK sdk) {
            return true;
        }
    };

    /**
     * Converts processor string to internal form
     * @param id
     * @return
     */
    public static String unifyProcessor(String id) {
        // Upper-cases first, using the default locale, then replaces the prefix: "skeaz128"
        // becomes "SKEAZ128", then "KEAZ128".
        return id.toUpperCase().replace("SKEAZ", "KEAZ");
    }

    /**
     * Converts core kind string to internal form
     * @param id
     * @return
     */
    public static String unifyCoreKind(String id) {
        // Replaces every "+" before the lookup, so "m0+" is looked up as "m0plus".
        id = id.replace("+", "plus");
        return SDKFilteringUtils.getCoreKind(id);
    }

    /**
     * Converts string to boolean
     * @param s string
     * @return true or false
     */
    public static boolean getBoolean(String s, boolean def) {
        // Only null or blank input yields the default. Otherwise the result is true only for
        // "true" or "yes", ignoring case and surrounding spaces, so " Yes " gives true, while "1"
        // gives false even when def is true.
        if ((s == null) || s.trim().isEmpty()) {
            return def;
        }
        return ("true".equalsIgnoreCase(s.trim())
                || "yes".equalsIgnoreCase(s.trim()));
    }

    /**
     * Exact, case-sensitive match that returns the first hit, or null when none matches, including
     * for a null id.
     */
    public static ISDK getSDKbyID(String id) {
        for (ISDK sdk : sdks) {
            if (sdk.getId().equals(id)) {
                return sdk;
            }
        }
        return null;
    }

    /**
     * A project whose nature check throws CoreException is logged and left out, rather than
     * aborting the whole listing.
     */
    public static List<IProject> listProjects() {
        List<IProject> result = new ArrayList<>();
        for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            try {
                if (isProjectValid(p)) {
                    result.add(p);
                }
            } catch (CoreException e) {
                SDKSupportPlugin.error(e);
            }
        }
        return result;
    }

    /**
     * Calculates <i>Valid</i> project as an accessible C or C++ project
     * with the managed build nature
     * @param p the project
     * @return true if pass checks otherwise false
     * @throws CoreException occurs while access project attributes
     */
    public static boolean isProjectValid(IProject p) throws CoreException {
        // The accessibility test comes first, so the short-circuit skips the hasNature calls,
        // which throw CoreException for closed projects. The project named
        // "RemoteSystemsTempFiles" is always excluded. A project must have the C or the C++ nature
        // plus the managed build nature.
        boolean result = p.isAccessible()
                && !"RemoteSystemsTempFiles".equals(p.getName()) //$NON-NLS-1$
                && (p.hasNature("org.eclipse.cdt.core.cnature")
                || p.hasNature("org.eclipse.cdt.core.ccnature"))
                && p.hasNature(ManagedCProjectNature.MNG_NATURE_ID);
        return result;
    }

    /**
     * A null environment, or one marked as system, is left untouched.
     */
    public static void removeSDKEnv(IEnvironment env) {
        if (env != null && !env.isSystem()) {
            env.removeValue();
        }
    }

    /**
     * Moves a project subfolder whose path differs from the SDK folder path
     * only by case to the expected path, therefore updates source entries.
     *
     * @param sdkFolder
     * @param configurations
     * @return true if SDK folder successfully moved otherwise false
     * @throws CoreException
     */
    public static boolean restoreSDKFolder(IFolder sdkFolder, List<IConfiguration> configurations) throws CoreException {
        boolean result = false;
        if (sdkFolder.exists()) {
            return result;
        }
        final IFolder[] matchedFolder = new IFolder[1];
        final IPath sdkFullPath = sdkFolder.getFullPath();
        final String sdkFolderPath = sdkFullPath.toOSString();
        // The visit starts at the project root and covers the whole tree.
        sdkFolder.getProject().accept(new IResourceVisitor() {

            @Override
            public boolean visit(IResource resource) throws CoreException {
                if (resource instanceof IFolder) {
                    // After the first match, later folders are no longer compared, so only the
                    // first matching folder in visit order is used.
                    if (matchedFolder[0] == null) {
                        IFolder f = (IFolder) resource;
                        final String fldFullPath = f.getFullPath().toOSString();
                        if (fldFullPath.equalsIgnoreCase(sdkFolderPath) && !fldFullPath.equals(sdkFolderPath)) {
                            matchedFolder[0] = f;
                            // Returning false stops the visitor from descending into the matched
                            // folder; other branches are still walked.
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        IFolder mFolder = matchedFolder[0];
        if (mFolder != null) {
            String mFolderName = mFolder.getFullPath().lastSegment();
            // refresh source entries
            for (IConfiguration cfg : configurations) {
                List<ICSourceEntry> updatedSources = new ArrayList<>();
                for (ICSourceEntry se : cfg.getSourceEntries()) {
                    if (!se.getFullPath().toString().equals(mFolderName)) {
                        updatedSources.add(se);
                    }
                }
                cfg.setSourceEntries(updatedSources.toArray(new ICSourceEntry[updatedSources.size()]));
            }
            // FORCE makes the move go ahead even when the workspace and the file system are out of
            // sync.
            mFolder.move(sdkFullPath, IResource.FORCE, new NullProgressMonitor());
            result = true;
        }
        return result;
    }

    /**
     * Creates marker of error type for the resource with the provided error
     * message.
     * @return marker
     */
    public static IMarker createErrorMarker(String type, IResource resource, String msg) throws CoreException {
        // Shortcut for createMarker with error severity.
        return createMarker(type, IMarker.SEVERITY_ERROR, resource, msg);
    }

    /**
     * Creates marker for the resource with the provided attributes.
     * @param type
     * @param severity
     * @param resource
     * @param msg
     * @return created marker
     * @throws CoreException
     */
    public static IMarker createMarker(String type, int severity, IResource resource, String msg) throws CoreException {
        // Besides severity and message, the marker's LOCATION attribute is set to the resource's
        // file-system location as a string.
        IMarker marker = resource.createMarker(type);
        marker.setAttribute(IMarker.SEVERITY, severity);
        marker.setAttribute(IMarker.MESSAGE, msg);
        marker.setAttribute(IMarker.LOCATION, resource.getLocation().toString());
        return marker;
    }

    /**
     * Applies the environment overload to the SDK's own environment, so system environments are
     * skipped there too.
     */
    private static void removeSDKEnv(ISDK sdk) {
        removeSDKEnv(sdk.getEnv());
    }

    /**
     * Counts visited directories, including the root, and files, stopping once the count passes
     * the limit. Walk errors and unreadable entries add nothing, and an IOException from the walk
     * is swallowed, so the count reached so far is returned. A missing directory therefore gives
     * 0.
     */
    public static int calculateFilesCount(java.nio.file.Path directory, final int limit) {
        final int[] counter = new int[1];
        try {
            Files.walkFileTree(directory, new SimpleFileVisitor<java.nio.file.Path>() {
                @Override
                public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) throws IOException {
                    return getCountCheckResult();
                }
                @Override
                public FileVisitResult preVisitDirectory(java.nio.file.Path dir, BasicFileAttributes attrs)
                        throws IOException {
                    return getCountCheckResult();
                }
                @Override
                public FileVisitResult visitFileFailed(java.nio.file.Path file, IOException exc) throws IOException {
                    // A file or directory that cannot be visited is skipped without being counted.
                    return FileVisitResult.SKIP_SUBTREE;
                }
                private FileVisitResult getCountCheckResult() {
                    // Increments before comparing, so the walk ends when the counter reaches limit
                    // + 1.
                    return (++counter[0] > limit) ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
        }
        // With two files and limit 10 the counter ends at 3, and the root is subtracted to give 2.
        // With limit 1 the walk stops at 2, the root is not subtracted, and 2 is returned, so any
        // result above the limit means the tree is larger than the limit.
        if ((counter[0] > 0) && (counter[0] <= limit)) { // skip root dir itself
            counter[0]--;
        }
        return counter[0];
    }

    /**
     * Deletes the whole tree including the folder itself. A path that is not a directory gives an
     * ERROR status without any walk.
     */
    public static IStatus deleteFolder(File folder) {
        final MultiStatus result = new MultiStatus("com.elnerix.s32ds.cross.sdk.support", 0, "", null);
        if (!folder.isDirectory()) {
            return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", NLS.bind("Unable to delete {0}: not a folder", folder));
        }
        java.nio.file.Path directory = folder.toPath();
        try {
            Files.walkFileTree(directory, new SimpleFileVisitor<java.nio.file.Path>() {
                @Override
                public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) throws IOException {
                    // The result of delete is ignored, so a file that cannot be deleted adds no
                    // status.
                    file.toFile().delete();
                    return FileVisitResult.CONTINUE;
                }
                @Override
                public FileVisitResult postVisitDirectory(java.nio.file.Path dir, IOException exc) throws IOException {
                    // Runs after the directory's children were visited, so the directory is empty
                    // by then if all its deletes succeeded.
                    dir.toFile().delete();
                    return FileVisitResult.CONTINUE;
                }
                @Override
                public FileVisitResult visitFileFailed(java.nio.file.Path file, IOException exc) throws IOException {
                    // Only entries that cannot be visited are reported, each as a child status,
                    // and their subtree is skipped.
                    result.add(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", NLS.bind("Unable to delete {0}: error occured", file), exc));
                    return FileVisitResult.SKIP_SUBTREE;
                }
            });
        } catch (IOException e) {
            // A walk that throws gives a single ERROR status instead of the child list.
            return new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", NLS.bind("Unable to delete {0}: error occured", folder), e);
        }
        // OK_STATUS when nothing was reported, otherwise the MultiStatus with one child for each
        // failed entry.
        return (result.getChildren().length == 0 ) ? Status.OK_STATUS : result;
    }

    /**
     * Refresh the project resources to infinite depth
     * @param project
     */
    public static void refreshProjectResources(IProject project) {
        // A null or inaccessible project is silently skipped.
        if (project == null || !project.isAccessible())
            return;
        try {
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            // A refresh failure is only logged as a warning and is not rethrown.
            SDKSupportPlugin.log(new Status(IStatus.WARNING,
                    "com.elnerix.s32ds.cross.sdk.support",
                "Internal error while project refresh", e));
        }
    }

    /**
     * Handle conflicts for all SDKs using SDKs ConflictedSDKsHandler
     */
    public static void handleConflictedSdks() {
        ConflictedSDKsHandler.INSTANCE.handleConflictedSDKs();
    }

    /**
     * Handle conflicts for specified project in SDKs using SDKs ConflictedSDKsHandler
     */
    public static void handleConflictedSdks(IProject project) {
        ConflictedSDKsHandler.INSTANCE.handleConflictedSDKs(project);
    }

    /**
     * Clean project related stored information such as list of attached SDKs and conflict information if any
     * @param project
     */
    public static void cleanupProjectRelatedData(IProject project) {
        // Attachment data is cleared before conflict data.
        SDKAttach.cleanProjectAttachData(project);
        ConflictedSDKsHandler.INSTANCE.cleanupConflictedSdks(project);
    }

    /**
     * Retrieve list of build configurations of the project
     * @param project
     * @return list of build configurations or null if error occurs
     */
    public static List<IConfiguration> getProjectConfigurations(IProject project) {
        // Each failed lookup is logged and returns null, so callers must check for null. On
        // success the result is a new list of the managed project's configurations in array order.
        if (project == null) {
            SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", "Project is null."));
            return null;
        }
        if (!project.isAccessible()) {
            SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support",
                    NLS.bind("Project {0} is inaccessible.", project.getName())));
            return null;
        }
        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
        if (buildInfo == null) {
            SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support",
                    NLS.bind("Cannot retrive Managed Build Info for project {0}.", project.getName())));
            return null;
        }
        IManagedProject managedProject = buildInfo.getManagedProject();
        if (managedProject == null) {
            SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support",
                    NLS.bind("Cannot retrive Managed Project for project {0}.", project.getName())));
            return null;
        }
        final IConfiguration[] configurations = managedProject.getConfigurations();
        if (configurations == null) {
            SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support",
                    NLS.bind("Cannot retrive configurations for project {0}.", project.getName())));
            return null;
        }
        return Stream.of(configurations).collect(Collectors.toList());
    }

    /**
     * Extract core list from core options
     *
     * @param coreOptions
     *                   Core options related to a toolchain
     * @return List of core names
     */
    public static List<String> getCoresbyOption(String[] coreOptions) {
        // For example, {"d1:c1:k1:d2:c2:k2,d3:c3:k3"} gives [k1, k2, k3]. Each comma-separated
        // group is split on ":", and positions 2, 5 and so on are taken and trimmed. Empty values
        // are skipped, and a group shorter than three fields adds nothing.
        List<String> cores = new ArrayList<>();
        for (String coreOption : coreOptions) {
            for (String hardwareGroup : coreOption.split(",")) {
                String[] hardwareOptions = hardwareGroup.split(SPLITTER);
                for (int k = HW_GROUP_ELEMENTS_COUNT - 1; k < hardwareOptions.length;
                        k += HW_GROUP_ELEMENTS_COUNT) {
                    final String coreId = hardwareOptions[k].trim();
                    if (!coreId.isEmpty()) {
                        cores.add(coreId);
                    }
                }
            }
        }
        return cores;
    }

    /**
     * Extract device-core list from core options
     *
     * @param coreOptions
     *                   Core options related to a toolchain
     * @return List of device-core names
     */
    public static List<String> getDeviceCoresbyOption(String[] coreOptions) {
        // Same walk as getCoresbyOption but starting at position 1, so the same example gives [c1,
        // c2, c3].
        List<String> deviceCores = new ArrayList<>();
        for (String coreOption : coreOptions) {
            for (String hardwareGroup : coreOption.split(",")) {
                String[] hardwareOptions = hardwareGroup.split(SPLITTER);
                for (int k = HW_GROUP_ELEMENTS_COUNT - 2; k < hardwareOptions.length;
                        k += HW_GROUP_ELEMENTS_COUNT) {
                    final String deviceCoreId = hardwareOptions[k].trim();
                    if (!deviceCoreId.isEmpty()) {
                        deviceCores.add(deviceCoreId);
                    }
                }
            }
        }
        return deviceCores;
    }

    /**
     * Extract device list from core options
     *
     * @param coreOptions
     *                   Core options related to a toolchain
     * @return List of device names
     */
    public static List<String> getDevicesbyOption(String[] coreOptions) {
        // Same walk starting at position 0, so the same example gives [d1, d2, d3].
        List<String> device = new ArrayList<>();
        for (String coreOption : coreOptions) {
            for (String hardwareGroup : coreOption.split(",")) {
                String[] hardwareOptions = hardwareGroup.split(SPLITTER);
                for (int k = 0; k < hardwareOptions.length; k += HW_GROUP_ELEMENTS_COUNT) {
                    final String deviceId = hardwareOptions[k].trim();
                    if (!deviceId.isEmpty()) {
                        device.add(deviceId);
                    }
                }
            }
        }
        return device;
    }

    /**
     * Group all provided SDKs by their tags.
     *
     * @param sdks
     *                   SDKs to group
     * @return Map containing grouped SDKs by their tags
     */
    public static Map<String, List<ISDK>> groupSdksByTag(List<ISDK> sdks) {
        // The parameter hides the registry field, so only the given list is grouped. An SDK with
        // several tags appears in each of their lists, and an SDK with no tags appears in none.
        Map<String, List<ISDK>> sdksGroupByTags = new HashMap<String, List<ISDK>>();
        for (ISDK sdk :sdks) {
            sdk.getTags().stream().forEach(sdkTag -> sdksGroupByTags
                    .computeIfAbsent(sdkTag, key -> new ArrayList<ISDK>())
                    .add(sdk));
        }
        return sdksGroupByTags;
    }

    /**
     * Group all provided SDKs by their target project template.
     *
     * @param sdks
     *                   SDKs to group
     * @return Map containing grouped SDKs by their target project template
     */
    public static Map<String, List<ISDK>> groupSdksByTargetProjectTemplateId(List<ISDK> sdks) {
        // HashMap accepts a null key, so SDKs whose template is null are grouped under null. Each
        // list keeps input order.
        Map<String, List<ISDK>> sdksGroupByTargetProjectTemplateId = new HashMap<String, List<ISDK>>();
        sdks.stream().forEach(sdk -> sdksGroupByTargetProjectTemplateId
                .computeIfAbsent(sdk.getTargetProjectTemplate(), key -> new ArrayList<ISDK>()).add(sdk));
        return sdksGroupByTargetProjectTemplateId;
    }

    /**
     * Group all provided SDKs by their platform ID.
     *
     * @param sdks
     *                   SDKs to group
     * @return Map containing grouped SDKs by platform ID
     */
    public static Map<String, List<ISDK>> groupSdksByPlatformId(List<ISDK> sdks) {
        // Grouped the same way as by template, with null platforms collected under the null key
        // and input order kept in each list.
        Map<String, List<ISDK>> sdksGroupByPlatformId = new HashMap<String, List<ISDK>>();
        sdks.stream().forEach(sdk -> sdksGroupByPlatformId
                .computeIfAbsent(sdk.getPlatform(), key -> new ArrayList<ISDK>()).add(sdk));
        return sdksGroupByPlatformId;
    }
}
