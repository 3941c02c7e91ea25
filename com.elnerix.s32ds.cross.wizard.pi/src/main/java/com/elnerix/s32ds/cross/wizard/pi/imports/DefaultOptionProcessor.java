/*
 * Builds the list of option changes for a managed-build configuration from the assembler, C
 * compiler and linker command-line options that a PIReader supplies. prepareChanges resets the
 * shared delta list, then visits each tool-chain option and each option of each tool.
 * setToolOption sends a tool's options to the assembler, compiler or linker handler by tool id.
 * Each handler then picks path, symbol, enumeration or sysroot handling by option id prefix, name
 * or applicable values. setToolOption appends to the list made by the latest prepareChanges, so it
 * needs one to have run first.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports;

import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/*
 * Class for reading options from PI and set them to the new project
 * if any element from PI not found in the new project it will be skipped
 */
public class DefaultOptionProcessor implements IOptionProcessor {

    private static final String EMPTY = "", SPACE = " ", QUOTE = "\"", SLASH = "/", BSLSH = "\\";
    /**
     * Flag prefixes passed to setOption as optionSymbol; setPathsOptions only adds values for the
     * three path flags.
     */
    private static final String I = "-I", D = "-D", T = "-T", L = "-L";
    /**
     * Tool ids are tested with contains, so any tool whose id holds one of these substrings gets
     * that tool's handling.
     */
    private static final String TOOL_C_LINKER = "tool.c.linker";
    private static final String TOOL_ASSEMBLER = "tool.assembler";
    private static final String TOOL_C_COMPILER = "tool.c.compiler";

    /**
     * Option ids are tested with startsWith against these prefixes, while the sysroot constant
     * below is compared with the option name.
     */
    private static final String GNU_C_COMPILER_OPTION_INCLUDE_PATHS = "gnu.c.compiler.option.include.paths";
    private static final String GNU_BOTH_ASM_OPTION_INCLUDE_PATHS = "gnu.both.asm.option.include.paths";
    private static final String GNU_C_COMPILER_OPTION_PREPROCESSOR_DEF_SYMBOLS = "gnu.c.compiler.option.preprocessor.def.symbols";
    private static final String ASSEMBLER_OPTION_DEFS = "com.elnerix.s32ds.cross.gnu.tool.assembler.option.defs";
    private static final String GNU_C_LINK_OPTION_PATHS = "gnu.c.link.option.paths";
    private static final String CROSS_GNU_TOOL_C_LINKER = "com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile";
    private static final String TOOLCHAIN_SYSROOT_OPTION_NAME = "Sysroot";

    /**
     * The quoted and bare alternatives fill group 1 or group 2: -T "a.ld" gives group 1 a.ld and
     * -Tb.ld gives group 2 b.ld; neither group can hold a space.
     */
    private static final Pattern SCRIPT_FILE_PATTERN = Pattern.compile("-T ?\"([^ ]*)\"|-T ?([^ ]*)");
    private static final Pattern LIBRARY_SEARCH_PATH_PATTERN = Pattern.compile("-L ?\"([^ ]*)\"|-L ?([^ ]*)");
    /**
     * No capture groups, so the whole flag text including --sysroot= is what findValue returns.
     */
    private static final Pattern SYSROOT_PATTERN = Pattern.compile("--sysroot=\"[^\"]+\"|--sysroot=[^ ]+");
    /**
     * Unlike the -T and -L patterns, the quoted alternative here allows spaces inside the quotes.
     */
    private static final Pattern INCLUDE_PATTERN = Pattern.compile("-I ?\"([^\"]+)\"|-I ?([^ ]+)");
    /**
     * The match includes the whitespace before -D, and this pattern has a single group, which
     * sends it down the symbol branch of setOption.
     */
    private static final Pattern DEFINED_SYMBOLS_PATTERN = Pattern.compile("(^|\\s)-D\\S*");

    /** The deltas of the running prepareChanges. */
    private List<OptionDelta> toolOptionDeltas;

    /* (non-Javadoc)
     * @see com.elnerix.s32ds.cross.wizard.pi.imports.IOptionProcessor#prepareChanges(org.eclipse.cdt.managedbuilder.core.IConfiguration, com.elnerix.s32ds.cross.wizard.pi.imports.PIReader)
     */
    @Override
    public List<OptionDelta> prepareChanges(IConfiguration cfg, PIReader piReader) {
        // The list is also kept in the field because setToolOption returns nothing and appends to
        // it instead.
        List<OptionDelta> result = toolOptionDeltas = new ArrayList<>();

        // tool chain options
        Arrays.stream(cfg.getToolChain().getOptions()).forEach(option -> {
            // Tool-chain deltas are returned, while tool option deltas reach the result only
            // through the shared field.
            result.addAll(setToolChainOption(cfg, option, piReader));
        });

        // tools options
        Arrays.stream(cfg.getToolChain().getTools()).forEach(tool -> {
            Arrays.stream(tool.getOptions()).forEach(option -> {
                setToolOption(cfg, tool, option, piReader);
            });
        });

        return result;
    }

    /** Adds the deltas of a tool option to those of the running prepareChanges. */
    public void setToolOption(IConfiguration cfg, ITool iTool, IOption option, PIReader piReader) {
        List<OptionDelta> result = toolOptionDeltas;

        // The assembler test comes first, so a tool id holding more than one of the substrings is
        // treated as an assembler.
        if (isAssembler(iTool.getId())) {
            result.addAll(setASMOption(cfg, iTool, option, piReader));
        } else if (isCCompiler(iTool.getId())) {
            result.addAll(setCompalerOption(cfg, iTool, option, piReader));
        } else if (isLinker(iTool.getId())) {
            result.addAll(setLinkerOption(cfg, iTool, option, piReader));
        }
    }

    private List<OptionDelta> setToolChainOption(IConfiguration cfg, IOption iOption, PIReader piReader) {
        List<OptionDelta> result = new ArrayList<>();

        if (TOOLCHAIN_SYSROOT_OPTION_NAME.equals(iOption.getName())) {
            String findSysRootOptionValue = findSysRootOptionValue(piReader);
            if (findSysRootOptionValue != null) {
                result.add(setSystemRoot(cfg, cfg.getToolChain(), iOption, findSysRootOptionValue));
            }
        }

        // Each list is checked separately, so one enumerated tool-chain option can give up to
        // three deltas if its command appears in more than one list.
        result.addAll(setEnumerationOption(cfg, cfg.getToolChain(), iOption, piReader.getOptionsASM()));
        result.addAll(setEnumerationOption(cfg, cfg.getToolChain(), iOption, piReader.getOptionsLinker()));
        result.addAll(setEnumerationOption(cfg, cfg.getToolChain(), iOption, piReader.getOptionsCC()));
        return result;
    }

    private String findSysRootOptionValue(PIReader piReader) {
        // The lists are searched in the order ASM, CC, linker, and the first non-empty result
        // wins; for ["--sysroot=/opt/x -O2"] the value is "--sysroot=/opt/x " with its trailing
        // space.
        if (!EMPTY.equals(findValue(SYSROOT_PATTERN, piReader.getOptionsASM()))) {
            return findValue(SYSROOT_PATTERN, piReader.getOptionsASM());
        }
        if (!EMPTY.equals(findValue(SYSROOT_PATTERN, piReader.getOptionsCC()))) {
            return findValue(SYSROOT_PATTERN, piReader.getOptionsCC());
        }
        if (!EMPTY.equals(findValue(SYSROOT_PATTERN, piReader.getOptionsLinker()))) {
            return findValue(SYSROOT_PATTERN, piReader.getOptionsLinker());
        }

        // A null result makes setToolChainOption add no sysroot delta.
        return null;
    }

    private List<OptionDelta> setASMOption(IConfiguration cfg, ITool iTool, IOption option, PIReader reader) {
        List<OptionDelta> result = new ArrayList<>();
        List<String> optionsASM = reader.getOptionsASM();

        // Id prefixes are tested before applicable values, so include-path and define options
        // never reach enumeration handling, and the sysroot case is reached only when the option
        // has no applicable values.
        if (option.getId().startsWith(GNU_BOTH_ASM_OPTION_INCLUDE_PATHS)) {
            result.addAll(setIncludePaths(cfg, iTool, option, optionsASM, reader));
        } else if (option.getId().startsWith(ASSEMBLER_OPTION_DEFS)) {
            result.addAll(setDefinedSymbolsPattern(cfg, iTool, option, optionsASM));
        } else if (option.getApplicableValues().length > 0) {
            result.addAll(setEnumerationOption(cfg, iTool, option, optionsASM));
        } else if (TOOLCHAIN_SYSROOT_OPTION_NAME.equals(option.getName())) {
            // Unlike the tool-chain case, a delta is added here even when no sysroot flag was
            // found and the value is empty.
            result.add(setSystemRoot(cfg, iTool, option, findValue(SYSROOT_PATTERN, optionsASM)));
        }

        return result;
    }

    private List<OptionDelta> setLinkerOption(IConfiguration cfg, ITool iTool, IOption option, PIReader reader) {
        List<OptionDelta> result = new ArrayList<>();
        List<String> optionsCLinker = reader.getOptionsLinker();

        // The linker checks enumeration before the id prefixes, so an enumerated option with a
        // script-file or path id is handled as an enumeration.
        if (option.getApplicableValues().length > 0) {
            result.addAll(setEnumerationOption(cfg, iTool, option, optionsCLinker));
        } else if (TOOLCHAIN_SYSROOT_OPTION_NAME.equals(option.getName())) {
            result.add(setSystemRoot(cfg, iTool, option, findValue(SYSROOT_PATTERN, optionsCLinker)));
        } else if (option.getId().startsWith(CROSS_GNU_TOOL_C_LINKER)) {
            result.addAll(setScriptFile(cfg, iTool, option, reader));
        } else if (option.getId().startsWith(GNU_C_LINK_OPTION_PATHS)) {
            result.addAll(setLibrarySearchPath(cfg, iTool, option, reader));
        }

        return result;
    }

    private List<OptionDelta> setCompalerOption(IConfiguration cfg, ITool iTool, IOption option, PIReader reader) {
        List<OptionDelta> result = new ArrayList<>();
        List<String> optionsCompiler = reader.getOptionsCC();

        if (option.getId().startsWith(GNU_C_COMPILER_OPTION_INCLUDE_PATHS)) {
            result.addAll(setIncludePaths(cfg, iTool, option, optionsCompiler, reader));
        } else if (option.getId().startsWith(GNU_C_COMPILER_OPTION_PREPROCESSOR_DEF_SYMBOLS)) {
            result.addAll(setPreprocessorDef(cfg, iTool, option, optionsCompiler));
        } else if (option.getApplicableValues().length > 0) {
            result.addAll(setEnumerationOption(cfg, iTool, option, optionsCompiler));
        } else if (TOOLCHAIN_SYSROOT_OPTION_NAME.equals(option.getName())) {
            result.add(setSystemRoot(cfg, iTool, option, findValue(SYSROOT_PATTERN, optionsCompiler)));
        }

        return result;
    }

    private boolean isLinker(String toolId) {
        return toolId.contains(TOOL_C_LINKER);
    }

    private boolean isAssembler(String toolId) {
        return toolId.contains(TOOL_ASSEMBLER);
    }

    private boolean isCCompiler(String toolId) {
        return toolId.contains(TOOL_C_COMPILER);
    }

    private List<OptionDelta> setPreprocessorDef(IConfiguration cfg, ITool iTool, IOption option,
            List<String> optionsCompiler) {
        List<OptionDelta> result = new ArrayList<>();
        // The trim removes the trailing separator from findValue and the leading whitespace the
        // pattern captures.
        String optional = findValue(DEFINED_SYMBOLS_PATTERN, optionsCompiler).trim();
        if (!optional.equals(EMPTY)) {
            // setOption matches the pattern again over the joined text to split it into single
            // symbols.
            result.add(setOption(DEFINED_SYMBOLS_PATTERN, cfg, iTool, option, optional, D));
        }
        return result;
    }

    private List<OptionDelta> setDefinedSymbolsPattern(IConfiguration cfg, ITool iTool, IOption option, List<String> optionsASM) {
        List<OptionDelta> result = new ArrayList<>();
        String optional = findValue(DEFINED_SYMBOLS_PATTERN, optionsASM).trim();
        if (!optional.equals(EMPTY)) {
            result.add(setOption(DEFINED_SYMBOLS_PATTERN, cfg, iTool, option, optional, D));
        }
        return result;
    }

    private List<OptionDelta> setScriptFile(IConfiguration cfg, ITool iTool, IOption option, PIReader reader) {
        List<OptionDelta> result = new ArrayList<>();
        String optional = findValue(SCRIPT_FILE_PATTERN, reader.getOptionsLinker());
        if (!optional.equals(EMPTY)) {
            // The old project location is rewritten before setOption, so absolute paths into the
            // old folder point into the new project.
            optional = replaceOldProjectLocationToNewInString(optional, cfg, reader);
            result.add(setOption(SCRIPT_FILE_PATTERN, cfg, iTool, option, optional, T));
        }
        return result;
    }

    private List<OptionDelta> setIncludePaths(IConfiguration cfg, ITool iTool, IOption option,
            List<String> optionValues, PIReader reader) {
        List<OptionDelta> result = new ArrayList<>();
        String optional = findValue(INCLUDE_PATTERN, optionValues);
        if (!optional.equals(EMPTY)) {
            optional = replaceOldProjectLocationToNewInString(optional, cfg, reader);
            result.add(setOption(INCLUDE_PATTERN, cfg, iTool, option, optional, I));
        }
        return result;
    }

    private List<OptionDelta> setLibrarySearchPath(IConfiguration cfg, ITool iTool, IOption option, PIReader reader) {
        List<OptionDelta> result = new ArrayList<>();
        List<String> optionsCLinker = reader.getOptionsLinker();
        String optional = findValue(LIBRARY_SEARCH_PATH_PATTERN, optionsCLinker);
        if (!optional.equals(EMPTY)) {
            optional = replaceOldProjectLocationToNewInString(optional, cfg, reader);
            result.add(setOption(LIBRARY_SEARCH_PATH_PATTERN, cfg, iTool, option, optional, L));
        }
        return result;
    }

    /*
     * Attempt to find an option configuration. The option configuration selected is located by searching
     * the option values whose command appears in the values list read from the imported project. If more
     * than one option value matches, the longer one in size is used for the import.
     */
    protected List<OptionDelta> setEnumerationOption(IConfiguration cfg, IHoldsOptions holdsOptions, IOption iOption, List<String> values) {
        List<String> valuesToSet = new ArrayList<>();
        List<OptionDelta> result = new ArrayList<>();
        // A value is added once for each imported string containing its command, so valuesToSet
        // may hold duplicates, which do not change the longest-name pick.
        for (String optionValueFromGUI : iOption.getApplicableValues()) {
            try {
                String commandValue = iOption.getCommand(iOption.getEnumeratedId(optionValueFromGUI));
                for (String xmlValue : values) {
                    // An empty command is skipped because it would be contained in every imported
                    // string.
                    if (!commandValue.isEmpty() && xmlValue.contains(commandValue)) {
                        valuesToSet.add(optionValueFromGUI);
                    }
                }
            } catch (BuildException e) {
                S32DSWizardPiPlugin.log(e);
            }
        }
        if (!valuesToSet.isEmpty()) {
            try {
                String valueToSet = processCollisionValues(cfg, holdsOptions, valuesToSet);
                String optionValueId = iOption.getEnumeratedId(valueToSet);
                result.add(new OptionDelta(cfg, holdsOptions, iOption, optionValueId));
            } catch (BuildException e) {
                S32DSWizardPiPlugin.log(e);
            }
        }

        return result;
    }

    /**
     * Returns the longest name; valuesToSet is never empty here, because setEnumerationOption
     * calls this only after checking that.
     */
    private String processCollisionValues(IConfiguration cfg, IHoldsOptions holdsOptions, List<String> valuesToSet) {
        String valueToSet = null;
        int length = -1;

        for (String string : valuesToSet) {
            // The strict comparison keeps the first of equally long names; for "Optimize" and
            // "Optimize most" the second is chosen.
            if (string.length() > length) {
                length = string.length();
                valueToSet = string;
            }
        }
        return valueToSet;
    }

    private OptionDelta setSystemRoot(IConfiguration cfg, IHoldsOptions holdsOptions, IOption iOption, String value) {
        return new OptionDelta(cfg, holdsOptions, iOption, value);
    }

    protected OptionDelta setOption(Pattern pattern, IConfiguration cfg, ITool iTool, IOption option,
            String optional, String optionSymbol) {

        Matcher matcher = pattern.matcher(optional);
        // A set is used, so a path or symbol repeated in the imported options is stored once, and
        // the original order is lost.
        Set<String> lines = new HashSet<>();
        while (matcher.find()) {
            String targetOption = null;
            // Only the path patterns have two capture groups (quoted and bare alternatives), so
            // this branch serves -I, -T and -L. DEFINED_SYMBOLS_PATTERN has a single group, so its
            // whole match is kept with "-D" and the whitespace before it removed.
            if (matcher.groupCount() > 1) {
                setPathsOptions(cfg, optionSymbol, matcher, lines);
            } else {
                // For " -DFOO=1" every "-D" is removed and the trim leaves "FOO=1".
                targetOption = matcher.group(0).replace(optionSymbol, EMPTY).trim();
            }
            if (targetOption != null) {
                lines.add(targetOption);
            }
        }

        // All collected values go into one delta for this option.
        return new OptionDelta(cfg, iTool, option, lines.toArray(new String[0]));
    }

    private void setPathsOptions(IConfiguration cfg, String optionSymbol, Matcher matcher, Set<String> lines) {
        // Only the group of the alternative that matched is non-null, so each match adds one
        // value.
        for (int i = 1; i <= matcher.groupCount(); i++) {
            if (I.equals(optionSymbol) | T.equals(optionSymbol) | L.equals(optionSymbol)) {
                String group = matcher.group(i);
                if (group != null) {
                    // A relative path without CDT variable names becomes project-relative:
                    // "..\inc" turns into "../inc", then "inc", then "\"${ProjDirPath}/inc\"".
                    if (!isContainsCDTVars(cfg, group) && !Paths.get(group).isAbsolute()) {
                        lines.add(new StringBuilder(QUOTE).append("${ProjDirPath}").append(SLASH).append(removePrefix(group.replace(BSLSH, SLASH))).append(QUOTE).toString());
                    } else {
                        // Absolute paths and paths naming a CDT variable are kept as they are,
                        // only wrapped in quotes.
                        lines.add(new StringBuilder(QUOTE).append(group).append(QUOTE).toString());
                    }
                }
            }
        }
    }

    private String removePrefix(String group) {
        // Only leading segments are stripped, repeatedly: "../../src/./a" becomes "src/./a".
        while (group.startsWith("../") || group.startsWith("./")) {
            group = group.startsWith("../") ? group.substring(3, group.length()) : group.substring(2, group.length());
        }
        return group;
    }

    private boolean isContainsCDTVars(IConfiguration cfg, String group) {
        try {
            // A variable counts when its bare name appears anywhere in the path, even without the
            // ${} around it.
            return Arrays.stream(CCorePlugin.getDefault().getCdtVariableManager()
                    .getVariables(ManagedBuildManager.getDescriptionForConfiguration(cfg))).filter(p -> group.contains(p.getName())).findAny().isPresent();
        } catch (Exception e) {
            S32DSWizardPiPlugin.log(e, e.getMessage());
            // On any error the path is treated as holding no variables, so a relative one still
            // gets the ${ProjDirPath} prefix.
            return false;
        }
    }

    protected String findValue(Pattern pattern, List<String> values) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : values) {
            Matcher matcher = pattern.matcher(string);
            while (matcher.find()) {
                // Every full match from every string is appended with a space after it; with no
                // match the result is the empty string, which callers test against EMPTY.
                stringBuilder.append(matcher.group(0)).append(SPACE);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The old location is the folder holding the project info file, or the reader's root folder
     * when there is no info path. Every occurrence is replaced. For example, with old
     * C:/old/p and new D:/ws/p, "-IC:/old/p/inc" becomes "-ID:/ws/p/inc".
     */
    private String replaceOldProjectLocationToNewInString(String location, IConfiguration cfg, PIReader reader) {
        String oldStr = reader.getProjectInfoPath();
        if (oldStr == null) {
            oldStr = reader.getRootFolder();
        } else {
            // The parent folder of the project info file is the old location.
            oldStr = Paths.get(oldStr).getParent().toString();
        }
        // Both sides are switched to forward slashes so the replace matches whichever separator
        // style each string used.
        oldStr = oldStr.replace(BSLSH.charAt(0), SLASH.charAt(0));
        location = location.replace(BSLSH.charAt(0), SLASH.charAt(0));
        String newStr = cfg.getOwner().getLocation().toString().replace(BSLSH.charAt(0), SLASH.charAt(0));
        // When the old and new locations are the same, the string is returned unchanged.
        if (!oldStr.equals(newStr)) {
            location = location.replace(oldStr, newStr);
        }
        return location;
    }

}
