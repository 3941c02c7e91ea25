/*
 * A path that carries copy instructions (copy flag, destination subpath, rename target, public,
 * open and prefix flags) on top of an Eclipse Path, created only through fromOSString after macro
 * substitution. matchedChildren lists the entries of this directory accepted by a PathMatcher and
 * an optional IFileFilter, drops null, missing, unreadable or unlistable entries, sorts folders
 * first and then by absolute path, and wraps each entry as a new ExtendedPath. Results are cached
 * per matcher, with separate caches for recursive and plain lookups. A static silent flag, shared
 * by all instances, suppresses some of the log messages written during listing and sorting.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.IFileFilter;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;

public class ExtendedPath extends Path implements IExtendedPath {

	/**
	 * used to compare two file paths (folders first, then by absolute path)
	 *
	 */
	private static class LocalComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {

			// XOR is true when exactly one side is a directory, and then the directory gets -1 so
			// it sorts first; for example, directory "/b" against file "/a" gives -1 despite the
			// name order. Two directories or two files are compared by their absolute path
			// strings.
			return o1.isDirectory() ^ o2.isDirectory() ? ( o1.isDirectory() ? -1 : 1 ) :
				( o1.getAbsolutePath().compareTo(o2.getAbsolutePath()) );
		}
	}



	/**
	 * Static, so it affects every instance; it hides only the sort-failure and
	 * unlistable-directory logs, while the removal log in filterOutNulls is always written.
	 */
	private static boolean silentMode = false;


	/**
	 * from OS string
	 */
	public static IExtendedPath fromOSString(String pathString, boolean isDirectory) {
		// Short form: no copy, no copy path, no rename, not public and not opened.
		return fromOSString(pathString, false, null, null, Boolean.FALSE, Boolean.FALSE, isDirectory);
	}


	/**
	 * from OS string
	 */
	public static IExtendedPath fromOSString(String pathString, boolean isCopy, String copyPath, String renameTo,
			Boolean isPublic, Boolean toOpen, boolean isDirectory) {

		//substitute the macros in the path
		pathString = SDKSupportPlugin.performStringSubstitution(pathString, null);

		// The path is built from the substituted string, so the stored segments hold the expanded
		// macro values.
		IExtendedPath path = new ExtendedPath(pathString, isCopy, copyPath, isDirectory);
		// A null Boolean flag counts as false.
		path.setOpen(toOpen == null ? false : toOpen.booleanValue());
		path.setPublic(isPublic == null ? false : isPublic.booleanValue());
		path.setRenameTo(renameTo);

		return path;
	}



	private final boolean isDir; //is directory?
	private boolean isCopy;      //is copy?
	private boolean isOverride;  //is it overridden?
	private String  copyPath;    //the path inside destination to copy the file to
	private boolean isPublic = false; //should we mark the file as public?
	private boolean toOpen = false;   //should the file be opened?
	private String  renameTo = null;  //the name for the rename
	private boolean hasPrefix = true; //is prefix needed in the file full name?

	/**
	 * Keyed by the matcher instance only; the filter is not part of the key, so a second call with
	 * the same matcher returns the first call's array whatever filter it passes. Entries are never
	 * removed in this class, so later calls return the listing taken at the first call.
	 */
	private final Map<PathMatcher, IExtendedPath[]> matchedPlainCache = new HashMap<PathMatcher, IExtendedPath[]>();
	private final Map<PathMatcher, IExtendedPath[]> matchedRecursiveCache = new HashMap<PathMatcher, IExtendedPath[]>();

	/**
	 * Private; the only caller is fromOSString, so every instance has gone through macro
	 * substitution.
	 */
	private ExtendedPath(String fullPath, boolean isCopy, String copyPath, boolean isDir) {
		super(fullPath);

		setCopy(isCopy);
		setCopyPath(copyPath);

		this.isDir = isDir;
	}


	@Override
	public boolean isCopy() {
		return isCopy;
	}


	@Override
	public void setCopy(boolean isCopy) {
		this.isCopy = isCopy;
	}


	@Override
	public boolean isOverride() {
		return isOverride;
	}


	@Override
	public void setOverride(boolean isOverride) {
		this.isOverride = isOverride;
	}

	@Override
	public String copyPath() {
		return copyPath;
	}

	@Override
	public void setCopyPath( String copyPath ) {
		// An empty copy path is stored as null, so copyPath() and toString() treat "" the same as
		// no copy path.
		if( copyPath != null && copyPath.isEmpty() ) {
			copyPath = null;
		}
		this.copyPath = copyPath;
	}


	@Override
	public IExtendedPath[] matchedChildren(PathMatcher matcher, boolean recursive, IFileFilter filter) {

		IExtendedPath[] result = null;
		if (recursive) {
			result = matchedRecursiveCache.get(matcher);
		} else {
			result = matchedPlainCache.get(matcher);
		}

		// An empty result is a non-null array, so empty listings are cached too and the directory
		// is not read again.
		if (result == null) {
			List<IExtendedPath> toProcess = new ArrayList<IExtendedPath>();
			File asFile = toFile();
			// Only a path that exists and is not a regular file is listed; a file or a missing
			// path yields an empty array, which is still cached.
			if (!asFile.isFile() && asFile.exists()) {

				File[] files = listFiles(matcher, recursive, filter);
				// File.listFiles returns null when the directory cannot be read; filterOutNulls
				// turns that into an empty array.
				File[] list = filterOutNulls( files );

				try {
					Arrays.sort(list, new LocalComparator());
				} catch (Exception e) {
					// When the sort fails, the failure is logged and the list is used in whatever
					// order it has.
					if (!silentMode)
						SDKSupportPlugin.log(String.format(Messages.ExtendedPath_exception_sort, e.getMessage()));
				}


				for (File f: list) {
					// Each child is a fresh ExtendedPath with default flags; the copy settings of
					// this path are not passed on.
					toProcess.add(fromOSString(f.getAbsolutePath(), f.isDirectory()));
				}
			}

			result = toProcess.toArray(new IExtendedPath[0]);


			if (recursive) {
				matchedRecursiveCache.put(matcher, result);
			} else {
				matchedPlainCache.put(matcher, result);
			}
		}

		return result;
	}


	private static final File[] EMPTY_FILES = new File[0];
	private static File[] filterOutNulls( File[] src ) {
		// Null or empty input returns one shared empty array rather than allocating a new one.
		if( src == null || src.length == 0 )
			return EMPTY_FILES;

		List<File> lst = new ArrayList<File>();

		for( File f: src ) {

			//File.canRead() - if called on directory, it will check if it can list() on it
			//if a dead link:  exists() = false    isFile() = false     canRead() = false
			if( f == null || !f.exists() || !f.canRead() ||  //filtering our dead links and files that we can't read
					(f.isDirectory() && f.listFiles() == null) ) {
				// This log ignores silentMode; a null entry is logged as "null" by string
				// concatenation.
				SDKSupportPlugin.log(Messages.ExtendedPath_removed + f);
				continue;
			}

			lst.add(f);
		}

		return lst.toArray(new File[lst.size()]);
	}


	/**
	 * Only the immediate children of this directory are returned. With recursive set, a child
	 * directory is also accepted when any descendant would match; for example, with glob "*.c",
	 * directory "src" holding "a.c" is returned although "src" itself does not match.
	 */
	private File[] listFiles(final PathMatcher matcher, final boolean recursive, final IFileFilter filter) {

		return toFile().listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				// A null matcher accepts every child and skips the filter as well.
				if (matcher == null)
					return true;

				boolean additional = filter == null ? true : filter.accept(file);
				java.nio.file.Path p = Paths.get(file.getAbsolutePath());

				// && binds tighter than ||, so the filter applies only to the match branch and not
				// to a directory let through for its descendants. Matching is tried on the file
				// name first, then on the full absolute path.
				if (file.isDirectory() && recursive && acceptChildren(file) ||
					(matcher.matches(p.getFileName()) || matcher.matches(p)) && additional) {

					return true;
				}

				return false;
			}


			private boolean acceptChildren(File dir) {

				// Calls accept on each child, so the search goes depth first through nested
				// directories and stops at the first accepted descendant.
				File[] files = dir.listFiles();
				if (files != null) {
					for (File f: files) {
						if (accept(f)) {
							return true;
						}
					}
				}
				else {
					// A directory that cannot be listed counts as having no matching children.
					if (!silentMode)
						SDKSupportPlugin.log(String.format(Messages.ExtendedPath_list_is_null, dir.getAbsolutePath()));
				}

				return false;
			}
		});
	}


	@Override
	public String renameTo() {
		return renameTo;
	}

	@Override
	public void setRenameTo(String renameTo) {
		this.renameTo = renameTo;
	}


	@Override
	public boolean isPublic() {
		return isPublic;
	}

	@Override
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	@Override
	public boolean toOpen() {
		return toOpen;
	}

	@Override
	public void setOpen(boolean toOpen) {
		this.toOpen = toOpen;
	}


	@Override
	public String toString() {
		// Each flag is appended only when set, and rename and copy path only when non-null.
		return new StringBuilder("[")
				.append(toOSString())
				.append(isCopy ? " COPY" : "")
				.append(isPublic() ? " PUB" : "")
				.append(toOpen() ? " OPEN" : "")
				.append(  renameTo() != null ? new StringBuilder(" REN:").append(renameTo).toString() : ""  )
				.append(  copyPath() != null ? new StringBuilder(" COPY_PATH: ").append(copyPath()).toString() : ""  )
				.append(hasPrefix() ? "" : "NO PREFIX")
				.append("]")
				.toString();
	}



	public static void setSilentMode(boolean mode) {
		silentMode = mode;
	}

	public static boolean getSilentMode() {
		return silentMode;
	}


	@Override
	public boolean isDirectory() {
		// Fixed at construction from the caller's value; it is not checked against the disk.
		return this.isDir;
	}


	@Override
	public boolean hasPrefix() {
		return hasPrefix;
	}


	@Override
	public void setHasPrefix(boolean hasPrefix) {
		this.hasPrefix = hasPrefix;
	}

}
