/*
 * Runs a three-stage action on the selected files: a BuildFilesJob over the selection, a second
 * BuildFilesJob over that job's output files, then a DisassembleFilesJob over the second job's
 * outputs. execute waits for each build job so the next stage can read its outputs, and it stops
 * at the first stage that yields none. shouldBeEnabled accepts a selection only when every element
 * is an existing file with a disassembler. It records the assembly sources among those files in
 * the inherited selectedSourceFiles field.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cross.core.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PreprocessDisassembleFilesHandler
	extends DisassembleFilesHandler
{
	@Override
	public Object execute (ExecutionEvent event)
	throws ExecutionException
	{
		List<IFile> selectedFiles = getSelectedFiles(event);
		if (selectedFiles.isEmpty())
		{
			return null;
		}

		deleteProjectMarkers(selectedFiles);
		DisassembleFilesHandler.BuildFilesJob preprocessFilesJob = new DisassembleFilesHandler.BuildFilesJob(selectedFiles);

		preprocessFilesJob.schedule();
		try
		{
			// join blocks the calling thread until the job ends, because getOutputBinaryFiles
			// needs its finished result; an interruption is only logged, and execution still goes
			// on to read the outputs.
			preprocessFilesJob.join();
		}
		catch (InterruptedException e)
		{
			Activator.log(e);
		}
		List<IFile> outputPreprocessedFiles = preprocessFilesJob.getOutputBinaryFiles();
		// An empty output list from either build stage ends the action with nothing further
		// scheduled.
		if (outputPreprocessedFiles.isEmpty())
		{
			return null;
		}

		DisassembleFilesHandler.BuildFilesJob buildFilesJob = new DisassembleFilesHandler.BuildFilesJob(outputPreprocessedFiles);

		buildFilesJob.schedule();
		try
		{
			buildFilesJob.join();
		}
		catch (InterruptedException e)
		{
			Activator.log(e);
		}
		List<IFile> outputBinaryFiles = buildFilesJob.getOutputBinaryFiles();
		if (outputBinaryFiles.isEmpty())
		{
			return null;
		}

		// The disassembly job is scheduled but not joined, so execute returns while it may still
		// run; the result is always null.
		new DisassembleFilesHandler.DisassembleFilesJob(outputBinaryFiles).schedule();

		return null;
	}

	@Override
	protected boolean shouldBeEnabled (Object evaluationContext)
	{
		IStructuredSelection selection = convertSelection((IEvaluationContext) evaluationContext, null);

		if (selection.isEmpty())
		{
			return false;
		}

		List<IFile> sources = new ArrayList<IFile>();
		for (Iterator<?> elements = selection.iterator(); elements.hasNext();)
		{
			Object next = elements.next();
			// Any element that cannot be adapted to a file disables the command for the whole
			// selection, as does every other rejection in this loop.
			IFile file = (IFile) AdapterUtil.adapt(next, IFile.class);
			if (file == null)
			{
				return false;
			}

			IContentType contentType = null;
			try
			{
				if (file.exists() == false)
				{
					return false;
				}
				IContentDescription contentDescription = file.getContentDescription();
				if (contentDescription == null)
				{
					return false;
				}
				contentType = contentDescription.getContentType();
			}
			catch (CoreException e)
			{
				Activator.log(e);
				return false;
			}
			// Only assembly sources get the extra build checks: not excluded by the default
			// configuration's source entries, and present in a freshly created build description.
			// Without managed build info, the file skips these checks and is not recorded.
			if (contentType.isKindOf(DisassembleFilesHandler.asm_source))
			{
				IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(file.getProject());
				if (buildInfo != null)
				{
					IConfiguration config = buildInfo.getDefaultConfiguration();

					IPath projectRelativePath = file.getProjectRelativePath();

					if (CDataUtil.isExcluded(projectRelativePath, config.getSourceEntries()))
					{
						return false;
					}
					try
					{
						IBuildDescription des = BuildDescriptionManager.createBuildDescription(config, null, 0);
						if (des.getBuildResource(file) == null)
						{
							return false;
						}
					}
					catch (CoreException e)
					{
						Activator.log(e);
						return false;
					}

					sources.add(file);
				}
			}

			if (hasDisassembler(file) == false)
			{
				return false;
			}
		}
		// The field is written only when every element passed, so a rejected selection leaves the
		// earlier list in place.
		this.selectedSourceFiles = sources;
		return true;
	}

	/**
	 * Returns false at the first failed guard: no file, no extension, no filesystem location, an
	 * unmanaged project, missing build info or default configuration, or an empty project type ID.
	 * Only then does it ask Disassembler for a tool matching the file.
	 */
	public static boolean hasDisassembler (IFile file)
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

		IConfiguration configuration = builderInfo.getDefaultConfiguration();
		if (configuration == null)
		{
			return false;
		}

		String projectType = getProjectTypeID(builderInfo);
		if (projectType.equals(""))
		{
			return false;
		}

		ITool disassembler = Disassembler.getDisassembler(configuration, file);
		if (disassembler != null)
		{
			return true;
		}

		return false;
	}
}
