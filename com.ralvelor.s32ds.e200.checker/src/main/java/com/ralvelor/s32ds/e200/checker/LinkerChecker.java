/*
 * Finds *.ld linker scripts in an open project whose .init or .fini input sections are not wrapped
 * in KEEP(...) or lack the other section. It marks each such match with a warning that carries a
 * quick-fix edit, and warns when a script holding .init lacks any of five constructor or
 * destructor sections. check gates on verifyProject, clears old markers and runs the four searches
 * of searchChangesForProject once. It feeds their results both to findChangesForProject, which
 * picks the edits, and to getLinkersWithMissedSection. Edits whose markers were created go into
 * MarkerEditRegistry under their file.
 */
package com.ralvelor.s32ds.e200.checker;

import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.ralvelor.s32ds.ext.ide.checker.CheckerStateStore;
import com.ralvelor.s32ds.ext.ide.checker.IResourceChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.text.edits.ReplaceEdit;

public class LinkerChecker implements IResourceChecker {

  private static final String DTORS = "dtors";
  private static final String CTORS = "ctors";
  private static final String FINI_ARRAY = "fini_array";
  private static final String INIT_ARRAY = "init_array";
  private static final String PREINIT_ARRAY = "preinit_array";

  private static final String[] FILES = { "*.ld" };

  public static final String BUNDLE_ID = "com.ralvelor.s32ds.e200.checker";

  
  /**
   * verifyProject tests the stored version with contains, so any value holding this text passes.
   */
  private static final String PRODUCT_VERSION_V_1 = "v1.1";
  
  /**
   * With MULTILINE, this matches a bare *(.init) after optional whitespace at a line start, so a
   * KEEP-wrapped line never matches. The match spans the indentation, so a replacement overwrites
   * it.
   */
  private static final String SEARCH_INIT_REGX = "^[\\s]*(?!KEEP\\()\\*\\(\\.init\\)(?!\\))";
  /**
   * Finds .init already inside KEEP. It is used to detect .init at all and, in one case, as the
   * text to extend with .fini.
   */
  private static final String SEARCH_K_INI_REGX = "KEEP\\(\\*\\(\\.init\\)\\)";
  private static final String REPLACE_INIT = "KEEP(*(.init))";
  
  private static final String SEARCH_FINI_REGX = "^[\\s]*(?!KEEP\\()\\*\\(\\.fini\\)(?!\\))";
  private static final String SEARCH_K_FINI_REGX = "KEEP\\(\\*\\(\\.fini\\)\\)";
  private static final String REPLACE_FINI = "KEEP(*(.fini))";
  
  /**
   * These are unanchored, so any occurrence of the name in a script counts as the section being
   * defined.
   */
  private static final String SEARCH_CTORS = "\\.ctors";
  private static final String SEARCH_DTORS = "\\.dtors";
  private static final String SEARCH_FINI_ARRAY = "\\.fini_array";
  private static final String SEARCH_INIT_ARRAY = "\\.init_array";
  private static final String SEARCH_PREINIT_ARRAY = "\\.preinit_array";

  
  
  Map<IProject, List<IFile>> store = new HashMap<IProject, List<IFile>>();
  
  @Override
	public IStatus check(IResource resource, IProgressMonitor monitor) {
	    // Gets one child status per missing-section check; with no children it is OK, which is
	    // what non-project resources receive.
	    MultiStatus mt = new MultiStatus(BUNDLE_ID, 0, new String(), null);
	    if (resource instanceof IProject) {
	    	IProject project = (IProject) resource;
	    	if(!project.isOpen()) 
	    		return Status.OK_STATUS;
	    	
	    	// remove resolved markers
	    	if(!verifyProject(project)) {
	    		// Markers are cleared even when the check is skipped, so a project already marked
	    		// done or on another version shows no stale warnings.
	    		MarkerHandler.delete(project);
				return Status.OK_STATUS;
	    	}
	    	MarkerHandler.delete(project);
	    	
	    	// Keys are the four search patterns; each value maps a file to one edit per match with
	    	// empty text, so it only records where the matches are.
	    	Map<String, Map<IFile, List<ReplaceEdit>>> mapProjectChanges = searchChangesForProject(project, monitor);
	    	Map<IFile, List<ReplaceEdit>> linkerChanges = findChangesForProject(project, monitor, mapProjectChanges);
	    	
	    	if (linkerChanges != null && !linkerChanges.isEmpty()) {
	    		// this call add marker for fix
	    		for(IFile linker : linkerChanges.keySet()) {
	    			// Only files whose markers were all created without error get their edits
	    			// registered.
	    			if(MarkerHandler.createMarkerDeprecatedSection(linker, project, linkerChanges.get(linker)).isOK())
	    				MarkerEditRegistry.getInstance().addToRegistry(linker, linkerChanges.get(linker));
	    		}
	    	}
	    	
	    	// search linker file with missed section
	    	List<IFile> listLinkerWithMissedSection =  getLinkersWithMissedSection(mapProjectChanges);
	    	// Only scripts containing .init, bare or in KEEP, are checked; each missing section
	    	// gets its own marker.
	    	for(IFile linker : listLinkerWithMissedSection) {
		    	mt.add(checkDefinedSection(linker, SEARCH_CTORS, CTORS, monitor));
		    	mt.add(checkDefinedSection(linker, SEARCH_DTORS, DTORS, monitor));
		    	mt.add(checkDefinedSection(linker, SEARCH_PREINIT_ARRAY, PREINIT_ARRAY, monitor));
		    	mt.add(checkDefinedSection(linker, SEARCH_INIT_ARRAY, INIT_ARRAY, monitor));
		    	mt.add(checkDefinedSection(linker, SEARCH_FINI_ARRAY, FINI_ARRAY, monitor));
	    	}
	    	
	    	return mt;
	    }

		return mt;
	}
  
  
  /**
   * Collects the linker files that contain an .init section,
   * with or without KEEP(...).
   * @param mapProjectChanges
   */
  private List<IFile> getLinkersWithMissedSection(Map<String, Map<IFile, List<ReplaceEdit>>> mapProjectChanges) {
	  // A file with both .init forms is listed once, with bare-.init files first. Both lookups are
	  // non-null because searchChangesForProject stores every pattern key even without matches.
	  List<IFile> linkerFiles = new ArrayList<IFile>();
	  Map<IFile, List<ReplaceEdit>> chInit = mapProjectChanges.get(SEARCH_INIT_REGX);
	  Map<IFile, List<ReplaceEdit>> chKEEPInit = mapProjectChanges.get(SEARCH_K_INI_REGX);
	  
	  for(IFile f : chInit.keySet())
		  linkerFiles.add(f);
	  for(IFile f : chKEEPInit.keySet())
		  if(!linkerFiles.contains(f))
			  linkerFiles.add(f);
	  
	  return linkerFiles;
  }
  
  
  private IStatus checkDefinedSection(IFile linker, String sectionRegx, String sectionName, IProgressMonitor monitor) {
	  boolean containsSection = findSectionInLinkerFile(linker, sectionRegx, monitor);
	  if(!containsSection) {
		  String msg = String.format("Linker script does not contain '%s' sections", sectionName);
		  return MarkerHandler.createMarkerMissedSection(linker, msg, sectionName);
	  }
	  return Status.OK_STATUS;
  }
  
	/**
	 * Returns true, meaning check should run, only when the wizard's productVersion passes the
	 * version test and the checker's stored state for this project is not done.
	 */
	@Override
	public boolean verifyProject(IProject project) {
    ProjectSettings ps = new ProjectSettings(project, "com.elnerix.s32ds.cross.wizard");

    String product_version = ps.load("productVersion");
    if (!product_version.contains(PRODUCT_VERSION_V_1)) {
      return false;
    }
    if (CheckerStateStore.get(BUNDLE_ID, project).isDone()) {
      return false;
    }
    return true;
  }
  
  public boolean findSectionInLinkerFile(IFile file, String section, IProgressMonitor monitor) {
	    // The scope is the file filtered by *.ld, so a file with another extension is never found
	    // to contain a section.
	    HashMap<IFile, List<ReplaceEdit>> changes = ResourceChangeDiscovery.findInResource(file, FILES, section, new String(), monitor);
	    if(changes.isEmpty()) {
	    	return false;
	    }
		return true;
	  }
  
  
  /**
   * Find linkers matching the search expressions
   * @param project
   * @param monitor
   */
  public Map<String, Map<IFile, List<ReplaceEdit>>> searchChangesForProject(IProject project, IProgressMonitor monitor) {
	  Map<String, Map<IFile, List<ReplaceEdit>>> mapChanges = new HashMap<String, Map<IFile,List<ReplaceEdit>>>();
	  
	  HashMap<IFile, List<ReplaceEdit>> chFini = ResourceChangeDiscovery.findInResource(project, FILES,
			  SEARCH_FINI_REGX, new String(), monitor);
	  HashMap<IFile, List<ReplaceEdit>> chInit = ResourceChangeDiscovery.findInResource(project, FILES,
			  SEARCH_INIT_REGX, new String(), monitor);
	  HashMap<IFile, List<ReplaceEdit>> chKEEPFini = ResourceChangeDiscovery.findInResource(project, FILES,
			  SEARCH_K_FINI_REGX, new String(), monitor);
	  HashMap<IFile, List<ReplaceEdit>> chKEEPInit = ResourceChangeDiscovery.findInResource(project, FILES,
			  SEARCH_K_INI_REGX, new String(), monitor);
	  
	  
	  mapChanges.put(SEARCH_FINI_REGX, chFini);
	  mapChanges.put(SEARCH_FINI_REGX, chFini);
	  mapChanges.put(SEARCH_INIT_REGX, chInit);
	  mapChanges.put(SEARCH_K_FINI_REGX, chKEEPFini);
	  mapChanges.put(SEARCH_K_INI_REGX, chKEEPInit);
	  
	  return mapChanges;
  }
  
  
  /**
   * Find linkers with replace expression
   * @param project
   * @param monitor
   * @param mapChanges
   */
  public Map<IFile, List<ReplaceEdit>> findChangesForProject(IProject project, IProgressMonitor monitor, Map<String, Map<IFile, List<ReplaceEdit>>> mapChanges) {

	  // Cases are decided over the whole project, not per file. For example, bare .init in one
	  // script and KEEP(*(.fini)) only in another selects the fourth case, so only the .init lines
	  // are wrapped. When no case applies, such as both sections only inside KEEP, the result
	  // stays empty.
	  Map<IFile, List<ReplaceEdit>> changes = new HashMap<IFile, List<ReplaceEdit>>();
	  
	  Map<IFile, List<ReplaceEdit>> chFini = mapChanges.get(SEARCH_FINI_REGX);
	  Map<IFile, List<ReplaceEdit>> chInit = mapChanges.get(SEARCH_INIT_REGX);
	  Map<IFile, List<ReplaceEdit>> chKEEPFini = mapChanges.get(SEARCH_K_FINI_REGX);
	  Map<IFile, List<ReplaceEdit>> chKEEPInit = mapChanges.get(SEARCH_K_INI_REGX);
	  
	  // fini & init & not KEEP(...)
	  if(!chFini.isEmpty() && !chInit.isEmpty()) {
	    	// These rerun the same patterns with replacement text, so each edit carries its KEEP
	    	// form; splitChanges then merges them per file.
	    	HashMap<IFile, List<ReplaceEdit>> replacementF = ResourceChangeDiscovery.findInResource(project, FILES,
	    		  SEARCH_FINI_REGX, REPLACE_FINI, monitor);
	    	HashMap<IFile, List<ReplaceEdit>> replacementI = ResourceChangeDiscovery.findInResource(project, FILES,
	    		  SEARCH_INIT_REGX, REPLACE_INIT, monitor);
	    	
	    	changes = splitChanges(replacementF, replacementI);
	  }else  
//	    	no fini,  no KEEP(*(.fini)),   and init
	  if(chFini.isEmpty() && !chInit.isEmpty() && (chKEEPFini.isEmpty())) {
	    	// Adds the missing .fini while wrapping .init: "  *(.init)" becomes "KEEP(*(.init))",
	    	// a newline, two tabs and "KEEP(*(.fini))". The next branch swaps the roles.
	    	changes = ResourceChangeDiscovery.findInResource(project, FILES,
	    		  SEARCH_INIT_REGX, REPLACE_INIT + '\n' + "\t\t" + REPLACE_FINI, monitor);
	    }else 
//	    	no init,   no KEEP(*(.init)),   and fini
	    if(!chFini.isEmpty() && chInit.isEmpty() && (chKEEPInit.isEmpty())) {
	    	changes = ResourceChangeDiscovery.findInResource(project, FILES,
		    		  SEARCH_FINI_REGX, REPLACE_FINI + '\n' + "\t\t" + REPLACE_INIT, monitor);
		}else 
//	    	.init and KEEP(*(.fini))
		if(chFini.isEmpty() && !chInit.isEmpty() && !(chKEEPFini.isEmpty())) {
			// KEEP(*(.fini)) already exists, so only bare .init is wrapped; the next branch
			// mirrors this for .fini.
			changes = ResourceChangeDiscovery.findInResource(project, FILES,
		    		  SEARCH_INIT_REGX, REPLACE_INIT, monitor);
		}else 
//	    	.fini and KEEP(*(.init))
		if(!chFini.isEmpty() && chInit.isEmpty() && !(chKEEPInit.isEmpty())) {
			changes = ResourceChangeDiscovery.findInResource(project, FILES,
		    		  SEARCH_FINI_REGX, REPLACE_FINI, monitor);
		}else 
//	    	no init, no fini, and      KEEP(*(.init))
		if(chFini.isEmpty() && chInit.isEmpty() && !chKEEPInit.isEmpty() && chKEEPFini.isEmpty()) {
			// These last two branches replace the existing KEEP line with itself plus the missing
			// KEEP line, tab-indented on a new line.
			changes = ResourceChangeDiscovery.findInResource(project, FILES,
		    		  SEARCH_K_INI_REGX, REPLACE_INIT + '\n' + "\t\t" + REPLACE_FINI, monitor);
		}else 
//	    	no init, no fini, and      KEEP(*(.fini))
	    if(chFini.isEmpty() && chInit.isEmpty() && chKEEPInit.isEmpty() && !chKEEPFini.isEmpty()) {
	    	changes = ResourceChangeDiscovery.findInResource(project, FILES,
		    		  SEARCH_K_FINI_REGX, REPLACE_FINI + '\n' + "\t\t" + REPLACE_INIT, monitor);
	    }
	    
	  return changes;
  }
  
  /**
   * Join diff ReplaceEdit to a container by IFile as key 
   * @param replacementF
   * @param changes
   */
  private Map<IFile, List<ReplaceEdit>> splitChanges(HashMap<IFile, List<ReplaceEdit>> replacementF, Map<IFile, List<ReplaceEdit>> changes) {
	  // A side with no edits returns the other unchanged. Otherwise the fini edits are appended in
	  // place to the second map's list for the same file, so for a file with both, its init edits
	  // come first.
	  if(changes == null || changes.isEmpty())
		  return replacementF;
	  if(replacementF == null || replacementF.isEmpty())
		  return changes;
	  
	  List<ReplaceEdit> lstTarget;
	  for (java.util.Map.Entry<IFile,List<ReplaceEdit>> it: replacementF.entrySet()) {
		if(changes.containsKey(it.getKey())) {
			lstTarget = changes.get(it.getKey());
			lstTarget.addAll(it.getValue());
			changes.put(it.getKey(), lstTarget);
		} 
		else
			changes.put(it.getKey(), it.getValue());
	}
	return changes;
  }
  
  
}
