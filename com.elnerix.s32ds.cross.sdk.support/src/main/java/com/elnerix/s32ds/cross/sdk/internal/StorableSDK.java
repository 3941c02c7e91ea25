/*
 * Fills this SDK's root container and toolchains from a sources.xml description in a local folder,
 * then records the result. setLocalPath checks the folder and clears the root. It loads
 * sources.xml and picks the entry whose name and version equal this SDK's. copyLists, copyHolder
 * and updatePaths copy that entry's path lists, prefixing with the folder any path not already
 * under it. saveVars then creates an environment and stores this SDK's XML in configuration-scope
 * preferences. When no entry matches, the mismatch is logged and, if a shell was given, an error
 * dialog is scheduled on the UI thread.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.TCHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.WorkbenchJob;

public abstract class StorableSDK extends ContributedSDK {
	private static final String SDK_NOT_FOUND = Messages.StorableSDK_NOT_FOUND;
	/**
	 * Preference key prefix; saveVars appends name, underscore and version, so name "A" with
	 * version "2.1" is stored under "GIT_FILES.A_2.1".
	 */
	public static final String GIT_FILES_PREF = "GIT_FILES."; //$NON-NLS-1$
	
	public StorableSDK(SDKHeader head, TCHolder root, IFilterOptions filterOptions, TCHolder[] hs) {
		super(head, root, filterOptions, hs);
	}
	
	/**
	 * Copy content of the given SDK into the root container and toolchains,
	 * resolving relative paths against the given path.
	 */
	protected void copyLists(ISDK src, String path, boolean isDir){
		// The cast requires src to be an AbstractSDK, because its root and toolchains fields are
		// read directly; any other ISDK throws ClassCastException.
		AbstractSDK absSdk = ((AbstractSDK) src);
		IExtendedPath extPath = ExtendedPath.fromOSString(path,isDir);
		this.copyHolder(absSdk.root, this.root, extPath);
		// The toolchain array is shared with src, so each copyHolder call below gets the same
		// holder as source and destination; updatePaths copes by reading from a snapshot.
		this.toolchains = absSdk.toolchains;
		if(toolchains!=null){
			for (int i=0; i<toolchains.length; i++) {
				this.copyHolder(absSdk.toolchains[i], this.toolchains[i], extPath);
			}
		} else {
			// A null array becomes an empty one, so code reading toolchains later can loop over
			// zero elements instead of checking for null.
			this.toolchains = new TCHolder[0];
		}
	}

	/**
	 * Set path to original folder.
	 * @return null on success, otherwise "Empty" or "Bad"
	 */
	public String setLocalPath(String path, Shell shell) {
		// The result stays "Bad" unless a matching entry is found and copied, so a readable folder
		// without sources.xml also reports "Bad".
		String res = "Bad"; //$NON-NLS-1$
		if(path==null || path.isEmpty()) return "Empty";   //$NON-NLS-1$
		File sdkDir = new File(path);
		// The folder must exist, be a directory and contain at least one entry; otherwise nothing
		// is cleared or changed.
		if(!(sdkDir.exists() && sdkDir.isDirectory() && 
				sdkDir.list().length>0)) return res;
		// The root is cleared before sources.xml is even looked for, so a call that passes the
		// folder checks but finds no match still leaves the root empty.
		root.clear();
		File sourcesFile = new File(sdkDir, "sources.xml"); //$NON-NLS-1$
		if(sourcesFile.exists() && sourcesFile.canRead()) {
			List<ISDK> sdks = AbstractSDK.load(sourcesFile, 1);
			if(sdks.size()>0){
				for (ISDK sdk : sdks) {
					// Both name and version must be equal; the break makes the first matching
					// entry win if several qualify.
					if(sdk.getName().equals(this.getName()) && sdk.getVersion().equals(this.getVersion())){
						// isDirectory() is always true at this point, having been checked above,
						// so the path is treated as a directory.
						copyLists(sdk, path, sdkDir.isDirectory());
						saveVars(sourcesFile.getParent());
						res = null;
						break;
					}
				}
				// Reached only when sources.xml held at least one SDK; an empty description
				// returns "Bad" with no log or dialog.
				if(res!=null) {
					final String msg = String.format(Messages.StorableSDK_NO_DESCRIPTION 	
							+ Messages.StorableSDK_USE_BROWSE, this.getName(), this.getVersion(), path);
					SDKSupportPlugin.log(msg);
					if(shell!=null) {
		            	// The dialog is shown through a WorkbenchJob so that it runs on the UI
		            	// thread; schedule() returns at once, so "Bad" is returned before the
		            	// dialog opens.
		            	new WorkbenchJob("error message") { //$NON-NLS-1$
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								Status st = new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueIdentifier(),
			                			1, SDK_NOT_FOUND, null);				
			            		ErrorDialog.openError(shell, SDK_NOT_FOUND, msg, st);
			            		return Status.OK_STATUS;						
							}
		                }.schedule();
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * @param path to which the sdk variable should be set
	 */
	private void saveVars(String path) {
		// Errors from environment creation, serialization or flushing are reported via
		// SDKSupportPlugin.error and not thrown, so setLocalPath still returns null.
		try {
			SDKSupportPlugin.createEnvironment(this.getName(), this.getVersion(), false, false, path, this.getDescription());
			List<ISDK> sdkList = new ArrayList<ISDK>();
			sdkList.add(this);
			// Only this SDK is serialized, so the stored XML holds just its own description with
			// the freshly copied paths.
			String xml = AbstractSDK.getSDKsString(sdkList);
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(SDKSupportPlugin.getUniqueIdentifier());
			prefs.put(GIT_FILES_PREF + this.getName()+'_'+this.getVersion(), xml);
			prefs.flush();
		} catch (Exception e) {
			SDKSupportPlugin.error(e);
		}
	}

	/**
	 * Copy lists of IExtendedPath
	 */
	private void copyHolder(TCHolder src, TCHolder dst, IExtendedPath path) {
		// Each list is rebuilt by updatePaths, which empties the destination first, so lists
		// copied from src replace the old contents of dst.
		updatePaths(src.srcs, dst.srcs, path, true);
		// headers and binaries are resources of the holder, symbols its symbols holder
		List<IExtendedPath> headers = new ArrayList<>();
		List<IExtendedPath> binaries = new ArrayList<>();
		updatePaths(src.getHeaderPaths(), headers, path, true);
		// Binaries come back as an array and are wrapped in a list to fit updatePaths.
		updatePaths(Arrays.asList(src.get(TCHolder.T_BINARY)), binaries, path, true);
		dst.setPaths(headers, TCHolder.T_HEADER);
		dst.addPaths(binaries, TCHolder.T_BINARY);
		dst.setSymbolsHolder(src.getSymbolsHolder());
		updatePaths(src.oths, dst.oths, path, true);
		
		updatePaths(src.ldfs, dst.ldfs, path, false);
		updatePaths(src.srcs, dst.srcs, path, false);
	}
	
	private void updatePaths(List<IExtendedPath> src, List<IExtendedPath> dst, IExtendedPath sdkRootPath, boolean update) {
		// dst is emptied first, so each call replaces its contents instead of adding to them; src
		// is read from a copy, since it may be dst itself.
		List<IExtendedPath> srcPaths = new ArrayList<>(src);
		dst.clear();
		for (IExtendedPath p : srcPaths) {
			// Paths already under the SDK folder are kept as they are; for example, with folder
			// /opt/sdk, "inc" becomes "/opt/sdk/inc", keeping its copy, rename, public, open and
			// directory flags.
			if(!sdkRootPath.isPrefixOf( p )){
				IExtendedPath newPath = ExtendedPath.fromOSString(
						sdkRootPath.append(p).toOSString(),
						p.isCopy(),  p.copyPath(), p.renameTo(),
						p.isPublic(), p.toOpen(), p.isDirectory() );
				dst.add(newPath);
			} else {
				dst.add(p);
			}
		}
	}
}
