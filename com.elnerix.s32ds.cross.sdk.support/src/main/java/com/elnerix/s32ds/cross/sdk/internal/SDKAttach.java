/*
 * Records which SDKs are attached to which build configurations of each project, and carries out
 * the attach and detach work. Attach records are stored in project settings as a string of
 * 'id|config|config' entries joined by ':'. They are mirrored in a static cache keyed by project
 * name; load, getAttached and put fill it, while the cache-only queries read it without loading.
 * Attaching runs validation, status-handler checks and a conflicted-files dialog, then for each
 * configuration writes the record, updates build options, copies, moves or links SDK resources and
 * adds source entries, and finally reindexes and notifies observers. Detaching removes records,
 * resources, options and sources in turn. The property-page path first stores changed
 * per-configuration states through collectChangedSDKsAttachStates; changeAttachments later diffs
 * them against backup states by configuration index and writes undo states back when an attach or
 * detach fails.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.sdk.IContributedSDK;
import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.availability.ISDKAvailabilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.availability.SDKAvailabilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.availability.SDKMissedMarkerHandler;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker.ISDKFilesChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker.ISDKFilesCheckerResult;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.filechecker.SDKFilesChecker;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;
import com.elnerix.s32ds.cross.sdk.internal.attach.SDKAttachStatusesHolder;
import com.elnerix.s32ds.cross.sdk.internal.attach.SDKAttachStatusesResolver;
import com.elnerix.s32ds.cross.sdk.processors.CopyProcessor;
import com.elnerix.s32ds.cross.sdk.processors.ISourcePathProcessor;
import com.elnerix.s32ds.cross.sdk.processors.LinkProcessor;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKConflictedFilesDialog;
import com.elnerix.s32ds.cross.sdk.ui.internal.property.SDKProjectPropertyPage;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKResourcesHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.attach.SdkAttachUtils;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;
import com.ralvelor.s32ds.cle.ide.sdk.core.resources.ProjectSourceFolder;
import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * All state is static. The cache maps a project name to its AttachData array.
 * changedSDKAttachments maps an SDK id to per-configuration flags gathered from the property page
 * until changeAttachments clears it. An id prefixed with OLD_PREF is read from the holder's backup
 * states instead of the actual ones. Both maps are LinkedHashMaps, so iteration follows the order
 * in which entries were first put.
 */
public class SDKAttach {

  /**
   * Key - project name.
   */
  private static final Map<String, AttachData[]> cache = new LinkedHashMap<>();

  /**
   * Prefix - '{@code _?_}', key - SDK id.
   */
  private static final String OLD_PREF = "_?_";

  /**
   * Storage for changed SDK attachments.
   */
  private static Map<String, Boolean[]> changedSDKAttachments = new LinkedHashMap<>();

  /**
   * Get attached sdk's without reporting unavailable SDKs.
   *
   * @param project
   * @return {@link List}&lt;{@link ISDK}&gt;
   */
  public static List<ISDK> getAttached(final IProject project) {
    return getAttached(project, false);
  }

  /**
   * Get attached sdk's reporting unavailable SDKs.
   *
   * @param project
   * @return {@link List}&lt;{@link ISDK}&gt;
   */
  public static List<ISDK> getAttachedVerbose(final IProject project) {
    return getAttached(project, true);
  }

  /**
   * Get sdk's attached to the specified project.
   * If verbose parameter is set to true, then markers and error log entries are created for unavailable SDKs.
   *
   * @param project - input project.
   * @param verbose - flag to determine whether unavailable SDKs should be reported.
   * @return a list of SDKs.
   */
  public static List<ISDK> getAttached(final IProject project, final boolean verbose) {
    // A null project yields Collections.emptyList(), which is immutable, so callers must not add
    // to or remove from the result.
    if (project == null) {
      return Collections.emptyList();
    }

    List<ISDK> result = new ArrayList<>();
    Map<String, String> notAvailableSDKs = new LinkedHashMap<>();
    Map<String, String> missedSDKs = new LinkedHashMap<>();
    ISDKAvailabilityChecker availabilityChecker = new SDKAvailabilityChecker();
    // The list is a fresh copy, but its AttachData elements are the same objects held in the
    // cache, so the isMissed changes below also alter the cached records.
    List<AttachData> attachDatas = getProjectAttachData(project);

    for (AttachData ad : attachDatas) {
      String sdkId = ad.sdkId;
      IStatus status = availabilityChecker.checkAvailability(sdkId);
      int statusCode = status.getCode();
      // An SDK missing from the workspace is flagged as missed and left out of the result
      // entirely; getSDKbyID is not even called for it.
      if (statusCode == ISDKAttachStatuses.ERROR_SDK_MISSED.getCode()) {
        ad.isMissed = true;
        missedSDKs.put(sdkId, NLS.bind("SDK {0} is not found in workspace", sdkId));

        continue;
      }

      ISDK sdk = SDKUtils.getSDKbyID(sdkId);
      // A location error still returns the SDK in the result; it is only queued for reporting,
      // with an empty path text when no path can be derived.
      if (statusCode == ISDKAttachStatuses.ERROR_SDK_LOCATION.getCode()) {
        IPath sdkPath = SDKSupportPlugin.getEclipsePath(sdk);
        notAvailableSDKs.put(sdkId, NLS.bind("SDK {0} is not found: invalid path: {1}", sdkId, sdkPath != null ? sdkPath : ""));
      }

      // An SDK that is found again loses its missed flag, so isAttached and
      // attachSdkToProjectConfiguration treat it as present once more.
      if (ad.isMissed) {
        ad.isMissed = false;
      }

      result.add(sdk);
    }

    // Existing markers are deleted first, so that afterwards only the problems found in this pass
    // are marked. Location errors are reported before missing SDKs.
    if (verbose) {
      SDKMissedMarkerHandler.delete(project);
      notAvailableSDKs.entrySet().forEach(e ->
          handleNotAvailableSDKError(e.getKey(), project, e.getValue()));
      missedSDKs.entrySet().forEach(e ->
          handleNotAvailableSDKError(e.getKey(), project, e.getValue()));
    }

    // The cache entry is written even when load found no stored data and removed it, so after this
    // call hasAttached is true for the project, possibly with an empty array. Missed records are
    // kept in the cache, although they are not in the returned list.
    cache.put(project.getName(), attachDatas.toArray(new AttachData[0]));

    return result;
  }

  /**
   * Reports the same message twice: as a project marker tied to the SDK id and as an error log
   * entry.
   */
  private static void handleNotAvailableSDKError(String sdkId, IProject project, String errorMessage) {
    SDKMissedMarkerHandler.create(sdkId, project, errorMessage);
    SDKSupportPlugin.error(errorMessage, null);
  }


  /**
   * Get attached {@link ISDK} instances by sdk type.
   *
   * @param p - input project.
   * @param type - required SDK type.
   * @return {@link List}&lt;{@link ISDK}&gt;
   */
  public static List<ISDK> getAttached(final IProject p, final ISDK.TYPE type) {
    // Builds on the non-verbose lookup, so missed SDKs never appear here. The type is compared
    // with ==.
    return getAttached(p).stream()
        .filter(sdk -> type == sdk.getType())
        .collect(Collectors.toList());
  }

  /**
   * Get attached configurations.
   *
   * @param p - input project.
   * @param sdk - SDK.
   * @return {@link List}&lt;{@link IConfiguration}&gt;
   */
  public static List<IConfiguration> getAttached(final IProject p, final ISDK sdk) {
    List<IConfiguration> res = new ArrayList<>();

    if (p == null || sdk == null) {
      return res;
    }

    // Only the first record whose id matches is used. An empty cfgs array means every project
    // configuration; load produces that only when the project had no build configurations to list.
    List<AttachData> attData = getProjectAttachData(p);
    for (AttachData data : attData) {
      if (data.sdkId.equals(sdk.getId())) {
        final IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(p);
        final IConfiguration[] configurations = bi.getManagedProject().getConfigurations();
        if (data.cfgs.length == 0) {
          for (IConfiguration configuration : configurations) {
            res.add(configuration);
          }
          return res;
        } else {
          // Stored names are matched to live configurations by name, and null entries are skipped.
          // For example, cfgs {"Debug"} with project configurations Debug and Release returns
          // [Debug]; a name with no live configuration is silently dropped.
          for (String s : data.cfgs) {
            for (int c = 0; c < configurations.length; c++) {
              IConfiguration conf = configurations[c];
              if (s != null) {
                if (s.equals(conf.getName())) {
                  res.add(conf);
                }
              }
            }
          }

          return res;
        }
      }
    }

    return res;
  }

  /**
   * Get attached data by project name and/or SDK id.
   *
   * @param prj    - project @see {@link IProject#getName()}.
   * @param sdkId  - SDK id @see {@link ISDK#getId()}.
   * @param prj == null, sdkId == null returns null.
   * @param prj != null, sdkId == null returns String[] attached SDK ids.
   * @param prj != null, sdkId != null returns String[] attached configurations.
   * @param prj == null, sdkId != null returns String[] projects, where sdkId is attached.
   * @return String[]
   */
  public static String[] getAttached(final String prj, final String sdkId) {

    // Precaching projects:
    if (prj != null) {
      // When the project is not cached yet, the workspace is scanned for a project with that name,
      // and getAttached(IProject) fills the cache as a side effect.
      AttachData[] data = cache.get(prj);
      if (data == null) {
        for (final IProject p : SDKUtils.listProjects()) {
          if (prj.equals(p.getName())) {
            getAttached(p);
          }

          data = cache.get(prj);
        }
      }

      // No valid project of that name, so nothing is attached to it.
      if (data == null) {
        // No workspace project has that name, so there is nothing to report.
        return null;
      }

      // Returns the cached cfgs array itself, so callers must treat it as read-only; null means
      // the SDK has no record in this project.
      if (prj != null && sdkId != null) {
        for (final AttachData ad : data) {
          if (sdkId.equals(ad.sdkId)) {
            return ad.cfgs;
          }
        }

        return null;
      } else if (prj != null && sdkId == null) {
        // Ids are listed in stored order and include records currently flagged as missed.
        final String[] res;
        res = new String[data.length];
        for (int i = 0; i < data.length; i++) {
          res[i] = data[i].sdkId;
        }
        return res;
      }
    } else if (prj == null && sdkId != null) {
      // Only cached projects are searched.
      ArrayList<String> res = new ArrayList<>();
      // Only projects already in the cache are searched. The break ensures each project name is
      // added at most once.
      for (String key : cache.keySet()) {
        for (AttachData data : cache.get(key)) {
          if (sdkId.equals(data.sdkId)) {
            res.add(key);
            break;
          }
        }
      }

      return res.toArray(new String[0]);
    }

    // Both arguments are null.
    return null;
  }

  /**
   * Returns whether sdk attached to configuration.
   *
   * @param prj (project name).
   * @param cfg (configuration name).
   * @param sdkId (sdk id).
   * @return <code>boolean</code>
   */
  public static boolean isAttached(final String prj, final String cfg, final String sdkId) {
    // Reads only the cache and never loads, so a project that has not been cached yet reports
    // false.
    if (prj == null || cfg == null || sdkId == null) {
      return false;
    }

    final AttachData[] data = cache.get(prj);
    if (data != null) {
      for (final AttachData ad : data) {
        if (sdkId.equals(ad.sdkId)) {
          // not attached if SDK does not exist
          final ISDK s = SDKUtils.getSDKbyID(sdkId);
          // A record whose SDK is unknown or flagged as missed does not count as attached to any
          // configuration.
          if (s == null || ad.isMissed) {
            return false;
          }

          // An empty configuration list means the SDK is attached to every configuration.
          if (ad.cfgs.length == 0) {
            return true;
          }

          for (final String s1 : ad.cfgs) {
            if (s1 != null) {
              if (s1.equals(cfg)) {
                return true;
              }
            }
          }

          return false;
        }
      }

      return false;
    }

    return false;
  }

  /**
   * Is the project attached to the {@link ISDK}.
   *
   */
  public static boolean isAttached(final ISDK sdk, final IProject project) {
    // hasAttached consults only the cache, so a project that has never been loaded returns false
    // here even if its settings list the SDK.
    if (!hasAttached(project)) {
      return false;
    }

    return !getAttached(project, sdk).isEmpty();
  }

  /**
   * Is the {@link ISDK} attached to any cached project.
   *
   */
  public static boolean isAttached(final ISDK sdk) {
    // Searches only cached projects, compares by id and includes records flagged as missed.
    return cache.entrySet().stream()
        .flatMap(entry -> Stream.of(entry.getValue()))
        .anyMatch((final AttachData ad) -> ad.getSDKId().equals(sdk.getId()));
  }

  /**
   * Gets the projects the SDK is attached to.
   *
   */
  public static List<IProject> getAttached(final ISDK sdk) {
    // Calls getAttached for every workspace project, which loads and caches each one as a side
    // effect.
    List<IProject> result = new ArrayList<>();
    if (sdk == null) {
      return result;
    }

    String sdkId = sdk.getId();
    for (final IProject p : SDKUtils.listProjects()) {
      for (final ISDK sd : getAttached(p)) {
        if (sdkId.equals(sd.getId())) {
          result.add(p);
        }
      }
    }

    return result;
  }

  /**
   * Restore sdk.
   *
   * @param sdk
   * @param project
   */
  public static void restoreSDK(final ISDK sdk, final IProject project) {
    // Reapplies options, resources and sources for every configuration the SDK is recorded for. No
    // override data is passed, so nothing is backed up and override flags are left as they are;
    // the attach records themselves do not change.
    List<IConfiguration> configurations = getAttached(project, sdk);
    configurations.forEach(conf -> {
      addOptions(sdk, conf);
      addResources(sdk, conf);
      SDKUtils.addSources(project, sdk, conf);
    });
  }

  /** Attach sdk to configurations.
   * @param sdk
   * @param configs
   * @param context (0 - check state change preconditions first)
   */
  public static boolean attachToProjectConfigurations(final ISDK sdk, final Iterable<IConfiguration> configs, final int context) {
    // Logs and returns false for a null SDK, null configurations or an empty configuration list.
    if (!validateAttachParameters(sdk, configs)) {
      return false;
    }

    // Only context 0 runs the precondition check, which uses state code 5, the same code attachTo
    // passes to stateChange around the whole attach.
    if (context == 0 && sdk instanceof IContributedSDK) {
      IStatus status = ((IContributedSDK) sdk).checkStateChangePreconditions(5, null);
      // A false answer from the registered status handler stops the attach before anything is
      // changed.
      if (!handleAttachStatus(status, null)) {
        return false;
      }
    }

    return attachTo(sdk, configs);
  }

  /**
   * Attach specified SDKs to project {@code project} for configurations {@code configs}.
   *
   * @param sdks    - SDKs list to attach.
   * @param configs - configurations list.
   * @return <code>true</code> always.
   */
  public static boolean attachToProjectConfigurations(final List<ISDK> sdks, final Iterable<IConfiguration> configs,
                                                      final IProject project, final int context) {
    // Unavailable SDKs are removed (after an error dialog) and the rest are mapped to statuses,
    // where an error status marks a name clash.
    Map<ISDK, IStatus> attachingSDKsStatuses = preprocessSDKsList(sdks, project);

    // The Iterable is cast to List, so callers must pass a List. Only names are kept, and they are
    // matched later against the project's own configurations.
    Set<String> configsNames = ((List<IConfiguration>) configs).stream().map(IConfiguration::getName).collect(Collectors.toSet());

    // Only SDKs whose preprocessing status is OK are attached. The per-SDK status returned is not
    // examined here; failures are only logged.
    attachingSDKsStatuses.entrySet().stream()
                         .filter(e -> e.getValue().isOK())
                         .forEach(e -> attachToProjectConfigurations(e.getKey(), project, configsNames, context));

    // Shows one warning that lists each SDK rejected during preprocessing.
    postprocessSDKsList(attachingSDKsStatuses);

    // Returns true in every case, including when some or all SDKs were not attached.
    return true;
  }


  private static IStatus attachToProjectConfigurations(final ISDK sdk,
                                                       final IProject project,
                                                       final Set<String> configsNames,
                                                       final int context) {
    IStatus status = ISDKAttachStatuses.OK_SDK_ATTACHED;

    List<IConfiguration> projectConfigurations = SDKUtils.getProjectConfigurations(project);

    // A project without configurations gets a logged error status, and no attach is attempted.
    if (projectConfigurations == null || projectConfigurations.isEmpty()) {
      status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", NLS.bind(Messages.SDKAttach_no_configs_to_attach, null));
      SDKSupportPlugin.log(status);

      return status;
    }

    // Keeps the project's configurations whose names were requested, in project order, so names
    // from another project with equal names still match.
    List<IConfiguration> configs = projectConfigurations.stream()
        .filter(conf -> configsNames.contains(conf.getName()))
        .collect(Collectors.toList());

    // When no name matched, configs is empty, so the public overload logs a warning and returns
    // false, which is turned into the error status here.
    if (!attachToProjectConfigurations(sdk, configs, context)) {
      status = new Status(IStatus.ERROR,
                          "com.elnerix.s32ds.cross.sdk.support",
                          NLS.bind(Messages.SDKAttach_error_not_attached, sdk.getId(), project.getName()));
      SDKSupportPlugin.log(status);
    } else {
      // Success statuses are logged as well.
      SDKSupportPlugin.log(status);
    }

    return status;
  }



  /**
   * Unavailable SDKs are removed before the name check, so they can neither clash with nor block
   * an available SDK.
   */
  private static Map<ISDK, IStatus> preprocessSDKsList(final List<ISDK> sdks, final IProject project) {
    List<ISDK> availableSDKs = checkUnavailableSDKs(sdks, project);

    Map<ISDK, IStatus> attachableSDKs = checkSDKListForSimilarNames(availableSDKs, project, true);

    return attachableSDKs;
  }


  /**
   * Analyzes the statuses of attaching SDKs and notifies the user about the results.
   *
   * @param attachingSDKsStatuses - {@code Map<ISDK, IStatus>}
   */
  private static void postprocessSDKsList(final Map<ISDK, IStatus> attachingSDKsStatuses) {
    StringBuilder result = new StringBuilder();

    for (Map.Entry<ISDK, IStatus> e : attachingSDKsStatuses.entrySet()) {
      IStatus sdkAttachStatus = e.getValue();
      if (!sdkAttachStatus.isOK()) {
        // A newline goes before every message except the first, so the dialog lists one rejected
        // SDK per line.
        result.append(result.length() > 0 ? '\n' : "");
        String message = sdkAttachStatus.getMessage();
        SDKSupportPlugin.log(message);
        result.append(message);
      }
    }

    // syncExec runs the warning dialog on the display thread and blocks the caller until the user
    // closes it.
    if (result.length() > 0) {
      final Shell shell = EclipseUtils.getShell();
      shell.getDisplay().syncExec(
        () -> MessageDialog.openWarning(
                  shell,
                  "SDK Attach Warning",
                  NLS.bind(Messages.SDKAttach_warning_sdks_not_attached_message, result.toString())
        )
      );
    }
  }

  private static List<ISDK> checkUnavailableSDKs(final List<ISDK> sdks, final IProject project) {
    // Picks SDKs whose recorded attach states for this project include a location error.
    List<ISDK> unavailableSDKs = sdks.stream()
        .filter(sdk -> SDKAttachStatusesHolder.INSTANCE.getSDKAttachStates(sdk, project)
          .contains(ISDKAttachStatuses.ERROR_SDK_LOCATION))
        .collect(Collectors.toList());

    // Shows one error dialog listing the brief info of each unavailable SDK, one per line.
    if (!unavailableSDKs.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      unavailableSDKs.stream()
          .forEach(sdk -> sb.append("- ").append(sdk.getBriefInfo()).append('\n'));
      final Shell shell = EclipseUtils.getShell();
      shell.getDisplay().syncExec(
          () -> MessageDialog.openError(
              shell,
              NLS.bind(Messages.SDKAttach_error_cannot_attach_unavailable_sdk_title, null),
              NLS.bind(Messages.SDKAttach_error_cannot_attach_unavailable_sdk_message, sb.toString())
          )
      );
    }

    // Returns the remaining SDKs in their original order.
    return sdks.stream().filter(sdk -> !unavailableSDKs.contains(sdk)).collect(Collectors.toList());
  }



  /**
   * Checks the submitted list of SDKs for SDKs with names differing only in case,
   *   and assigns attaching status to each SDK to be attached to the project
   *   (or - not to attach, if such SDKs are detected).
   *
   * @param sdks          - input list of SDKs.
   * @param project       - project to attach SDKs to.
   * @param showWarning   - not used.
   * @return              - map with keys as SDK and values as SDK attaching status.
   */
  private static Map<ISDK, IStatus> checkSDKListForSimilarNames(final List<ISDK> sdks, final IProject project, final boolean showWarning) {
    // The LinkedHashMap keeps the input order, so the later dialog and attach loops follow the
    // caller's order.
    Map<ISDK, IStatus> attachableSDKs = new LinkedHashMap<>();

    Map<String, ISDK> sdksNames = new HashMap<>();

    for (ISDK sdk : sdks) {
      String sdkName = sdk.getName();
      String sdkNameUC = sdkName.toUpperCase();
      // The first SDK for each upper-cased name wins. For example, with "Foo" then "FOO", the key
      // FOO holds "Foo", the names differ, so FOO gets an error status and Foo stays OK. Two SDKs
      // with exactly the same name both pass, and the later one replaces the map entry.
      if (sdksNames.containsKey(sdkNameUC) && !sdksNames.get(sdkNameUC).getName().equals(sdkName)) {
        ISDK conflictedSDK = sdksNames.get(sdkNameUC);
        String message = NLS.bind(Messages.SDKAttach_error_sdk_has_similar_name,
            sdk.getName() + " v." + sdk.getVersion(),
            conflictedSDK.getName() + " v." + conflictedSDK.getVersion());
        SDKSupportPlugin.log(message);

        attachableSDKs.put(sdk, new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", message));
      } else {
        sdksNames.put(sdkNameUC, sdk);
        attachableSDKs.put(sdk, Status.OK_STATUS);
      }
    }

    return attachableSDKs;
  }

  /**
   * Returns {@code true},
   *   if input parameters are not {@code null} and contains non-empty configurations,
   *   {@code false} otherwise.
   *
   * @param sdk     - input SDK.
   * @param configs - input configurations list.
   * @return <code>true</code> if contracts are fulfilled,
   *         <code>false</code> otherwise.
   */
  private static boolean validateAttachParameters(final ISDK sdk, final Iterable<IConfiguration> configs) {
    // Null arguments are logged as errors and an empty configuration list as a warning; both
    // return false. The Iterable is iterated here and again by callers, so it must allow repeated
    // iteration.
    if (sdk == null || configs == null) {
      SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", NLS.bind(Messages.SDKAttach_illegal_attach_params, null)));
      return false;
    } else if (!(configs.iterator().hasNext())) {
      SDKSupportPlugin.log(new Status(IStatus.WARNING, "com.elnerix.s32ds.cross.sdk.support", NLS.bind(Messages.SDKAttach_no_configs_to_attach, null)));
      return false;
    }

    return true;
  }


  /**
   * Attach method.
   *
   * @param sdk
   * @param cfgs
   */
  private static boolean attachTo(final ISDK sdk, final Iterable<IConfiguration> cfgs) {

    // Validation runs again because reAttachSDK calls this method directly.
    if (!validateAttachParameters(sdk, cfgs)) {
      return false;
    }

    // The project is taken from the first configuration, so all configurations must belong to that
    // one project.
    IProject project = cfgs.iterator().next().getOwner().getProject();

    // A pre-attach check that the status handler rejects ends the attach before any dialog or
    // change.
    IStatus status = SDKAttachChecker.INSTANCE.checkPreAttach(sdk, project);
    if (!handleAttachStatus(status, null)) {
      return false;
    }

    OverrideData overrideData = new OverrideData();
    // The conflicted-files dialog may fill overrideData. Cancelling it aborts the attach before
    // any record, option or file is changed.
    if (!checkConflictedFiles(sdk, project, overrideData)) {
      return false;
    }

    // State code 5 brackets the whole attach; code 2 brackets each configuration below.
    if (sdk instanceof IContributedSDK) {
      ((IContributedSDK) sdk).stateChange(5, false, cfgs.iterator().next(), project.getName());
    }

    for (IConfiguration cfg : cfgs) {
      // isAttached reads the cache, so configurations already recorded are skipped entirely and
      // get no options or resources reapplied.
      if (!isAttached(project.getName(), cfg.getName(), sdk.getId())) {
        if (sdk instanceof IContributedSDK) {
          ((IContributedSDK) sdk).stateChange(2, false, cfg, project.getName());
        }

        // A configuration whose status does not resolve to OK is skipped without logging, and the
        // loop goes on with the next.
        status = SDKAttachStatusesResolver.INSTANCE.resolveAttachStatus(sdk, project, cfg);
        if (!status.isOK()) {
          continue;
        }

        // The record is written first, then options, then resources. Sources are added only when
        // addResources reports that copies or links were made without error.
        attach(sdk, cfg);
        addOptions(sdk, cfg);
        if (addResources(sdk, cfg, overrideData)) {
          SDKUtils.addSources(project, sdk, cfg);
        }

        // Files are backed up only for the first attached configuration.
        overrideData.setBackupFiles(false);

        if (sdk instanceof IContributedSDK) {
          ((IContributedSDK) sdk).stateChange(2, true, cfg, project.getName());
        }
      }
    }

    if (sdk instanceof IContributedSDK) {
      ((IContributedSDK) sdk).stateChange(5, true, cfgs.iterator().next(), project.getName());
      status = ((IContributedSDK) sdk).checkStateChangePostconditions(5, null);
      // The postcondition result is passed to the status handler, but the attach is not undone if
      // it fails.
      handleAttachStatus(status, null);
    }

    // hard reindex.
    reindexProject(project);

    // Observers are notified and resources opened even when every configuration was skipped, and
    // true is returned in that case too.
    SDKUtils.notifySDKObserver();
    SDKUtils.notifySDKAttached(sdk, project);
    SDKUtils.openResources(sdk, project);

    return true;
  }


  /**
   * Handles the attaching status of the corresponding SDK
   *   and returns the attaching result ({@code true}, if attach is possible, {@code false} otherwise).
   *
   * @param status           - attaching status.
   * @param informationSink  - not used.
   * @return <code>true</code> if attach is possible or the status could not be handled.
   */
  private static boolean handleAttachStatus(final IStatus status, final Object informationSink) {
    // Delegates to the status handler registered under this id and returns its Boolean answer.
    Boolean handleResult = null;
    try {
      handleResult = (Boolean) RcpStatusHandlers.handleStatus("com.elnerix.s32ds.cross.sdk.support.sdkAttachStatusHandler", status, null);
      if (handleResult) {
        return true;
      } else {
        return false;
      }
    } catch (CoreException ce) {
      // If the handler cannot be run, the error is logged and the method falls through to true, so
      // the attach goes ahead.
      SDKSupportPlugin.error(ce);
    }

    return true;
  }


  /**
   * Detach method.
   *
   *
   * @param sdk - sdk.
   * @param configs - configurations.
   * @return boolean result of operation.
   */
  public static boolean detachFrom(final ISDK sdk, final Iterable<IConfiguration> configs) {

    // Unlike attach, null arguments throw IllegalArgumentException instead of returning false.
    if (sdk == null || configs == null) {
      throw new IllegalArgumentException(NLS.bind("Illegal argument(s): SDK={0} CFGS={1}", sdk, configs));
    }

    {
      // The project is taken from the first configuration; an empty configuration list returns
      // true with nothing done.
      Iterator<IConfiguration> it = configs.iterator();

      if (it.hasNext()) {
        IConfiguration cfg0 = it.next();
        IProject project = cfg0.getOwner().getProject();

        if (project == null) {
          return true;
        }

        // Uses the non-verbose lookup, which leaves out missed SDKs, so detaching a missed SDK
        // returns true without touching anything.
        List<ISDK> sdksAttachedToProject = getAttached(project);
        if (!sdksAttachedToProject.contains(sdk)) {
          return true;
        }

        // The configurations recorded before detaching. Each one detached below is removed from
        // this list, so an empty list afterwards means the SDK is no longer attached anywhere in
        // the project.
        List<IConfiguration> configsSdkAttachedTo = getAttached(project, sdk);

        int cnt = 0;
        // Every passed configuration is processed, even one that was not recorded. In that case
        // detachSdkFromProjectConfiguration only logs, but resources, options and sources are
        // still removed.
        for (IConfiguration config : configs) {
          if (sdk instanceof IContributedSDK) {
            ((IContributedSDK) sdk).stateChange(3, false, config, project.getName());
          }

          // The record is cleared first, then resources, options and sources are removed, with
          // state code 3 bracketing each configuration.
          detach(sdk, config);
          removeResources(sdk, config);
          removeOptions(sdk, config);

          SDKUtils.removeSources(project, sdk, config);
          if (sdk instanceof IContributedSDK) {
            ((IContributedSDK) sdk).stateChange(3, true, config, project.getName());
          }

          // Removal relies on IConfiguration equality between the passed objects and those
          // returned by getAttached.
          configsSdkAttachedTo.remove(config);

          cnt++;
        }

        // Only when the last attached configuration goes are the SDK folder and its sources
        // removed and the detached notification sent.
        if (cnt > 0 && configsSdkAttachedTo.isEmpty()) {
          removeSDKFolderFromProject(sdk, project);
          sdksAttachedToProject.remove(sdk);

          SDKUtils.notifySDKDetached(sdk, project);
        }

        SDKUtils.notifySDKObserver();

        return cnt > 0 ? true : false;
      } else {
        return true;
      }
    }
  }

  /**
   * Detach method.
   *
   * @param sdk
   * @param p
   */
  public static void detachFrom(final ISDK sdk, final IProject p) {
    // Detaches from every configuration recorded for the SDK. The detached notification is sent
    // here regardless of the result, even when nothing was recorded.
    List<IConfiguration> configurations = getAttached(p, sdk);
    detachFrom(sdk, configurations);
    SDKUtils.notifySDKDetached(sdk, p);
  }

  /**
   * When the SDK has referenced module SDKs, options come only from those whose attach status
   * resolves to OK, and never from the SDK itself.
   */
  public static void addOptions(final ISDK sdk, final IConfiguration config) {
    final IProject project = config.getOwner().getProject();
    final List<ISDK> refModulesSdks = sdk.getModules().getRefModulesSdks();

    if (!refModulesSdks.isEmpty()) {
      for (final ISDK refSdk : refModulesSdks) {
        if (SDKAttachStatusesResolver.INSTANCE.resolveAttachStatus(refSdk, project, config).isOK()) {
          ProjectUpdater.updateOptions(config, refSdk, false);
        }
      }
      return;
    }

    ProjectUpdater.updateOptions(config, sdk, false);
  }

  /**
   * Remove options.
   *
   * @param sdk
   * @param config
   */
  public static void removeOptions(final ISDK sdk, final IConfiguration config) {
    // Removal mirrors addOptions, but it takes options out for every referenced module SDK without
    // checking their status.
    final List<ISDK> refModulesSdks = sdk.getModules().getRefModulesSdks();

    if (refModulesSdks.isEmpty()) {
      ProjectUpdater.updateOptions(config, sdk, true);
    } else {
      refModulesSdks.stream().forEach(refSdk -> {
        ProjectUpdater.updateOptions(config, refSdk, true);
      });
    }
  }

  /**
   * Add resources.
   *
   * @param sdk
   * @param cfg
   */
  public static boolean addResources(final ISDK sdk, final IConfiguration cfg) {
    // Without override data, nothing is backed up and the resources' override flags are left as
    // they are.
    return addResources(sdk, cfg, null);
  }

  /**
   * Add resources.
   *
   * @param sdk
   * @param cfg
   * @param overrideData
   */
  public static boolean addResources(final ISDK sdk, final IConfiguration cfg, final OverrideData overrideData) {
    Map<SdkModule, Set<IExtendedPath>> resourcesToCopy = new LinkedHashMap<>();
    Map<SdkModule, Set<IExtendedPath>> resourcesToMove = new LinkedHashMap<>();
    Map<SdkModule, Set<IExtendedPath>> resourcesToLink = new LinkedHashMap<>();

    // Backup only happens when overrideData says so; attachTo clears that flag after the first
    // configuration.
    boolean isBackupFiles = overrideData != null && overrideData.isBackupFiles();
    Map<String, Set<IExtendedPath>> resourcesToOverride = overrideData != null ? overrideData.getFilesToOverride() : null;

    // The toolchain's base id selects which resource set the SDK provides for this configuration.
    String toolChainId = cfg.getToolChain().getBaseId();

    IProject project = cfg.getOwner().getProject();
    ISDKFilter sdkFilter = new AvailableSDKFilter(project);
    // First sorts every resource into copy, move and link maps keyed by module, then acts on the
    // maps.
    prepareSourcePaths(sdk, sdkFilter, toolChainId, resourcesToCopy, resourcesToMove, resourcesToLink, resourcesToOverride);

    return processSourcePaths(sdk, resourcesToCopy, resourcesToMove, resourcesToLink, project, sdkFilter, isBackupFiles);
  }

  private static void prepareSourcePaths(final ISDK sdk,
                                         final ISDKFilter sdkFilter,
                                         final String configToolChainId,
                                         final Map<SdkModule, Set<IExtendedPath>> resourcesToCopy,
                                         final Map<SdkModule, Set<IExtendedPath>> resourcesToMove,
                                         final Map<SdkModule, Set<IExtendedPath>> resourcesToLink,
                                         final Map<String, Set<IExtendedPath>> resourcesToOverride) {
    // When the filter yields referenced modules, resources are collected from each module's own
    // SDK and filed under that module. Modules without an SDK are skipped, and the SDK's root
    // module is not used in that case.
    Set<SdkModule> sdkRefModules = sdk.getModules().getRefModules(sdkFilter);
    if (!sdkRefModules.isEmpty()) {
      for (SdkModule sdkRefModule : sdkRefModules) {
        ISDK refModuleSdk = sdkRefModule.getSdk();
        if (refModuleSdk == null) {
          continue;
        }

        prepareSourcePaths(refModuleSdk, configToolChainId, sdkRefModule, resourcesToCopy, resourcesToMove, resourcesToLink, resourcesToOverride);
      }
    } else {
      prepareSourcePaths(sdk, configToolChainId, sdk.getModules().getRootModule(), resourcesToCopy, resourcesToMove, resourcesToLink, resourcesToOverride);
    }
  }

  private static void prepareSourcePaths(final ISDK sdk,
                                          final String configToolChainId,
                                          final SdkModule sdkModule,
                                          final Map<SdkModule, Set<IExtendedPath>> resourcesToCopy,
                                          final Map<SdkModule, Set<IExtendedPath>> resourcesToMove,
                                          final Map<SdkModule, Set<IExtendedPath>> resourcesToLink,
                                          final Map<String, Set<IExtendedPath>> resourcesToOverride) {
    // Resources come grouped by an integer type key, which prepareResource uses to decide whether
    // a non-copy resource is linked.
    Map<Integer, List<IExtendedPath>> sdkRefModuleResources = SDKResourcesHandler.INSTANCE.getResources(sdk, configToolChainId);

    for (Map.Entry<Integer, List<IExtendedPath>> e : sdkRefModuleResources.entrySet()) {
      int resourceType = e.getKey();
      for (IExtendedPath resourcePath : e.getValue()) {
        prepareResource(resourcePath, resourceType, sdkModule, resourcesToCopy, resourcesToMove, resourcesToLink, resourcesToOverride);
      }
    }
  }

  private static void prepareResource(final IExtendedPath resourcePath,
                                      final int resourceType,
                                      final SdkModule sdkModule,
                                      final Map<SdkModule, Set<IExtendedPath>> resourcesToCopy,
                                      final Map<SdkModule, Set<IExtendedPath>> resourcesToMove,
                                      final Map<SdkModule, Set<IExtendedPath>> resourcesToLink,
                                      final Map<String, Set<IExtendedPath>> resourcesToOverride) {
    // Marks the path for override when it appears in any conflicted-file set the user chose to
    // override, and unmarks it otherwise. This changes the IExtendedPath object itself and relies
    // on its equals.
    if (resourcesToOverride != null) {
      boolean isResourceOveridden = resourcesToOverride.values().stream()
          .anyMatch(v -> v.contains(resourcePath));
      resourcePath.setOverride(isResourceOveridden);
    }

    // Copy resources without a destination are copied under the SDK folder; those with a
    // project-relative destination go to the move map.
    if (resourcePath.isCopy()) {
      if (resourcePath.copyPath() == null) {
        resourcesToCopy.computeIfAbsent(sdkModule, s -> new LinkedHashSet<>()).add(resourcePath);
      } else {
        resourcesToMove.computeIfAbsent(sdkModule, s -> new LinkedHashSet<>()).add(resourcePath);
      }
    } else if (1 != resourceType && 2 != resourceType) {
      // resources of types 1 and 2 are not linked
      resourcesToLink.computeIfAbsent(sdkModule, s -> new LinkedHashSet<>()).add(resourcePath);
    }
  }

  /**
   * One CopyProcessor handles both moves and copies and carries the backup choice.
   */
  private static boolean processSourcePaths(final ISDK sdk,
                                            final Map<SdkModule, Set<IExtendedPath>> resourcesToCopy,
                                            final Map<SdkModule, Set<IExtendedPath>> resourcesToMove,
                                            final Map<SdkModule, Set<IExtendedPath>> resourcesToLink,
                                            final IProject project,
                                            final ISDKFilter filter,
                                            final boolean isBackupFiles) {
    ISourcePathProcessor copyProcessor = new CopyProcessor(sdk, isBackupFiles);
    IFolder sdkFolder = project.getFolder(sdk.getTargetFolderName());
    // Moves target project-relative paths, so they run before the SDK folder is created and
    // outside the try block.
    processSourcePaths(resourcesToMove, sdkFolder, copyProcessor);

    boolean needCopy = !resourcesToCopy.isEmpty();
    // When there is nothing to copy or link, false is returned even if moves were made, so
    // attachTo then skips adding sources.
    if (needCopy || !resourcesToLink.isEmpty()) {
      try {
        // The SDK folder is created as a real folder when files are copied into it, and as a
        // virtual one when it only holds links.
        createSdkTargetFolders(sdk, sdkFolder, filter, needCopy);
        createProjectFolders(sdk, project, filter);
        processSourcePaths(resourcesToCopy, sdkFolder, copyProcessor);
        processSourcePaths(resourcesToLink, sdkFolder, new LinkProcessor(sdk, isBackupFiles));
        return true;
      } catch (CoreException ce) {
        // A CoreException is logged and false is returned; folders and files created before the
        // failure remain.
        SDKSupportPlugin.error(NLS.bind("Unable to perform attach SDK {0}", sdk.getId()), ce);
      }
    }

    return false;
  }

  private static void createSdkTargetFolders(final ISDK sdk, final IFolder sdkFolder, final ISDKFilter filter, final boolean needCopy) throws CoreException {
    // Creates the SDK root folder, then one subfolder per filtered referenced module SDK, matching
    // the layout processSourcePaths expects.
    createSdkTargetFolder(sdkFolder, needCopy);

    for (ISDK refModuleSdk : sdk.getModules().getRefModulesSdks(filter)) {
      createSdkTargetFolder(sdkFolder.getFolder(refModuleSdk.getTargetFolderName()), needCopy);
    }
  }

  private static void createProjectFolders(final ISDK sdk, final IProject project, final ISDKFilter filter) throws CoreException {
    // Gathers force-create folders from every group, and the Set drops duplicates. The method then
    // recurses into referenced module SDKs with the same filter.
    Set<ProjectSourceFolder> projectSourceFolders = sdk.getProjectSourceFolders().values().stream()
        .flatMap(Collection::stream)
        .filter(ProjectSourceFolder::isForceCreate)
        .collect(Collectors.toSet());

    for (ProjectSourceFolder folder : projectSourceFolders) {
      createProjectFolder(project.getFolder(folder.getPath()));
    }

    for (ISDK refModuleSdk : sdk.getModules().getRefModulesSdks(filter)) {
      createProjectFolders(refModuleSdk, project, filter);
    }
  }

  /**
   * Creates each missing segment from the top down, so a path such as a/b/c creates a, then a/b,
   * then a/b/c as needed.
   */
  private static void createProjectFolder(final IFolder folder) throws CoreException {
    if (!folder.exists()) {
      IPath copyPath = Path.fromOSString(folder.getProjectRelativePath().toString());
      IFolder f = folder.getProject().getFolder(copyPath.segment(0));
      if (!f.exists()) {
        f.create(1, true, new NullProgressMonitor());
      } // end if
      for (int i = 1; i < copyPath.segmentCount(); i++) {
        f = f.getFolder(copyPath.segment(i));
        if (!f.exists()) {
          f.create(1, true, new NullProgressMonitor());
        } // end if
      } // end for
    } // end if
  }

  /**
   * A virtual folder is deleted and recreated as real when copies need real storage. An existing
   * real folder is kept even when only a virtual one is needed.
   */
  private static void createSdkTargetFolder(final IFolder folder, final boolean isRealFolder) throws CoreException {
    if (folder.exists() && folder.isVirtual() && isRealFolder) {
      folder.delete(true, null);
    } // end if
    if (!folder.exists()) {
      // 8192 - virtual folder
      folder.create(isRealFolder ? 1 : 8192, true, null);
    }
  }

  /**
   * The root module maps to the SDK folder itself, and other modules to a subfolder named after
   * their SDK's target folder.
   */
  private static void processSourcePaths(final Map<SdkModule, Set<IExtendedPath>> sourcePaths,
                                         final IFolder sdkRootFolder,
                                         final ISourcePathProcessor processor) {
    for (Map.Entry<SdkModule, Set<IExtendedPath>> e : sourcePaths.entrySet()) {
      SdkModule sdkModule = e.getKey();
      // The module base path is the root against which each resource is made relative.
      IPath sdkBasePath = sdkModule.getBasePath();
      IFolder sdkModuleFolder = !sdkModule.isRoot() ? sdkRootFolder.getFolder(sdkModule.getSdk().getTargetFolderName()) : sdkRootFolder;

      for (IExtendedPath source : e.getValue()) {
        processSourcePath(source, sdkBasePath, sdkModuleFolder, processor);
      }
    }
  }

  /**
   * Remove resources.
   *
   * @param sdk
   * @param cfg
   */
  public static void removeResources(final ISDK sdk, final IConfiguration cfg) {
    // The configuration's owner is cast directly to IProject, so the owner must be the project
    // itself.
    SDKResourcesHandler.INSTANCE.removeResourcesFromProject(sdk, (IProject) cfg.getOwner(), cfg.getToolChain().getBaseId());
  }

  /**
   * Folders are handed to the processor before the file inside them, so each parent exists before
   * a child is placed.
   */
  public static void processSourcePath(final IExtendedPath path, final IPath root, final IFolder parent, final ISourcePathProcessor processor) {
    // If the path has a copy destination, its folders are processed relative to the project root,
    // otherwise the path is processed relative to the parent folder.
    String copyToProjectPath = path.copyPath();

    if (copyToProjectPath != null) {
      // The file name is the source's last segment, or the last segment of renameTo when one is
      // given; for example, renameTo "cfg/new.h" gives "new.h".
      String name = path.lastSegment();
      String rename = path.renameTo();
      if (rename != null && !rename.isEmpty()) {
        name = new Path(rename).lastSegment();
      }

      IProject project = parent.getProject();
      IFile link;
      // An empty destination, "." or "/" puts the file directly in the project root.
      if (copyToProjectPath.isEmpty() || copyToProjectPath.equals(".") || copyToProjectPath.equals("/")) {
        link = project.getFile(name);
        processor.file(link, path);
      } else {
        // For a destination "inc/sub", the processor receives folder inc, then folder inc/sub,
        // then the file inc/sub/name.
        IPath copyPath = Path.fromOSString(copyToProjectPath);
        IFolder f = project.getFolder(copyPath.segment(0));
        processor.folder(f);
        for (int i = 1; i < copyPath.segmentCount(); i++) {
          f = f.getFolder(copyPath.segment(i));
          processor.folder(f);
        }
        link = f.getFile(name);
        processor.file(link, path);
      }
    } else {
      // For example, with root /sdk and path /sdk/src/drv/a.c, the relative path is src/drv/a.c:
      // folders src and src/drv are processed, then file a.c. A null or empty relative path is
      // skipped.
      IPath srcRelPath = path.makeRelativeTo(root);
      if (srcRelPath != null && srcRelPath.segmentCount() > 0) {
        IFolder f = parent;
        for (int i = 0; i < (srcRelPath.segmentCount() - 1); i++) {
          f = f.getFolder(srcRelPath.segment(i));
          processor.folder(f);
        }

        // The real file system decides folder versus file, and a directory is handed to the
        // processor as a whole.
        if (path.toFile().isDirectory()) {
          // directory
          processor.folder(f.getFolder(srcRelPath.lastSegment()));
        } else {
          processor.file(f.getFile(srcRelPath.lastSegment()), path);
        }
      }
    }
  }

  /**
   * Stores attach data to the project settings and puts it into cache.
   *
   * @param p
   * @param data
   */
  private static void put(final IProject p, final AttachData[] data) {
    // For example, sdkA with Debug and Release plus sdkB with Debug serializes to
    // "sdkA|Debug|Release:sdkB|Debug". Ids and configuration names must therefore not contain ':'
    // or '|', or load would split them wrongly.
    StringBuilder sb = new StringBuilder();
    for (final AttachData dt : data) {
      if (sb.length() > 0) {
        sb.append(AttachData.SDK_IDS_SEPARATOR);
      }

      sb.append(dt.toRecord());
    }

    // The string is stored first and then the cache is updated. The isMissed flag is not
    // serialized, so a reload starts with it false.
    new ProjectSettings(p, SDKSupportPlugin.getUniqueIdentifier()).store(AttachData.SDKS_PROJECT_PROPERTY_KEY, sb.toString());

    cache.put(p.getName(), data);
  }

  /**
   * Check conflicted files and ask user what to do.
   *
   * @param sdk {@link ISDK}
   * @param project {@link IProject}
   * @param overrideData - SDK file override data
   * @return true - (if check passed) if no any conflict or when conflict and user choose 'Yes';
   * false - returns false when user choose cancel.
   */
  private static boolean checkConflictedFiles(final ISDK sdk, final IProject project, final OverrideData overrideData) {
    // With no conflicts the result is true and overrideData keeps its defaults: no backup and no
    // override set.
    boolean isChecked = true;

    ISDKFilesChecker filesChecker = SDKFilesChecker.getFilesChecker(sdk, project, ISDKFilesChecker.Mode.CONFLICTED);
    ISDKFilesCheckerResult checkResult = filesChecker.checkFiles();

    Map<String, Set<IExtendedPath>> conflictedFiles = checkResult.getResultFiles();
    if (!conflictedFiles.isEmpty()) {
      SDKConflictedFilesDialog sdkConflictedFilesDialog = new SDKConflictedFilesDialog(EclipseUtils.getShell(),
                                                                                       sdk,
                                                                                       project,
                                                                                       conflictedFiles);

      // Any result other than OK from the dialog cancels the attach. On OK, the user's chosen
      // override files and backup choice are kept for addResources.
      if ((sdkConflictedFilesDialog.open()) != Dialog.OK) {
        isChecked = false;
      } else {
        overrideData.setFilesToOverride(sdkConflictedFilesDialog.getFilesToOverride());
        overrideData.setBackupFiles(sdkConflictedFilesDialog.isBackupFiles());
      }
    }

    return isChecked;
  }


  /**
   * Loads the already attached SDKs from the given project, then checks their files in the corresponding project folders
   *   and notifies the user about the missed files and the corresponding SDKs.
   *
   * @param project - input project.
   */
  public static void checkAttached(final IProject project) {
    ISDKAvailabilityChecker checker = new SDKAvailabilityChecker();
    // Only records whose SDK passes the availability check are checked for missing files; the ids
    // are then resolved to ISDK objects.
    List<ISDK> attached = getProjectAttachData(project)
        .stream()
        .map(AttachData::getSDKId)
        .filter(sdkId -> checker.checkAvailability(sdkId).isOK())
        .collect(Collectors.mapping(SDKUtils::getSDKbyID, Collectors.toList()));

    // There is nothing to check when no attached SDK is available.
    if (attached.isEmpty()) {
      return;
    }

    checkMissedFiles(project, attached);
  }

  private static void checkMissedFiles(final IProject project, final List<ISDK> attachedSdks) {
    // The result maps an SDK id to the target paths missing from the project.
    Map<String, Set<IExtendedPath>> checkResults = SdkAttachUtils.checkMissedSdkTargetFiles(project, attachedSdks);

    if (!checkResults.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      // Ids that no longer resolve to an SDK are left out of the list shown to the user.
      checkResults.keySet()
             .stream()
             .map(SDKUtils::getSDKbyID)
             .filter(Objects::nonNull)
             .forEach(sdk -> sb.append("- ").append(sdk.getBriefInfo()).append('\n'));
      confirmAndRestoreSDKFiles(checkResults, project, sb.toString());
    }
  }

  private static void confirmAndRestoreSDKFiles(final Map<String, Set<IExtendedPath>> checkResults, final IProject project, final String sdkList) {
    final Shell shell = EclipseUtils.getShell();
    // Runs on the display thread and blocks until the user answers. Files are restored only when
    // the user confirms.
    shell.getDisplay().syncExec(() -> {
      String title = Messages.SDKMissedFilesDialog_title;
      // Uses String.format, so the message text takes the project name as the first argument and
      // the SDK list as the second.
      String message = String.format(Messages.SDKMissedFilesDialog_text,
                                     project.getName(),
                                     sdkList);
      if (MessageDialog.openConfirm(shell, title, message)) {
        restoreSDKs(checkResults, project);
      }
    });
  }

  private static void removeSDKFolderFromProject(final ISDK sdk, final IProject p) {
    // Source entries are removed before the folder.
    SDKUtils.removeSources(p, sdk);

    IFolder projectSDKFolder = p.getFolder(sdk.getTargetFolderName());
    // Only a virtual folder is deleted; a real folder holding copied files stays in the project. A
    // deletion failure is logged.
    if (projectSDKFolder.isVirtual()) {
      try {
        projectSDKFolder.delete(true, null);
      } catch (CoreException e) {
        SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", e.getMessage()));
      }
    }
  }

  private static void reindexProject(final IProject project) {
    // Forces a full reindex of the project's C model in the CDT index manager.
    final ICProject cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
    CCorePlugin.getIndexManager().reindex(cProject);
  }

  /**
   * Restore.
   *
   * @param sdks - Map<String, Set<IExtendedPath>> where String is SDK id, and Set<IExtendedPath> is
   *   files to be restored.
   * @param project - project where restoring is performed.
   */
  private static void restoreSDKs(final Map<String, Set<IExtendedPath>> sdks, final IProject project) {
    List<ISDK> sdksToRestore = new ArrayList<>();
    // Folders for missing paths are restored per SDK. An unknown id, or one with no missing paths,
    // is skipped.
    for (Map.Entry<String, Set<IExtendedPath>> entry : sdks.entrySet()) {
      ISDK sdk = SDKUtils.getSDKbyID(entry.getKey());
      Set<IExtendedPath> missedPaths = entry.getValue();
      if (sdk != null && missedPaths != null && !missedPaths.isEmpty()) {
        if (SdkAttachUtils.restoreProjectSdkFolders(sdk, new ArrayList<>(missedPaths), project).isOK()) {
          sdksToRestore.add(sdk);
        }
      }
    }

    // Every id in the map that still resolves gets restoreSDK, which reapplies options, resources
    // and sources for its attached configurations; the project is then refreshed.
    sdks.keySet()
        .stream()
        .filter(Objects::nonNull)
        .map(SDKUtils::getSDKbyID)
        .filter(Objects::nonNull)
        .forEach(sdk -> restoreSDK(sdk, project));
    SDKUtils.refreshProjectResources(project);
  }

  /**
   * Get list of unavailable SDKs (with invalid location).
   *
   * @param p - input project.
   * @return list of SDKs.
   */
  public static List<ISDK> getUnavailableSDKs(final IProject p) {
    // The holder's recorded states decide which SDKs count as unavailable here.
    return SDKAttachStatusesHolder.INSTANCE.getSDKsByStatus(p, ISDKAttachStatuses.ERROR_SDK_LOCATION);
  }


  /**
   * Collects the set of changed SDK attach states.
   *
   * @param src - the source map of states, with which the actual states should be compared.
   */
  public static void collectChangedSDKsAttachStates(final Map<String, List<IStatus>> src) {
    // For each SDK in src, the actual per-configuration states from the holder are compared with
    // src position by position.
    for (String sdkId : src.keySet()) {
      List<IStatus> srcStates = src.get(sdkId);
      List<IStatus> actStates = SDKAttachStatusesHolder.INSTANCE.getSDKAttachStates(sdkId);
      // A missing list or a size mismatch stops the whole pass; changes already collected for
      // earlier SDKs stay recorded.
      if (srcStates == null || actStates == null || srcStates.size() != actStates.size()) {
        // inconsistent states: stop collecting.
        return;
      }

      boolean isAttachmentStatesChanged = false;
      for (int i = 0; i < srcStates.size(); i++) {
        IStatus srcStatus = srcStates.get(i);

        if (!srcStatus.equals(actStates.get(i))) {
          // Differing positions are overwritten with the source status in the list the holder
          // returned.
          actStates.set(i, srcStatus);
          isAttachmentStatesChanged = true;
        }
      }

      if (isAttachmentStatesChanged) {
        // For example, source [ATTACHED, NOT_ATTACHED] against actual [NOT_ATTACHED, NOT_ATTACHED]
        // differs at index 0 and stores {true, false}.
        Boolean[] convStates = new Boolean[actStates.size()];
        int idx = 0;
        for (IStatus actStatus : actStates) {
          convStates[idx++] = actStatus.equals(ISDKAttachStatuses.OK_SDK_ATTACHED);
        }

        // A later call for the same SDK replaces its earlier entry.
        changedSDKAttachments.put(sdkId, convStates);
      }
    }
  }


  /**
   * Change attachments
   * If wrong, will restore previous value (defined by SDK state).
   *
   * @param p
   * @param widget
   */
  public static void changeAttachments(final IProject p, final SDKProjectPropertyPage widget) {
    // Nothing happens unless collectChangedSDKsAttachStates recorded at least one change.
    if (p == null || changedSDKAttachments.isEmpty()) {
      return;
    }

    // Ids whose SDK no longer exists are dropped before resolving.
    final List<ISDK> sdks = changedSDKAttachments.keySet()
        .stream()
        .filter(SDKUtils::exists)
        .collect(Collectors.mapping(
            SDKUtils::getSDKbyID,
            Collectors.toList()));
    // Goes through the same availability and name-clash preprocessing as the list attach.
    Map<ISDK, IStatus> preprocessedSDKsStatuses = preprocessSDKsList(sdks, p);

    preprocessedSDKsStatuses.entrySet().stream()
                            .filter(e -> e.getValue().isOK())
                            .forEach(e -> changeAttachment(e.getKey(), p, widget));

    // Pending changes are cleared and the holder's states committed after all attempts, so changes
    // for SDKs rejected in preprocessing are dropped.
    changedSDKAttachments.clear();
    SDKAttachStatusesHolder.INSTANCE.commitSDKsAttachStates();

    // Shows the warning for SDKs rejected in preprocessing.
    postprocessSDKsList(preprocessedSDKsStatuses);
  }


  private static void changeAttachment(final ISDK sdk, final IProject p, final SDKProjectPropertyPage widget) {

    final String sdkId = sdk.getId();
    // The new flags come from the holder's actual states; with no stored states there is nothing
    // to change.
    boolean[] newAttachFlags = getSelectedAttachConfigurations(sdkId);
    if (newAttachFlags == null) {
      return;
    }
    // The old flags come from the backup states, found through the OLD_PREF prefix.
    boolean[] oldAttachFlags = getSelectedAttachConfigurations(OLD_PREF + sdkId);

    ArrayList<IConfiguration> toAdd = new ArrayList<>();
    ArrayList<IConfiguration> toDel = new ArrayList<>();

    final int selectedConfigsCount = newAttachFlags.length;

    // Without backup states every flag counts as previously unset, so every selected configuration
    // is attached.
    if (oldAttachFlags == null) {
      oldAttachFlags = new boolean[selectedConfigsCount];
    }

    Map<IConfiguration, Integer> confsAtachInfo = new HashMap<>();

    // Flag index i is taken to be the i-th project configuration, so the states list must be no
    // longer than the configuration array.
    final IConfiguration[] cfgs = ManagedBuildManager.getBuildInfo(p).getManagedProject().getConfigurations();
    for (int i = 0; i < selectedConfigsCount; i++) {
      IConfiguration configuration = cfgs[i];

      confsAtachInfo.put(configuration, i);

      // For example, new {true, false} against old {false, true} adds configuration 0 and removes
      // configuration 1.
      if (newAttachFlags[i] && !oldAttachFlags[i]) {
        toAdd.add(configuration);
      } else if (!newAttachFlags[i] && oldAttachFlags[i]) {
        toDel.add(configuration);
      }
    }

    // An attach failure does not stop the detach step below.
    if (!toAdd.isEmpty()) {
      // Start attach to project configurations:
      if (!attachToProjectConfigurations(sdk, toAdd, 0)) {
        // Attach was not complete - restore check boxes:
        Boolean[] undoAttachFlags = new Boolean[newAttachFlags.length];
        // The undo flags start as a copy of the new flags, then each configuration that failed to
        // attach is unchecked again. For example, new {true, true} with configuration 1 just added
        // becomes {true, false}.
        for (Map.Entry<IConfiguration, Integer> e : confsAtachInfo.entrySet()) {
          final Integer configIndex = e.getValue();
          undoAttachFlags[configIndex] = newAttachFlags[configIndex];
          if (toAdd.contains(e.getKey()) && newAttachFlags[configIndex]) {
            undoAttachFlags[configIndex] = false;
          }
        }

        // Every slot is filled because confsAtachInfo holds each index from 0 to n-1, so the
        // Boolean unboxing in updateSDKAttachStates meets no null.
        updateSDKAttachStates(sdkId, undoAttachFlags);

        widget.updateWidgetState();
      }
    }

    if (!toDel.isEmpty()) {
      // Start detach configurations
      if (!detachFrom(sdk, toDel)) {
        // Detach was not complete - restore check boxes:
        Boolean[] undoAttachFlags = new Boolean[newAttachFlags.length];
        for (Map.Entry<IConfiguration, Integer> e : confsAtachInfo.entrySet()) {
          Integer configIndex = e.getValue();
          undoAttachFlags[configIndex] = newAttachFlags[configIndex];
          // Configurations that failed to detach and were attached before are checked again.
          if (toDel.contains(e.getKey()) && oldAttachFlags[configIndex]) {
            undoAttachFlags[configIndex] = true;
          }
        }

        updateSDKAttachStates(sdkId, undoAttachFlags);

        widget.updateWidgetState();

        // Returning here skips nothing further.
        return;
      }
    }
  }

  /**
   * Converts checkbox flags back into holder statuses: true becomes OK_SDK_ATTACHED and false
   * becomes OK_SDK_NOT_ATTACHED.
   */
  private static void updateSDKAttachStates(final String sdkId, final Boolean[] states) {
    List<IStatus> convStatuses = new ArrayList<>(states.length);
    for (int i = 0; i < states.length; i++) {
      convStatuses.add(states[i] ? ISDKAttachStatuses.OK_SDK_ATTACHED : ISDKAttachStatuses.OK_SDK_NOT_ATTACHED);
    }

    SDKAttachStatusesHolder.INSTANCE.addSDKAttachStates(sdkId, convStatuses);
  }


  /***
   * <code>null</code> indicates that such SDK attach states are not stored yet.
   */
  public static boolean[] getSelectedAttachConfigurations(final String sdkId) {
    Boolean[] res = null;

    List<IStatus> states = null;

    // An id such as "_?_sdkA" reads the backup states of "sdkA"; an id without the prefix reads
    // the actual states.
    if (sdkId.startsWith(OLD_PREF)) {
      states = (List<IStatus>) SDKAttachStatusesHolder.INSTANCE.getBackupSDKsAttachStates().get(sdkId.substring(OLD_PREF.length()));
    } else {
      states = (List<IStatus>) SDKAttachStatusesHolder.INSTANCE.getActualSDKsAttachStates().get(sdkId);
    }

    if (states == null) {
      return null;
    }

    if (states != null) {
      int configsCount = states.size();
      res = new Boolean[configsCount];
      int idx = 0;
      for (IStatus status : states) {
        // A configuration counts as selected only when its status equals OK_SDK_ATTACHED.
        res[idx++] = status.equals(ISDKAttachStatuses.OK_SDK_ATTACHED);
      }
    }

    boolean[] out = new boolean[res.length];
    for (int i = 0; i < out.length; i++) {
      out[i] = res[i] == null ? false : res[i];
    }

    return out;
  }

  /**
   * Whether attach data of the project is cached.
   *
   * @param project
   */
  public static boolean hasAttached(final IProject project) {
    // Checks only whether the project is cached and never loads.
    return cache.containsKey(project.getName());
  }

  /**
   * Loads attached SDKs of all projects, reporting unavailable ones.
   */
  public static void checkAttachedSdksExist() {
    // Loads every workspace project in verbose mode, which refreshes markers and the cache for
    // each one.
    for (final IProject p : SDKUtils.listProjects()) {
      getAttachedVerbose(p);
    }
  }

  /**
   * Null arguments are ignored.
   */
  private static void attach(final ISDK sdk, final IConfiguration cfg) {
    if (sdk == null || cfg == null) {
      return;
    }

    final IProject project = cfg.getOwner().getProject();
    final String configName = cfg.getName();
    // A record is written for each SDK from getModulesSdks whose attach status resolves to OK for
    // this configuration.
    sdk.getModules().getModulesSdks().stream()
        .filter(rsdk -> SDKAttachStatusesResolver.INSTANCE.resolveAttachStatus(rsdk, project, cfg).isOK())
        .map(IModelSDK::getId)
        .forEach(sdkId -> attachSdkToProjectConfiguration(sdkId, configName, project));
  }

  private static void attachSdkToProjectConfiguration(final String sdkId, final String configName, final IProject project) {
    AttachData attachData = null;
    int index = -1;
    // Works on a copy of the record list, but the matching AttachData is the cached object, so it
    // is changed in place before being persisted.
    List<AttachData> projectAttachData = getProjectAttachData(project);
    for (int i = 0; i < projectAttachData.size(); i++) {
      attachData = projectAttachData.get(i);
      if (attachData.sdkId.equals(sdkId)) {
        index = i;
        List<String> configs = new ArrayList<>(Arrays.asList(attachData.cfgs));
        // A missed record loses its old configuration list and restarts with only this
        // configuration; for example, missed {Debug, Release} plus Release gives {Release}.
        if (attachData.isMissed) {
          configs.clear();
          attachData.isMissed = false;
        }

        // A configuration that is already recorded is only logged, and nothing is persisted.
        if (configs.contains(configName)) {
          SDKSupportPlugin.log(String.format(Messages.SDKAttach_Attached, sdkId, configName, project.getName()));
          return;
        }

        configs.add(configName);
        attachData.cfgs = configs.toArray(new String[0]);
        break;
      }
    }

    // With no match, attachData still holds the last record scanned, so it is reset so that a new
    // record gets created.
    if (index == -1) {
      attachData = null;
    }

    // A new record is appended at the end, which keeps the order of earlier records in the stored
    // string.
    if (attachData == null) {
      attachData = new AttachData();
      attachData.sdkId = sdkId;
      attachData.cfgs = new String[] {configName};
      projectAttachData.add(attachData);
    } else {
      projectAttachData.set(index, attachData);
    }

    // The whole list is persisted and cached.
    put(project, projectAttachData.toArray(new AttachData[0]));
  }

  /**
   * Null arguments are ignored.
   */
  private static void detach(final ISDK sdk, final IConfiguration cfg) {
    if (sdk == null || cfg == null) {
      return;
    }

    final IProject project = cfg.getOwner().getProject();
    final String configName = cfg.getName();
    // Every module SDK is detached, without the status filter that attach applies.
    sdk.getModules().getModulesSdks()
        .forEach(msdk -> detachSdkFromProjectConfiguration(msdk.getId(), configName, project));
  }

  private static void detachSdkFromProjectConfiguration(final String sdkId, final String configName, final IProject project) {
    AttachData attachData = null;
    int index = -1;
    List<AttachData> projectAttachData = getProjectAttachData(project);
    for (int i = 0; i < projectAttachData.size(); i++) {
      attachData = projectAttachData.get(i);
      if (attachData.sdkId.equals(sdkId)) {
        index = i;
        List<String> configs = new ArrayList<>(Arrays.asList(attachData.cfgs));
        // Every occurrence of the configuration name is removed. A configuration that is not
        // recorded is only logged.
        if (!configs.removeIf(c -> configName.equals(c))) {
          SDKSupportPlugin.log(String.format(Messages.SDKAttach_Not_attached_to_cfg, sdkId, configName, project.getName()));
          return;
        }

        attachData.cfgs = configs.toArray(new String[0]);
        break;
      }
    }

    // An SDK with no record is only logged.
    if (index == -1) {
      SDKSupportPlugin.log(String.format(Messages.SDKAttach_Not_attached_to_prj, sdkId, project.getName()));
      return;
    }

    if (attachData != null) {
      // A record with no configurations left is removed. It must not be stored empty, because load
      // would read an id without configurations as attached to every configuration.
      if (attachData.cfgs.length == 0) {
        projectAttachData.remove(index);
      } else {
        projectAttachData.set(index, attachData);
      }

      put(project, projectAttachData.toArray(new AttachData[0]));
    }
  }


  /**
   * Get attach data.
   *
   * @param project
   * @return {@link List}&lt;{@link AttachData}&gt;
   */
  private static List<AttachData> getProjectAttachData(final IProject project) {
    // The cached array is wrapped in a new list, so adding or removing entries does not touch the
    // cache, while the records inside are shared.
    AttachData[] projectAttachData = cache.get(project.getName());
    return new ArrayList<>(Arrays.asList(projectAttachData != null ? projectAttachData : load(project)));
  }

  private static AttachData[] load(final IProject p) {
    // Project configurations:
    IConfiguration[] configurations = null;

    // Build info can be absent, and then no configuration names are available to fill records that
    // list no configurations.
    final IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(p);
    if (bi != null) {
      configurations = bi.getManagedProject().getConfigurations();
    }

    String sdksConfigData = new ProjectSettings(p, SDKSupportPlugin.getUniqueIdentifier()).load(AttachData.SDKS_PROJECT_PROPERTY_KEY);

    // With no stored data, the cache entry is removed and an empty array is returned without being
    // cached.
    if (sdksConfigData == null || sdksConfigData.trim().length() == 0) {
      cache.remove(p.getName());
      return new AttachData[0];
    }

    // For example, "sdkA|Debug:sdkB" gives sdkA with {Debug} and sdkB with every project
    // configuration. '|' is quoted because it is a regex metacharacter.
    String[] attachedSdks = sdksConfigData.split(AttachData.SDK_IDS_SEPARATOR);
    final int attachedSdksCount = attachedSdks.length;
    AttachData[] attachData = new AttachData[attachedSdksCount];
    for (int i = 0; i < attachedSdksCount; i++) {
      String[] attachedSdkParams = attachedSdks[i].split(Pattern.quote(AttachData.SDK_GROUP_SEPARATOR));

      attachData[i] = new AttachData();
      // Only the id is trimmed; configuration names are kept as stored.
      attachData[i].sdkId = attachedSdkParams[0].trim();
      final int attachedConfigsCount = attachedSdkParams.length - 1;
      if (attachedConfigsCount > 0) {

        attachData[i].cfgs = new String[attachedConfigsCount];
        System.arraycopy(attachedSdkParams, 1, attachData[i].cfgs, 0, attachedConfigsCount);

      } else {

        // A record with no configurations means every current project configuration, expanded to
        // their names at load time.
        if (configurations != null) {
          int projectConfigsCount = configurations.length;
          attachData[i].cfgs = new String[projectConfigsCount];
          for (int j = 0; j < projectConfigsCount; j++) {
            attachData[i].cfgs[j] = configurations[j].getName();
          }
        } else {
          attachData[i].cfgs = new String[0];
        }
      }
    }

    // Loaded data is cached so that later lookups skip parsing the settings.
    cache.put(p.getName(), attachData);

    return attachData;
  }

  /**
   * Clean attach data for cache.
   *
   * @param project
   */
  public static void cleanProjectAttachData(final IProject project) {
    // The next lookup reloads the project's data from the stored settings.
    cache.remove(project.getName());
  }

  /**
   * Detaches and attaches the SDK to the project configurations for which this SDK was already attached, if possible.
   *
   * @param sdk     - {@link ISDK} to reattach, if possible,
   * @param project - project, from which the SDK should be detached and then attached again.
   */
  public static void reAttachSDK(final ISDK sdk, final IProject project) {
    // isAttached consults the cache first, so a project that is not cached is left alone.
    if (!isAttached(sdk, project)) {
      return;
    }

    // Names are captured before detaching, because detaching deletes the records they come from.
    List<String> attachedConfigsNames = getAttached(project, sdk).stream()
        .map(IConfiguration::getName)
        .collect(Collectors.toList());

    detachFrom(sdk, project);

    // Configurations are read again and matched by name, so the reattach targets the project's
    // current configuration objects.
    List<IConfiguration> configurations = SDKUtils.getProjectConfigurations(project);
    if (configurations != null && !configurations.isEmpty()) {
      List<IConfiguration> configsToAttach = configurations.stream()
                                                           .filter(c -> attachedConfigsNames.contains(c.getName()))
                                                           .collect(Collectors.toList());
      // Calls attachTo directly, skipping the context-0 precondition check and the availability
      // and name preprocessing. An empty list only logs a warning.
      attachTo(sdk, configsToAttach);
    }
  }


  /**
   * Attached SDK data.
   *
   * @see SDKSupportPlugin#getUniqueIdentifier()
   */
  private static class AttachData {
    /** Property key to store attached ids SDKs information serialized. */
    private static final String SDKS_PROJECT_PROPERTY_KEY = SDKSupportPlugin.getUniqueIdentifier() + ".attachedSDKs";
    /**
     * Separates SDK records in the stored settings string.
     */
    private static final String SDK_IDS_SEPARATOR = ":";
    /**
     * Separates the id from configuration names within one record.
     */
    private static final String SDK_GROUP_SEPARATOR = "|";
    /** required sdk id. */
    private String sdkId;
    /** config array for required sdk. */
    private String[] cfgs;

    /**
     * Set when the availability check reports the SDK missing. It is never written by toRecord, so
     * it lives only in the cache.
     */
    private boolean isMissed = false;

    @Override
    public String toString() {
      // Debugging text that shows the id, the configurations and a missed marker.
      return new StringBuilder("[AttachData: ").append(sdkId).append('|').append(Arrays.toString(cfgs)).append(isMissed ? " (missed)" : "").append(" ]").toString();
    }

    /**
     * Get SDK id.
     *
     * @return String
     */
    private String getSDKId() {
      return sdkId;
    }

    /**
     * Convert information about SDK id and configs to plain string.
     *
     * @return String
     */
    private String toRecord() {
      // Produces the id followed by each configuration, each preceded by '|'; for example, sdkA
      // with Debug and Release gives "sdkA|Debug|Release".
      StringBuilder sb = new StringBuilder();

      sb.append(sdkId);

      for (String s : cfgs) {
        if (sb.length() > 0) {
          sb.append(SDK_GROUP_SEPARATOR);
        }

        sb.append(s);
      }

      return sb.toString();
    }

  }

  /**
   * Created once per attachTo call. It carries the user's override set and backup choice from the
   * conflict dialog into addResources.
   */
  private static class OverrideData {
    /**
     * Cleared after the first attached configuration, so files are backed up only once per attach.
     */
    private boolean isBackupFiles;
    /**
     * Maps a key from the conflict checker to the paths the user chose to override; it stays null
     * when there were no conflicts.
     */
    private Map<String, Set<IExtendedPath>> filesToOverride;

    private void setFilesToOverride(final Map<String, Set<IExtendedPath>> filesToOverride) {
      this.filesToOverride = filesToOverride;
    }

    private void setBackupFiles(final boolean isBackupFiles) {
      this.isBackupFiles = isBackupFiles;
    }

    private Map<String, Set<IExtendedPath>> getFilesToOverride() {
      return filesToOverride;
    }

    private boolean isBackupFiles() {
      return isBackupFiles;
    }
  }
}
