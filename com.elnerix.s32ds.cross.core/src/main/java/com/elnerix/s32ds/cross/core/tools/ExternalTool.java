/*
 * Shared helpers for tools that run an external command and show its output. They group files by
 * project and gather the build environment. They split a resolved command line into a build
 * command and derive output names and extensions from a tool's output types. On the UI thread they
 * open a result file, either in its default editor or through an editor-selection dialog.
 */
package com.elnerix.s32ds.cross.core.tools;

import com.elnerix.s32ds.cdt.core.EclipseUtils;
import com.elnerix.s32ds.cross.core.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.buildmodel.IBuildCommand;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.internal.buildmodel.BuildCommand;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.EditorSelectionDialog;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public class ExternalTool {

	/*
	 * Whitespace
	 */
	protected static final String WHITESPACE = " "; //$NON-NLS-1$
	/*
	 * Empty string
	 */
	protected static final String EMPTY = ""; //$NON-NLS-1$

	/**
	 * groupingBy collects into a HashMap, so projects do not keep the order of the input list;
	 * files inside each list do.
	 */
	protected static Map<IProject, List<IFile>> arrangeFilesByProject(List<IFile> files) {
		return files.stream().collect(Collectors.groupingBy(IResource::getProject, Collectors.toList()));
	}

	protected void openFileInEditor(File redirectionFile) {
		// Runs later on the UI thread and does not wait; errors from opening the editor are logged
		// rather than thrown.
		Display.getDefault().asyncExec(() -> {
			String id = getEditorId(new org.eclipse.core.runtime.Path(redirectionFile.toString()));
			// The file must already be known to the workspace at this location, which is why
			// callers refresh first.
			IFile[] tmp_iFiles = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(redirectionFile.toString()));
			FileEditorInput fileEditorInput = new FileEditorInput(tmp_iFiles[0]);
			try {
				EclipseUtils.getActivePage().openEditor(fileEditorInput, id);
			} catch (Exception ex) {
				Activator.log(ex);
			}
		});
	}

	protected void openFileInExternalEditor(File redirectionFile) {
		// syncExec blocks the caller until the dialog closes, so the next file waits for the
		// user's choice.
		Display.getDefault().syncExec(() -> {
			IWorkbenchPage page = EclipseUtils.getActivePage();
			EditorSelectionDialog d = new EditorSelectionDialog(EclipseUtils.getShell());
			IPath pathToRedirectionFile = new org.eclipse.core.runtime.Path(redirectionFile.toString());
			IContentType contentType = getContentType(pathToRedirectionFile);
			// The editors passed here are left out of the dialog: every mapped editor except those
			// registered for this file's name or content type.
			d.setEditorsToFilter(getEditorsToFilter(pathToRedirectionFile, contentType));
			d.setBlockOnOpen(true);
			if (d.open() == Window.OK) {
				IEditorDescriptor editorDescriptor = d.getSelectedEditor();
				IFile[] tmp_iFiles = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(redirectionFile.toString()));
				FileEditorInput fileEditorInput = new FileEditorInput(tmp_iFiles[0]);
				try {
					// Internal editors open by id; external ones need the workbench page's
					// descriptor-based open.
					if (editorDescriptor.isInternal()) {
						page.openEditor(fileEditorInput, editorDescriptor.getId());
					} else {
						((org.eclipse.ui.internal.WorkbenchPage) page).openEditorFromDescriptor(fileEditorInput, editorDescriptor, true, null);
					}
				} catch (Exception ex) {
					Activator.log(ex);
				}
			}
		});
	}

	private static String getEditorId(IPath path) {
		IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(path.lastSegment(), getContentType(path));
		// With no default editor registered, the system external editor id is used.
		return descriptor == null ? "org.eclipse.ui.systemExternalEditor" //$NON-NLS-1$
				: descriptor.getId();
	}

	private static IContentType getContentType(IPath path) {
		if (path == null) {
			return null;
		}
		// Detection reads the file's contents as well as its name; a read error is logged and
		// yields null.
		try (InputStream stream = new FileInputStream(path.toFile())) {
			return Platform.getContentTypeManager().findContentTypeFor(stream, path.lastSegment());
		} catch (IOException ex) {
			Activator.log(ex);
		}
		return null;
	}

	private static IEditorDescriptor[] getEditorsToFilter(IPath path, IContentType contentType) {
		IEditorRegistry registry = getEditorRegistry();
		List<IEditorDescriptor> matchingEditors = Arrays.asList(registry.getEditors(path.lastSegment(), contentType));
		return Stream.of(registry.getFileEditorMappings())
				.map(IFileEditorMapping::getEditors)
				.flatMap(descriptors -> Stream.of(descriptors))
				.filter(editor -> !matchingEditors.contains(editor))
				.toArray(IEditorDescriptor[]::new);
	}

	private static IEditorRegistry getEditorRegistry() {
		return PlatformUI.getWorkbench().getEditorRegistry();
	}

	protected static Map<String, String> calculateEnvironment(IConfiguration config) {
		// The two booleans ask the provider for the configuration's variables. Collectors.toMap
		// throws on a repeated name or a null value.
		return Stream.of(ManagedBuildManager.getEnvironmentVariableProvider().getVariables(config, true, true))
				.collect(Collectors.toMap(IBuildEnvironmentVariable::getName, IBuildEnvironmentVariable::getValue));
	}

	/**
	 * Construct a command line from a string
	 *
	 * @param commandLine The command line
	 * @param directory   The working directory for the command
	 * @param envMap      The environment to use when launching the command
	 * @return The build command
	 */
	protected static IBuildCommand createCommandFromString(String commandLine, IPath directory, Map<String, String> envMap) {
		// A space outside quotes ends a token unless the previous character was also a space, so
		// runs of spaces count as one. Inside quotes, spaces and the other quote kind are kept
		// literally. The quotes themselves are dropped. Example: gcc -o "a b.o" x.c gives gcc, -o,
		// a b.o, x.c.
		char[] arr = commandLine.toCharArray();
		char expect = 0; // closing quote awaited, 0 if outside quotes
		char last = 0;
		List<String> cargs = new ArrayList<>();
		StringBuffer token = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			char check = arr[i];
			switch (check) {
			case ' ':
				// space, ignore if in quotes
				if (expect == 0) {
					if (last != ' ') {
						cargs.add(token.toString());
						token.delete(0, token.length());
					}
				} else {
					token.append(check);
				}
				break;
			case '\'':
			case '"':
				// quote, check if its the end
				if (expect == check)
					expect = 0;
				else if (expect == 0)
					expect = check;
				else
					token.append(check);
				break;
			default:
				token.append(check);
			}
			last = check;
		}
		if (token.length() > 0)
			cargs.add(token.toString());
		// The first token becomes the command path, so the line must hold at least one token.
		IPath commandPath = new org.eclipse.core.runtime.Path(cargs.remove(0));
		String[] args = cargs.toArray(new String[cargs.size()]);
		return new BuildCommand(commandPath, args, envMap, directory, null);
	}

	/**
	 * Convert an environment from a map into a string array where each array
	 * element is specified as: name=value
	 *
	 * @param env The environment
	 * @return The environment as a string array
	 */
	protected static String[] mapToStringArray(Map<String, String> env) {
		// Example: {PATH=/bin} gives ["PATH=/bin"]; a null map gives null, and entry order follows
		// the map.
		return env == null ? null : env.entrySet().stream().map(e -> new StringBuilder(e.getKey()).append('=').append(e.getValue()).toString()).toArray(String[]::new);
	}

	@SuppressWarnings({ "unchecked"  })
	protected static String[] concat(String[]... s) {
		// Arrays are joined in argument order, e.g. {"a"} and {"b","c"} give {"a","b","c"}.
		return Stream.of(s).flatMap(ss -> Stream.of(ss)).toArray(String[]::new);
	}

	protected static String getOutputFileName(IPath pathToInputFile, ITool tool) {
		return getInputFileName(pathToInputFile) + "." + getOutputFileExtension(tool); //$NON-NLS-1$
	}

	protected static String getInputFileName(IPath pathToInputFile) {
		// Only the last extension is removed: /p/src/lib.tar.gz gives "lib.tar".
		IPath pathToInputFileWithoutExtension = pathToInputFile.removeFileExtension();
		// Relativizing to the parent directory leaves just the last segment.
		String inputFileNameWithoutExtension = pathToInputFileWithoutExtension.makeRelativeTo(pathToInputFileWithoutExtension.removeLastSegments(1)).toString();
		return inputFileNameWithoutExtension;
	}

	private static <T> boolean notEmpty(T[] a) {
		// Null and zero-length arrays both count as empty.
		if (a != null && a.length > 0) {
			return true;
		}
		return false;
	}

	protected static String getOutputFileExtension(ITool tool) {
		// The fallback is "txt" when no output type or extension is declared.
		String outputFileExtension = "txt";
		IOutputType outType = tool.getPrimaryOutputType();
		// A primary output type with at least one extension wins outright, because the two later
		// branches run only without a primary type.
		if (outType != null && notEmpty(outType.getOutputExtensionsAttribute())) {
			outputFileExtension = outType.getOutputExtensionsAttribute()[0];
		}
		if (outType == null) {
			IOutputType[] oTs = tool.getOutputTypes();
			if (notEmpty(oTs)) {
				if (notEmpty(oTs[0].getOutputExtensionsAttribute())) {
					outputFileExtension = oTs[0].getOutputExtensionsAttribute()[0];
				}
			}
		}
		// Without a primary type this overrides the first output type's choice: a tool whose
		// output types list "s" first, but whose output extensions list "lst" first, gets "lst".
		if (outType == null) {
			String[] oExt = tool.getAllOutputExtensions();
			if (notEmpty(oExt)) {
				outputFileExtension = oExt[0];
			}
		}
		return outputFileExtension;
	}

}
