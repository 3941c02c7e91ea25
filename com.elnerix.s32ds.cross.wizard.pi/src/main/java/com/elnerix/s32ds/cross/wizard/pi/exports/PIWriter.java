/*
 * Builds the JAXB Export tree for a project-info file from an IPIExporterDataProvider and the
 * export settings. createExport fills four sections in a fixed order: options, processor, paths
 * and files. createOptions must run before createPaths, because it stores the provider's linker
 * command file in a field that setLinkerFile reads later. Paths go through
 * ProjectInfoPathProcessor and are made absolute or relative according to the settings' flag, and
 * virtual project members are resolved to attached SDK locations first.
 */
package com.elnerix.s32ds.cross.wizard.pi.exports;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;
import com.elnerix.s32ds.cross.wizard.pi.ProjectInfoPathProcessor;
import com.elnerix.s32ds.cross.wizard.pi.S32DSWizardPiPlugin;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.BuildOptionsType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.CoreDescriptionType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.CoresType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.Export;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.FILEStype;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.OPTIONStype;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.ObjectFactory;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.OptionListType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.PATHStype;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.PROCESSORtype;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.PathListType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.PathNameListType;
import com.elnerix.s32ds.cross.wizard.pi.jaxb.PathNameType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class PIWriter {
	/**
	 * Supplies the output location, the absolute-path flag, the configuration and the device and
	 * core identifiers.
	 */
	private final ProjectInfoExportSettings settings;

	/**
	 * Set by createOptions from the provider and read by setLinkerFile; null means the provider
	 * gave none, so linker scripts are searched among the project files instead.
	 */
	private String linkerCommadFile;
	private final IPIExporterDataProvider dataProvider;

	/**
	 * Uses a DefaultOptionProvider built from the same settings as the data source.
	 */
	public PIWriter(ProjectInfoExportSettings settings) {
		this(settings, new DefaultOptionProvider(settings));
	}

	public PIWriter(ProjectInfoExportSettings settings, IPIExporterDataProvider dataProvider) {
		this.settings = settings;
		this.dataProvider = dataProvider;
	}

	public Export createExport() throws CoreException {
		ObjectFactory of = new ObjectFactory();
		Export result = of.createExport();

		settings.getProject();

		// Options must be created before paths, since createOptions sets linkerCommadFile, which
		// createPaths uses through setLinkerFile.
		result.setOPTIONS(createOptions(of));
		result.setPROCESSOR(createProccessor(of, settings));
		result.setPATHS(createPaths(of, settings.getProject()));
		result.setFILES(createFiles(of));

		return result;
	}

	/**
	 * Copies the provider's compiler, assembler and linker options into three separate lists under
	 * one BuildOptionsType, and captures the linker command file as a side effect.
	 */
	private OPTIONStype createOptions(ObjectFactory of) {
		OPTIONStype result = of.createOPTIONStype();
		BuildOptionsType buildOptions = of.createBuildOptionsType();

		OptionListType asmOpts = of.createOptionListType();
		OptionListType ccOpts = of.createOptionListType();
		OptionListType linkerOpts = of.createOptionListType();

		result.setBuildOptions(buildOptions);
		buildOptions.setCCoptList(ccOpts);
		buildOptions.setLinkerOptList(linkerOpts);
		buildOptions.setASMoptList(asmOpts);

		ccOpts.getOption().addAll(dataProvider.getCCOpts());
		asmOpts.getOption().addAll(dataProvider.getAsmOpts());
		linkerOpts.getOption().addAll(dataProvider.getLinkerOptions());
		linkerCommadFile = dataProvider.getLinkerCommandFile();

		if (dataProvider.mergeOptions()) {
			joinOptions(result);
		}

		return result;
	}

	/**
	 * Collapses each option list into a single space-joined entry, for example ["-O2", "-g"]
	 * becomes ["-O2 -g"]. The lists are cleared and refilled in place, so the change is visible
	 * through the OPTIONStype passed in.
	 */
	private void joinOptions(OPTIONStype result) {
		List<String> optionArm = result.getBuildOptions().getASMoptList().getOption();
		List<String> optionCCopt = result.getBuildOptions().getCCoptList().getOption();
		List<String> optionLinker = result.getBuildOptions().getLinkerOptList().getOption();

		String armOption = optionArm.stream().collect(Collectors.joining(" "));
		String cCompilerOption = optionCCopt.stream().collect(Collectors.joining(" "));
		String cLinkerOption = optionLinker.stream().collect(Collectors.joining(" "));

		optionArm.clear();
		optionCCopt.clear();
		optionLinker.clear();

		optionArm.add(armOption);
		optionCCopt.add(cCompilerOption);
		optionLinker.add(cLinkerOption);
	}

	/**
	 * Always describes a single core: the core count is fixed at 1, the one core entry gets the
	 * settings' core set, and the flash and SRAM sizes are written as "0K".
	 */
	private static PROCESSORtype createProccessor(ObjectFactory of, ProjectInfoExportSettings settings) {
		PROCESSORtype result = of.createPROCESSORtype();
		result.setDeviceID(settings.getPIDeviceID());
		result.setCoreNum(Byte.valueOf("1"));

		CoresType cores = of.createCoresType();
		result.setCores(cores);

		CoreDescriptionType coreDef = of.createCoreDescriptionType();
		coreDef.setCoreSet(settings.getPICoreSet());

		cores.getCore().add(coreDef);

		result.setFLASHsize("0K");
		result.setSRAMsize("0K");
		return result;
	}

	private PATHStype createPaths(ObjectFactory of, IProject project) throws CoreException {
		PATHStype result = of.createPATHStype();

		// The project-info file's own path is written only in absolute mode.
		if (settings.getAbsolutePaths()) {
			result.setProjectInfoPath(settings.getOutputFile().toAbsolutePath().toString());
		}

		setLinkerFile(result);

		PathListType includes = of.createPathListType();
		// Include and source paths are converted only in absolute mode; otherwise they are stored
		// exactly as the provider returns them.
		includes.getPath().addAll(settings.getAbsolutePaths() ? makeAbsolute(dataProvider.getIncludePaths()) : dataProvider.getIncludePaths());
		result.setIncludePaths(includes);


		PathListType sources = of.createPathListType();
		sources.getPath().addAll(settings.getAbsolutePaths() ? makeAbsolute(dataProvider.getSourceCodePaths()) : dataProvider.getSourceCodePaths());
		result.setSourceCodePaths(sources);

		PathListType libs = of.createPathListType();
		// Library paths are the distinct directories of the ".a" files, so two archives in one
		// folder produce a single entry, in no particular order.
		for (String lib : createPathSet("a")) {
			libs.getPath().add(lib);
		}
		result.setLibPaths(libs);
		return result;
	}

	/**
	 * Virtual project members are first replaced by the location of the attached SDK with the same
	 * name, then each path goes through makeAbsOrRel. Input order is kept in the result.
	 */
	private List<String> makeAbsolute(List<String> paths) throws CoreException {
		List<String> result = new ArrayList<String>();

		for (String path: paths) {
			IResource resource = settings.getProject().findMember(path);
			if (resource != null && resource.isVirtual()) {
				path = resolveFromSDK(resource, settings);
			}

			result.add(ProjectInfoPathProcessor.makeAbsOrRel(path, settings.getAbsolutePaths(), settings.getConfiguration()));
		}

		return result;
	}

	private String resolveFromSDK(IResource resource, ProjectInfoExportSettings settings) {
		// Returns the location of the first attached SDK whose name equals the resource name, or
		// null if none matches.
		for (ISDK sdk : SDKAttach.getAttached(resource.getProject())) {
			if (!resource.getName().equals(sdk.getName())) {
				continue;
			}

			return SDKSupportPlugin.getEclipsePath(sdk).toOSString();
		}

		return null;
	}

	private void setLinkerFile(PATHStype result) throws CoreException {
		// Without an explicit linker command file, each ".ld" or ".icf" file found is set in turn,
		// so the last one wins and every overwrite logs a warning. If none is found, the entry
		// stays unset.
		if (linkerCommadFile == null) {
			for (String path : dataProvider.getFiles("ld,icf")) {
				if (result.getLinkerCommandFile() != null) {
					S32DSWizardPiPlugin.logWarning("LinkerCommandFile double set. Was: " + result.getLinkerCommandFile() + " new: " + path);
				}
				result.setLinkerCommandFile(ProjectInfoPathProcessor.makeAbsOrRel(path, settings.getAbsolutePaths(), settings.getConfiguration()));
			}
			return;
		}
		result.setLinkerCommandFile(ProjectInfoPathProcessor.makeAbsOrRel(linkerCommadFile, settings.getAbsolutePaths(), settings.getConfiguration()));

	}

	private Set<String> createPathSet(String exts) {
		return dataProvider.getFiles(exts).stream()
						.map(filePath -> {
							File file = new File(filePath);
							// A directory is kept as is, while a file is replaced by its parent
							// directory.
							return file.isDirectory() ? file.toString() : file.getParent();
						}).collect(Collectors.toSet());
	}

	/**
	 * Wraps each string in a PathNameType, keeping the input order.
	 */
	private static PathNameListType addPathTypes(final ObjectFactory of, List<String> strs) {
		PathNameListType files = of.createPathNameListType();
		for (String fileName : strs) {
			PathNameType pathType = of.createPathNameType();
			pathType.setValue(fileName);
			files.getPathName().add(pathType);
		}
		return files;
	}

	/**
	 * The extension lists passed to getFiles pick the generated C sources, headers, assembly files
	 * and libraries.
	 */
	private FILEStype createFiles(ObjectFactory of) {
		FILEStype result = of.createFILEStype();
		result.setGeneratedCs(addPathTypes(of, dataProvider.getFiles("c, cpp, spt")));
		result.setGeneratedHs(addPathTypes(of, dataProvider.getFiles("h")));
		result.setGeneratedASMs(addPathTypes(of, dataProvider.getFiles("s")));
		result.setLibraries(addPathTypes(of, dataProvider.getFiles("a")));

		return result;
	}
}
