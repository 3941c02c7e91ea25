/*
 * Translates the option lines that a PIReader supplies into CDT managed-build option changes for
 * an IAR ARM toolchain configuration. prepareChanges walks every option of every tool in the
 * configuration's toolchain. For each one, processToolOption looks up a regex by the option's id
 * and runs it over the compiler, assembler or linker lines that getOpts picks. It turns the first
 * usable match into an OptionDelta according to the option's value type. After all tool deltas are
 * collected, createTCOptions reads CPU and FPU values back out of that same list to add
 * toolchain-level deltas, so it has to run last.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports.iar;

import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.elnerix.s32ds.cross.wizard.pi.imports.IOptionProcessor;
import com.elnerix.s32ds.cross.wizard.pi.imports.OptionDelta;
import com.elnerix.s32ds.cross.wizard.pi.imports.PIReader;
import com.elnerix.s32ds.cross.wizard.pi.toolchains.ToolchainMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * The only state is the pattern table, which is filled in the constructor and only read
 * afterwards.
 */
public class IAROptionProcessor implements IOptionProcessor, ToolchainMetadata {

	/**
	 * Keyed by the exact id that processToolOption compares with option.getId(). Each regex is
	 * applied with find(), so it may match anywhere within an option line, and its capture groups
	 * decide what value reaches the delta.
	 */
	private final Map<String, Pattern> patterns = new HashMap<>();

	public IAROptionProcessor() {
		// The v5.4.0 and v8.0.0 blocks repeat the same regexes under each generation's ids. A
		// pattern like --cpu (.*) captures everything after the flag to the end of the line, so
		// --cpu Cortex-M4 yields Cortex-M4.
		patterns.put("iar.arm.toolchain.assembler.option.cpu.v5.4.0", Pattern.compile("--cpu (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.assembler.option.fpu.v5.4.0", Pattern.compile("--fpu (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.assembler.option.caseSensitiveSymbols.v5.4.0", Pattern.compile("-s(\\+|-)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.assembler.option.debugInfo.v5.4.0", Pattern.compile("-r")); //$NON-NLS-N$

		// The quoted form comes first in the alternation, so -I "a b" keeps its space in group 1.
		// The unquoted form stops at the first space and lands in group 2.
		patterns.put("iar.arm.toolchain.compiler.option.incPaths.v5.4.0", Pattern.compile("-I ?\"([^\"]+)\"|-I ?([^ ]+)")); //$NON-N$
		patterns.put("iar.arm.toolchain.compiler.option.cpu.v5.4.0", Pattern.compile("--cpu (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.fpu.v5.4.0", Pattern.compile("--fpu (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.debugInfo.v5.4.0", Pattern.compile("--debug")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.dlibConfig.v5.4.0", Pattern.compile("--dlib_config (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.endian.v5.4.0", Pattern.compile("--endian (.*)")); //$NON-NLS-N$
		// Group 1 requires line start or whitespace before -D, so a -D inside another token is
		// skipped. The symbol itself is group 2, which processToolOption reads.
		patterns.put("iar.arm.toolchain.compiler.option.defines.v5.4.0", Pattern.compile("(^|\\s)-D([^ ]+)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.language.v6.1.0", Pattern.compile("---AUTO")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.cpuMode.v5.4.0", Pattern.compile("--cpu_mode arm|--cpu_mode thumb")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optLevel.v5.4.0", Pattern.compile("-On|-Ol|-Om|-Ohz|-Oh|-Ohs")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.languageConformance.v6.1.0", Pattern.compile("-e|--strict")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optCSE.v5.4.0", Pattern.compile("--no_cse")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optUnroll.v5.4.0", Pattern.compile("--no_unroll")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optInline.v5.4.0", Pattern.compile("--no_inline")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optCodeMotion.v5.4.0", Pattern.compile("--no_code_motion")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optAliasAnalysis.v5.4.0", Pattern.compile("--no_tbaa")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optStaticClustering.v5.4.0", Pattern.compile("--no_clustering")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optScheduling.v5.4.0", Pattern.compile("--no_scheduling")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.suppress.v5.4.0", Pattern.compile("--diag_suppress (.*)")); //$NON-NLS-N$

		// The quotes stay outside the capture, so --config "x.icf" stores x.icf.
		patterns.put("iar.arm.toolchain.linker.option.icfFile.v5.4.0", Pattern.compile("--config \"(.*)\"")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.linker.option.wrapDiagnostics", Pattern.compile("--no_wrap_diagnostics")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.linker.option.programEntry.v5.4.0", Pattern.compile("--entry (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.linker.option.mapFile.v5.4.0", Pattern.compile("--map \"(.*)\"")); //$NON-NLS-N$

		patterns.put("iar.arm.toolchain.assembler.option.cpu.v8.0.0", Pattern.compile("--cpu (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.assembler.option.fpu.v8.0.0", Pattern.compile("--fpu (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.assembler.option.caseSensitiveSymbols.v8.0.0", Pattern.compile("-s(\\+|-)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.assembler.option.debugInfo.v8.0.0", Pattern.compile("-r")); //$NON-NLS-N$

		patterns.put("iar.arm.toolchain.compiler.option.incPaths.v8.0.0", Pattern.compile("-I ?\"([^\"]+)\"|-I ?([^ ]+)")); //$NON-N$
		patterns.put("iar.arm.toolchain.compiler.option.cpu.v8.0.0", Pattern.compile("--cpu (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.fpu.v8.0.0", Pattern.compile("--fpu (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.debugInfo.v8.0.0", Pattern.compile("--debug")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.dlibConfig.v8.0.0", Pattern.compile("--dlib_config (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.endian.v8.0.0", Pattern.compile("--endian (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.defines.v8.0.0", Pattern.compile("(^|\\s)-D([^ ]+)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.language.v8.0.0", Pattern.compile("---AUTO|--c++")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.cpuMode.v8.0.0", Pattern.compile("--cpu_mode arm|--cpu_mode thumb")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optLevel.v8.0.0", Pattern.compile("-On|-Ol|-Om|-Ohz|-Oh|-Ohs")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.languageConformance.v8.0.0", Pattern.compile("-e|--strict")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optCSE.v8.0.0", Pattern.compile("--no_cse")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optUnroll.v8.0.0", Pattern.compile("--no_unroll")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optInline.v8.0.0", Pattern.compile("--no_inline")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optCodeMotion.v8.0.0", Pattern.compile("--no_code_motion")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optAliasAnalysis.v8.0.0", Pattern.compile("--no_tbaa")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optStaticClustering.v8.0.0", Pattern.compile("--no_clustering")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.optScheduling.v8.0.0", Pattern.compile("--no_scheduling")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.compiler.option.suppress.v8.0.0", Pattern.compile("--diag_suppress (.*)")); //$NON-NLS-N$

		patterns.put("iar.arm.toolchain.linker.option.icfFile.v8.0.0", Pattern.compile("--config \"(.*)\"")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.linker.option.wrapDiagnostics.v8.0.0", Pattern.compile("--no_wrap_diagnostics")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.linker.option.programEntry.v8.0.0", Pattern.compile("--entry (.*)")); //$NON-NLS-N$
		patterns.put("iar.arm.toolchain.linker.option.mapFileSlave.v8.0.0", Pattern.compile("--map \"(.*)\"")); //$NON-NLS-N$

	}

	@Override
	public List<OptionDelta> prepareChanges(IConfiguration cfg, PIReader piReader) {
		// Tool-level deltas go in first because createTCOptions later scans this list for the CPU
		// and FPU values.
		List<OptionDelta> result = new ArrayList<>();
		Arrays.stream(cfg.getToolChain().getTools()).forEach((tool) -> {
			Arrays.stream(tool.getOptions()).forEach((option) -> {
				result.addAll(processToolOption(cfg, tool, option, piReader));
			});
		});
		// A BuildException while deriving toolchain options is logged, and the deltas added before
		// it are still returned.
		try {
			createTCOptions(cfg, result);
		} catch (BuildException e) {
			S32DSWizardPiPlugin.log(e, e.getMessage());
		}
		return result;
	}

	/**
	 * Prefers the compiler's captured CPU and falls back to the assembler's. If neither tool
	 * captured one, nothing is added.
	 */
	private void setTcCpu(IConfiguration cfg, List<OptionDelta> result, String tcOptId, String ccOptId, String asmOptId)
			throws BuildException {
		Object val = getValue(result, ccOptId) == null ? getValue(result, asmOptId) : getValue(result, ccOptId);
		if (val != null) {
			IOption option = cfg.getToolChain().getOptionBySuperClassId(tcOptId);
			// The captured text is treated as an enumerated value name and converted to that
			// option's id, e.g. Cortex-M4 to the id listed under that name.
			String value = option.getEnumeratedId(((String) val));
			result.add(new OptionDelta(cfg, cfg.getToolChain(), option, value));
		}
	}

	/**
	 * Unlike setTcCpu, compares the captured text with each enumerated value's command string
	 * rather than its name, adding a delta for every value whose command equals it.
	 */
	private void setTc7Fpu(IConfiguration cfg, List<OptionDelta> result, String tcOptId, String ccOptId,
			String asmOptId) throws BuildException {
		Object val = getValue(result, ccOptId) == null ? getValue(result, asmOptId) : getValue(result, ccOptId);
		if (val != null) {
			IOption option = cfg.getToolChain().getOptionBySuperClassId(tcOptId);
			for (String name : option.getApplicableValues()) {
				String eId = option.getEnumeratedId(name);
				String cmd = option.getEnumCommand(eId);
				// The value from getValue is an Object, and String.equals returns true only for an
				// equal String.
				if (cmd.equals(val)) {
					result.add(new OptionDelta(cfg, cfg.getToolChain(), option, eId));
				}
			}
		}
	}

	/**
	 * The v8 FPU option is resolved through a fixed table from the name captured after --fpu to
	 * the enumerated id. Lookup is exact and case-sensitive, so a name not in the table adds
	 * nothing.
	 */
	private void setTc8Fpu(IConfiguration cfg, List<OptionDelta> result, String tcOptId, String ccOptId,
			String asmOptId) throws BuildException {
		Object val = getValue(result, ccOptId) == null ? getValue(result, asmOptId) : getValue(result, ccOptId);
		if (val != null) {
			IOption option = cfg.getToolChain().getOptionBySuperClassId(tcOptId);
			Map<String, String> map = new HashMap<String, String>();
			map.put("None", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kNoFpu.v8.0.0");
			map.put("VFPv1", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kVFPv1.v8.0.0");
			map.put("VFPv2", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kVFPv2.v8.0.0");
			map.put("VFPv3", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kVFPv3.v8.0.0");
			map.put("VFPv4_sp", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kVFPv4sp.v8.0.0");
			map.put("VFPv4", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kVFPv4.v8.0.0");
			map.put("VFPv5_sp", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kVFPv5sp.v8.0.0");
			map.put("VFPv5_dp", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kVFPv5d16.v8.0.0");
			map.put("VFP9-S", "iar.arm.toolchain.option.OGFpuProcessor::descriptor.TaChipInfo::PossibleFPUs::kVFP9S.v8.0.0");

			String value = map.get((String) val);
			if (value != null) {
				result.add(new OptionDelta(cfg, cfg.getToolChain(), option, value));
			}
		}
	}

	/**
	 * Each call reads deltas already in result. Every CPU and FPU call passes both a compiler id
	 * and an assembler id, so either tool's setting can drive the toolchain option.
	 */
	private void createTCOptions(IConfiguration cfg, List<OptionDelta> result) throws BuildException {
		setTcCpu(cfg, result, "iar.arm.toolchain.option.cpuCore.v5.4.0", //$NON-NLS-1$
				"iar.arm.toolchain.compiler.option.cpu.v5.4.0", //$NON-NLS-1$
				"iar.arm.toolchain.assembler.option.cpu.v5.4.0"); //$NON-NLS-1$
		setTcCpu(cfg, result, "iar.arm.toolchain.option.OGProcessor::descriptor.v8.0.0", //$NON-NLS-1$
				"iar.arm.toolchain.compiler.option.cpu.v8.0.0", //$NON-NLS-1$
				"iar.arm.toolchain.assembler.option.cpu.v8.0.0"); //$NON-NLS-1$
		setTc7Fpu(cfg, result, "iar.arm.toolchain.option.fpu.v5.4.0", //$NON-NLS-1$
				"iar.arm.toolchain.compiler.option.fpu.v5.4.0", //$NON-NLS-1$
				"iar.arm.toolchain.assembler.option.fpu.v5.4.0"); //$NON-NLS-1$
		setTc8Fpu(cfg, result, "iar.arm.toolchain.option.OGFpuProcessor::descriptor.v8.0.0", //$NON-NLS-1$
				"iar.arm.toolchain.compiler.option.fpu.v8.0.0", //$NON-NLS-1$
				"iar.arm.toolchain.assembler.option.fpu.v8.0.0"); //$NON-NLS-1$

		// When the toolchain has this option, two deltas are appended in order: first the inverse
		// of its default, then the default itself.
		IOption useNeonOption = cfg.getToolChain().getOptionBySuperClassId("iar.arm.toolchain.option.OGFpuProcessor::useNEON.v8.0.0");
		if (useNeonOption != null) {
			result.add(new OptionDelta(cfg, cfg.getToolChain(), useNeonOption, !((Boolean)useNeonOption.getDefaultValue()).booleanValue()));
			result.add(new OptionDelta(cfg, cfg.getToolChain(), useNeonOption, (Boolean)useNeonOption.getDefaultValue()));
		}
	}

	/**
	 * Returns the value of the first delta whose option id begins with optionId, so ids that
	 * extend the given one also match. Returns null when none does, which callers read as not set.
	 */
	private Object getValue(List<OptionDelta> result, String optionId) {
		for (OptionDelta d : result) {
			if (d.getOption().getId().startsWith(optionId)) {
				return d.getValue();
			}
		}
		return null;
	}

	/**
	 * Produces at most one delta. Options without a pattern are skipped at once; otherwise lines
	 * are tried in order, and the first one that yields a delta wins.
	 */
	private List<OptionDelta> processToolOption(IConfiguration cfg, ITool tool, IOption option, PIReader piReader) {
		if (!patterns.containsKey(option.getId())) {
			return Collections.emptyList();
		}

		for (String optionLine : getOpts(tool, piReader)) {
			Matcher matcher = patterns.get(option.getId()).matcher(optionLine);
			// A line that matches but yields no delta lets the loop move on to the next line. This
			// happens with an enumerated option whose commands all differ from the line, or when
			// the conversion throws BuildException.
			if (matcher.find()) {
				try {
					if (option.getValueType() == IOption.STRING) {
						// Takes group 1 of the pattern, e.g. --dlib_config x.h gives x.h.
						String value = matcher.group(1);
						return Arrays.asList(new OptionDelta(cfg, tool, option, value));
					} else if (option.getValueType() == IOption.BOOLEAN) {
						// Any matching line counts as true except one equal in full to the
						// option's false command, e.g. a line --no_cse compared with
						// getCommandFalse().
						boolean value = !optionLine.equals(option.getCommandFalse());
						return Arrays.asList(new OptionDelta(cfg, tool, option, value));
					} else if (option.getValueType() == IOption.PREPROCESSOR_SYMBOLS) {
						List<String> values = new ArrayList<>();
						// Continues find() on the same line to gather every symbol, so -DFOO
						// -DBAR=1 gives FOO and BAR=1. Symbols on later lines are not read once
						// this returns.
						String result = matcher.group(2);
						if (result != null) {
							values.add(result);
							while (matcher.find()) {
								values.add(matcher.group(2));
							}
						}
						return Arrays.asList(new OptionDelta(cfg, tool, option, values.toArray(new String[values.size()])));
					} else if (option.getValueType() == IOption.INCLUDE_PATH ||
								option.getValueType() == IOption.STRING_LIST) {
						List<String> values = new ArrayList<>();
						// Group 1 captures the quoted form, without the quotes. The unquoted
						// alternative fills group 2.
						String result = pathGroup(matcher);
						// For -I "C:/a b" -Iinc the list becomes C:/a b, then inc, because each
						// further find() resumes after the previous match.
						if (result != null) {
							values.add(result);
							while (matcher.find()) {
								values.add(pathGroup(matcher));
							}
						}
						return Arrays.asList(new OptionDelta(cfg, tool, option, values.toArray(new String[values.size()])));
					} else if (option.getValueType() == IOption.ENUMERATED) {
						// pick the enumerated value whose command equals the whole option line
						for (String name : option.getApplicableValues()) {
							String eId = option.getEnumeratedId(name);
							String cmd = option.getEnumCommand(eId);
							// Whole-line equality, not the regex match, selects the value, so
							// --cpu_mode thumb picks the value whose command is exactly that text.
							if (optionLine.equals(cmd)) {
								return Arrays.asList(new OptionDelta(cfg, tool, option, eId));
							}
						}

					}
				} catch (BuildException e) {
					S32DSWizardPiPlugin.log(e, e.getMessage());
				}
			}
		}
		return Collections.emptyList();
	}

	private static String pathGroup(Matcher matcher) {
		// Uses group 1 when it matched or when the pattern has fewer than two groups; otherwise
		// uses the unquoted alternative in group 2.
		return matcher.group(1) != null || matcher.groupCount() < 2 ? matcher.group(1) : matcher.group(2);
	}

	/**
	 * The compiler test runs first, then assembler, then linker. A tool fitting none is logged
	 * with a warning and gets no lines, so its options produce no deltas.
	 */
	private List<String> getOpts(ITool tool, PIReader piReader) {
		if (isCCompiler(tool)) {
			return piReader.getOptionsCC();
		} else if (isAssembler(tool)) {
			return piReader.getOptionsASM();
		} else if (isLinker(tool)) {
			return piReader.getOptionsLinker();
		} else {
			S32DSWizardPiPlugin.logWarning("Unknown tool: " + tool + " (" + tool.getId() + ")"); //$NON-NLS-N$
			return Collections.emptyList();
		}
	}


	@Override
	public boolean isAssembler(ITool tool) {
		// Accepts any tool id that starts with either generation's assembler id, so ids extending
		// them with a suffix also pass.
		String toolId = tool.getId();
		if (!toolId.startsWith("iar.arm.toolchain.assembler.v5.4.0") &&
				!toolId.startsWith("iar.arm.toolchain.assembler.v8.0.0")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isCCompiler(ITool tool) {
		// Same prefix test as isAssembler, against the two compiler base ids listed here.
		String toolId = tool.getId();
		if (!toolId.startsWith("iar.arm.toolchain.compiler.v5.4.1") &&
				!toolId.startsWith("iar.arm.toolchain.compiler.v8.0.0")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isLinker(ITool tool) {
		// Same prefix test, against the two linker base ids.
		String toolId = tool.getId();
		if (!toolId.startsWith("iar.arm.toolchain.linker.v5.4.0") &&  //$NON-NLS-N$
				!toolId.startsWith("iar.arm.toolchain.linker.v8.0.0")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isFits(IToolChain toolchain) {
		// Accepts toolchains whose id starts with either listed base id; any other toolchain is
		// reported as not fitting this processor.
		if ( !toolchain.getId().startsWith("iar.arm.toolchain.v6.1.0") &&
				!toolchain.getId().startsWith("iar.arm.toolchain.v8.0.0")) {
			return false;
		}

		return true;
	}


}
