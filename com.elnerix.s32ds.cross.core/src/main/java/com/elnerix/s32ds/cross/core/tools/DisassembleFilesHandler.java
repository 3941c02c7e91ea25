/*
 * Builds the selected source files and then disassembles the resulting object files together with
 * any selected binaries. shouldBeEnabled checks the selection and, only when it passes, stores the
 * files it accepted in the two list fields. execute reads those fields and runs BuildFilesJob to
 * completion, then schedules DisassembleFilesJob without waiting. Both jobs join the manual-build
 * job family, and each disassemble job cancels the other disassemble jobs of that family that it
 * finds when it starts.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cross.core.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.extension.CBuildData;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.internal.core.AdapterUtil;
import org.eclipse.cdt.managedbuilder.buildmodel.BuildDescriptionManager;
import org.eclipse.cdt.managedbuilder.buildmodel.IBuildDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Disassemble one or more selected source files
 *
 */
public class DisassembleFilesHandler extends AbstractActionFilesHandler {
	
	/**
	 * These are looked up once when the class loads; matching uses isKindOf, so subtypes of these
	 * content types are accepted too.
	 */
	protected static final IContentType asm_source = Platform.getContentTypeManager().getContentType(CCorePlugin.CONTENT_TYPE_ASMSOURCE);
	protected static final IContentType c_source = Platform.getContentTypeManager().getContentType(CCorePlugin.CONTENT_TYPE_CSOURCE);
	protected static final IContentType cpp_source = Platform.getContentTypeManager().getContentType(CCorePlugin.CONTENT_TYPE_CXXSOURCE);
	protected static final IContentType binary_file = Platform.getContentTypeManager().getContentType(CCorePlugin.CONTENT_TYPE_BINARYFILE);
	
	/**
	 * Only shouldBeEnabled assigns these, and execute reads them without a null check, so a
	 * successful enablement check must come before execute.
	 */
	protected List<IFile> selectedSourceFiles;
	protected List<IFile> selectedBinaryFiles;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<IFile> outputBinaryFiles = null;
		deleteProjectMarkers(selectedSourceFiles);
		deleteProjectMarkers(selectedBinaryFiles);
		
		// Sources are built first so their new object files can be disassembled; join blocks until
		// the build job ends, and an interruption is only logged, after which the outputs
		// collected so far are used.
		if (!selectedSourceFiles.isEmpty()) {
			BuildFilesJob buildFilesJob = new BuildFilesJob(selectedSourceFiles);
			buildFilesJob.schedule();
			
			try {
				buildFilesJob.join();
			} catch (InterruptedException e) {
				Activator.log(e);
			}
			
			outputBinaryFiles = buildFilesJob.getOutputBinaryFiles();
		}
	
		// outputBinaryFiles is still null when no sources were selected, and an empty list lets
		// the concatenation go ahead.
		outputBinaryFiles = (outputBinaryFiles == null) ? Collections.emptyList() : outputBinaryFiles;
		
		// distinct keeps a binary that is both built and selected from being disassembled twice.
		List<IFile> binaryFiles = Stream.concat(outputBinaryFiles.stream(), selectedBinaryFiles.stream())
			.distinct().collect(Collectors.toList());
		
		DisassembleFilesJob disassembleFilesJob = new DisassembleFilesJob(binaryFiles);
		// The disassembly job is not joined, so execute returns before disassembly finishes.
		disassembleFilesJob.schedule();
		
		return null;
	}

	@Override
	protected boolean shouldBeEnabled(Object evaluationContext) {
		// The method returns false at the first element that fails a check, and then the fields
		// keep the lists of the last selection that passed.
		IStructuredSelection selection = convertSelection((IEvaluationContext) evaluationContext, null);
		
		if (selection.isEmpty()) {
			return false;
		}
		
		List<IFile> sources = new ArrayList<>();
		List<IFile> binaries = new ArrayList<>();
		
		for (Iterator<?> elements = selection.iterator(); elements.hasNext();) {
			Object next = elements.next();
			
			// Elements that do not adapt to a file, such as folders, disable the command.
			IFile file = (IFile)AdapterUtil.adapt(next, IFile.class);
			
			if (file == null) {
				return false; // selection should be only files
			}
			
			IContentType contentType = null;
			
			try {
				if (!file.exists()) {
					return false; // file does not exist
				}
				
				IContentDescription contentDescription = file.getContentDescription();
				
				if (contentDescription == null) {
					return false; // no association with a language type
				}
				
				contentType = contentDescription.getContentType();
			} catch (CoreException e) {
				Activator.log(e);
				
				return false;
			}
			
			// A source passes only if the default configuration does not exclude it and a build
			// description for that configuration has a build resource for it; without managed
			// build info it is left out of sources but still reaches the disassembler check below.
			if (contentType.isKindOf(c_source) || 
					contentType.isKindOf(cpp_source) || 
					contentType.isKindOf(asm_source)) {
				IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(file.getProject());
				
				if (buildInfo != null) {
					IConfiguration config = buildInfo.getDefaultConfiguration();
					
					if (CDataUtil.isExcluded(file.getProjectRelativePath(), config.getSourceEntries())) {
						return false;
					}
					try {
						IBuildDescription des = BuildDescriptionManager.createBuildDescription(config, null, 0);
						
						if (des.getBuildResource(file) == null) {
							return false;
						}
					} catch (CoreException e) {
						Activator.log(e);
						return false;
					}
					sources.add(file);
				}
			} else if (contentType.isKindOf(binary_file)) {
				// filter out non-output binaries (ex linker pre-processed)
				IPath pathToProject = null;
				CBuildData buildData = null;
				IConfiguration config = null;
				
				// A binary passes only if it lies under the build directory: the builder's working
				// directory when the first output entry's path is empty, otherwise the project
				// location joined with that path.
				IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(file.getProject());
				
				if (buildInfo != null) {
					config = buildInfo.getDefaultConfiguration();
					
					pathToProject = config.getOwner().getProject().getLocation();
					
					buildData = config.getBuildData();
					
					// Only the first output entry is checked, so binaries under any other output
					// directory are rejected.
					ICOutputEntry[] outputDirectories = buildData.getOutputDirectories();
					IPath pathToOutputDirectory = outputDirectories[0].getFullPath();
					
					IPath pathToBuildDirectory = null;
					
					if (pathToOutputDirectory.isEmpty()) {
						pathToBuildDirectory = buildData.getBuilderCWD();
					} else {
						pathToBuildDirectory = pathToProject.append(outputDirectories[0].getFullPath());
					}
					
					if (!pathToBuildDirectory.isPrefixOf(file.getLocation())) {
						return false;
					}
					
					binaries.add(file);
				}
			}
			
			// Every element, whatever branch it took, must also have a disassembler tool.
			if (!hasDisassembler(file)) {
				return false;
			}
		}
		
		// Reached only when the whole selection passed, so the fields never hold a partly checked
		// selection.
		selectedSourceFiles = sources;
		selectedBinaryFiles = binaries;
		
		return true;
	}

	/**
	 * Needs a file extension, a local location, a managed-build project with a default
	 * configuration and a non-empty project type ID, and then asks Disassembler for a tool that
	 * fits the configuration and file.
	 */
	public static boolean hasDisassembler(IFile file) {
		if (file == null) {
			return false;
		}
		if (file.getFileExtension() == null) {
			return false;
		}
		if (file.getLocation() == null) {
			return false;
		}

		IProject project = file.getProject();
		if (!ManagedBuildManager.manages(project)) {
			return false;
		}
		IManagedBuildInfo builderInfo = ManagedBuildManager.getBuildInfo(project);
		if (builderInfo == null) {
			return false;
		}
		IConfiguration configuration = builderInfo.getDefaultConfiguration();
		if (configuration == null) {
			return false;
		}

		String projectType = getProjectTypeID(builderInfo);
		if (projectType.equals("")) {
			return false;
		}

		ITool disassembler = Disassembler.getDisassembler(configuration, file);
		if (disassembler != null) {
			return true;
		}

		return false;
	}
	
	/**
	 * Collects output binaries into a list that execute reads after join; the list starts empty,
	 * so a job that builds nothing returns an empty list, not null.
	 */
	public static class BuildFilesJob extends Job {
		private final List<IFile> files;
		
		private List<IFile> outputBinaryFiles = new ArrayList<>();
		
		public List<IFile> getOutputBinaryFiles() {
			return outputBinaryFiles;
		}
		
		public BuildFilesJob(List<IFile> filesToBuild) {
			super("Building Files");
			this.files = filesToBuild;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			
			for (IFile file : files) {
				boolean managedBuild = false;
				IProject project = file.getProject();
				
				IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
				
				if (buildInfo != null) {
					IConfiguration config = buildInfo.getDefaultConfiguration();
					
					// With managed build on, only this file is built and the builder reports its
					// outputs. Otherwise the whole project gets a full build and the object path
					// is derived from the file.
					managedBuild = config.getBuilder().isManagedBuildOn();
					
					if (managedBuild) {
						GeneratedMakefileBuilder2 internalBuilder = new GeneratedMakefileBuilder2();
						internalBuilder.invokeInternalBuilder(List.of(file), monitor);
						outputBinaryFiles.addAll(internalBuilder.getOutputBinaryFiles());
					} else {
						try {
							project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
							
							// Example: /app/src/main.c in configuration Debug becomes
							// app/Debug/src/main.o, since the project segment is dropped, the
							// extension is swapped for "o" and the rest goes under the project and
							// configuration names; it is added whether or not that file exists.
							Path path = (Path)new Path("").append(project.getName())
									.append(config.getName())
									.append(file.getFullPath().removeFirstSegments(1).removeFileExtension()
									.addFileExtension("o"));
							
							outputBinaryFiles.add(ResourcesPlugin.getWorkspace().getRoot().getFile(path));
						} catch (CoreException e) {
							// A failed build is only printed, leaving no output for that file.
							e.printStackTrace();
						}
					}
				}
			}
			
			// The job reports OK even when builds failed.
			return new Status(Status.OK, "unknown", Status.OK, "OK", null);
		}
		
		@Override
		public boolean belongsTo(Object family) {
			// Joining the manual-build family is what lets DisassembleFilesJob find jobs through
			// the job manager; its cancel loop skips this job because it is not a
			// DisassembleFilesJob.
			if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family) {
				return true;
			}
			return false;
		}
	}


	/**
	 * Disassembles a fixed list of binaries; when a new one starts, it cancels other disassemble
	 * jobs that are running or queued.
	 */
	public static class DisassembleFilesJob extends Job {
		private final List<IFile> files;
		
		public DisassembleFilesJob(List<IFile> filesToDisassemble) {
			super("Disassembling Files");
			this.files = filesToDisassemble;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Locking on the class object makes the check-and-cancel step run one job at a time,
			// so a job cancelled while it waited for the lock sees its monitor cancelled and
			// returns CANCEL_STATUS.
			synchronized (this.getClass()) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				
				// cancel any other disassemble jobs of this family currently queued
				Job[] jobs = Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD);
				for (Job job : jobs) {
					if ((job != this) && (job instanceof DisassembleFilesJob)) {
						job.cancel();
					}
				}
			}
			
			// Disassembly errors are only logged, and the job still reports OK.
			Disassembler flsDisassembler = new Disassembler();
			
			try {
				flsDisassembler.disassembleFiles(files, monitor);
			} catch (CoreException e) {
				Activator.log(e);
			}
			
			return Status.OK_STATUS;
		}
		
		@Override
		public boolean belongsTo(Object family) {
			if (ResourcesPlugin.FAMILY_MANUAL_BUILD ==family) {
				return true;
			}
			return false;
		}
	}
}
