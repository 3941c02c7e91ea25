package com.elnerix.s32ds.cross.cdt.utils.epl;

import com.elnerix.s32ds.cdt.core.FSLErrorParserManagerExt;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICommandLauncher;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Runs external tools on the files of a project, one command after another: each command's standard output goes
 * to the stream prepared for it, its error output to the project's build console through the error parsers of the
 * project's default configuration, which make problem markers of its errors and warnings; the messages of the run go
 * to the console too.
 */
public class ExternalToolRunnerHelperEPL implements AutoCloseable {
	private final IProject project;
	private final IConsole console;
	private final String[] errorParserIds;
	/** Makes the problem markers as CDT's builders do, on the project where no file is named. */
	private final IMarkerGenerator markerGenerator = new ACBuilder() {
		@Override
		protected IProject getCurrentProject() {
			return project;
		}

		@Override
		protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) {
			return null;
		}
	};
	private ICommandLauncher launcher;
	private IPath command;
	private String[] args;
	private IPath workingDirectory;
	private String[] envp;
	private OutputStream out;
	private long startTime;

	public ExternalToolRunnerHelperEPL(IProject project) {
		this.project = project;
		console = CCorePlugin.getDefault().getConsole();
		console.start(project);
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		errorParserIds = buildInfo == null ? null
				: buildInfo.getDefaultConfiguration().getToolChain().getErrorParserList();
	}

	/** Starts the run with a message. */
	public void greeting(String message) {
		startTime = System.currentTimeMillis();
		print("**** " + message + " ****"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The next command, run in the working directory with the environment given as name=value entries. */
	public void setLaunchParameters(ICommandLauncher launcher, IPath command, String[] args, IPath workingDirectory,
			String[] envp) {
		this.launcher = launcher;
		this.command = command;
		this.args = args;
		this.workingDirectory = workingDirectory;
		this.envp = envp;
		launcher.setProject(project);
	}

	/** Where the standard output of the next command goes; the stream is closed with the next one or by close. */
	public void prepareStreams(OutputStream output) throws IOException {
		close();
		out = output;
	}

	/**
	 * Runs the command and waits for its end; the problem markers of an earlier run on the files it names go first.
	 *
	 * @return 0 when it ran and ended well, -1 when it could not run, was cancelled or ended with an error
	 */
	public int execute(IProgressMonitor monitor) throws CoreException, IOException {
		for (String arg : args) {
			IFile file = project.getWorkspace().getRoot().getFileForLocation(workingDirectory.append(arg));
			if (file != null && file.exists()) {
				file.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO);
			}
		}
		Process process = launcher.execute(command, args, envp, workingDirectory, monitor);
		print(launcher.getCommandLine());
		if (process == null) {
			print(launcher.getErrorMessage());
			return -1;
		}
		process.getOutputStream().close();
		FSLErrorParserManagerExt errorParsers = new FSLErrorParserManagerExt(project,
				URIUtil.toURI(workingDirectory), markerGenerator, errorParserIds);
		errorParsers.setOutputStream(console.getErrorStream());
		OutputStream errors = errorParsers.getOutputStream();
		int state = launcher.waitAndRead(out, errors, monitor);
		errors.close();
		out.flush();
		try {
			if (state == ICommandLauncher.OK && process.waitFor() == 0) {
				return 0;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		print(command.lastSegment() + " failed"); //$NON-NLS-1$
		return -1;
	}

	/** Refreshes the project, where the configuration's outputs are. */
	public void refreshProject(String configurationName) {
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			Platform.getLog(getClass()).log(e.getStatus());
		}
	}

	/** Ends the run with a message and the time it took. */
	public void goodbye(String message) {
		print("**** " + message + " finished in " + (System.currentTimeMillis() - startTime) + " ms ****"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void close() throws IOException {
		if (out != null) {
			out.close();
			out = null;
		}
	}

	private void print(String line) {
		try {
			console.getInfoStream().write((line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
		} catch (CoreException | IOException e) {
			Platform.getLog(getClass()).error(e.getMessage(), e);
		}
	}
}
