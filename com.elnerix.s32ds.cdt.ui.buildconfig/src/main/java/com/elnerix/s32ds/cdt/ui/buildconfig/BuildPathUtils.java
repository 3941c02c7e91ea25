/*
 * Static helpers shared by the menu, handlers, dialog and decorator. They turn a selection into
 * resources, find the resources' common project and its configurations, and read or change whether
 * a resource lies on a configuration's source entries. Every change goes through
 * CDataUtil.setExcluded, which returns a new entry array that is then set on the configuration.
 */
package com.elnerix.s32ds.cdt.ui.buildconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.WriteAccessException;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.services.IServiceLocator;

@SuppressWarnings("restriction")
public class BuildPathUtils {
	private BuildPathUtils() {};
	
	// returns the common project of all resources, or null if they differ
	@SuppressWarnings("unused")
	public static IProject getProject(List<IResource> res) {
		// Splits the list in halves and compares the projects of both halves. Example: [a1, a2,
		// b1] splits into [a1] and [a2, b1]; [a2, b1] gives null, so the result is null.
		switch(res.size()) {
		case 0:
			return null;
		case 1:
			return res.get(0).getProject();
		default:
			IProject tail = getProject(res.subList(res.size()/2, res.size()));
			return tail != null && tail.equals(getProject(res.subList(0, res.size()/2))) ? tail : null;
					
		}
	}
	@SuppressWarnings("serial")
	public static Collection<ICConfigurationDescription> getBuildConfigurations(List<IResource> resources) {
		// Writable description; when it is null, the method returns null instead of an empty
		// collection.
		final ICProjectDescription desc = CoreModel.getDefault().getProjectDescription(getProject(resources), true);
		
		return desc == null ? null : new ArrayList<ICConfigurationDescription>() {{
			for(ICConfigurationDescription configuration: desc.getConfigurations()) {
				add(configuration);
			}
		}};
	}
	public static ISelection getSelection(IServiceLocator serviceLocator) {
		// Reads the current selection from the selection service found through the locator.
		return ((ISelectionService)serviceLocator.getService(ISelectionService.class)).getSelection();
	}
	private static IResource getResource(Object obj) {
		// A plain resource is used as is; other objects are asked for an IResource adapter.
		if(obj instanceof IResource) {
			return (IResource)obj;
		}
		if(obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)obj;
			IResource resource = (IResource) adaptable.getAdapter(IResource.class);
			if(resource != null) {
				return resource;
			}
		}
		return null;
	}
	@SuppressWarnings("serial")
	public static List<IResource> getSelectedResources(final ISelection selection) {
		// Only tree selections are read, in their order; any other selection, or null, gives an
		// empty list.
		return new ArrayList<IResource>() {{ if(selection instanceof TreeSelection) {
			for(Object obj : ((TreeSelection)selection).toArray()) {
				IResource resource = getResource(obj);
				if(resource != null) {
					add(resource);
				}
			}
		}}};
		
	}

	/**
	 * True when any entry covers the path; an empty array gives false.
	 */
	public static boolean isOnSourcePath(IResource resource, ICSourceEntry[] roots) {
		for(ICSourceEntry root : roots) {
			if(CDataUtil.isOnSourceEntry(resource.getFullPath(), root)) {
				return true;
			}
		}
		return false;
	}
	public static void setExcluded(List<IResource> resources, ICConfigurationDescription desc, boolean excluded) throws WriteAccessException, CoreException {
		IProject project = getProject(resources);
		// Each resource updates the entries produced for the one before. A failing resource is
		// logged and skipped, and the description is saved once, for the common project.
		for(IResource resource : resources) {
			try {
				desc.setSourceEntries(CDataUtil.setExcluded(
						resource.getFullPath(), resource instanceof IFolder, excluded, desc.getSourceEntries()));
			}
			catch(Exception e) {
				Activator.log(e);
			}
		}
		CoreModel.getDefault().setProjectDescription(project, desc.getProjectDescription());
	}
	public static boolean canExclude(IResource resource, boolean excluded, ICSourceEntry[] entries) {
		try {
			// The final false makes setExcluded compute the result without applying it.
			ICSourceEntry[] out = CDataUtil.setExcluded(
					resource.getFullPath(), resource instanceof IFolder, excluded, entries, false);
			if(entries != null && out == null) {
				// attempting to exclude last source dir
				return false;
			}
			// Excluding a folder that is already excluded yields equal arrays, so the answer is
			// false.
			return !CDataUtil.isEqual(entries, out);
		}
		catch(CoreException e) {
			// Any CoreException counts as not changeable.
			return false;
		}
	}
}
