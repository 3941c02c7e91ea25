/*
 * Collects, from the export settings, the build data written for a project: compiler, assembler
 * and linker options, the linker command file, include paths, source folders and matching files.
 * The constructor picks the first exporter whose isFits accepts the configuration's tool-chain. It
 * then builds the three option lists once, each from the tools of one kind passed through the
 * exporter's processOptions. The other getters compute their lists on each call. With no matching
 * exporter every tool stream is empty, so options and include paths come back empty and the
 * command file is null.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports;

import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.elnerix.s32ds.cross.wizard.pi.exports.toolchains.ElnerixS32DSToolChainExporter;
import com.elnerix.s32ds.cross.wizard.pi.exports.toolchains.GHSToolChainExporter;
import com.elnerix.s32ds.cross.wizard.pi.exports.toolchains.IARToolChainExporter;
import com.elnerix.s32ds.cross.wizard.pi.exports.toolchains.IToolChainExporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Takes the options of the configuration's tools through the exporter of its tool-chain
 * (ElnerixS32DS, GHS or IAR; none for any other tool-chain), its source entries and include
 * paths, and the project's files.
 */
public class DefaultOptionProvider implements IPIExporterDataProvider {
	private final ProjectInfoExportSettings settings;
	private final IConfiguration configuration;
	private final IToolChainExporter exporter;
	private final List<String> ccOpts;
	private final List<String> asmOpts;
	private final List<String> linkerOpts;

	public DefaultOptionProvider(ProjectInfoExportSettings settings) {
		this.settings = settings;
		configuration = ManagedBuildManager.getConfigurationForDescription(settings.getConfiguration());
		// Order matters: a tool-chain that more than one exporter fits gets the first of
		// ElnerixS32DS, GHS and IAR.
		exporter = Stream.of(new ElnerixS32DSToolChainExporter(), new GHSToolChainExporter(), new IARToolChainExporter())
				.filter(e -> e.isFits(configuration.getToolChain())).findFirst().orElse(null);
		// Each list is made once: the linker options of several command files merge them into a
		// file on disk.
		ccOpts = options(tool -> exporter.isCCompiler(tool));
		asmOpts = options(tool -> exporter.isAssembler(tool));
		linkerOpts = options(tool -> exporter.isLinker(tool));
	}

	private Stream<ITool> tools(Predicate<ITool> kind) {
		// Checked here because each kind predicate calls the exporter, which would fail on null.
		return exporter == null ? Stream.empty() : Arrays.stream(configuration.getTools()).filter(kind);
	}

	private List<String> options(Predicate<ITool> kind) {
		List<String> result = new ArrayList<>();
		tools(kind).forEach(tool -> {
			try {
				// Each tool's command flags go through the exporter along with the settings. A
				// BuildException for one tool is logged and that tool adds nothing, while the
				// other tools still add theirs.
				result.addAll(exporter.processOptions(tool, Arrays.asList(tool.getToolCommandFlags(null, null)), settings));
			} catch (BuildException e) {
				S32DSWizardPiPlugin.log(e);
			}
		});
		return result;
	}

	@Override
	public List<String> getCCOpts() {
		return ccOpts;
	}

	@Override
	public List<String> getAsmOpts() {
		return asmOpts;
	}

	@Override
	public List<String> getLinkerOptions() {
		return linkerOpts;
	}

	@Override
	public String getLinkerCommandFile() {
		// Derived from the linker options built in the constructor.
		return exporter == null ? null : exporter.getLinkerCommandFile(linkerOpts, settings);
	}

	@Override
	public boolean mergeOptions() {
		return true;
	}

	/**
	 * The values of the C compilers' include-path options, without their quotes.
	 */
	@Override
	public List<String> getIncludePaths() {
		// Every option of every C compiler tool is visited; options of other value types add
		// nothing, and an option that fails to read is logged and skipped.
		return tools(tool -> exporter.isCCompiler(tool)).flatMap(tool -> Arrays.stream(tool.getOptions())).flatMap(option -> {
			try {
				return option.getValueType() == IOption.INCLUDE_PATH ? Arrays.stream(option.getBasicStringListValue()) : Stream.empty();
			} catch (BuildException e) {
				S32DSWizardPiPlugin.log(e);
				return Stream.empty();
			}
		}).map(path -> path.replace("\"", "")).distinct().collect(Collectors.toList());
	}

	/**
	 * The source entries of the configuration relative to the project, "." for the project itself.
	 */
	@Override
	public List<String> getSourceCodePaths() {
		IPath projectPath = settings.getProject().getFullPath();
		// For project /P, entry /P/src gives src, /P itself gives ".", and /Q/lib, outside the
		// project, stays /Q/lib.
		return Arrays.stream(settings.getConfiguration().getSourceEntries()).map(ICSourceEntry::getFullPath)
				.map(path -> projectPath.isPrefixOf(path) ? path.makeRelativeTo(projectPath) : path)
				.map(path -> path.segmentCount() == 0 ? "." : path.toString()).collect(Collectors.toList());
	}

	/**
	 * Files that are not derived, as locations with absolute paths, otherwise relative to the
	 * project.
	 */
	@Override
	public List<String> getFiles(String commaSeparatedExtensions) {
		// The text "c, h" gives {c, h}; matching is exact, so C does not match c.
		Set<String> extensions = Arrays.stream(commaSeparatedExtensions.split(",")).map(String::trim)
				.collect(Collectors.toSet());
		List<String> result = new ArrayList<>();
		try {
			settings.getProject().accept(resource -> {
				if (resource.getType() == IResource.FILE && !resource.isDerived()
						&& extensions.contains(resource.getFileExtension())) {
					IFile file = (IFile) resource;
					result.add(settings.getAbsolutePaths() ? file.getLocation().toOSString()
							: file.getProjectRelativePath().toString());
				}
				// Returning true continues the visit into every folder.
				return true;
			});
		} catch (CoreException e) {
			S32DSWizardPiPlugin.log(e);
		}
		return result;
	}
}
