/*
 * Reads a project info XML export through JAXB, all in the constructor, and keeps the processor
 * data, path lists, file lists and build options as fields for the import wizard. Path entries
 * pass through makeRelative, which shortens absolute paths under the project info file's folder,
 * so the project info path must be read before any list is filled. Build options are copied into
 * per-tool lists and also scanned for "-X<target> <value>" entries, which are grouped by target in
 * extraOptions. The list getters return the internal lists themselves, so changes made by callers
 * change this reader's data.
 */
package com.elnerix.s32ds.cross.wizard.pi.imports;

import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.Export;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.OptionListType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.PathListType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.PathNameListType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.PathNameType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class PIReader {
	private final String rootFolder;
	
	private String linkerCommandFile = null;
	private String projectInfoPath = null;
	
	private final List<String> generatedFiles = new ArrayList<>();
	private final List<String> libFiles = new ArrayList<>();
	private final List<String> includePaths = new ArrayList<>();
	private final List<String> sourcePaths = new ArrayList<>();
	private final List<String> libPaths = new ArrayList<>();
	private final List<String> optionsASM = new ArrayList<>();
	private final List<String> optionsCC = new ArrayList<>();
	private final List<String> optionsLinker = new ArrayList<>();
	private final String deviceId;
	private final String coreSet;
	private final String flash;
	private final String ram;	
	
	private final Map<String, List<String>> extraOptions = new HashMap<>();
	
	public PIReader(String configFile) throws IOException, JAXBException {
		// The root folder is the absolute folder that contains the given config file.
		rootFolder = new File(configFile).getParentFile().getAbsolutePath();
		
		try (InputStream in = new FileInputStream(Paths.get(configFile).toFile())) {			
			JAXBContext jc = S32DSWizardPiPlugin.newJAXBContext(Export.class);
			Unmarshaller unmarchaller = jc.createUnmarshaller();
			Export export = (Export)unmarchaller.unmarshal(in);
			
			// Only the core set of the first listed core is kept.
			coreSet = export.getPROCESSOR().getCores().getCore().get(0).getCoreSet();
			deviceId = export.getPROCESSOR().getDeviceID();
			ram = export.getPROCESSOR().getSRAMsize();
			flash = export.getPROCESSOR().getFLASHsize(); 
	
			// Must be set before the addToPathList calls below, because makeRelative reads it
			// through getProjectInfoPath.
			projectInfoPath = export.getPATHS().getProjectInfoPath();
	
			// The linker command file is stored as given, without makeRelative, and is also
			// counted as a generated file.
			if(export.getPATHS().getLinkerCommandFile() != null) {
				linkerCommandFile = export.getPATHS().getLinkerCommandFile();
				generatedFiles.add(export.getPATHS().getLinkerCommandFile());
			}
	
			addToPathList(export.getPATHS().getIncludePaths(), includePaths);
			addToPathList(export.getPATHS().getSourceCodePaths(), sourcePaths);
			addToPathList(export.getPATHS().getLibPaths(), libPaths);
			
			addToPathList(export.getFILES().getGeneratedCs(), generatedFiles);
			addToPathList(export.getFILES().getGeneratedHs(), generatedFiles);
			addToPathList(export.getFILES().getGeneratedASMs(), generatedFiles);
			
			addToPathList(export.getFILES().getLibraries(), libFiles);
			// Library files end up in both libFiles and generatedFiles; this addAll does not skip
			// entries already present.
			generatedFiles.addAll(libFiles);
			
			// Without a build options element, all three option lists and the extra options map
			// stay empty.
			if(export.getOPTIONS().getBuildOptions() != null) {
				addToOptionsList(export.getOPTIONS().getBuildOptions().getASMoptList(), optionsASM);
				addToOptionsList(export.getOPTIONS().getBuildOptions().getCCoptList(), optionsCC);
				addToOptionsList(export.getOPTIONS().getBuildOptions().getLinkerOptList(), optionsLinker);

				// The same option lists are scanned again, so every "-X" option appears both in
				// its tool's list and in extraOptions.
				extractExtraOptions(export.getOPTIONS().getBuildOptions().getASMoptList());
				extractExtraOptions(export.getOPTIONS().getBuildOptions().getCCoptList());
				extractExtraOptions(export.getOPTIONS().getBuildOptions().getLinkerOptList());
			}
			
			export.getOPTIONS().getDebugOptions();
		}
	}
	
	// Collects "-X<target> <value>" options, grouped by target
	private void extractExtraOptions(OptionListType cCoptList) {
		if(cCoptList == null)
			return;
		
		for(String option: cCoptList.getOption()) {
			// Matches "-X", an optional run of word characters as the target, one space, then the
			// value; "-Xlinker --gc-sections" gives target "linker" and value "--gc-sections", and
			// "-Xlinker" with no space does not match.
			Pattern pattern = Pattern.compile("^\\-X(\\w*) (.*)$");
			Matcher optMatcher = pattern.matcher(option);
			boolean matchFound = optMatcher.find();
			if(matchFound) {
				String target = optMatcher.group(1);
				String value = optMatcher.group(2);
				
				// The first value for a target creates its list; later values are appended in
				// option order, duplicates kept.
				if(!extraOptions.containsKey(target))
					extraOptions.put(target, new ArrayList<>());

				extraOptions.get(target).add(value);
			}
		}
		
	}

	private void addToOptionsList(OptionListType optionListType, List<String> opts) {
		if(optionListType == null)
			return;
		
		// Options are copied in order with no filtering or de-duplication.
		for(String option : optionListType.getOption()) {
			opts.add(option);
		}
	}

	/**
	 * Handles the path-name list shape of the export; entries are compared after makeRelative, so
	 * two spellings that shorten to the same relative path are kept once, in first-seen order.
	 */
	private void addToPathList(PathNameListType paths, List<String> list) {
		if(paths == null)
			return;

		for(PathNameType path : paths.getPathName()) {
			final String rel = makeRelative(path.getValue(), this);
			if (!list.contains(rel))
				list.add(rel);
		}
	}	
		
	/**
	 * Same as the overload above, for export lists that hold plain path strings.
	 */
	private void addToPathList(PathListType paths, List<String> list) {
		if(paths == null)
			return;

		for (String path : paths.getPath()) {
			final String rel = makeRelative(path, this);
			if (!list.contains(rel))
				list.add(rel);
		}
	}

	/**
	 * Only absolute paths under the folder of the project info file are shortened, and all others
	 * come back as given. With project info at /a/b/pi.xml, /a/b/src/x.c becomes src/x.c and
	 * /c/y.c stays. Without a project info path every path comes back as given.
	 */
	public static String makeRelative(String path, PIReader pi) {
		Path result = Paths.get(path);
		if(result.isAbsolute() && pi.getProjectInfoPath() != null) {
			// The base is the folder of the project info file, not the folder of the config file.
			Path rf = Paths.get(pi.getProjectInfoPath()).getParent();
			// Path.startsWith compares whole name elements, so /a/bc is not treated as lying under
			// /a/b.
			if(result.startsWith(rf))
				result = rf.relativize(result);
		}
		return result.toString();
	}
	
	public String getLinkerCommandFile() {
		return linkerCommandFile;
	}

	public List<String> getIncludePaths() {
		return includePaths;
	}

	public List<String> getSourcePaths() {
		return sourcePaths;
	}

	public List<String> getGeneratedFiles() {
		return generatedFiles;
	}

	public String getRootFolder() {
		return rootFolder;
	}

	public String getProjectInfoPath() {
		return projectInfoPath;
	}

	public List<String> getOptionsLinker() {
		return optionsLinker;
	}

	public List<String> getOptionsCC() {
		return optionsCC;
	}

	public List<String> getOptionsASM() {
		return optionsASM;
	}

	public List<String> getLibFiles() {
		return libFiles;
	}	
	
	public String getDeviceId() {
		return deviceId;
	}	
	
	public String getCoreSet() {
		return coreSet;
	}

	public String getFlash() {
		return flash;
	}
	
	public String getRam() {
		return ram;
	}

	@Override
	public String toString() {
		return "INC= " + Arrays.toString(getIncludePaths().toArray()) + '\n'
			+ "SRC= " + Arrays.toString(getSourcePaths().toArray()) + '\n'
			+ "LBP= " + Arrays.toString(libPaths.toArray()) + '\n'
			+ "GEN= " + Arrays.toString(generatedFiles.toArray()) + '\n'
			+ "LD= " + getLinkerCommandFile() + '\n'
			+ "ID= " + deviceId + '\n'
			+ "CoreSet= " + coreSet + '\n'
			+ "FL= " + flash + '\n'
			+ "RM= " + ram;
	}

	/**
	 * A known target returns the stored list itself; an unknown one returns the shared immutable
	 * empty list, which rejects additions.
	 */
	public List<String> getExtraOptions(String taget) {
		return extraOptions.containsKey(taget) ? extraOptions.get(taget): Collections.emptyList();
	}
}
