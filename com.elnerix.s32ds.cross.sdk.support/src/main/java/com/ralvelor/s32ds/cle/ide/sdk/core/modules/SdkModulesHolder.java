package com.ralvelor.s32ds.cle.ide.sdk.core.modules;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.ISDKFilter;
import com.elnerix.s32ds.cross.sdk.ISDKSmartFilter;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.ISDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.SDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.internal.IEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the root module, built from the holder SDK's own ID, plus the referenced modules in
 * insertion order.
 */
public class SdkModulesHolder {

    public static final String MODULES_ELEMENT = "modules";

    private final String sdkId;
    private SdkModule rootModule;
    private Set<SdkModule> refModules;

    public SdkModulesHolder(String sdkId, String name, String description) {
        this.sdkId = Objects.requireNonNull(sdkId, "Holder SDK id shouldn't be null");
        // LinkedHashSet keeps insertion order and drops a module equal to one already held (same
        // id, name and sdkId).
        this.refModules = new LinkedHashSet<>();
        // This must follow the sdkId assignment, because initRootModule reads sdkId.
        this.rootModule = this.initRootModule(name, description);
    }

    public String getSdkId() {
        return sdkId;
    }

    public SdkModule getRootModule() {
        return rootModule;
    }

    /**
     * Provides holder root module and all referenced modules
     * @return {@code Set<SdkModule>} contains SDK module and all referenced modules aggregated by the SDK
     */
    public Set<SdkModule> getModules() {
        // Each call builds a new set with the root module first, then the referenced modules.
        Set<SdkModule> result = new LinkedHashSet<>();
        result.add(rootModule);
        result.addAll(refModules);
        return result;
    }

    /**
     * Provides holder root module and all referenced modules filtered by the tool chain ID
     * @param toolChainId
     *            tool chain ID by which the modules will be filtered
     * @return {@code Set<SdkModule>} contains SDK module and all referenced modules aggregated by SDK and
     *         filtered by tool chain supporting
     */
    public Set<SdkModule> getModules(String toolChainId) {
        Set<SdkModule> result = new LinkedHashSet<>();
        // With no tool chain the root module is always included. Otherwise it is included only
        // when compatible.
        if (toolChainId == null || toolChainId.isEmpty()) {
            result.add(rootModule);
        }else {
            ISDKCompatibilityChecker checker = new SDKCompatibilityChecker();
            if (rootModule.checkToolChainCompatibility(toolChainId, checker).isOK()) {
                result.add(rootModule);
            }
        }

        result.addAll(getRefModules(toolChainId));
        return result;
    }

    /**
     * Provides holder root module and all referenced modules filtered by the SDK filter
     * @param filter
     *            filter by which the modules will be filtered
     * @return {@code Set<SdkModule>} contains SDK module and all referenced modules aggregated by SDK and
     *         filtered by the SDK filter
     */
    public Set<SdkModule> getModules(ISDKFilter filter) {
        Set<SdkModule> result = new LinkedHashSet<>();
        result.add(rootModule);
        result.addAll(getRefModules(filter));
        return result;
    }

    /**
     * Provides all contains in the holder referenced modules
     * @return {@code Set<SdkModule>} contains all referenced modules aggregated by SDK
     */
     public Set<SdkModule> getRefModules() {
        // This is the live set, so changes made through it change the holder.
        return refModules;
    }

     /**
      * Provides all contains in the holder referenced modules filtered by the tool chain ID
      * @param toolChainId
      *            tool chain ID by which the modules will be filtered
      * @return {@code Set<SdkModule>} contains all referenced modules filtered by the tool chain supporting
      */
    public Set<SdkModule> getRefModules(String toolChainId) {
        // With no tool chain the live, ordered set is returned. Otherwise a new set is returned,
        // and insertion order is not kept.
        if (toolChainId == null || toolChainId.isEmpty()) {
            return refModules;
        }
        ISDKCompatibilityChecker checker = new SDKCompatibilityChecker();
        return refModules.stream().filter(m -> m.checkToolChainCompatibility(toolChainId, checker).isOK())
                .collect(Collectors.toSet());
    }

    /**
     * Provides all contains in the holder referenced modules filtered by the SDK filter
     * @param filter
     *            filter by which the modules will be filtered
     * @return {@code Set<SdkModule>} contains all referenced modules aggregated by SDK and
     *         filtered by the SDK filter
     */
    public Set<SdkModule> getRefModules(ISDKFilter filter) {
        // The filter must be an ISDKSmartFilter, or the cast throws ClassCastException. Modules
        // whose SDK is unregistered are left out.
        return refModules.stream()
                         .filter(module -> module.getSdk() != null && ((ISDKSmartFilter) filter).acceptOptions(module.getSdk()))
                         .collect(Collectors.toSet());
    }

     /**
     * Adds a new referenced module to the holder referenced modules
     * @param refModule
     *            module to be added to the referenced modules of the holder
     * @return
     *         <li>OK status if referenced module SDK does not contain inner modules
     *         <li>Error if referenced module SDK contains inner modules
     */
     public IStatus addRefModule(SdkModule refModule) {
         // Only one level of aggregation is allowed, so a module whose SDK has modules of its own
         // is rejected and logged. A module whose SDK is not registered is added without this
         // check.
         ISDK refModuleSdk = refModule.getSdk();
         if (refModuleSdk != null && refModuleSdk.getModules().hasModules()) {
             IStatus status = new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support",
                     NLS.bind(Messages.SdkModulesHolder_module_sdk_refers_to_other_modules, refModule.getId()), null);
             SDKSupportPlugin.log(status);
             return status;
         }

         refModules.add(refModule);
         return Status.OK_STATUS;
     }

     /**
      * Creates holder XML representation
      * @param document
      *            the XML document which should be extended by the holder modules elements
      * @param sdkElement
      *            the element which will contain the holder data and which will be used to parent the created
      *            holder elements to
      */
     public void convertToXml(Document document, Element sdkElement) {
         Element modulesElement = document.createElement(MODULES_ELEMENT);
         // Only referenced modules are written. The root module is rebuilt from the holder SDK
         // itself.
         refModules.forEach(module -> module.convertToXml(document, modulesElement));
         sdkElement.appendChild(modulesElement);
     }

     /**
      * Provides all SDKs aggregated by the holder SDK
      * @return list of SDKs
      */
     public List<ISDK> getModulesSdks() {
         List<ISDK> result = new ArrayList<>();
         // The holder SDK must be registered, otherwise NullPointerException is thrown with this
         // message.
         ISDK rootSdk = SDKUtils.getSDKbyID(rootModule.getSdkId());
         result.add(Objects.requireNonNull(rootSdk, "Fatal error: holder SDK not found."));
         result.addAll(getRefModulesSdks());
         return result;
     }

     /**
      * Provides all SDKs referenced to SDKs aggregated by the holder SDK
      * @return list of SDKs
      */
     public List<ISDK> getRefModulesSdks() {
         // Unregistered module SDKs are dropped silently, so this list can be shorter than the
         // module set.
         return refModules.stream().map(module -> SDKUtils.getSDKbyID(module.getSdkId())).filter(Objects::nonNull)
                 .collect(Collectors.toList());
     }

     /**
      * Provides all SDKs which matches to SDK the filter options
      * @param filter
      *            filter by which the SDKs will be filtered
      * @return list of filtered SDKs
      */
     public List<ISDK> getRefModulesSdks(ISDKFilter filter) {
         return refModules.stream().map(module -> SDKUtils.getSDKbyID(module.getSdkId())).filter(Objects::nonNull)
                 .filter(sdk -> ((ISDKSmartFilter) filter).acceptOptions(sdk)).collect(Collectors.toList());
     }

     /**
      * Provides identifiers of all SDKs referenced to SDKs aggregated by the holder SDK
     * @see {@link #getRefModulesSdks()}
     * @return list of SDK identifiers
     */
     public List<String> getRefModulesSdksIds() {
         // Unlike getRefModulesSdks, this includes the IDs of unregistered SDKs.
         return refModules.stream().map(SdkModule::getSdkId).collect(Collectors.toList());
     }

     /**
      * Provides all base paths to SDK materials SDKs directories
      * aggregated by the holder SDK
      * @see {@link #getModulesSdks()}
     * @return list of base paths
     */
     public Set<IPath> getModulesBasePaths() {
         return getBasePaths(getModulesSdks());
     }

     /**
      * Provides all base paths to SDK materials SDKs directories for SDKs referenced to SDKs
      * aggregated by the holder SDK.
      * @see {@link #getRefModulesSdks()}
     * @return list of base paths
     */
     public Set<IPath> getRefModulesBasePaths() {
         return getBasePaths(getRefModulesSdks());
     }

     /**
      * Provides all environments of SDKs aggregated by the holder SDK
      * @see {@link #getModulesSdks()}
     * @return list of environments
     */
     public Set<IEnvironment> getModulesEnvironments() {
         return getEnvironments(getModulesSdks());
     }

     /**
      * Provides the environments of SDKs referenced by SDKs
      * aggregated by the holder SDK
      * @see {@link #getRefModulesSdks()}
     * @return list of environments
     */
     public Set<IEnvironment> getRefModulesEnvironments() {
         return getEnvironments(getRefModulesSdks());
     }

    /**
     * Returns the holder root SDK
     * @return SDK instance reached by SDK ID from Modules holder root Module
     *         or {@code null} if reference is incorrect
     */
    public ISDK getRootSdk() {
        return SDKUtils.getSDKbyID(sdkId);
    }

    /**
     * Group modules SDK paths by environments. In the group {@code key = environment, value = paths matches for the
     * environment}. Processes only paths matches to holder SDKs, ignore any other paths
     * @param paths
     *            list of paths to group
     * @return computed paths group by environment .
     */
    public Map<IEnvironment, Set<IExtendedPath>> getPathsGroupByEnvironment(List<IExtendedPath> paths) {
        Map<IEnvironment, Set<IExtendedPath>> result = new HashMap<>();
        for (IEnvironment sdkEnvironment : getModulesEnvironments()) {
            // The environment value is substituted before the prefix test. A path under several
            // environments is added to each group, and a path under none is omitted.
            IPath environmentPath = Path.fromOSString(SDKSupportPlugin.performStringSubstitution(sdkEnvironment.getValue(), null));
            paths.stream().filter(path -> environmentPath.isPrefixOf(path)).forEach(path -> {
                result.computeIfAbsent(sdkEnvironment, s -> new LinkedHashSet<>()).add(path);
            });
        }
        return result;
    }

    /**
     * Removes referenced modules by ID
     * @param refModuleId
     *            ID of referenced module to remove
     * @return {@code true} if removal is completed <code>{@code false}</code> if corresponding SDK module ID not found
     */
    public boolean removeRefModule(String refModuleId) {
        // All modules with this ID are removed. refModuleId must be non-null whenever modules are
        // held.
        return refModules.removeIf(m->refModuleId.equals(m.getId()));
    }

    /**
     * Check if SDK aggregation has not only holder root module but other referenced SDK modules
     * @return {@code true} if SDK aggregates other referenced modules
     */
    public boolean hasModules() {
        // The root module is not counted.
        return !refModules.isEmpty();
    }

    private SdkModule initRootModule(String name, String description) {
        // The holder SDK ID serves as both module ID and SDK ID, which is what marks the root
        // module.
        return new SdkModule(sdkId, name, description, sdkId);
    }

    private Set<IPath> getBasePaths(List<ISDK> sdks) {
        // SDKs that share a base path yield a single entry.
        return sdks.stream().map(SDKSupportPlugin::getEclipsePath).collect(Collectors.toSet());
    }

    private Set<IEnvironment> getEnvironments(List<ISDK> sdks) {
        // SDKs without an environment are skipped, and environments that are shared collapse into
        // one.
        return sdks.stream().map(ISDK::getEnv).filter(Objects::nonNull).collect(Collectors.toSet());
    }
}
