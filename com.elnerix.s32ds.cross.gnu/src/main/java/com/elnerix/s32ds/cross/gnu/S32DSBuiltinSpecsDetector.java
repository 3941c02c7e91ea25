package com.elnerix.s32ds.cross.gnu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsSerializableProvider;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.utils.CommandLineUtil;
import org.eclipse.cdt.utils.PathUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Built-in include paths and macros of the compilers of a configuration: the configuration's compiler for the
 * language is run once, with its own command line and the flags that make it print them, in the build
 * environment, and what it prints is kept as the settings of the configuration. While the wizard creates projects,
 * each project is discovered once; the other configurations and languages wait until the creation is over.
 */
public class S32DSBuiltinSpecsDetector extends LanguageSettingsSerializableProvider {

	public static final String ID = "com.elnerix.s32ds.cross.gnu.S32DSBuiltinSpecsDetector"; //$NON-NLS-1$
	static final String CPP_LANGUAGE = "org.eclipse.cdt.core.g++"; //$NON-NLS-1$
	static final String SPECS_FLAGS = "-E -P -v -dD"; //$NON-NLS-1$

	private static volatile boolean inCreateProjects;
	private static final Set<IProject> discoveredProjects = ConcurrentHashMap.newKeySet();
	/** The configurations and languages discovered, as "configuration id/language id". */
	private final Set<String> discovered = ConcurrentHashMap.newKeySet();

	public static void setInCreateProjects(boolean value) {
		inCreateProjects = value;
	}

	public static void clearDiscoveredProjects() {
		discoveredProjects.clear();
	}

	@Override
	public List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
			String languageId) {
		if (cfgDescription == null || languageId == null) {
			return super.getSettingEntries(cfgDescription, rc, languageId);
		}
		String key = cfgDescription.getId() + '/' + languageId;
		if (!discovered.contains(key) && (!inCreateProjects
				|| discoveredProjects.add(cfgDescription.getProjectDescription().getProject()))) {
			discovered.add(key);
			List<ICLanguageSettingEntry> entries = discover(
					ManagedBuildManager.getConfigurationForDescription(cfgDescription), languageId);
			setSettingEntries(cfgDescription, null, languageId, entries);
			return entries;
		}
		return super.getSettingEntries(cfgDescription, null, languageId);
	}

	/**
	 * The command line that prints the built-in settings: the configuration's compiler of the language, as its
	 * command-line generator makes it, on an empty source file; null when the configuration has no such compiler.
	 */
	public static String getCommandLine(IConfiguration configuration, String languageId) throws BuildException {
		String extension = CPP_LANGUAGE.equals(languageId) ? "cpp" : "c"; //$NON-NLS-1$ //$NON-NLS-2$
		ITool tool = configuration == null ? null : configuration.getToolFromInputExtension(extension);
		if (tool == null) {
			return null;
		}
		List<String> flags = new ArrayList<>(Arrays.asList(tool.getToolCommandFlags(null, null)));
		flags.add(SPECS_FLAGS);
		return tool.getCommandLineGenerator().generateCommandLineInfo(tool, tool.getToolCommand(),
				flags.toArray(new String[0]), "", "", "", new String[] { "spec." + extension }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"${COMMAND} ${FLAGS} ${INPUTS}").getCommandLine(); //$NON-NLS-1$
	}

	private List<ICLanguageSettingEntry> discover(IConfiguration configuration, String languageId) {
		try {
			String commandLine = getCommandLine(configuration, languageId);
			if (commandLine == null) {
				return new ArrayList<>();
			}
			commandLine = ManagedBuildManager.getBuildMacroProvider().resolveValue(commandLine, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
					IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
			return parse(run(configuration, CommandLineUtil.argumentsToArray(commandLine)));
		} catch (BuildException | CdtVariableException | IOException e) {
			Activator.log(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return new ArrayList<>();
	}

	/** Runs the command in a folder with the empty source file, with the build environment of the configuration. */
	private static List<String> run(IConfiguration configuration, String[] command)
			throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(command);
		Map<String, String> environment = builder.environment();
		for (IBuildEnvironmentVariable variable : ManagedBuildManager.getEnvironmentVariableProvider()
				.getVariables(configuration, true, true)) {
			environment.put(variable.getName(), variable.getValue());
		}
		IPath program = PathUtil.findProgramLocation(command[0], environment.get("PATH")); //$NON-NLS-1$
		if (program != null) {
			builder.command().set(0, program.toOSString());
		}
		Path folder = Files.createTempDirectory("specs"); //$NON-NLS-1$
		File input = folder.resolve(command[command.length - 1]).toFile();
		Files.createFile(input.toPath());
		builder.directory(folder.toFile()).redirectErrorStream(true);
		List<String> lines = new ArrayList<>();
		try {
			Process process = builder.start();
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				reader.lines().forEach(lines::add);
			}
			process.waitFor();
		} finally {
			input.delete();
			folder.toFile().delete();
		}
		return lines;
	}

	/** The include folders listed between "#include <...> search starts here:" and "End of search list.", and the macros. */
	static List<ICLanguageSettingEntry> parse(List<String> lines) {
		int flags = ICSettingEntry.BUILTIN | ICSettingEntry.READONLY;
		List<ICLanguageSettingEntry> entries = new ArrayList<>();
		boolean inIncludes = false;
		for (String line : lines) {
			if (line.startsWith("#include <...> search starts here:")) { //$NON-NLS-1$
				inIncludes = true;
			} else if (line.startsWith("End of search list.")) { //$NON-NLS-1$
				inIncludes = false;
			} else if (inIncludes && line.startsWith(" ")) { //$NON-NLS-1$
				entries.add(CDataUtil.createCIncludePathEntry(new File(line.trim()).toPath().normalize().toString(), flags));
			} else if (line.startsWith("#define ")) { //$NON-NLS-1$
				String[] macro = line.substring(8).split(" ", 2); //$NON-NLS-1$
				entries.add(CDataUtil.createCMacroEntry(macro[0], macro.length > 1 ? macro[1] : "", flags)); //$NON-NLS-1$
			}
		}
		return entries;
	}
}
