package com.elnerix.s32ds.cdt.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/*
 *   A node whose children are not computed up front but fetched
 * on demand, when the node is expanded.
 */
public interface IDeferredLoading {
	boolean isLoaded();
	/**
	 * Children may arrive through the collector in batches as well as through the returned array.
	 */
	Object[] fetchDeferredChildren(Object object, ICollector collector, IProgressMonitor monitor);
	boolean isContainer();
	ISchedulingRule getRule(Object object);
	
	public interface ICollector {
		public void add(Object child, IProgressMonitor monitor);
		public void add(Object[] children, IProgressMonitor monitor);
		public void done();
	}
	
	/**
	 * Discards every child, for callers that only use the array returned by fetchDeferredChildren.
	 */
	public class NullCollector implements ICollector {
		@Override
		public void add(Object child, IProgressMonitor monitor) {
			//	always empty
		}
		
		@Override
		public void add(Object[] children, IProgressMonitor monitor) {
			//	always empty
		}
		
		@Override
		public void done() {
			
		}
	}
}
