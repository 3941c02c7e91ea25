/*
 * Wraps one CDT include reference so it can be shown under another folder. Identity, paths,
 * resources, adapters and model links all come from the wrapped reference. The children are a
 * separate list, filled through add and addAll. getRelativePath and that list are the only things
 * the wrapper adds, so callers fill the children before the tree reads them.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICElementVisitor;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IIncludeEntry;
import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * An include reference shown below a higher level folder: it answers as the wrapped reference,
 * but its children are the elements added to it and its label path is relative to the base.
 */
public class ExtendedIncludeRef implements IExtendedIncludeReference {

	/**
	 * Folder that getRelativePath measures from; set once and never changed.
	 */
	private final IPath base;
	private final IIncludeReference ref;
	/**
	 * Children in insertion order, kept free of duplicates by add.
	 */
	private final List<ICElement> children = new ArrayList<>();

	public ExtendedIncludeRef(IPath base, IIncludeReference ref) {
		this.base = base;
		this.ref = ref;
	}

	@Override
	public IIncludeReference get() {
		return ref;
	}

	@Override
	public IPath getRelativePath() {
		// For base /w/sdk and a reference at /w/sdk/drivers/inc the result is drivers/inc.
		return ref.getPath().makeRelativeTo(base);
	}

	@Override
	public void add(ICElement celement) {
		// Duplicates are found with equals, so adding the same element twice keeps one entry in
		// its first position.
		if (!children.contains(celement)) {
			children.add(celement);
		}
	}

	@Override
	public void addAll(ICElement[] celements) {
		Arrays.stream(celements).forEach(this::add);
	}

	@Override
	public ICElement[] getChildren() {
		// A new array on each call, so changing it leaves the child list as it is.
		return children.toArray(new ICElement[0]);
	}

	@Override
	public List<ICElement> getChildrenOfType(int type) {
		return children.stream().filter(c -> c.getElementType() == type).collect(Collectors.toList());
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public IIncludeEntry getIncludeEntry() {
		return ref.getIncludeEntry();
	}

	@Override
	public IPath getAffectedPath() {
		return ref.getAffectedPath();
	}

	@Override
	public boolean isOnIncludeEntry(IPath path) {
		return ref.isOnIncludeEntry(path);
	}

	@Override
	public boolean exists() {
		return ref.exists();
	}

	@Override
	public ICElement getAncestor(int ancestorType) {
		return ref.getAncestor(ancestorType);
	}

	@Override
	public String getElementName() {
		return ref.getElementName();
	}

	@Override
	public int getElementType() {
		return ref.getElementType();
	}

	@Override
	public ICModel getCModel() {
		return ref.getCModel();
	}

	@Override
	public ICProject getCProject() {
		return ref.getCProject();
	}

	@Override
	public ICElement getParent() {
		return ref.getParent();
	}

	@Override
	public IPath getPath() {
		return ref.getPath();
	}

	@Override
	public URI getLocationURI() {
		return ref.getLocationURI();
	}

	@Override
	public IResource getUnderlyingResource() {
		return ref.getUnderlyingResource();
	}

	@Override
	public IResource getResource() {
		return ref.getResource();
	}

	@Override
	public boolean isReadOnly() {
		return ref.isReadOnly();
	}

	@Override
	public boolean isStructureKnown() {
		// Always true, even before any child is added.
		return true;
	}

	@Override
	public void accept(ICElementVisitor visitor) throws CoreException {
		// The visitor sees this wrapper before its children, and a false answer skips all of them;
		// each child then decides its own descent.
		if (visitor.visit(this)) {
			for (ICElement child : children) {
				child.accept(visitor);
			}
		}
	}

	@Override
	public String getHandleIdentifier() {
		return ref.getHandleIdentifier();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return ref.getAdapter(adapter);
	}
}
