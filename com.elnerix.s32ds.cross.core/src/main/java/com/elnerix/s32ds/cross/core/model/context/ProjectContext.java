/*
 * Base for contexts tied to one generated Eclipse project. It holds the IProject once assigned,
 * plus a list of related project contexts that ProcessorContext searches when matching projects
 * and collecting results. It is a leaf with no children; subclasses supply naming and
 * enabled-by-default behaviour.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.model.data.ObjectData;
import com.elnerix.s32ds.cross.core.model.registry.ContextDefinition;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

public abstract class ProjectContext extends AbstractContext {

	private IProject project;
	/**
	 * Kept free of repeats by addRelatedContext and exposed only as a read-only view.
	 */
	private final List<ProjectContext> relatedContexts = new ArrayList<ProjectContext>();

	public ProjectContext(ObjectData rootData, ContextDefinition contextDefinition,
			List<ContextPart> insertionParts, AbstractContext parent, ModelRegistry registry) {

		super(rootData, //
				contextDefinition, //
				insertionParts, //
				registry, //
				parent);
	}

	public abstract String getProjectBaseName();

	public abstract String getProjectName();
	
	public abstract String getSuffix();

	public abstract boolean isEnabledByDefault();

	@Override
	public List<AbstractContext> getChildren() {
		// A leaf: it never has child contexts.
		return Collections.EMPTY_LIST;
	}

	@Override
	public AbstractContext getMainChildContext() {
		return null;
	}

	/**
	 * Null until setProject is called; callers such as getProjectsFromContexts skip such contexts.
	 */
	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public List<ProjectContext> getRelatedContexts() {
		return Collections.unmodifiableList(relatedContexts);
	}

	/**
	 * Duplicate check uses equals, so adding the same context twice has no effect.
	 */
	public void addRelatedContext(ProjectContext context) {
		if (!relatedContexts.contains(context)) {
			relatedContexts.add(context);
		}
	}

	/**
	 * Removes the first equal entry; an absent context is a no-op.
	 */
	public void removeRelatedContext(ProjectContext context) {
		relatedContexts.remove(context);
	}
}
