package com.elnerix.s32ds.cross.sdk.ui.internal;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the SDK tables, whose input is the list of SDKs to show.
 */
public class SDKPageContentProvider {

	private SDKPageContentProvider() {
	}

	public static IStructuredContentProvider getStructuredContentProvider() {
		return ArrayContentProvider.getInstance();
	}

	/**
	 * For a virtual table: a row is filled from the input list when it is shown.
	 */
	public static ILazyContentProvider getLazyContentProvider(TableViewer viewer) {
		return new ILazyContentProvider() {
			private List<?> sdks = Collections.emptyList();

			@Override
			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
				sdks = newInput instanceof List ? (List<?>) newInput : Collections.emptyList();
			}

			@Override
			public void updateElement(int index) {
				if (index < sdks.size()) {
					viewer.replace(sdks.get(index), index);
				}
			}
		};
	}
}
