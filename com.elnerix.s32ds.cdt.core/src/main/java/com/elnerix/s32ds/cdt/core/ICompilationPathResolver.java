/*
 * Maps a reported path for a project to another path; null means no match.
 */
package com.elnerix.s32ds.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface ICompilationPathResolver {
	IPath resolve(IPath path, IProject project);
}
