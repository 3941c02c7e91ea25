/*
 * Converts file paths between the forms written in a project-info file and the locations used by a
 * CDT project. The import helpers use a PIReader's info-file path and root folder to rebase paths
 * that pointed into the old project folder, either onto a file of the new project or onto the root
 * folder. The export helpers resolve CDT build variables and turn paths absolute or
 * project-relative for a build configuration. substituteVarsPaths rewrites a tool's flag string so
 * its include and sysroot flags come from the tool's options instead of the text. All members are
 * static, and the only shared values are two string constants.
 */
package com.elnerix.s32ds.cross.wizard.pi;

import com.elnerix.s32ds.cross.wizard.pi.imports.PIReader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class ProjectInfoPathProcessor {	
	
	/**
	 * Eclipse variable for the project directory; the import helpers replace it as plain text
	 * rather than through the variable manager.
	 */
	public static final String PROJDIRPATH = "${ProjDirPath}";
	/**
	 * Used as the empty-value and delimiter arguments of resolveValue, and as the replacement when
	 * stripping PROJDIRPATH.
	 */
	public static final String EMPTY = "";
	
	/**
	 * Resolves variables first. An absolute result that exists on disk is returned normalized. Any
	 * other result is looked up as a member of the project and then of the workspace root, so a
	 * relative path like src/main.c yields that file's location on disk. If neither lookup finds
	 * it, the method throws.
	 */
	public static final String getAbsolutePath(final ICConfigurationDescription config, final String path) throws CoreException {
		final String resolvedPath = resolvePath(config, path);
		final Path resolvedNioPath = Paths.get(resolvedPath);
		if (resolvedNioPath.isAbsolute() && Files.exists(resolvedNioPath)) {
			return resolvedNioPath.normalize().toString();
		}
		final IProject project = config.getProjectDescription().getProject();
		IResource member = project.findMember(resolvedPath);
		if (member == null) {
			final IWorkspace workspace = project.getWorkspace();
			member = workspace.getRoot().findMember(resolvedPath);
		}
		if (member == null) {
			throw new CoreException(new Status(IStatus.ERROR, S32DSWizardPiPlugin.PLUGIN_ID,
					"Can't process " + resolvedPath));
		}
		return member.getLocation().toOSString();
	}
	
	/**
	 * On a variable error this logs and returns the input unchanged, so callers get unexpanded
	 * text rather than an exception.
	 */
	public static final String resolvePath(final ICConfigurationDescription config, final String path) {
		try {
			return CCorePlugin.getDefault().getCdtVariableManager().resolveValue(path, EMPTY, EMPTY, config);
		} catch (CdtVariableException e) {
			S32DSWizardPiPlugin.log(e);
		}
		return path;
	}
    
    /**
     * Gets the project file for the given path, made relative to the location of the
     * imported project info file if possible
     */
    public static final IFile makeOutIFile(final IProject project, String path, PIReader importPIReader) throws IOException {
        // With no info-file path, the variable is simply dropped: ${ProjDirPath}/src/a.c becomes
        // /src/a.c, which is passed to getFile.
        if (importPIReader.getProjectInfoPath() == null && path.contains(PROJDIRPATH)) {
            path = path.replace(PROJDIRPATH, EMPTY);
        } else {
            // This branch also runs when the info-file path is null but no variable appears.
            // Backslashes become slashes so the text can be compared with the slash-form prefix
            // below.
            path = path.replace('\\', '/');
            if (Paths.get(path).isAbsolute() && importPIReader.getProjectInfoPath() != null) {
                // The old project folder is the directory holding the info file:
                // C:\old\proj\info.xml gives C:/old/proj, so C:/old/proj/src/a.c becomes /src/a.c.
                final String oldProjectPath = Paths.get(importPIReader.getProjectInfoPath()).getParent().toString().replace('\\', '/');
                if (path.startsWith(oldProjectPath)) {
                    path = path.substring(oldProjectPath.length());
                } else {
                    // An absolute path outside the old folder is kept as it is and only logged.
                    S32DSWizardPiPlugin.logWarning(String.format("String %s cannot be made relative for %s. No changes.", path, oldProjectPath));
                }
            }
        }
        return project.getFile(path);
    }
    
    /**
     * Gives the on-disk place to read a path from the info file. The variable becomes the reader's
     * root folder; absolute paths under the old project folder are rebased onto the root folder;
     * other absolute paths are kept; relative paths are joined to the root folder. A missing
     * result is still returned, with only a warning logged.
     */
    public static final Path makeInPath(String path, PIReader importPIReader) throws IOException {
        Path outPath;
        path = path.replace('\\', '/');
        if (path.contains(PROJDIRPATH))	{
            // The substitution is textual: ${ProjDirPath}/src with root /work/new gives
            // /work/new/src.
            path = path.replace(PROJDIRPATH, importPIReader.getRootFolder());
        }
        Path source = Paths.get(path);
        if (source.isAbsolute() && importPIReader.getProjectInfoPath() != null)	{
            final String oldProjectPath = Paths.get(importPIReader.getProjectInfoPath()).getParent().toString().replace('\\', '/');
            if (path.startsWith(oldProjectPath)) {
                path = path.substring(oldProjectPath.length());
                // The leading slash of the remainder does not escape the root: root /work/new and
                // remainder /src/a.c give /work/new/src/a.c.
                outPath = Paths.get(importPIReader.getRootFolder(), path);
            } else {
                outPath = Paths.get(path);
            }
        } else {
            outPath  = Paths.get(importPIReader.getRootFolder(), path);
        }
        if (!outPath.toFile().exists()) {
            S32DSWizardPiPlugin.logWarning(String.format("Cannot find %s", outPath.toString()));
        }
        return outPath;
    }
    /**
     * Removes every -I flag, quoted or not and with or without a space, then prepends the values
     * of each tool option whose id contains include.paths. It then removes every --sysroot= flag
     * and prepends sysroot option values the same way. Each step runs only when its flag appears,
     * so text without -I gets no include option values.
     */
    public static final String substituteVarsPaths(String toolCommandFlagsString, final ITool tool) {
        List<String> listCmds = findValue(toolCommandFlagsString, "-I ?\"([^\"]+)\"|-I ?([^ ]+)");
        if (!listCmds.isEmpty()) {
            String flags = toolCommandFlagsString;
            int from = 0;
            for(final String str : listCmds) {
                // Matches arrive in text order and the search resumes at the last removal point,
                // so repeated identical flags are each removed once, in order.
                from = flags.indexOf(str, from);
                flags = flags.substring(0, from) + flags.substring(from + str.length());
            }
            IOption[] options = tool.getOptions();
            for (final IOption option : options) {
                if (null != option.getId() && option.getId().contains("include.paths")) {
                    flags = substituteIncludePath(flags, option);
                }
            }
            toolCommandFlagsString = flags;
        }
        listCmds = findValue(toolCommandFlagsString, "--sysroot=\"[^\"]+\"|--sysroot=[^ ]+");
        if(!listCmds.isEmpty()) {
            String flags = toolCommandFlagsString;
            for(final String str : listCmds) {
                // replace drops every occurrence of the matched text at once, so later duplicate
                // matches replace nothing.
                flags=flags.replace(str, "");
            }
            IOption[] options = tool.getOptions();
            for (final IOption option : options) {
                if (null != option.getId() && option.getId().contains("sysroot")) {
                    flags = substituteSysrootPath(flags, option);
                }
            }
            // Returned here only when a sysroot flag existed; otherwise the include result leaves
            // through the final return.
            return flags;
        }
        return toolCommandFlagsString;
    }
    /**
     * When the option has a value, prepends command, space, value, space: command C and value V
     * put "C V " in front. The cast requires the option value to be a String.
     */
    private static String substituteSysrootPath(String toolCommandFlagsString, final IOption option) {
        String stringValue;
        String flags = toolCommandFlagsString;
        stringValue = (String)option.getValue();		
        String listCmd = option.getCommand();
        if (stringValue != null) {
            stringValue = listCmd + ' ' + stringValue + ' ';
            flags = stringValue + flags;
        }
        return flags;
    }
    /**
     * Prepends "command entry " for each non-empty list entry, in list order: command -I and
     * entries a, empty, b give "-I a -I b ". On BuildException it logs and returns the flags
     * unchanged.
     */
    private static String substituteIncludePath(String toolCommandFlagsString, final IOption option) {
        String flags = toolCommandFlagsString;
        String[] stringValue;
        try 
        {
            stringValue = option.getBasicStringListValue();
            String listCmd = option.getCommand();
            StringBuilder builder = new StringBuilder();
            if (stringValue != null) 
            {
                for (final String temp : stringValue) {
                    if (temp.length() > 0) {
                        builder.append(listCmd + ' ' + temp + ' ');
                    }
                }
            }
            flags = builder.toString() + flags;
        } 
        catch (BuildException e) {
            S32DSWizardPiPlugin.log(e);
        }
        return flags;
    }
    /**
     * Collects the whole text of each non-overlapping match in order; capture groups in the
     * patterns are ignored.
     */
    private static final List<String> findValue(final String values, final String stringPattern) {
        final Pattern pattern = Pattern.compile(stringPattern);
        final List<String> list = new ArrayList<String>();
        final Matcher matcher = pattern.matcher(values);
        while(matcher.find()) {
            list.add(matcher.group(0));
        }
        return list;
    }
	/**
	 * defaultPaths must be non-null, since it is unboxed. When it is false, a path that cannot be
	 * located makes getAbsolutePath throw.
	 */
	public static String process(final String path, final Boolean defaultPaths, final ICConfigurationDescription config)
			throws CoreException {
		if (defaultPaths) {
			return path;
		}
		return ProjectInfoPathProcessor.getAbsolutePath(config, path);
	}
	
	/**
	 * An absolute path becomes relative to the project location when useAbsolute is false, e.g.
	 * /ws/proj/src with the project at /ws/proj gives src. A relative path becomes absolute
	 * through getAbsolutePath when useAbsolute is true. A path already in the wanted form is
	 * returned unchanged.
	 */
	public static String makeAbsOrRel(final String path, final boolean useAbsolute, final ICConfigurationDescription cfg)
			throws CoreException {
			final IPath p = new org.eclipse.core.runtime.Path(path);
			final boolean isAbsolute = p.isAbsolute();
			String newPath;
			if (!useAbsolute && isAbsolute) {
				final IPath root = cfg.getProjectDescription().getProject().getLocation();
				newPath = p.makeRelativeTo(root).toOSString();
			} else if (useAbsolute && !isAbsolute) {
				newPath = ProjectInfoPathProcessor.getAbsolutePath(cfg, path);
			} else {
				newPath = path;
			}
		return newPath;
	}
}
