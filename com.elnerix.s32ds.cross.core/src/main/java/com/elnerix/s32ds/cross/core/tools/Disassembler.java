/*
 * Runs selected files through the disassembler tool of their project's default build
 * configuration, captures the output in a file beside each input and opens that file in an editor.
 * Files are grouped by project. Each group reads build info, environment and build directory once.
 * Each file then gets a tool chosen by extension, a generated and macro-resolved command line, and
 * a launch through a runner helper whose output goes into a temporary file. Progress advances one
 * unit per file, and cancellation is checked before each file.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cross.core.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.managedbuilder.buildmodel.IBuildCommand;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class Disassembler extends ExternalTool {

	/**
	 * 1024 × 1024 bytes, the size of captured output above which the editor-selection dialog is
	 * shown instead of opening the default editor.
	 */
	private static final long ONE_MEGABYTE = 1048576L;

	/**
	 * A null monitor is replaced so later calls need no null checks. The result is CANCEL_STATUS
	 * whenever the monitor ends up canceled, even if some files were already processed; otherwise
	 * it is OK_STATUS.
	 */
	public IStatus disassembleFiles(List<IFile> files, IProgressMonitor progressMonitor) throws CoreException {
		IProgressMonitor monitor = progressMonitor;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			Map<IProject, List<IFile>> arrangeFilesByProject = arrangeFilesByProject(files);
			// Total work is the file count, matching the single worked(1) per file in the
			// per-project loop.
			monitor.beginTask(EMPTY, files.size());
			for (List<IFile> fileGroup : arrangeFilesByProject.values()) {
				// Every group from the grouping holds at least one file, all from the same
				// project, so the first file stands for the project.
				IProject p = fileGroup.get(0).getProject();
				monitor.subTask(Messages.getString("Disassembler.message.Disassembling_files_in_project", p.getName())); //$NON-NLS-1$
				disassembleFilesForOneProject(fileGroup, monitor);
			}
		} finally {
			// Returning from the finally block gives a canceled run CANCEL_STATUS and skips
			// done().
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			} else {
				monitor.done();
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * @param fileGroup The list of files to be disassembled.
	 *                  All files from this list are supposed to be from a single project
	 * @param monitor   The progress monitor.
	 * @throws CoreException for any problems dealing with internal Eclipse data (project, references etc).
	 */
	private void disassembleFilesForOneProject(List<IFile> fileGroup, IProgressMonitor monitor) throws CoreException {

		// Requires a non-empty group; all files are assumed to share this project.
		IProject project = fileGroup.get(0).getProject();

		IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(project);
		// Projects without managed build info are skipped with no message.
		if (bi == null) {
			return;
		}
		IConfiguration activeConfiguration = bi.getDefaultConfiguration();
		Map<String, String> environment = calculateEnvironment(activeConfiguration);
		// The build location is the working directory for every command, and inputs are passed
		// relative to it.
		IPath pathToWorkingDirectory = activeConfiguration.getBuilder().getBuildLocation();
		try {
			try(ExternalToolRunnerHelper externalToolRunnerHelper = new ExternalToolRunnerHelper(project)) {
				externalToolRunnerHelper.greeting(Messages.getString("Disassembler.message.Disassembling_selected_files_of_configuration_in_project", activeConfiguration.toString(), project.getName())); //$NON-NLS-1$
				for (IFile file : fileGroup) {
					if (monitor.isCanceled()) {
						break;
					}
					// The tool is chosen per file because the choice depends on the file's
					// extension.
					ITool disassembler = getDisassembler(activeConfiguration, file);
					if (disassembler == null) {
						// No matching tool ends the whole group, skipping the remaining files and
						// the goodbye message.
						return;
					}
					String outputFileExtension = getOutputFileExtension(disassembler);
					IPath pathToInputFile = file.getLocation();
					IPath relativePathToInputFile = pathToInputFile.makeRelativeTo(pathToWorkingDirectory);
					// For example /p/src/main.o with extension "lst" gives /p/src/main.lst. This
					// path only feeds the generated command line; the captured output goes to the
					// temporary file.
					IPath pathToOutputFile = pathToInputFile.removeFileExtension().addFileExtension(outputFileExtension);
					try {
						String[] commandFlags = disassembler.getToolCommandFlags(pathToInputFile, null);
						String[] commandInputFiles = new String[] { relativePathToInputFile.toOSString() };
						IManagedCommandLineGenerator lineGenerator = disassembler.getCommandLineGenerator();
						IManagedCommandLineInfo cmdLInfo = lineGenerator.generateCommandLineInfo(disassembler, disassembler.getToolCommand(), commandFlags, disassembler.getOutputFlag(), disassembler.getOutputPrefix(), pathToOutputFile.toString(), commandInputFiles, disassembler.getCommandLinePattern());
						String fullCommand = cmdLInfo.getCommandLine();
						// Undefined macros resolve to the empty string and list values are joined
						// with single spaces, using the file context of this tool.
						fullCommand = ManagedBuildManager.getBuildMacroProvider().resolveValue(fullCommand, EMPTY, WHITESPACE, IBuildMacroProvider.CONTEXT_FILE, new FileContextData(null, null, null, disassembler));
						IBuildCommand command = createCommandFromString(fullCommand, pathToWorkingDirectory, environment);
						IPath pathToInputFileWithoutExtension = pathToInputFile.removeFileExtension();
						String inputFileNameWithoutExtension = pathToInputFileWithoutExtension.makeRelativeTo(pathToInputFileWithoutExtension.removeLastSegments(1)).toString();
						// File.createTempFile rejects prefixes shorter than three characters, so a
						// name such as "a" becomes "atmp".
						if (inputFileNameWithoutExtension.length() < 3) {
							inputFileNameWithoutExtension += "tmp"; //$NON-NLS-1$
						}
						// The temporary file sits in the output directory, inside the project, so
						// after a refresh it can be found as a workspace file and opened.
						File redirectionFile = File.createTempFile(inputFileNameWithoutExtension, "." + outputFileExtension, pathToOutputFile.removeLastSegments(1).toFile()); //$NON-NLS-1$;
						externalToolRunnerHelper.setLaunchParameters(new CommandLauncher(), command.getCommand(), command.getArgs(), pathToWorkingDirectory, mapToStringArray(environment));
						externalToolRunnerHelper.prepareStreams(new FileOutputStream(redirectionFile));
						int state = externalToolRunnerHelper.execute(monitor);
						// A state of -1 is treated as a failed run: nothing is refreshed or
						// opened, but progress still advances.
						if (state != -1) {
							// The refresh must come before opening, because the editor helpers
							// look the file up in the workspace.
							externalToolRunnerHelper.refreshProject(activeConfiguration.getName());
							long fileLength = redirectionFile.length();
							// Output over 1 MB is not opened in the default editor; the user picks
							// an editor first. Empty output opens nothing.
							if (fileLength > ONE_MEGABYTE) {
								openFileInExternalEditor(redirectionFile);
							} else if (fileLength > 0) {
								openFileInEditor(redirectionFile);
							}
						}
					} catch (BuildException be) {
						// A build-model error only affects this file; the loop goes on to the next
						// one.
						be.printStackTrace();
					}
					// finish: produce progress info:
					monitor.worked(1);
				}
				// Closed before the goodbye message; the try-with-resources block closes it again
				// on exit.
				externalToolRunnerHelper.close();
				externalToolRunnerHelper.goodbye(Messages.getString("Disassembler.message.Disassembling")); //$NON-NLS-1$
			}
		} catch (IOException e) {
			// An I/O error, such as failing to create the temporary file, ends the rest of the
			// group and is logged.
			Activator.log(e);
		}
	}

	/**
	 * Returns null when the configuration has no target tool or no registered disassembler
	 * applies.
	 */
	public static ITool getDisassembler(IConfiguration activeConfiguration, IFile file) {
		ITool compiler = activeConfiguration.getTargetTool();
		if (compiler == null) {
			return null;
		}
		ITool defaultDisassembler = null;
		// Ids come from the target tool's own registration or, failing that, from its nearest
		// ancestor's registration.
		for (String disId : ExtensionLoader.getInstance().getDisassemblers(compiler)) {
			ITool[] disassemblers = activeConfiguration.getToolsBySuperClassId(disId);
			if (disassemblers.length > 0) {
				// Only the first configuration tool derived from each id is considered.
				for (IInputType inputType : disassemblers[0].getInputTypes()) {
					// An input type without a source content type acts as a catch-all; the first
					// one found is kept as the fallback.
					if (inputType.getSourceContentType() == null) {
						if (defaultDisassembler == null) {
							defaultDisassembler = disassemblers[0];
						}
					} else {
						List<String> extensions = Arrays.asList(inputType.getSourceExtensions(disassemblers[0]));
						// An extension match returns at once. For example, if a catch-all tool
						// comes first and a later tool lists "o", a file main.o gets the later
						// tool.
						if (extensions.contains(file.getFileExtension())) {
							return disassemblers[0];
						}
					}
				}
			}
		}
		return defaultDisassembler;
	}
}
