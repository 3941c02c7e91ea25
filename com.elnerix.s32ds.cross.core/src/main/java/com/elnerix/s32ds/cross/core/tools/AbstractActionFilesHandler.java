package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cross.core.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A command on the selected files: it is enabled when the subclass accepts the current selection.
 */
public abstract class AbstractActionFilesHandler extends AbstractHandler {

	/** Whether the command can run on the selection of the evaluation context. */
	protected abstract boolean shouldBeEnabled(Object evaluationContext);

	@Override
	public void setEnabled(Object evaluationContext) {
		setBaseEnabled(shouldBeEnabled(evaluationContext));
	}

	/**
	 * The given selection, or else the current selection of the context, when it is a structured one; an empty
	 * selection otherwise.
	 */
	protected IStructuredSelection convertSelection(IEvaluationContext context, Object selection) {
		if (selection == null && context != null) {
			selection = context.getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
		}
		return selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
	}

	/** The selected elements that are or adapt to resources. */
	protected Collection<IResource> getSelectedResources(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
		List<IResource> resources = new ArrayList<>();
		for (Object element : convertSelection(null, selection)) {
			IResource resource = Adapters.adapt(element, IResource.class);
			if (resource != null) {
				resources.add(resource);
			}
		}
		return resources;
	}

	/** The selected files. */
	protected List<IFile> getSelectedFiles(ExecutionEvent event) throws ExecutionException {
		return getSelectedResources(event).stream().filter(IFile.class::isInstance).map(IFile.class::cast)
				.collect(Collectors.toList());
	}

	/**
	 * Starts a command on the files: the problem markers that an earlier command left on their projects go, and those
	 * that the stages of this command make stay.
	 */
	protected static void deleteProjectMarkers(Collection<IFile> files) {
		for (IProject project : files.stream().map(IFile::getProject).collect(Collectors.toSet())) {
			try {
				project.deleteMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO);
			} catch (CoreException e) {
				Activator.log(e);
			}
		}
	}

	/** The id of the project type of the default configuration; empty when there is none. */
	protected static String getProjectTypeID(IManagedBuildInfo buildInfo) {
		IConfiguration configuration = buildInfo.getDefaultConfiguration();
		IProjectType projectType = configuration == null ? null : configuration.getProjectType();
		return projectType == null ? "" : projectType.getId(); //$NON-NLS-1$
	}
}
