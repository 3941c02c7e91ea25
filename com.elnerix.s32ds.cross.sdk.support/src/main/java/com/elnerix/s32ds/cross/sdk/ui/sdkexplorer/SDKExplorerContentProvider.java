/*
 * Supplies the tree content for an SDK explorer view of a C/C++ project: the project's attached
 * SDKs at the root, then SDK modules or include-reference folders, then headers and their C model
 * children. getChildren picks a branch by the parent's type. Include references under an SDK's
 * Eclipse path are kept only if they hold selected headers, then grouped by their first relative
 * path segment into extended references by processIncludeReference. Extended references are cached
 * in extRefMap by base path and reference, so repeated expansions reuse the same node objects. The
 * project field comes from inputChanged and is read when SDK nodes are expanded, and hasChildren
 * reuses getChildren and applies the viewer's filters.
 */
package com.elnerix.s32ds.cross.sdk.ui.sdkexplorer;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.AvailableSDKFilter;
import com.elnerix.s32ds.cross.sdk.internal.ExtendedIncludeRef;
import com.elnerix.s32ds.cross.sdk.internal.IExtendedIncludeReference;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.ui.dndexplorer.ADnDExplorerContentProvider;
import com.ralvelor.s32ds.cle.ide.sdk.core.modules.SdkModule;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.cdt.core.model.IMethodDeclaration;
import org.eclipse.cdt.core.model.IParent;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.parser.ast.ASTAccessVisibility;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.dialogs.PatternFilter;

public class SDKExplorerContentProvider extends ADnDExplorerContentProvider
{
	/**
	 * Shared zero-length result for parents of a type getChildren does not handle.
	 */
	private static final Object[] EMPTY = new Object[0];
	
	/**
	 * Viewer input; getSdkNodeChildElements and getICElements(ISDK) dereference it, so
	 * inputChanged must have run before an SDK node is expanded.
	 */
	private ICProject project;
	public SDKExplorerContentProvider(TreeViewer viewer) 
	{
		super(viewer);
	}

	/**
	 * Callback that processIncludeReference uses to build a grouping node for a reference under a
	 * base path; both callers back it with the extRefMap cache.
	 */
	interface IExtendedInculdeReferenceCreator
	{
		IExtendedIncludeReference create(IPath base, IIncludeReference ref);
	}
	
	/**
	 * Strategy for getRefChildren: create wraps a child reference, acceptRef decides whether a
	 * child is regrouped as a nested reference, and accept decides whether it is listed as is.
	 */
	interface IRefWrapper<R extends IParent & ICElement>
	{
		R create(IPath base, ICElement element);
		boolean acceptRef(ICElement element);
		boolean accept(ICElement element);
	}

	/**
	 * Cache key for extRefMap; keys are equal only when both base path and reference are equal, so
	 * one reference seen under two bases gets two nodes.
	 */
	static class RefKey
	{
		final IPath base;
		final IIncludeReference ref;
		
		public static RefKey create(IPath base, IIncludeReference ref)
		{
			return new RefKey(base, ref);
		}
		
		RefKey(IPath base, IIncludeReference ref)
		{
			this.base = base;
			this.ref = ref;
		}
		
		@Override
		public int hashCode()
		{
			// Combines both fields, matching equals; both must be non-null.
			return 31*base.hashCode()+13*ref.hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if((obj== null) || !(obj instanceof RefKey))
				return false;
			if(obj==this)
				return true;
			RefKey other = (RefKey)obj;
			if(this.base.equals(other.base) && this.ref.equals(other.ref))
				return true;
			return false;
		}
	}
	
	private final Map<RefKey, IExtendedIncludeReference> extRefMap = new HashMap<>();
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
		// Assumes the viewer input is always an ICProject.
		project = (ICProject)newInput;
	}

    /**
     * Order of the checks matters: extended references and ICProject are also IParent, so they
     * must be caught before the generic IParent branch, which lists children by type code.
     */
    public Object[] getChildren(Object parentElement) 
	{
		if (parentElement instanceof ICProject) 
		{
			return getProjectChildElements((ICProject)parentElement);
		}
		else if(parentElement instanceof ISDK)
		{
			return getSdkNodeChildElements((ISDK)parentElement);
		}
		else if(parentElement instanceof SdkModule) 
		{
			// Module children are the module SDK's include elements, sorted with directories
			// first.
			return sortToArray(new ArrayList<>(getICElements(((SdkModule)parentElement).getSdk())));
		}
		else if (parentElement instanceof IExtendedIncludeReference)
		{
			return getIncRefChildren((IExtendedIncludeReference)parentElement);
		}
		else if (parentElement instanceof IParent)
		{
			return getICElements((IParent)parentElement);
		}
        return EMPTY;
	}

	private Object[] getProjectChildElements(ICProject project)
	{
		final List<ISDK> attachedSdks = SDKAttach.getAttached(project.getProject());
		List<ISDK> grouppedSdks = new ArrayList<ISDK>(attachedSdks);
		// Drops any SDK that another attached SDK references as a module, so it appears only under
		// that SDK; for example, attached A and B with A referencing B leaves only A at the root.
		attachedSdks.stream().forEach(sdk -> grouppedSdks.removeAll(sdk.getModules().getRefModulesSdks()));
		return grouppedSdks.toArray();
	}
	
	/**
	 * Returns nothing when the project is inaccessible or has no build info or default
	 * configuration; SDKs with modules show their module references that pass AvailableSDKFilter,
	 * other SDKs show their include elements directly.
	 */
	private Object[] getSdkNodeChildElements(ISDK sdk)
	{
		final IProject iProject = project.getProject();
		
		if(!iProject.isAccessible())
			return new Object[0];
			
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(iProject);
		if (buildInfo == null) 
			return new Object[0];
			
		IConfiguration defaultConfig = buildInfo.getDefaultConfiguration();
		if (defaultConfig == null) 
			return new Object[0];
		
		List<Object> children = new ArrayList<>();
		if(sdk.getModules().hasModules())
		{
			children.addAll(sdk.getModules().getRefModules(new AvailableSDKFilter(iProject)));
		}
		else
		{
			children.addAll(getICElements(sdk));
		}
		return children.toArray();
	}
	
	private List<ICElement> getICElements(ISDK sdk)
	{
		final IProject iProject = project.getProject();
		
		if(!iProject.isAccessible())
			return Collections.emptyList();
			
		List<ICElement> children = new ArrayList<ICElement>();
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(iProject);
		if (buildInfo == null)
			return Collections.emptyList();
			
		IConfiguration defaultConfig = buildInfo.getDefaultConfiguration();
		if (defaultConfig == null) 
			return Collections.emptyList();

		// Selected headers depend on the default configuration's toolchain base id.
		List<IExtendedPath> headers  = Arrays.asList(sdk.getHeaders(defaultConfig.getToolChain().getBaseId()));
		
		IPath path = SDKSupportPlugin.getEclipsePath(sdk);
		
		try
		{
			// Keeps only project include references under the SDK's Eclipse path that hold at
			// least one selected header.
			List<IIncludeReference> sdkIncRefs = Arrays.stream(project.getIncludeReferences())  
					.filter(incRef->path.isPrefixOf(incRef.getPath()))
					.filter(incRef->isSelectedInSDK(incRef, headers)).collect(Collectors.toList());
			if(sdkIncRefs.isEmpty())
				return Collections.emptyList();
			
			// Maps a first relative path segment to its grouping node; local to this call, so
			// grouping is done per SDK.
			Map<String, IExtendedIncludeReference> segments = new HashMap<>();
			for(IIncludeReference ref : sdkIncRefs)
			{
				// The creator returns the cached node for this base and reference, creating and
				// caching one on first use.
				processIncludeReference(ref, path, children, segments, headers, (lambdaPath, lambdaRef)->
				{
					RefKey key = RefKey.create(lambdaPath, lambdaRef);
					IExtendedIncludeReference extRef = extRefMap.get(key);
					if(extRef==null)
					{
						extRef = new ExtendedIncludeRef(lambdaPath, lambdaRef);
						extRefMap.put(key, extRef);
					}
					return extRef;
				});
			}
		}
		catch(CModelException e)
		{
			// A model error is logged and whatever children were collected so far are returned.
			SDKSupportPlugin.error(e);
		}
		return children;
	}
	
	/**
	 * Children are added group by group in this fixed order of type codes, so the tree shows them
	 * grouped in that order rather than sorted.
	 */
	private Object[] getICElements(IParent parent)
	{
		List<ICElement> children = new ArrayList<ICElement>();
		try {
			// element type codes as defined by the CDT model
			children.addAll(parent.getChildrenOfType(79));
			children.addAll(parent.getChildrenOfType(61));
			children.addAll(parent.getChildrenOfType(65));
			children.addAll(parent.getChildrenOfType(83));
			children.addAll(parent.getChildrenOfType(82));
			// Two method type codes are merged; only public methods that are neither constructors
			// nor destructors are kept.
			List<ICElement> methods = parent.getChildrenOfType(70);
			methods.addAll(parent.getChildrenOfType(71));
			for(ICElement m : methods)
			{
				IMethodDeclaration md = (IMethodDeclaration)m;
				if(!(md.isConstructor()||md.isDestructor()) && md.getVisibility() == ASTAccessVisibility.PUBLIC)
					children.add(md);
			}
			children.addAll(parent.getChildrenOfType(74));
			children.addAll(parent.getChildrenOfType(73));
			children.addAll(parent.getChildrenOfType(89));
			children.addAll(parent.getChildrenOfType(88));
			children.addAll(parent.getChildrenOfType(63));
			children.addAll(parent.getChildrenOfType(81));
		}
		catch (CModelException e) 
		{
			SDKSupportPlugin.error(e);
		}
		return children.toArray();
	}
	
	/**
	 * A translation unit matches when a selected header path is a prefix of its path; an include
	 * reference matches when any of its direct translation-unit children matches; any other
	 * element never matches.
	 */
	private boolean isSelectedInSDK(ICElement element, List<IExtendedPath> headers)
	{
		boolean isMatched = false;
		if (element instanceof ITranslationUnit) 
		{
			isMatched = headers.stream().anyMatch(h->h.isPrefixOf(((ITranslationUnit)element).getPath()));
		}
		else if (element instanceof IIncludeReference)
		{
			IIncludeReference ir = (IIncludeReference)element;
			try 
			{
				for(ICElement child : ir.getChildren())
				{
					if (child instanceof ITranslationUnit)
					{
						// The assignment keeps the result and the loop stops at the first matching
						// child.
						if(isMatched=isSelectedInSDK(child, headers))
							break;
					}
				}
			} 
			catch (CModelException e) 
			{
				SDKSupportPlugin.error(e);
			}
		}
		return isMatched;
	}
	
	private List<ICElement> safeGetChildrenOfType(IParent parent, int element)
	{
		try
		{
			return parent.getChildrenOfType(element);
		}
		catch (CModelException e) 
    	{
			SDKSupportPlugin.error(e);
			return null;
    	}
	}
	/**
	 * Builds the full child list; with no non-pattern filters any child counts, otherwise at least
	 * one child must pass every such filter. Example: two filters and three children of which only
	 * one passes both gives true. PatternFilter instances are left out of this check.
	 */
	@Override
	public boolean hasChildren(Object element) 
	{
		List<Object> childs = Arrays.asList(getChildren(element));
		List<ViewerFilter> filters = Arrays.stream(getViewer().getFilters()).filter(filter->!(filter instanceof PatternFilter)).collect(Collectors.toList());
		
		if(filters.isEmpty())
		{
			if(childs.size()>0)
				return true;
			return false;
		}
		else
		{
			Integer childFilterCounter = 0;

			for (Object child : childs) 
			{
				int passFilterCount = 0;
				for(ViewerFilter filter : filters)
				{
					// Filters are called with a null parent element.
					if(filter.select(getViewer(), null, child))
					{
						passFilterCount++;
					}
				}
				
				if(passFilterCount == filters.size())
				{
					childFilterCounter++;
				}
			}
			if(childFilterCounter > 0)
			{
				return true;
			}
		}		
		
		return false;			
	}
	
	/**
	 * Nested references that contain a file accepted by headersMatcher are regrouped, header
	 * translation units are listed directly, and all other children are dropped; create reuses
	 * extRefMap entries.
	 */
	private ICElement [] getIncRefChildren(IIncludeReference incRef)
	{
		return getRefChildren(incRef, new IRefWrapper<IIncludeReference>()
		{
			@Override
			public IIncludeReference create(IPath base, ICElement element)
			{
				IIncludeReference ref = (IIncludeReference)element;
				RefKey key = RefKey.create(base, ref);
				IExtendedIncludeReference extRef = extRefMap.get(key);
						
				if(extRef==null)
				{
					extRef = new ExtendedIncludeRef(base, ref);
					extRefMap.put(key, extRef);
				}
				return extRef;
			}

			@Override
			public boolean acceptRef(ICElement ref)
			{
				if((ref instanceof IExtendedIncludeReference) && contains(ref, SDKSupportPlugin.headersMatcher))
					return true;
				return false;
			}

			@Override
			public boolean accept(ICElement element)
			{
				if ((element instanceof ITranslationUnit) && ((ITranslationUnit)element).isHeaderUnit())
					return true;
				return false;
			}
		});
	}
	
	/**
	 * Walks baseRef's children: accepted references are unwrapped and grouped under baseRef's path
	 * with a fresh segment map, accepted elements are added as is, and the result is sorted.
	 */
	private <R extends IParent & ICElement> ICElement[] getRefChildren(R baseRef, IRefWrapper<R> wrapper)
	{
		List<ICElement> refChildren = new ArrayList<>();
		try
		{
			IPath path = baseRef.getPath();
			Map<String, IExtendedIncludeReference> segments = new HashMap<>();
			for(ICElement element : baseRef.getChildren())
	    	{
	    		if(wrapper.acceptRef(element))
	    		{
					IIncludeReference ref = ((IExtendedIncludeReference)element).get();
					// With an empty header list, a reference whose path equals the base
					// contributes no children, since the header filter in processIncludeReference
					// then rejects everything.
					processIncludeReference(ref, path, refChildren, segments, new ArrayList<>(), new IExtendedInculdeReferenceCreator()
					{
						
						@Override
						public IExtendedIncludeReference create(IPath path, IIncludeReference ref)
						{
							return (IExtendedIncludeReference)wrapper.create(path, ref);
						}
					});
	    		}	
	    		else if(wrapper.accept(element))
	    		{
					refChildren.add(element);
	    		}
	    	}
		}
		catch (CModelException e) 
    	{
			SDKSupportPlugin.error(e);
    	}
		return sortToArray(refChildren);
	}
	
	/**
	 * Walks the file tree under the element's OS path and stops at the first file the matcher
	 * accepts; the one-element array lets the anonymous visitor set the result, and an I/O error
	 * is logged with the result found so far returned.
	 */
	private <T extends ICElement> boolean contains(T ref, PathMatcher matcher)
	{
		final boolean[] found = new boolean[1];
		final Path root = Paths.get(ref.getPath().toOSString());
        try 
        {
			Files.walkFileTree(root, new SimpleFileVisitor<Path>()
			{
			    @Override
			    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException 
			    {
			        if (matcher.matches(file)) 
			        {
			        	found[0] = true;
			            return FileVisitResult.TERMINATE;
			        }
			        return FileVisitResult.CONTINUE;
			    }
			});
		} 
        catch (IOException e) 
        {
        	SDKSupportPlugin.error(e);
		}
        return found[0];
	}
	
	
	/**
	 * Sorts in place with directories before files, then by path string within each group; each
	 * comparison checks the file system, so for example directory /sdk/b sorts before file
	 * /sdk/a.h.
	 */
	private ICElement[] sortToArray(List<ICElement> list)
	{
		if(!list.isEmpty())
		{
			Collections.sort(list, new Comparator<ICElement>()
	        {
	            @Override
	            public int compare(ICElement o1, ICElement o2)
	            {
					boolean isDir1 = o1.getPath().toFile().isDirectory();
					boolean isDir2 = o2.getPath().toFile().isDirectory(); 
					String path1 = o1.getPath().toString();
					String path2 = o2.getPath().toString();
					
					if((isDir1&&isDir2) || (!isDir1 && !isDir2))
					{
						return path1.compareTo(path2);
					}
					else
					{
						return isDir1 ? -1: 1;
					}
	            }
	        });
		}
		return list.toArray(new ICElement[list.size()]);
	}
	
	//set list remove duplicates
	private void processIncludeReference(IIncludeReference ref, IPath path, List<ICElement> children, Map<String, IExtendedIncludeReference> segments, List<IExtendedPath> headers, IExtendedInculdeReferenceCreator creator) throws CModelException
	{
		if(ref.getPath().equals(path))
		{
			// Collecting to a Set adds each matching child once per call, in no set order.
			children.addAll(Arrays.stream(getIncRefChildren(ref)).filter(incRefChild->headers.contains(incRefChild.getPath())).collect(Collectors.toSet()));
			return;
		}
		
		String first = ref.getPath().makeRelativeTo(path).segment(0);
		// Only the first reference per segment creates a top-level child.
		if(!segments.containsKey(first))
		{
			IExtendedIncludeReference extRef = creator.create(path, ref);
			segments.put(first, extRef);
			children.add(extRef);
		}
		IExtendedIncludeReference extRef = segments.get(first);
		IPath parent = extRef.getPath();
		if(ref.getPath().equals(parent))
		{
			extRef.addAll(ref.getChildren());
		}
		else
		{
			IExtendedIncludeReference child = creator.create(parent, ref);
			extRef.add(child);
		}
	}
}
