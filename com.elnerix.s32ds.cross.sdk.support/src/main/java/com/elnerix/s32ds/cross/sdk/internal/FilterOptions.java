/*
 * Holds the criteria used to filter SDKs while loading: a language, a set of toolchains, core
 * identifiers and optional target and host platform names. Instances are built either from an SDK
 * header's serialized strings or from a project's filter info. In the header case, toolchain ids
 * are resolved against the managed build registry and unmatched ids become placeholder toolchains.
 * In the project case, the core entry is derived from device descriptors. Every construction path
 * goes through the three-argument constructor, which replaces toolchains whose id ends in a
 * numeric segment with their superclass, and equals and hashCode ignore toolchain order and
 * platform letter case.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.core.model.ISDKFilterInfo;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.settings.model.extension.CTargetPlatformData;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IOptionPathConverter;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITargetPlatform;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.cdt.utils.Platform;
import org.osgi.framework.Version;

/**
 * Specific filter options for SDK loading.
 *
 */
public class FilterOptions implements IFilterOptions {

    /**
     * Marker written over a toolchain id in createFilterOptions once a registered toolchain has
     * consumed it, so the leftover loop turns only unmatched ids into placeholders.
     */
    private static final String USED = "USED";
    /**
     * Don't filter anything
     */
    public static final FilterOptions EMPTY_FILTER = new FilterOptions(ELang.UNKNOWN, new IToolChain[0], new String[0]);
    /**
     * Format for one core entry, device id then core id joined by a colon, e.g. "D1" and "C0" give
     * "D1:C0".
     */
    private static final String CORE_PATTERN = "%s:%s";

    private final ELang lang;
    /**
     * Never null and free of null entries once construction finishes; may hold DummyToolChain
     * placeholders.
     */
    private final IToolChain[] toolChains;
    /**
     * Stored as passed, without copying or null checks; equals compares it in order.
     */
    private final String[] cores;

    /**
     * Set only by the five-argument constructor; a null value reads as an empty string through
     * getPlatform and getHost.
     */
    private String platformTarget;
    private String platformHost;
    private String filterOptionsInfo;
    /**
     * Every constructor sets this to true, including the one behind EMPTY_FILTER, so the false
     * initializer never survives construction.
     */
    private boolean isCheckAvailability = false;

    /**
     * @param lang the language
     * @param toolChains the toolChains
     * @param cores the cores
     */
    public FilterOptions(ELang lang, IToolChain[] toolChains, String[] cores) {
        this.lang = lang;
        IToolChain[] tmpTCs = new IToolChain[toolChains.length];
        // Each non-null entry is swapped for its superclass when one exists and its id ends in an
        // all-digit segment, e.g. "tc.gcc.123" with a superclass becomes that superclass while
        // "tc.gcc" stays as is.
        for (int i = 0; i < tmpTCs.length; i++) {
            if (toolChains[i] != null) {
                IToolChain sup = toolChains[i].getSuperClass();
                tmpTCs[i] = (sup != null && isDigitTail(toolChains[i].getId())) ? sup : toolChains[i];
            }
        }
        // Null slots left by the loop are dropped here, so the stored array can be shorter than
        // the argument.
        this.toolChains = Arrays.stream(tmpTCs)
                .filter(Objects::nonNull)
                .collect(Collectors.toList())
                .toArray(new IToolChain[0]);
        this.cores = cores;
        this.isCheckAvailability = true;
    }

    /**
     * @param lang the lang
     * @param toolChains the toolChains
     * @param cores the cores
     * @param platformTarget the platformTarget
     * @param platformHost the platformHost
     */
    public FilterOptions(ELang lang, IToolChain[] toolChains, String[] cores, String platformTarget, String platformHost) {
        // Delegating first makes the toolchain normalization and the availability flag apply
        // before the platform names are stored.
        this(lang, toolChains, cores);
        this.platformTarget = platformTarget;
        this.platformHost = platformHost;
    }

    @Override
    public ELang getLang() {
        return lang;
    }

    @Override
    public IToolChain[] getToolChains() {
        return toolChains;
    }

    @Override
    public String[] getCores() {
        return cores;
    }

    @Override
    public String getToolChainID() {
        // Construction never leaves toolChains null, so in practice this returns an empty string
        // only for an empty array; ids are trimmed and joined without spaces, e.g. " a " and "b"
        // give "a,b".
        if (toolChains == null || toolChains.length == 0) {
            return "";
        }
        return String.join(",", Arrays.stream(toolChains)
                .map(tc -> tc.getId().trim())
                .collect(Collectors.toList()));
    }

    @Override
    public String getPlatform() {
        // A null target yields an empty string rather than null, so callers can compare without a
        // null check.
        return platformTarget != null ? platformTarget.toLowerCase() : "";
    }

    @Override
    public String getHost() {
        return platformHost != null ? platformHost.toLowerCase() : "";
    }

    /**
     * Create filter options from SDK Header.<br>
     * @param sdkHeader not null
     * @return #IFilterOptions
     */
    public static IFilterOptions createFilterOptions(SDKHeader sdkHeader) {

        // sdkHeader must be non-null; its obsolete toolchain id string serves as the comma
        // separated toolchain list for the string overload.
        return createFilterOptions(
                sdkHeader.getLangs(),
                sdkHeader.getObsoleteToolchainIds(),
                sdkHeader.getCores(),
                sdkHeader.getPlatformTarget(),
                sdkHeader.getPlatformHost());
    }

    /**
     * Create filter options from the serialized header values.<br>
     * @param langs the languages
     * @param toolchainsStr comma separated tool chain ids
     * @param coresStr comma separated cores
     * @param platformTarget the target platform
     * @param platformHost the host platform
     * @return #IFilterOptions
     */
    public static IFilterOptions createFilterOptions(String langs, String toolchainsStr, String coresStr, String platformTarget, String platformHost) {
        // An unrecognized language string gets null from the map and falls back to UNKNOWN; a null
        // langs hits the map's null key and also ends as UNKNOWN.
        ELang lang = str2langMap.get(langs);
        if (lang == null) {
            lang = ELang.UNKNOWN;
        }
        if (toolchainsStr == null) {
            toolchainsStr = "";
        }
        IToolChain[] realToolchains = ManagedBuildManager.getRealToolChains();
        // split does not trim, so "a, b" yields the id " b" with its leading space kept.
        String[] toolchainIds = toolchainsStr.isEmpty() ? (new String[0]) : toolchainsStr.split(",");
        List<IToolChain> toolChains = new ArrayList<>();
        // For each registered toolchain, the first still unused id whose base form equals its base
        // id is taken; the break stops one toolchain from consuming two ids, and overwriting the
        // slot with USED stops one id from being matched twice.
        for (IToolChain tc : realToolchains) {
            for (int j = 0; j < toolchainIds.length; j++) {
                String id = toolchainIds[j];
                // A trailing numeric segment is stripped only for the comparison, e.g. "x.gcc.2"
                // is compared as "x.gcc"; the dot check keeps an all-digit id such as "42" whole,
                // since isDigitTail is true for it, and the array slot keeps the unstripped id.
                if (isDigitTail(id) && id.lastIndexOf('.') >= 0) {
                    id = id.substring(0, id.lastIndexOf('.'));
                }
                if (tc.getBaseId().equals(id)) {
                    toolChains.add(tc);
                    toolchainIds[j] = USED;
                    break;
                }
            }
        }
        // Ids that no registered toolchain matched survive with their original text, e.g.
        // "x.gcc.1,foo" with only "x.gcc" registered yields that toolchain plus a placeholder
        // "foo"; a repeated id left over after its match also becomes a placeholder.
        for (String id : toolchainIds) {
            if (!USED.equals(id)) {
                // This toolChain is only a placeholder for filtering
                toolChains.add(new DummyToolChain(id));
            }
        }
        if (coresStr == null) {
            coresStr = "";
        }
        // Cores are split the same way, untrimmed and in order, which matters because equals
        // compares them positionally.
        String[] cores = coresStr.isEmpty() ? (new String[0]) : coresStr.split(",");
        // The constructor then swaps matched toolchains whose id ends in digits for their
        // superclass; placeholders have no superclass and stay.
        return new FilterOptions(lang, toolChains.toArray(new IToolChain[0]), cores, platformTarget, platformHost);
    }

    /**
     * Create filter from project FilterInfo.<br>
     * Uses static information from the device descriptors.<br>
     * @param info the filter info, or null for {@link #EMPTY_FILTER}
     * @return result filter
     */
    public static IFilterOptions createFilter(ISDKFilterInfo info) {
        if (info == null) {
            return EMPTY_FILTER;
        }
        IToolChain[] toolChains = info.getToolchain();

        // Both the processor and the current core nature are dereferenced without checks, so info
        // must supply non-null values for them.
        ProcessorData processor = info.getProcessor();
        CoreNatureData core = info.getCurrenCoreNature();


        String coreNatureId = core.getCoreNatureId();
        // When a device descriptor exists for the core nature, its device and core ids form the
        // core entry; otherwise the processor device, or the processor id when the device is
        // empty, is paired with the raw core nature id, e.g. device "", id "P1", nature "N" gives
        // "P1:N".
        DeviceCoreDescriptor deviceCore = DeviceDescriptors.getDeviceCoreDescriptor(coreNatureId);

        String processorId = !processor.getDevice().isEmpty() ? processor.getDevice() : processor.getId();
        String[] cores;
        if (deviceCore != null) {
            cores = new String[] {String.format(CORE_PATTERN, deviceCore.getDeviceId(), deviceCore.getId())};
        } else {
            cores = new String[] {String.format(CORE_PATTERN, processorId, coreNatureId)};
        }
        ELang langValue = str2langMap.get(info.getLanguage());
        
        String platformTarget = processor.getPlatform();
        // The host is the running OS as reported by CDT's Platform, while the target platform
        // comes from the processor data.
        String platformHost = Platform.getOS();
       
        return new FilterOptions(langValue != null ? langValue : ELang.UNKNOWN, toolChains, cores, platformTarget,platformHost);
    }

    /**
     * Tests the text after the last dot, or the whole string when there is no dot: "a.b.12" and
     * "7" give true, "a.b" gives false, and an empty string or one ending in a dot gives true
     * because the loop never runs. A null argument throws NullPointerException.
     */
    public static boolean isDigitTail(String s) {
        String tail = s.substring(s.lastIndexOf('.') + 1);
        for (int i = 0; i < tail.length(); i++) {
            if (!Character.isDigit(tail.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return filterOptionsInfo;
    }

    @Override
    public boolean isCheckAvailability() {
        return isCheckAvailability;
    }

    /**
     * Placeholder for a toolchain id that no registered toolchain matched. getId, getBaseId,
     * getName, getConvertToId, getUniqueRealName and toString return that id, while most other
     * methods return null, false or an empty string or do nothing, so callers get no tools,
     * options or builder from it.
     */
    private static class DummyToolChain implements IToolChain {
        private final String ID;

        private DummyToolChain(String id) {
            ID = id;
        }

        @Override
        public String getId() {
            return ID;
        }

        @Override
        public String getName() {
            return ID;
        }

        @Override
        public String getBaseId() {
            return ID;
        }

        @Override
        public Version getVersion() {
            return new Version(ID);
        }

        @Override
        public void setVersion(Version version) {
        }

        @Override
        public String getManagedBuildRevision() {
            return ID;
        }

        @Override
        public IOption createOption(IOption superClass, String Id, String name, boolean isExtensionElement) {
            return null;
        }

        @Override
        public void removeOption(IOption option) {
        }

        @Override
        public IOption getOption(String id) {
            return null;
        }

        @Override
        public IOption getOptionById(String id) {
            return null;
        }

        @Override
        public IOption getOptionBySuperClassId(String id) {
            return null;
        }

        @Override
        public IOption[] getOptions() {
            return null;
        }

        @Override
        public IOptionCategory[] getChildCategories() {
            return null;
        }

        @Override
        public void addOptionCategory(IOptionCategory category) {
        }

        @Override
        public IOptionCategory getOptionCategory(String id) {
            return null;
        }

        @Override
        public void createOptions(IHoldsOptions superClass) {
        }

        @Override
        public IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException {
            return null;
        }

        @Override
        public boolean needsRebuild() {
            return false;
        }

        @Override
        public void setRebuildState(boolean rebuild) {
        }

        @Override
        public IConfiguration getParent() {
            return null;
        }

        @Override
        public ITargetPlatform createTargetPlatform(ITargetPlatform superClass, String Id, String name, boolean isExtensionElement) {
            return null;
        }

        @Override
        public ITargetPlatform getTargetPlatform() {
            return null;
        }

        @Override
        public void removeLocalTargetPlatform() {
        }

        @Override
        public String getVersionsSupported() {
            return "";
        }

        @Override
        public String getConvertToId() {
            return ID;
        }

        @Override
        public void setVersionsSupported(String versionsSupported) {
        }

        @Override
        public void setConvertToId(String convertToId) {
        }

        @Override
        public IBuilder createBuilder(IBuilder superClass, String Id, String name, boolean isExtensionElement) {
            return null;
        }

        @Override
        public void removeLocalBuilder() {
        }

        @Override
        public IBuilder getBuilder() {
            return null;
        }

        @Override
        public ITool createTool(ITool superClass, String Id, String name, boolean isExtensionElement) {
            return null;
        }

        @Override
        public ITool[] getTools() {
            return null;
        }

        @Override
        public ITool getTool(String id) {
            return null;
        }

        @Override
        public ITool[] getToolsBySuperClassId(String id) {
            return null;
        }

        @Override
        public IToolChain getSuperClass() {
            return null;
        }

        @Override
        public boolean isAbstract() {
            return false;
        }

        @Override
        public void setIsAbstract(boolean b) {
        }

        @Override
        public String getUnusedChildren() {
            return null;
        }

        @Override
        public String[] getOSList() {
            return null;
        }

        @Override
        public void setOSList(String[] OSs) {
        }

        @Override
        public String[] getArchList() {
            return null;
        }

        @Override
        public void setArchList(String[] archs) {
        }

        @Override
        public String getErrorParserIds() {
            return null;
        }

        @Override
        public String getErrorParserIds(IConfiguration config) {
            return null;
        }

        @Override
        public String[] getErrorParserList() {
            return null;
        }

        @Override
        public void setErrorParserIds(String ids) {
        }

        @Override
        public String getDefaultLanguageSettingsProviderIds() {
            return null;
        }

        @Override
        public String getScannerConfigDiscoveryProfileId() {
            return null;
        }

        @Override
        public void setScannerConfigDiscoveryProfileId(String profileId) {
        }

        @Override
        public String getTargetToolIds() {
            return null;
        }

        @Override
        public void setTargetToolIds(String targetToolIds) {
        }

        @Override
        public String[] getTargetToolList() {
            return null;
        }

        @Override
        public IOutputType[] getSecondaryOutputs() {
            return null;
        }

        @Override
        public void setSecondaryOutputs(String ids) {
        }

        @Override
        public boolean isDirty() {
            return false;
        }

        @Override
        public void setDirty(boolean isDirty) {
        }

        @Override
        public boolean isExtensionElement() {
            return false;
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier() {
            return null;
        }

        @Override
        public IConfigurationBuildMacroSupplier getBuildMacroSupplier() {
            return null;
        }

        @Override
        public IOptionPathConverter getOptionPathConverter() {
            return null;
        }

        @Override
        public IFolderInfo getParentFolderInfo() {
            return null;
        }

        @Override
        public CTargetPlatformData getTargetPlatformData() {
            return null;
        }

        @Override
        public boolean supportsBuild(boolean managed) {
            return false;
        }

        @Override
        public boolean isSystemObject() {
            return false;
        }

        @Override
        public boolean matches(IToolChain tc) {
            // Never reports a match, not even against another placeholder with the same id.
            return false;
        }

        @Override
        public String getUniqueRealName() {
            return ID;
        }

        @Override
        public String toString() {
            return ID;
        }
    }

    @Override
    public int hashCode() {
        // 1231 and 1237 below are the values Boolean.hashCode uses for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(cores);
        result = prime * result + (isCheckAvailability ? 1231 : 1237);
        result = prime * result + ((lang == null) ? 0 : lang.hashCode());
        // the same normalized values as equals compares: lower-cased platform and host, toolchain
        // ids in any order
        result = prime * result + getPlatform().hashCode();
        result = prime * result + getHost().hashCode();
        // A set is hashed because equals ignores both order and duplicate counts among toolchain
        // ids, so a list hash would give equal objects different codes.
        result = prime * result + Arrays.stream(toolChains)
                .map(tc -> tc.getId())
                .collect(Collectors.toSet()).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FilterOptions other = (FilterOptions) obj;
        // Cores must match position by position, e.g. {"A","B"} and {"B","A"} are not equal.
        if (!Arrays.equals(cores, other.cores)) {
            return false;
        }
        if (isCheckAvailability != other.isCheckAvailability) {
            return false;
        }
        if (lang != other.lang) {
            return false;
        }
        if (!getPlatform().equals(other.getPlatform())) {
            return false;
        }

        if (!getHost().equals(other.getHost())) {
            return false;
        }
        IToolChain[] otherToolChains = other.getToolChains();
        // Equal lengths plus mutual containsAll make the id lists equal as sets with order
        // ignored, e.g. [a,b] equals [b,a]; duplicate counts are not checked, so [a,a,b] also
        // equals [a,b,b].
        if (toolChains.length != otherToolChains.length) {
            return false;
        }
        List<String> thisTcIds = Arrays.stream(toolChains)
                .map(tc -> tc.getId())
                .collect(Collectors.toList());
        List<String> otherTcIds = Arrays.stream(otherToolChains)
                .map(tc -> tc.getId())
                .collect(Collectors.toList());

        if (!thisTcIds.containsAll(otherTcIds) || !otherTcIds.containsAll(thisTcIds)) {
            return false;
        }
        return true;
    }
}
