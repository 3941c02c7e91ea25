package com.elnerix.s32ds.cross.core.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.managedbuilder.buildmodel.IBuildCommand;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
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

public class Preprocessor
	extends ExternalTool
{

	/**
	 * Batch preprocessing of files
	 * @param files to preprocess
	 * @param monitor to monitor progress
	 */
	public IStatus preprocessFiles (final List<IFile> files, IProgressMonitor monitor)
	throws CoreException
	{
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}

		// Total work is files.size(); each file handled in preprocessFilesForOneProject adds one
		// unit, whether or not it succeeds.
		try
		{
			// arrange files by project
			Map<IProject, List<IFile>> projectMap = arrangeFilesByProject(files);

			// iterate
			monitor.beginTask("", files.size());
			// Each per-project list is used through its first file, so every list must be
			// non-empty and hold files of a single project.
			for (List<IFile> filesInProject : projectMap.values())
			{
				// get project from list entry
				IProject project = filesInProject.get(0).getProject();

				// notify monitor
				monitor.subTask(Messages.getString("Preprocessor.message.Preprocessing_files_in_project", project.getName()));

				// preprocess files for one project
				preprocessFilesForOneProject(filesInProject, monitor);
			}
		}
		finally
		{
			// A canceled run returns CANCEL_STATUS from here, and monitor.done() is reached only
			// when not canceled.
			if (monitor.isCanceled())
			{
				return Status.CANCEL_STATUS;
			}

			monitor.done();
		}
		return Status.OK_STATUS;
	}
	/**
	 * Preprocess files for one project
	 * @param filesInProject to preprocess
	 * @param monitor to monitor progress
	 */
	public void preprocessFilesForOneProject (List<IFile> filesInProject, IProgressMonitor monitor)
	throws CoreException
	{
		// get data and basic information
		IProject project = filesInProject.get(0).getProject();
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);

		if (buildInfo == null)
		{
			// there is missing necessary data
			return;
		}

		// get build configuration of project
		IConfiguration configuration = buildInfo.getDefaultConfiguration();

		// calculate environment
		Map<String, String> environment = calculateEnvironment(configuration);

		// get project's build location
		IPath pathToWorkingDirectory = configuration.getBuilder().getBuildLocation();
		try
		{
			// create external tool helper for this project
			try (ExternalToolRunnerHelper externalToolRunnerHelper = new ExternalToolRunnerHelper(project))
			{
				// notify
				externalToolRunnerHelper.greeting(Messages.getString(
					"Preprocessor.message.Preprocessing_selected_files_of_configuration_in_project", //$NON-NLS-1$
					new String[]{configuration.toString(), project.getName()}));

				for (IFile file : filesInProject)
				{
					if (monitor.isCanceled())
						break;

					// file extension of input
					ITool compiler = buildInfo.getToolFromInputExtension(file.getFileExtension());

					// it is necessary to know file extension of compiler
					if (compiler == null)
					{
						// A missing compiler or preprocessor ends processing of all remaining
						// files of this project, not just this one, and skips the closing message.
						return;
					}

					// find preprocessor
					ITool preprocessor = getPreprocessor(configuration, compiler);

					// it is necessary to know file extension of preprocessor
					if (preprocessor == null)
					{
						return;
					}

					// file extension of output
					String outputFileExtension = getOutputFileExtension(preprocessor);

					// input file location
					IPath pathToInputFile = file.getLocation();

					// inputFile. It is necessary if location of project is different than build location
					IPath relativePathToInputFile = pathToInputFile.makeRelativeTo(pathToWorkingDirectory);

					/* Build output directory */

					// location of configuration
					File outputDirectory = new File(pathToWorkingDirectory.toString() + File.separator
					+ file.getProjectRelativePath().removeLastSegments(1).toString());

					// check if substructure is created
					if ( ! (outputDirectory.exists()))
					{
						// there is missing subdirectory - create
						if (outputDirectory.mkdirs() == false)
						{
						    // directory cannot be created for some reason
						    throw new CoreException(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.core", "Directory cannot be created"));
						}
					}

					/* Build command */

					try
					{
						// command flags
						String[] preprocessorFlags = preprocessor.getToolCommandFlags(pathToInputFile, null);
						String[] compilerFlags = compiler.getToolCommandFlags(pathToInputFile, null);

						// Compiler flags are combined with the preprocessor's, so options set on
						// the compiler also reach the preprocessor command.
						preprocessorFlags = concat(preprocessorFlags, compilerFlags);

						// calculate command line from factors
						IManagedCommandLineInfo cmdLineInfo =
						preprocessor.getCommandLineGenerator().generateCommandLineInfo( //
							preprocessor, //
							preprocessor.getToolCommand(), // command
							preprocessorFlags, // flags
							preprocessor.getOutputFlag(), // output flag
							preprocessor.getOutputPrefix(), // output prefix
							outputDirectory.toString(), // location of output directory
							new String[]{relativePathToInputFile.toOSString()}, // list of input resources
							preprocessor.getCommandLinePattern()); // pattern
						// The command runs in the build location, so the input is given relative
						// to it and output goes to the mirrored source folder: with build location
						// /w/p/Debug and source /w/p/src/a.c, the input is ../src/a.c and the
						// output directory is /w/p/Debug/src.
						String cmd = cmdLineInfo.getCommandLine();

						// resolve macros
						cmd = ManagedBuildManager.getBuildMacroProvider().resolveValue(cmd, "", " ", IBuildMacroProvider.CONTEXT_FILE,
								new FileContextData(null, null, null, preprocessor));

						// cmd already has its macros resolved: unknown macros were replaced by an
						// empty string and list values joined with spaces.
						IBuildCommand buildCommand = createCommandFromString(cmd, pathToWorkingDirectory, environment);

						/* Execute command */

						String inputFileNameWithoutExtension = getInputFileName(pathToInputFile);
                        // length constraint for temp file is hardcoded to >=3 (tmp)
						if (inputFileNameWithoutExtension.length() < 3)
						{
						    // File.createTempFile rejects prefixes shorter than three characters;
						    // input a.c gives the prefix atmp.
						    inputFileNameWithoutExtension += "tmp";
						}

                        // createTempFile inserts a generated number into the name, so repeated
                        // runs create new files such as main<number>.<ext> instead of overwriting
                        // earlier results.
                        File redirectionFile = File.createTempFile(inputFileNameWithoutExtension,
                            "." + outputFileExtension, outputDirectory);

						// prepare
						externalToolRunnerHelper.setLaunchParameters(
							new CommandLauncher(),
							buildCommand.getCommand(),
							buildCommand.getArgs(),
							pathToWorkingDirectory,
							mapToStringArray(environment));
						externalToolRunnerHelper.prepareStreams(new FileOutputStream(redirectionFile));

						// run
						int state = externalToolRunnerHelper.execute(monitor);

						// check if preprocessor has finished correctly
						if ( (state != -1))
						{
							// Only a state other than -1 refreshes the project and opens the
							// result.
							externalToolRunnerHelper.refreshProject(configuration.getName());

							// open result
							// in editor
							openFileInEditor(redirectionFile);
						}
					}
					catch (BuildException e)
					{
						// A command that cannot be generated is printed and skipped; the loop
						// moves on to the next file, which still counts one unit of work.
						e.printStackTrace();
					}
					monitor.worked(1);
				}

				externalToolRunnerHelper.close();

				// notify
				externalToolRunnerHelper.goodbye(Messages.getString("Preprocessor.message.Preprocessing"));
			}
		}
		catch (IOException e)
		{
			// An IOException ends processing of the rest of this project; a CoreException from
			// mkdirs propagates to the caller.
			e.printStackTrace();
		}
	}
	/**
	 * Returns the preprocessor tool which fits compiler tool.
	 *
	 * @return preprocessor tool of configuration which fits the best the compiler tool.
	 * @return <code>null</code> if no preprocessor tool is available
	 */
	private static ITool getPreprocessor (IConfiguration configuration, ITool compiler)
	{
		String id = ExtensionLoader.getInstance().getPreprocessor(compiler);
		if (id != null)
		{
			// The registered id is matched as a superclass id; the first matching tool of the
			// configuration is used.
			ITool[] tools = configuration.getToolsBySuperClassId(id);
			if (tools.length > 0)
			{
				return tools[0];
			}
		}
		return null;
	}
}
