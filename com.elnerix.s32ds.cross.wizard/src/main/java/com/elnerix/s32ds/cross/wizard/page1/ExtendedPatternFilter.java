/*
 * Extends the workbench PatternFilter so an element also matches when its direct parent does, and
 * so a case-insensitive substring of the text counts as a match besides the superclass's word
 * rules.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

public class ExtendedPatternFilter extends PatternFilter {
	/**
	 * Kept here so getPattern can hand wordMatches the raw pattern text.
	 */
	private String pattern = "";	//$NON-NLS-1$
	
	@Override
	public void setPattern(final String patternString) {
		this.pattern = patternString;
		super.setPattern(patternString);
	}
	
	public String getPattern() {
		return pattern;
	}

	@Override
	protected boolean isLeafMatch(final Viewer viewer, final Object element) {
		if (super.isLeafMatch(viewer, element)) {
			return true;
		}
		// The viewer must be a TreeViewer with an ITreeContentProvider; only the direct parent is
		// tried, not ancestors further up.
		final ITreeContentProvider contentProvider = (ITreeContentProvider) ((TreeViewer) viewer).getContentProvider();
		final Object parent = contentProvider.getParent(element);
		if (parent != null) {
			return super.isLeafMatch(viewer, parent);
		} else {
			return false;
		}
	}

	@Override
	protected boolean wordMatches(final String text) {
		if (text != null && text.toLowerCase().contains(getPattern().toLowerCase())) {
			return true;
		}
		return super.wordMatches(text);
	}
}
