/*
 * Supplies a two-level tree to a JFace viewer: the model's families at the top and, under each,
 * its processors that pass the given predicate, sorted by name. The viewer input is ignored, since
 * top elements are always read from the context model.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.context.GeneralContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class FilteredContentProvider implements ITreeContentProvider {


	private final GeneralContext context;
	private final Predicate<ProcessorData> filterFunction;

	/**
	 * Without a predicate every processor of a family is shown.
	 */
	public FilteredContentProvider(GeneralContext context) {
		this(context, p -> true);
	}

	public FilteredContentProvider(GeneralContext context, Predicate<ProcessorData> filterFunction) {
		this.filterFunction = filterFunction;
		this.context = context;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Every family reports children even when the predicate removes all of them, so a family
		// may look expandable yet open to nothing.
		return element instanceof FamilyData;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof ProcessorData) {
			return ((ProcessorData)element).getFamily();
		}
		if (element instanceof FamilyData) {
			// A family's parent is the family list itself, the same list the composite sets as
			// input.
			return context.getModel().getFamilies();
		}
		return null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		List<FamilyData> families = context.getModel().getFamilies();
		return families.toArray(new FamilyData[families.size()]);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof FamilyData) {
			return ((FamilyData)parentElement).getProcessors().stream()
				.filter(filterFunction)
				.sorted(Comparator.comparing(ConfigurationData::getName))
				.toArray();
		}
		// Processors and any other element are leaves.
		return new ProcessorData[0];
	}

}
