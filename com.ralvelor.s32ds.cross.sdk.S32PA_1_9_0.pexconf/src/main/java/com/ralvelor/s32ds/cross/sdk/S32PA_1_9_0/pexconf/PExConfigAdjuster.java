/*
 * Reshapes a CDT managed-build project after generation: adjustPExConfiguration backs up settings
 * and source folders, adds the SDK, Generated_Code and Sources folders as source entries, rewrites
 * tool options, and then deletes files from the include and src folders. Options are found by
 * looking up each tool's base id in static maps that pair a tool id with an option superclass id;
 * OtherOptions then pairs that option id with the values to write. Every instance shares these
 * maps, which the constructor fills. Subclasses extend adjustOptions and cleanupFolders while
 * keeping the order of the steps.
 */
package com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class PExConfigAdjuster {
    /**
     * Each name becomes a source entry in every configuration; project.getFolder only returns a
     * handle, so the folder need not exist yet.
     */
    private static final String sourceFolders[] = new String[] { "SDK", "Generated_Code", "Sources" };
    /**
     * Each name is appended to every matching include option as "${ProjDirPath}/<name>", quotes
     * included.
     */
    private static final String includeFolders[] = new String[] {"Generated_Code", "Sources" }; 
    /**
     * Copied into a "<name>.bak" folder before anything changes; src and include are emptied
     * later, so the backup keeps their earlier files.
     */
    private static final String backupFolders[] = new String[] { "Project_Settings", "src", "include"}; 
    /**
     * .cproject is copied to .cproject.bak, which keeps the build settings as they were before
     * adjustOptions rewrites them.
     */
    private static final String backupFiles[] = new String[] { ".cproject" }; 

    /**
     * Maps a tool base id to the superclass id of that tool's include-path option.
     */
    private static final Map<String, String> toolchainsIncludeOptions = new HashMap<>();
    /**
     * Maps a tool base id to the option holding its assembler defines; the S32R274 adjuster reads
     * it too.
     */
    protected static final Map<String, String> toolchainsAsmOptions = new HashMap<>();
    /**
     * Put in front of any assembler defines already set.
     */
    protected static final List<String> AsmDefines = Arrays.asList("SEMIHOSTING");
    /**
     * Maps a tool base id to its C preprocessor define option; this class does not read it, but
     * the S32R274 adjuster does.
     */
    protected static final Map<String, String> toolchainsCOptions = new HashMap<>();
    /**
     * Maps a tool base id to the linker option that receives the linker script path.
     */
    protected static final Map<String, String> toolchainsLinkerOptions = new HashMap<>();

    /**
     * Maps a tool base id to an option whose whole value setOptions replaces with the matching
     * OtherOptions list.
     */
    protected static final Map<String, String> toolchainsOtherOptions = new HashMap<>();
    /**
     * Keyed by option id rather than tool id, so two tools of one toolchain can each get their own
     * list.
     */
    protected static final Map<String, List<String>> OtherOptions = new HashMap<>();
    
    protected IProject project; 
    
    /**
     * Repeated construction puts the same keys and values again, so the shared maps end up with
     * the same content.
     */
    protected PExConfigAdjuster(IProject project) {
        super();
        toolchainsIncludeOptions.put("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler", "gnu.c.compiler.option.include.paths");
        toolchainsIncludeOptions.put("com.elnerix.s32ds.cross.gnu.e200.tool.cpp.compiler", "gnu.cpp.compiler.option.include.paths");
        toolchainsIncludeOptions.put("com.elnerix.s32ds.cross.gnu.e200.tool.assembler", "gnu.both.asm.option.include.paths");

        toolchainsIncludeOptions.put("ghs.managedmake.ppc.executable.toolchain.cx_compiler", "ghs.managedmake.ppc.executable.toolchain.cx_compiler.project.include_directories");
        toolchainsIncludeOptions.put("ghs.managedmake.ppc.executable.toolchain.cc_compiler", "ghs.managedmake.ppc.executable.toolchain.cc_compiler.project.include_directories");
        toolchainsIncludeOptions.put("com.windriver.cdt.diab.tool.compiler.c", "com.windriver.cdt.diab.option.compiler.includePath");
        toolchainsIncludeOptions.put("com.windriver.cdt.diab.tool.compiler.cxx", "com.windriver.cdt.diab.option.compiler.includePath");
                
        toolchainsAsmOptions.put("com.elnerix.s32ds.cross.gnu.e200.tool.assembler", "com.elnerix.s32ds.cross.gnu.tool.assembler.option.defs");
        toolchainsAsmOptions.put("com.windriver.cdt.diab.tool.assembler", "com.windriver.cdt.diab.option.assembler.defines");

        toolchainsCOptions.put("com.elnerix.s32ds.cross.gnu.e200.tool.c.compiler", "gnu.c.compiler.option.preprocessor.def.symbols");
        toolchainsCOptions.put("com.windriver.cdt.diab.tool.compiler.c", "com.windriver.cdt.diab.option.compiler.defines");
        
        toolchainsLinkerOptions.put("com.elnerix.s32ds.cross.gnu.e200.tool.c.linker", "com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile");
        toolchainsLinkerOptions.put("com.windriver.cdt.diab.tool.linker.c", "com.windriver.cdt.diab.option.linker.other");

        toolchainsOtherOptions.put("com.elnerix.s32ds.cross.gnu.e200.tool.c.linker", "com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile");
        toolchainsOtherOptions.put("com.windriver.cdt.diab.tool.compiler.c", "com.windriver.cdt.diab.option.compiler.other");
        toolchainsOtherOptions.put("com.windriver.cdt.diab.tool.linker.c", "com.windriver.cdt.diab.option.linker.other");
        
        OtherOptions.put("com.elnerix.s32ds.cross.gnu.tool.c.linker.option.scriptfile", Arrays.asList(""));
        OtherOptions.put("com.windriver.cdt.diab.option.compiler.other", Arrays.asList("-ei5388,5387,1824", "-Wa,-Xisa-vle","-Xdialect-c99", "-Xsmall-data=0", "-Xsmall-const=0", "-Xdebug-dwarf2", "-Xdebug-local-all", "-Xdebug-local-cie", "-Xdebug-struct-all"));
        OtherOptions.put("com.windriver.cdt.diab.option.linker.other", Arrays.asList("-Xpreprocess-lecl", "-m6 > ${ProjName}.map" ));
        
        this.project = project;
    }

    /**
     * Backups run first, so the copies show the project before any source entry, option or folder
     * changes. An exception that reaches here skips every later step and is only logged, so the
     * caller is not told that the run failed.
     */
    public void adjustPExConfiguration () {

        try {
            backupProjectResources();
            createSourceEntries();
            adjustOptions();
            cleanupFolders();
        } catch (Exception e) {
            Activator.log(e);
        }
    }
    
    /**
     * Replaces the option's whole value with l followed by m.get(idx), dropping repeats while
     * keeping first-seen order; the existing values are lost. Null and non-string-list options are
     * left alone, and a BuildException is only printed. Example: l = [A, B] and m.get(idx) = [B,
     * C] give [A, B, C].
     */
    protected void setOptions(IOption option, String idx, List<String> l, Map<String, List<String>> m) {
        try {
            if ((option != null) && (option.getBasicValueType() == IOption.STRING_LIST)) {
                Set<String> opt = new LinkedHashSet<String>();
                if(l != null)
                    opt.addAll(l);
                if((m != null)&&(m.containsKey(idx))) {
                    opt.addAll(m.get(idx));
                }
                option.setValue(new ArrayList<String>(opt));
            }
        } catch (BuildException e) {
            e.printStackTrace();
        }
    }
    
    // pos 0 puts the new values before the existing ones, any other value after them
    protected void insertOptions(IOption option, String idx, List<String> l, Map<String, List<String>> m, int pos) {
        // Takes a snapshot of the old value, lets setOptions overwrite it, then merges the two
        // sets so that the old entries survive. A repeated entry keeps its place from whichever
        // set comes first. Example: old [X, Y] and new [Y, Z] give [Y, Z, X] with pos 0 and [X, Y,
        // Z] with any other pos.
        try {
            if ((option != null) && (option.getBasicValueType() == IOption.STRING_LIST)) {
                // The copy must be taken before setOptions runs, because setOptions replaces the
                // value.
                Set<String> old = new LinkedHashSet<String>(Arrays.asList(option.getBasicStringListValue()));
                setOptions(option,idx,l,m);
                Set<String> cur = new LinkedHashSet<String>(Arrays.asList(option.getBasicStringListValue()));
                if(pos == 0) {
                    cur.addAll(old);
                    option.setValue(new ArrayList<String>(cur));
                } else {
                    old.addAll(cur);
                    option.setValue(new ArrayList<String>(old));
                }
            }
        } catch (BuildException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * For every configuration and every tool, the tool's base id is checked against three maps in
     * turn. Include options get the project-relative folders appended, assembler define options
     * get SEMIHOSTING in front, and other options are overwritten from OtherOptions. A tool that
     * matches several maps gets every matching change.
     */
    protected void adjustOptions() throws BuildException {
        IConfiguration configs[] = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();

        for(IConfiguration config: configs) {
            ITool tools[] = config.getTools();
            for(ITool tool: tools) {
                String toolBaseId = tool.getBaseId();
                String optionSuperClassId = toolchainsIncludeOptions.get(toolBaseId);
                if( optionSuperClassId != null) {
                    // Each addOptionValue call adds a new entry after the existing ones, giving
                    // one quoted path per include folder.
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
                    for(String includeFolder: includeFolders)
                        addOptionValue(option, includeFolder);
                }
                optionSuperClassId = toolchainsAsmOptions.get(toolBaseId);
                if( optionSuperClassId != null) {
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
                    // With pos 0, SEMIHOSTING goes ahead of the current defines; if it is already
                    // present, it moves to the front.
                    insertOptions(option, null, AsmDefines, null, 0);
                }
                optionSuperClassId = toolchainsOtherOptions.get(toolBaseId);
                if( optionSuperClassId != null) {
                    IOption option = tool.getOptionToSet(tool.getOptionBySuperClassId(optionSuperClassId), false);
                    // The option id doubles as the OtherOptions key; with l null, that list alone
                    // becomes the option's value.
                    setOptions(option,optionSuperClassId, null, OtherOptions);
                }
            }
        }
    }

    /**
     * Adds one source entry per source folder, with no exclusions, to each configuration's
     * existing entries and saves the description once at the end. The HashSet union keeps every
     * old entry but not their order.
     */
    protected void createSourceEntries() throws CoreException {

        Set<ICSourceEntry> additionalSourceEntrires = new HashSet<>();
        for (String sourceFolder : sourceFolders) {
            additionalSourceEntrires.add(new CSourceEntry(project.getFolder(sourceFolder), null, 0));
        }

        ICProjectDescription description = CCorePlugin.getDefault().getProjectDescription(project);
        for (ICConfigurationDescription config : description.getConfigurations()) {
            Set<ICSourceEntry> sourceEntries = new HashSet<> (Arrays.asList(config.getSourceEntries()));
            sourceEntries.addAll(additionalSourceEntrires);
            config.setSourceEntries(sourceEntries.toArray(new ICSourceEntry[sourceEntries.size()]));
        }
        // Changes made to the configuration descriptions are written back to the project only by
        // this call.
        CCorePlugin.getDefault().setProjectDescription(project, description, false, new NullProgressMonitor());
    }
    
    /**
     * Appends the value wrapped as a quoted project path, so Sources becomes
     * "${ProjDirPath}/Sources". A null option is ignored, and the value type is not checked before
     * the value is read as a string list.
     */
    protected void addOptionValue(IOption opt, String value) throws BuildException {
        if(opt == null)
            return;
        List<String> curValueList = new ArrayList<String>(Arrays.asList(opt.getBasicStringListValue()));
        curValueList.add(new StringBuilder().append("\"${ProjDirPath}/").append(value).append("\"").toString());
        opt.setValue(curValueList);
    }
    
    /**
     * Inserts the raw value at index pos only when it is absent, but writes the list back in both
     * cases. A null option or a negative pos does nothing, and a pos greater than the list size
     * throws IndexOutOfBoundsException from List.add.
     */
    protected void addOptionValue(int pos, IOption opt, String value) throws BuildException {
        if( opt == null || pos < 0)
            return;

        if (opt.getBasicValueType() == IOption.STRING_LIST) {
            List<String> curValueList = new ArrayList<String>(Arrays.asList(opt.getBasicStringListValue()));
            if(!curValueList.contains(value))
                curValueList.add(pos,value);
            opt.setValue(curValueList);
        }
    }
    
    /**
     * Deletes the files directly inside a project folder unless their name is in exclude, ignoring
     * case; subfolders and their contents stay. A missing or linked folder is skipped, and a null
     * exclude deletes every such file. Example: with exclude [default.ld], DEFAULT.LD stays and
     * other.ld is deleted.
     */
    protected void cleanupFolder(String path, List<String> exclude) throws CoreException {
        IFolder fld = project.getFolder(path);
        if (!fld.exists() || fld.isLinked())
            return;

        for (IResource resource : fld.members()) {
            if (resource instanceof IFile) {
                IPath fullPath = resource.getFullPath();
                if (fullPath.segmentCount() > 0){
                    String lastSegment = fullPath.lastSegment().toLowerCase();
                    if((exclude == null)||!(exclude.stream().anyMatch(excluded -> (lastSegment.equalsIgnoreCase(excluded)))))
                        resource.delete(true, new NullProgressMonitor());
                }
            }
        }
    }
    
    /**
     * Runs cleanupFolder for each entry, using the key as the folder path and the value as the
     * names to keep; HashMap order leaves the folder order unspecified.
     */
    protected void cleanupFolders (Map<String,List<String>> cleanup)  throws CoreException {
        for(Map.Entry<String, List<String>> entry: cleanup.entrySet()) {
            cleanupFolder(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Clears the top-level files from include and src, then deletes src together with any
     * subfolders left in it; include itself stays.
     */
    protected void cleanupFolders()  throws CoreException {
        cleanupFolder("include", null);
        cleanupFolder("src", null);
        IFolder fld = project.getFolder("src");
        if(fld.exists() && !fld.isLinked())
            fld.delete(true, new NullProgressMonitor());
    }
    
    /**
     * Missing or linked resources are skipped. backupFile and backupFolder log their own
     * CoreExceptions, so one failed backup does not stop the others.
     */
    protected void backupProjectResources () throws CoreException {
        Stream.of(backupFiles).map(f -> project.getFile(f)).filter(file -> (file.exists() && !file.isLinked())).forEach(this::backupFile);
        Stream.of(backupFolders).map(f -> project.getFolder(f)).filter(fld -> (fld.exists() && !fld.isLinked())).forEach(this::backupFolder);
    }
        
    /**
     * Does nothing if "<name>.bak" already exists, so the first backup is never replaced by later
     * runs. Otherwise it copies each top-level member into the new folder, then walks the copy and
     * renames every file in it with a ".bak" suffix.
     */
    protected void backupFolder(IFolder sourceFolder)
    {

        try {
            // The backup is created at the project root; for example, Project_Settings gets
            // Project_Settings.bak.
            IFolder folder = project.getFolder(new StringBuilder().append(sourceFolder.getName()).append(".bak").toString());
            if(folder != null && !folder.exists()) {
                folder.create(IResource.FORCE, true, new NullProgressMonitor());
                IPath newFolderPath = folder.getFullPath();
                for (IResource resource : sourceFolder.members()) {
                    IPath copyToPath = newFolderPath.append(resource.getFullPath().lastSegment());
                    resource.copy(copyToPath, true, new NullProgressMonitor());
                }
                folder.accept(new IResourceVisitor()
                {
                    @Override
                    public boolean visit(IResource backupResource) throws CoreException
                    {
                        if (IResource.FILE == backupResource.getType())
                        {
                            // The move is relative to the file's parent, so it acts as a rename
                            // inside the backup folder; for example, main.c becomes main.c.bak.
                            backupFile((IFile) backupResource, true);
                        }
                        // Returning true lets the visit go on into subfolders.
                        return true;
                    }
                });
            }
        } catch(CoreException ce) {
            Activator.log(ce);
        }
    }

    protected  void backupFile(IFile sourceFile) {
        backupFile (sourceFile, false);
    }

    /**
     * Copies or moves the file to "<name>.bak". The relative Path is resolved against the file's
     * parent, so the result sits next to the source. The early return checks the project root for
     * a file of that name.
     */
    protected void backupFile(IFile sourceFile, boolean isDeleteSource)
    {
        try
        {
            String pathStr = new StringBuilder().append(sourceFile.getFullPath().lastSegment()).append(".bak").toString();
 
            IFile file = project.getFile(pathStr);
            if(file.exists())
                return;
            if (isDeleteSource) {
                sourceFile.move(new Path(pathStr), true, new NullProgressMonitor());
            }
            else
            {
                sourceFile.copy(new Path(pathStr), true, new NullProgressMonitor());
            }
        }
        catch (CoreException ce)
        {
            Activator.log(ce);
        }
    }
    
}
