/*
 * Inserts a template section into a linker script on disk. run reads the marker's "Type linker
 * section" attribute as the name of a template under the plug-in's "update/" folder and resolves
 * it to a local file. It then finds the memory region named after ">" on the first such line after
 * the "*(.init)" line. Each "REGION" in the template becomes that name, and the template lines are
 * inserted into the script, which is written back and refreshed in the workspace. Failures are
 * shown in an error dialog. A batch runs as one workspace operation.
 */
package com.ralvelor.s32ds.e200.resolution;

import com.ralvelor.s32ds.e200.checker.LinkerReplaceData;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;
import org.osgi.framework.Bundle;

public class LinkerSectionsQuickFix extends WorkbenchMarkerResolution {
	private static final String REGION = "REGION";
	private static final String LINKER_EXT = "ld";
	private static final String BUNDLE_ID = "com.ralvelor.s32ds.e200.checker";
	private static final String ERROR_DIALOG_TITLE = "Error dialog";
	private String label;
	private IMarker selectedMarker;

	public LinkerSectionsQuickFix(final String label, IMarker marker) {
		this.label = label;
		this.selectedMarker = marker;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void run(final IMarker marker) {

		if (marker.getResource() instanceof IFile) {

			IFile linkerFile = (IFile) marker.getResource();

			try {
				
				if(linkerFile.isReadOnly()) {
					// For a read-only file, the file is first opened in its editor and saved
					// there, if that editor holds a text document.
					QuickFixUtil.saveInEditor(linkerFile);
				}
				
				String linkerSectionUpdateFile = (String) marker.getAttribute("Type linker section");

				// A marker without a template name ends run with no change and no dialog.
				if (linkerSectionUpdateFile == null || linkerSectionUpdateFile.isEmpty()) {
					return;
				}

				File pathUpdateFile = getUpdateLinkerFile(linkerSectionUpdateFile);
				IStatus status = processing(linkerFile, pathUpdateFile.toPath());
				
				//Refreshing local workspace after apply changes
				linkerFile.refreshLocal(IResource.DEPTH_ZERO, null);
				if (!status.isOK()) {
					throw new CoreException(status);
				}

			} catch (CoreException e) {
				Display disp = Display.getDefault();
				ErrorDialog.openError(disp.getActiveShell(), ERROR_DIALOG_TITLE, e.getMessage(), e.getStatus());
			}
		}
	}

	@Override
	public void run(IMarker[] markers, IProgressMonitor monitor) {
		QuickFixUtil.runInWorkspace(m -> super.run(markers, m), monitor);
	}

	/**
	 * FileLocator.toFileURL gives a local file URL for the bundle entry. The three-argument URI
	 * constructor quotes characters such as spaces that new File(URI) would reject. Any exception
	 * on the way, including a missing entry, becomes a CoreException with its message.
	 */
	private File getUpdateLinkerFile(String linkerSectionUpdateFile) throws CoreException {
		try {
			Bundle bundle = Platform.getBundle(BUNDLE_ID);
			URL url = bundle.getEntry("update/" + linkerSectionUpdateFile);

			URL resolvedFileURL = FileLocator.toFileURL(url);
			URI resolvedURI = new URI(resolvedFileURL.getProtocol(), resolvedFileURL.getPath(), null);

			File file = new File(resolvedURI);
			return file;
		} catch (Exception e) {
			Status status = new Status(IStatus.ERROR, BUNDLE_ID, e.getMessage());
			throw new CoreException(status);
		}
	}

	@Override
	public String getDescription() {
		return new String();
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_BACK");
	}

	@Override
	public IMarker[] findOtherMarkers(IMarker[] markers) {

		List<IMarker> lstMarkers = new ArrayList<>();
		// Only "Add linker section" markers on the same resource as the selected marker are
		// offered. A marker whose resource is null is skipped.
		IResource selectedResource = selectedMarker.getResource();
		
		for (IMarker it : markers) {
			if (!it.equals(selectedMarker)) {

				try {

					IResource curResource = it.getResource();
					if (curResource == null || !curResource.equals(selectedResource))
						continue;

					String type = (String) it.getAttribute("Fix type");

					if ("Add linker section".equals(type)) {
						lstMarkers.add(it);
					}

				} catch (CoreException e) {
					ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
				}
			}
		}

		IMarker[] result = lstMarkers.toArray(new IMarker[lstMarkers.size()]);
		return result;
	}

	private IStatus processing(IFile linker, Path ldPath) throws CoreException {
		return replaceContent(Paths.get(linker.getLocationURI()), ldPath);
	}
	
	/**
	 * Walks the container recursively and appends each file whose extension contains "ld", so
	 * "lds" matches as well as "ld". Returns the same list it was given.
	 */
	List<IFile> finderProjectFiles(IContainer container,List<IFile> lstFiles) throws CoreException {
		
		IResource[] members = container.members();
		for (IResource member : members) {
			if (member instanceof IContainer){
				finderProjectFiles((IContainer) member,lstFiles);
			} else if (member instanceof IFile) {
				
				IFile file = (IFile) member;
				String fileExtension = file.getFileExtension(); 
				if(fileExtension != null && fileExtension.contains(LINKER_EXT)) { 
					lstFiles.add(file);
				}
			}
		}
		return lstFiles;
	}

	/**
	 * Checks that both files exist, returning an ERROR status naming the missing path. It then
	 * finds the region, builds the template lines and inserts them at the found index in the
	 * target's original lines. Finally it overwrites the target as UTF-8. IOExceptions become
	 * ERROR statuses; a CoreException from the region search propagates.
	 */
	private IStatus replaceContent(Path targetLDPath, Path templateLDPath) throws CoreException {

		String msg = null;
		if (!Files.exists(targetLDPath)) {
			msg = String.format("File from path %s does not exist ", targetLDPath);
			return new Status(IStatus.ERROR, BUNDLE_ID, msg);
		}

		if (!Files.exists(templateLDPath)) {
			msg = String.format("File from path %s does not exist ", templateLDPath);
			return new Status(IStatus.ERROR, BUNDLE_ID, msg);
		}

		try {

			LinkerReplaceData targetReplaceData = findRegionInLinkerFile(targetLDPath);
			if (targetReplaceData == null) {
				msg = String.format("Memory region not found from in file %s ", targetLDPath);
				return new Status(IStatus.ERROR, BUNDLE_ID, msg);
			}

			List<String> fixLines = generateFixLines(templateLDPath, REGION, targetReplaceData);
			List<String> lstStrLines = targetReplaceData.getLines();
			lstStrLines.addAll(targetReplaceData.getLineIndex(), fixLines);
			
			Files.write(targetLDPath, lstStrLines, StandardCharsets.UTF_8);

		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR, BUNDLE_ID, e.getMessage(), e);
			return status;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Every occurrence of the placeholder on a line is replaced. For region "m_text", the template
	 * line "} > REGION" becomes "} > m_text".
	 */
	private List<String> generateFixLines(Path templateLDPath, String TEMPLATE, LinkerReplaceData result)
			throws IOException {

		List<String> lines = Files.readAllLines(templateLDPath, StandardCharsets.UTF_8);
		List<String> geneLines = new ArrayList<>();

		for (String line : lines) {

			if (line.contains(TEMPLATE)) {
				line = line.replace(TEMPLATE, result.getRegion());
			}

			geneLines.add(line);
		}

		return geneLines;
	}

	/**
	 * Search states: BEGIN until a line holds "*(.init)", INIT_FIND until a line holds ">", and
	 * END, which returns on the next line that reaches the switch.
	 */
	enum StateSeach {
		BEGIN, INIT_FIND, END;
	}

	/**
	 * Searches a copy of each line with its comments removed, but the returned data holds the
	 * original lines. The result is null when no "*(.init)" line is found or when the first ">"
	 * line after it has no word after the ">".
	 */
	private static LinkerReplaceData findRegionInLinkerFile(Path linkerPath) throws CoreException {

		StateSeach stateSearch = StateSeach.BEGIN;
		String ptExpression = ">\\s*(\\w+)";
		List<String> lines = new ArrayList<>();
		LinkerReplaceData replcement = null;

		try {
			lines = Files.readAllLines(linkerPath, StandardCharsets.UTF_8);
			Pattern ptExt = Pattern.compile(ptExpression);
			int indexLine = 0;
			String COMMENT_END = "*/";
			String COMMENT_SINGLE = "//";
			String COMMENT_BEGIN = "/*";
			boolean inComment = false;
			String line;

			lineLoop: for (Iterator iterator = lines.iterator(); iterator.hasNext();) {

				line = (String) iterator.next();
				indexLine++;
				
				// remove comments in-line
				while (line.contains(COMMENT_BEGIN) && line.indexOf(COMMENT_END,
						line.indexOf(COMMENT_BEGIN) + COMMENT_BEGIN.length()) >= 0) {
					int beginIndex = line.indexOf(COMMENT_BEGIN);
					line = line.substring(0, beginIndex)
							+ line.substring(line.indexOf(COMMENT_END, beginIndex + COMMENT_BEGIN.length())
									+ COMMENT_END.length());
				}
				
				// remove single comment
				if (line.contains(COMMENT_SINGLE) && !(line.contains(COMMENT_BEGIN)
						&& line.indexOf(COMMENT_BEGIN) < line.indexOf("//"))) {
					line = line.substring(0, line.indexOf(COMMENT_SINGLE));
				}
				
				// search line contains END block comments in case of multi-line comment
				if (inComment) {
					
					if (!line.contains(COMMENT_END)) {
						continue lineLoop;
					}
					
					inComment = false;
					line = line.substring(line.indexOf(COMMENT_END) + COMMENT_END.length());
					if (line.trim().isEmpty()) {
						continue lineLoop;
					}
				}
				
				// search lines having comment begin block or having single comment 
				if (line.contains(COMMENT_BEGIN)){
					
					if (line.contains(COMMENT_SINGLE)
							&& line.indexOf(COMMENT_SINGLE)<line.indexOf(COMMENT_BEGIN)) {
						line = line.substring(0, line.indexOf(COMMENT_SINGLE));
						continue;
					}					
					inComment = true;								
					if (line.trim().isEmpty()) {
						continue lineLoop;
					}
				}
								
				switch (stateSearch) {
				
					case BEGIN:		
						if (line.contains("*(.init)")) {
							stateSearch = StateSeach.INIT_FIND;
						}
						break;
						
					case INIT_FIND:	
						
						if (line.contains(">")) {
							Matcher mt = ptExt.matcher(line);
							if (mt.find()) {
								replcement = new LinkerReplaceData();
								replcement.setRegion(mt.group(1));
								indexLine++;
								replcement.setLineIndex(indexLine);
								replcement.setLines(lines);
							}
							stateSearch = StateSeach.END;
						}
						break;
						
					case END:
						return replcement;
						
					default:
						break;
				}
			}

		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, BUNDLE_ID, e.getMessage(), e));
		}

		return replcement;
	}
}
