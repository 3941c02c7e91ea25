/*
 * Builds selected files one at a time with the tools of their project's default configuration. The
 * files are grouped by project. For each project, the build folder and environment are worked out
 * once and one runner helper is opened. For each file, the tool for its extension gives the output
 * path and the command line. The command runs in the build folder, and outputs that exist
 * afterwards are collected.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cross.core.Activator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.managedbuilder.buildmodel.IBuildCommand;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builds single files of managed projects as the build of their default configuration would: each file with the
 * tool that builds its kind, into the same folder under the build folder (beside it, for a file of the build
 * folder), and tells the files that came out.
 */
@SuppressWarnings("restriction")
public class GeneratedMakefileBuilder2 extends ExternalTool {

	/**
	 * Outputs accumulate across calls to invokeInternalBuilder; nothing here clears the list.
	 */
	private final List<IFile> outputBinaryFiles = new ArrayList<>();

	public void invokeInternalBuilder(List<IFile> files, IProgressMonitor monitor) {
		for (List<IFile> filesInProject : arrangeFilesByProject(files).values()) {
			// Each group's project is taken from its first file.
			IProject project = filesInProject.get(0).getProject();
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			// Projects without managed build information are skipped entirely.
			if (buildInfo == null) {
				continue;
			}
			IConfiguration configuration = buildInfo.getDefaultConfiguration();
			IPath buildLocation = configuration.getBuilder().getBuildLocation();
			Map<String, String> environment = calculateEnvironment(configuration);
			// try-with-resources closes the helper after each project's files, also on error. A
			// logged exception ends that project only, and the next project is still built.
			try (ExternalToolRunnerHelper helper = new ExternalToolRunnerHelper(project)) {
				for (IFile file : filesInProject) {
					ITool tool = buildInfo.getToolFromInputExtension(file.getFileExtension());
					// Files with no tool for their extension are skipped. Once cancelled, the rest
					// of the files are skipped too, but each remaining project's helper is still
					// opened and its project still refreshed.
					if (tool == null || monitor.isCanceled()) {
						continue;
					}
					// For a build folder /p/Debug, the file /p/Debug/gen/x.c gives gen/x.c, and
					// /p/src/main.c gives its project path src/main.c.
					IPath input = buildLocation.isPrefixOf(file.getLocation())
							? file.getLocation().makeRelativeTo(buildLocation)
							: file.getProjectRelativePath();
					// The output keeps the input's folders under the build folder, so src/main.c
					// becomes /p/Debug/src/main plus the tool's output extension.
					IPath output = buildLocation.append(input.removeFileExtension()
							.addFileExtension(getOutputFileExtension(tool)));
					// The output's folder is created first so the tool can write into it.
					output.removeLastSegments(1).toFile().mkdirs();
					// Output and input are given relative to the build folder, where the command
					// runs. For the example, the input becomes ../src/main.c.
					String cmd = tool.getCommandLineGenerator().generateCommandLineInfo(tool, tool.getToolCommand(),
							tool.getToolCommandFlags(file.getLocation(), output), tool.getOutputFlag(),
							tool.getOutputPrefix(), output.makeRelativeTo(buildLocation).toOSString(),
							new String[] { file.getLocation().makeRelativeTo(buildLocation).toOSString() },
							tool.getCommandLinePattern()).getCommandLine();
					// Build macros in the generated line are resolved in file context for the
					// tool.
					cmd = ManagedBuildManager.getBuildMacroProvider().resolveValue(cmd, EMPTY, WHITESPACE,
							IBuildMacroProvider.CONTEXT_FILE, new FileContextData(null, null, null, tool));
					IBuildCommand command = createCommandFromString(cmd, buildLocation, environment);
					helper.setLaunchParameters(new CommandLauncher(), command.getCommand(), command.getArgs(),
							buildLocation, mapToStringArray(environment));
					// The tool's standard output is discarded.
					helper.prepareStreams(OutputStream.nullOutputStream());
					// A file counts as output only when the run did not fail and the output file
					// exists afterwards.
					if (helper.execute(monitor) != -1 && output.toFile().isFile()) {
						outputBinaryFiles.add(ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(output));
					}
				}
				// Called once per project, after all its files have run.
				helper.refreshProject(configuration.getName());
			} catch (CoreException | BuildException | IOException e) {
				Activator.log(e);
			}
		}
	}

	/** The files that the last builds made. */
	public Collection<IFile> getOutputBinaryFiles() {
		// The list itself is returned, not a copy, so later builds add to what a caller holds.
		return outputBinaryFiles;
	}
}
