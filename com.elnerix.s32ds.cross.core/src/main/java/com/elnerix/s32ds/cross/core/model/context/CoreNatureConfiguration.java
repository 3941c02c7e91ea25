package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.model.CdtTemplateInfo;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.data.TemplateData;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * This class represents a configuration of a {@link CoreNatureData} and a
 * {@link TemplateData}.
 *
 */
public class CoreNatureConfiguration {

    private final CoreNatureData coreNature;
    private final TemplateData template;
    private final IToolChain toolChain;

    /**
     * Creates a CoreNatureConfiguration object.
     *
     * @param coreNature the CoreNatureData
     * @param template the TemplateData
     */
    public CoreNatureConfiguration(final CoreNatureData coreNature, final TemplateData template) {
        super();
        this.template = template;
        this.coreNature = coreNature;
        // The instanceof CoreData result selects which template info to read. A missing template
        // info gives a null toolchain id, which is passed on to the registry lookup.
        CdtTemplateInfo templateInfo = template.getTemplateInfo(coreNature instanceof CoreData);
        String toolChainId = templateInfo != null ? templateInfo.getToolChainId() : null;
        this.toolChain = coreNature.getRegistry().getToolChain(toolChainId);
    }

    /**
     * Creates a CoreNatureConfiguration object.
     *
     * @param coreNature the CoreNatureData
     * @param template the TemplateData
     * @param toolChain the IToolChain
     */
    public CoreNatureConfiguration(final CoreNatureData coreNature, final TemplateData template,
            final IToolChain toolChain) {
        super();
        this.template = template;
        this.coreNature = coreNature;
        // The toolchain is used as given, without a registry lookup, and may be null.
        this.toolChain = toolChain;
    }

    /**
     * Returns a String that identifies this CoreNatureConfiguration object.
     *
     * @return a String that identifies this CoreNatureConfiguration object.
     */
    public String getKey() {
        // Template id "t1" and core nature id "c0" give the key "t1_c0".
        return template.getId() + "_" + coreNature.getId();
    }

    /**
     * Gets the CoreNatureData associated to this CoreNatureConfiguration object.
     *
     * @return the CoreNatureData associated to this CoreNatureConfiguration object.
     */
    public CoreNatureData getCoreNature() {
        return coreNature;
    }

    /**
     * Gets the TemplateData associated to this CoreNatureConfiguration object.
     *
     * @return the TemplateData associated to this CoreNatureConfiguration object.
     */
    public TemplateData getTemplate() {
        return template;
    }

    /**
     * Gets the Toolchain associated to this CoreNatureConfiguration object.
     *
     * @return the Toolchain associated to this CoreNatureConfiguration object.
     */
    public IToolChain getToolChain() {
        return toolChain;
    }

    /**
     * Gets a List of ContextParts depending on the executable flag.
     *
     * @param executable the executable flag
     * @return a List of ContextParts
     */
    public List<ContextPart> getContextParts(final boolean executable) {
        return executable ? getExecutableContextParts() : getLibraryContextParts();
    }

    /**
     * Gets a List of executable ContextParts.
     *
     * @return a List of ContextParts
     */
    public List<ContextPart> getExecutableContextParts() {
        // Arrays.asList returns a fixed-size list, so add and remove throw
        // UnsupportedOperationException. The static getContextParts methods copy it into an
        // ArrayList before appending.
        return Arrays.asList(template.getExecutableContextPart());
    }

    /**
     * Gets a List of library ContextParts.
     *
     * @return a List of ContextParts
     */
    public List<ContextPart> getLibraryContextParts() {
        return Arrays.asList(template.getLibraryContextPart());
    }

    /**
     * Returns a List of executable or library context parts, depending on the specified flag.
     *
     * @param configuration CoreNatureConfiguration to be considered
     * @param processor processor data to be considered
     * @param executable true if the executable context parts are returned, otherwise the library context parts.
     * @return a List of {@link ContextPart} parts
     */
    public static List<ContextPart> getContextParts(final CoreNatureConfiguration configuration, final ProcessorData processor,
            final boolean executable) {
        final List<ContextPart> result = new ArrayList<>();
        result.addAll(configuration.getContextParts(executable));
        // The processor part is always last, after every configuration part.
        result.add(processor.getProcessorPart());
        return result;
    }

    /**
     * Returns a List of executable or library context parts, depending on the specified flag.
     *
     * @param configurations List of configurations to be considered
     * @param processor processor data to be considered
     * @param executable true if the executable context parts are returned, otherwise the library context parts.
     * @return a List of {@link ContextPart} parts
     */
    public static List<ContextPart> getContextParts(final List<CoreNatureConfiguration> configurations, final ProcessorData processor,
            final boolean executable) {
        List<ContextPart> result = new ArrayList<>();
        for (CoreNatureConfiguration c : configurations) {
            result.addAll(c.getContextParts(executable));
        }
        result.add(processor.getProcessorPart());
        return result;
    }

    /**
     * Gets a List of CoreNatureConfiguration objects associated to the specified
     * CoreNatureData, keeping only those with a toolchain.
     *
     * @param coreNature a CoreNatureData
     * @return a List of CoreNatureConfiguration objects
     */
    public static List<CoreNatureConfiguration> getAll(final CoreNatureData coreNature) {
        List<CoreNatureConfiguration> rs = new ArrayList<>();
        for (TemplateData t : coreNature.getTemplates()) {
            rs.add(new CoreNatureConfiguration(coreNature, t));
        }
        // Templates that resolve to no toolchain are dropped, so the list can be empty even when
        // the core nature has templates.
        return rs.stream().filter(x -> x.getToolChain() != null)
                .collect(Collectors.toList());
    }

    /**
     * Gets a List of default CoreNatureConfiguration object for the given
     * ProcessorData. The returned List object
     * contains the first element of the List of configurations for each allowed
     * core.
     *
     * @param processor A ProcessorData object.
     * @param executable the executable flag
     * @return a List of CoreNatureConfiguration objects.
     */
    public static List<CoreNatureConfiguration> getDefaults(final ProcessorData processor, final boolean executable) {
        return getDefaults(processor, executable, null);
    }

    /**
     * Gets a List of default CoreNatureConfiguration object for the given
     * ProcessorData and toolchain. The returned List object
     * contains, for each allowed core, the configuration with the given toolchain,
     * or the first configuration if none matches.
     *
     * @param processor
     *            A ProcessorData object.
     * @param executable
     *            the executable flag
     * @param toolchainId
     *            The toolchain id used for filtering configurations
     * @return a List of CoreNatureConfiguration objects.
     */
    public static List<CoreNatureConfiguration> getDefaults(final ProcessorData processor, final boolean executable,
            final String toolchainId) {
        List<CoreNatureConfiguration> result = new ArrayList<>();

        List<CoreNatureData> cs = processor.getCoreNatures(executable);
        for (CoreNatureData c : cs) {
            List<CoreNatureConfiguration> rs = getAll(c);
            // getAll never returns null. A core nature with no usable configuration adds nothing,
            // so the result can be shorter than cs.
            if (rs != null && !rs.isEmpty()) {
                if (toolchainId == null) { // not filtering toolchains
                    result.add(rs.get(0));
                }
                else {
                    rs.stream().filter((cCore) -> {
                        // The id comparison ignores case. getToolChain is non-null here because
                        // getAll keeps only configurations that have a toolchain.
                        return cCore.getToolChain().getId().equalsIgnoreCase(toolchainId);
                    }).findFirst().ifPresentOrElse(cCore -> {
                        result.add(cCore);
                    }, () -> {
                        // With no toolchain match, the first configuration is used, as in the
                        // unfiltered case.
                        result.add(rs.get(0));
                    });
                }
            }
        }

        return result;
    }

    /**
     * Returns the default CoreNatureConfiguration object associated to the specified
     * CoreNatureData or null if it has no templates.
     *
     * @param coreNature a CoreNatureData
     * @return the default CoreNatureConfiguration object
     */
    public static CoreNatureConfiguration createDefault(final CoreNatureData coreNature) {
        List<TemplateData> templates = coreNature.getTemplates();
        // Unlike getAll, this does not filter by toolchain, so the returned configuration may have
        // a null toolchain.
        return templates.isEmpty() ? null : new CoreNatureConfiguration(coreNature, templates.get(0));
    }
}
