/*
 * Offers a command that preprocesses the selected files in a background job. shouldBeEnabled
 * enables it only when every selected element is a file that passes isBuildable and
 * hasPreprocessor. execute filters the selection with isBuildable alone, clears project markers
 * and schedules a PreprocessFilesJob without waiting for it. That job hands the files to
 * Preprocessor, which groups them by project and runs the matching preprocessor tool on each. Each
 * job joins the manual-build family, which lets a newly running job cancel others of its kind.
 */
package com.elnerix.s32ds.cross.core.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.internal.core.AdapterUtil;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PreprocessFilesHandler
	extends AbstractActionFilesHandler
{
	@Override
	public Object execute (ExecutionEvent event)
	throws ExecutionException
	{
		// get selected files
		List<IFile> selectedFiles = getSelectedPreprocessableFiles(event);
		// If no selected resource is a buildable file, nothing is scheduled.
		if (selectedFiles.isEmpty())
		{
			return null;
		}

		deleteProjectMarkers(selectedFiles);
		// run job
		PreprocessFilesJob job = new PreprocessFilesJob(selectedFiles);
		// execute returns right after scheduling, so any outcome shows up only through the job's
		// status.
		job.schedule();

		return null;
	}
	/**
	 * Returns list of selected and preprocessable files
	 * @param event executed event
	 * @return selected files which can be built
	 * @throws ExecutionException if something went wrong
	 */
	private List<IFile> getSelectedPreprocessableFiles (ExecutionEvent event)
	throws ExecutionException
	{
		Collection<IResource> selectedResources = getSelectedResources(event);
		List<IFile> files = new ArrayList<IFile>(selectedResources.size());

		for (IResource resource : selectedResources)
		{
			// Folders and other non-file resources are dropped silently instead of rejecting the
			// selection.
			if ( (resource instanceof IFile) && isBuildable(resource))
			{
				files.add((IFile) resource);
			}
		}

		return files;
	}
	/**
	 * @param resource resource to check
	 * @return true if we can build resource
	 */
	private static boolean isBuildable (IResource resource)
	{
		IProject project = resource.getProject();
		if (ManagedBuildManager.manages(project) == false)
			return false;

		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		// A file whose extension no tool of the project accepts is rejected, even in a managed
		// project with valid build info.
		return (buildInfo != null)
		&& buildInfo.isValid()
		&& buildInfo.buildsFileType(resource.getFileExtension());
	}
	@Override
	protected boolean shouldBeEnabled (Object evaluationContext)
	{
		IStructuredSelection selection = convertSelection((IEvaluationContext) evaluationContext, null);

		if (selection.isEmpty())
		{
			return false;
		}

		for (Iterator<?> elements = selection.iterator(); elements.hasNext();)
		{
			Object next = elements.next();
			// Unlike execute, which filters, this check fails the whole selection at the first
			// element that is not a buildable file with a preprocessor.
			IFile file = (IFile) AdapterUtil.adapt(next, IFile.class);
			if (file == null)
			{
				return false;
			}

			if (isBuildable(file) == false)
			{
				return false;
			}

			if (hasPreprocessor(file) == false)
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Runs the same guards as hasDisassembler in the other handler, plus an exclusion check
	 * against the default configuration's source entries. The tool found for the file's extension
	 * then decides the result.
	 */
	public static boolean hasPreprocessor (IFile file)
	{
		if (file == null)
		{
			return false;
		}

		if (file.getFileExtension() == null)
		{
			return false;
		}

		if (file.getLocation() == null)
		{
			return false;
		}

		IProject project = file.getProject();

		if (ManagedBuildManager.manages(project) == false)
		{
			return false;
		}

		IManagedBuildInfo builderInfo = ManagedBuildManager.getBuildInfo(project);
		if (builderInfo == null)
		{
			return false;
		}

		IConfiguration config = builderInfo.getDefaultConfiguration();
		if (config == null)
		{
			return false;
		}

		// check if file is excluded from build
	    if (CDataUtil.isExcluded(file.getProjectRelativePath(), config.getSourceEntries()))
	    {
	      // file is excluded from build
	      return false;
	    }

		String projectType = getProjectTypeID(builderInfo);
		if (projectType.equals(""))
		{
			return false;
		}

		// The tool is picked by input extension alone; a null extension was already rejected
		// above.
		ITool tool = builderInfo.getToolFromInputExtension(file.getFileExtension());
		if (tool == null)
		{
			return false;
		}

		return hasPreprocessor(tool);
	}
	/**
	 * A tool qualifies when ExtensionLoader maps it to a preprocessor ID;
	 * Preprocessor.getPreprocessor later resolves that ID to a tool of the configuration.
	 */
	static boolean hasPreprocessor (ITool tool)
	{
		if (ExtensionLoader.getInstance().getPreprocessor(tool) != null)
		{
			return true;
		}
		return false;
	}
	/**
	 * Job for Preprocessing of files
	 */
	private static class PreprocessFilesJob
		extends Job
	{
		/**
		 * The list is kept as passed and handed unchanged to Preprocessor.preprocessFiles.
		 */
		private final List<IFile>	files;

		private PreprocessFilesJob (List<IFile> filesToPreprocess)
		{
			super(Messages.PreprocessorPreprocessing_files);

			files = filesToPreprocess;
		}

		@Override
		protected IStatus run (IProgressMonitor monitor)
		{

			// Locking on the job's runtime class makes concurrently starting jobs do this
			// check-and-cancel step one at a time. A job that was already cancelled returns
			// CANCEL_STATUS here before touching any file.
			synchronized (getClass())
			{
				if (monitor.isCanceled())
				{
					return Status.CANCEL_STATUS;
				}
				// Only other PreprocessFilesJob instances are asked to cancel, so the job that
				// starts last supersedes earlier queued or running ones. Other manual builds are
				// left alone.
				Job[] jobs = Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD);
				for (Job job : jobs)
				{
					if ( (job != this) && (job instanceof PreprocessFilesJob))
					{
						job.cancel();
					}
				}
			}

			// ~ preprocessing
			Preprocessor preprocessor = new Preprocessor();
			try
			{
				// The job's monitor carries both progress and cancellation into the per-project
				// preprocessing.
				preprocessor.preprocessFiles(files, monitor);
			}
			catch (CoreException e)
			{
				// A failure is printed and its status is returned as the job result.
				e.printStackTrace();
				return e.getStatus();
			}

			// ~ finishing
			return Status.OK_STATUS;
		}

		@Override
		public boolean belongsTo (Object family)
		{
			// Compares by identity with the family constant; this membership is what lets the find
			// call in run locate these jobs.
			if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family)
			{
				return true;
			}
			return false;
		}
	}
}
