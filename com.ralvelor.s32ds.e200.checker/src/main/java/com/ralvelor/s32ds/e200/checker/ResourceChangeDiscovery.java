/*
 * Runs a regular-expression text search over the files under one resource that match the given
 * name patterns. It returns, per file, one ReplaceEdit per match that would swap the match for the
 * given text. Callers pass empty text to learn only where the matches are.
 */
package com.ralvelor.s32ds.e200.checker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.text.edits.ReplaceEdit;

public class ResourceChangeDiscovery {
	
	public static HashMap<IFile, List<ReplaceEdit>> findInResource(
		    final IResource project, final String[] fileNamePatterns,
		    final String search, final String replace, IProgressMonitor pm) {

	    HashMap<IFile, List<ReplaceEdit>> result = new HashMap<IFile, List<ReplaceEdit>>();
	    IResource[] roots = new IResource[] { project };
	    // The false flag leaves derived resources out of the scope.
	    FileTextSearchScope scope = FileTextSearchScope.newSearchScope(roots,
	        fileNamePatterns, false);
	    
	    // MULTILINE lets ^ match at each line start, which the anchored linker patterns need.
	    Pattern pattern = Pattern.compile(search, Pattern.MULTILINE);
	    TextSearchRequestor searchRequest = new TextSearchRequestor() {
	      @Override
	      public boolean acceptPatternMatch(TextSearchMatchAccess matchAccess)
	          throws CoreException {
	        IFile file = matchAccess.getFile();
	        // A file's list is created on its first match and later matches are appended, so files
	        // without matches never appear as keys.
	        List<ReplaceEdit> changes = result.get(file);
	        if (changes == null) {
	          changes = new ArrayList<ReplaceEdit>();
	        }
	        ReplaceEdit edit = new ReplaceEdit(matchAccess.getMatchOffset(),
	            matchAccess.getMatchLength(), replace);
	        changes.add(edit);
	        result.put(file, changes);
	        return true;
	      }
	    };

	    TextSearchEngine.create().search(scope, searchRequest, pattern, pm);
	    return result;
	  }
}
