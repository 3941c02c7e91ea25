package com.elnerix.s32ds.cross.sdk;

import java.nio.file.PathMatcher;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;

/**
 * Path extended with couple of fields important for NPW  
 */
public interface IExtendedPath extends IPath {
	/**
	 * Copy the whole directory or file to the local output
	 * @return
	 */
	boolean isCopy();
	/**
	 * Copying affects only the local output. isOverride separately decides whether a file that was
	 * already copied is replaced.
	 */
	void setCopy(boolean copy);
	
	/**
	 * Anything that is different from default means the user interference  
	 * 
	 * @return true means replace a file that was already copied  
	 */
	boolean isOverride();
	void setOverride(boolean override);
	
	/**
	 * Replace the path with another path when copy to the output  
	 * @return
	 */
	String copyPath();
	void setCopyPath(String copyPath);
	
	/**
	 * Returns the children accepted by both fileMatcher and filter. includeFolders controls
	 * whether directories may appear among them.
	 */
	IExtendedPath[] matchedChildren(final PathMatcher fileMatcher, final boolean includeFolders, IFileFilter filter);
	
	/**
	 * Replace the path with another path when open in the user dialog  
	 * @return
	 */
	String renameTo(); // Get the path to replace
	void setRenameTo(String rTo);
	
	/**
	 * Directories and files are not exposed to the user - just they are silently copied  
	 * @return
	 */
	boolean isPublic();
	void setPublic(boolean isPublic);
	
	/**
	 *  Mark the file to be opened within the IDE
	 *  Pay attention: Not every file can be opened within the S32DS.
	 *                 That just means if possible it will be opened  
	 */
	boolean toOpen();
	void setOpen(boolean open);
	
	boolean isDirectory();
	
	/**
	 * Testing if done on root path... we don't want to modify it by prefix
	 */
	boolean hasPrefix();
	void setHasPrefix(boolean hasPrefix);
	
	/**
	 * Named list type for extended paths. serialVersionUID is fixed because ArrayList is
	 * Serializable.
	 */
	public static class PathList extends ArrayList<IExtendedPath> {
		private static final long serialVersionUID = 1L;
	};
}
