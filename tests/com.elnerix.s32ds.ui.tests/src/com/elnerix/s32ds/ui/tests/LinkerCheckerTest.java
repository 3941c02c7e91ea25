/*
 * Checks the linker-script checker and its quick fixes through the workspace. Each test creates
 * its own project, stores product version v1.1 in it and writes app.ld. The test then waits in
 * checked() until the background checks have placed the expected numbers of wrong-section and
 * missing-section markers. Resolutions are looked up in the IDE's marker help registry and run,
 * then the rewritten script text and the new marker counts are checked. checked() is the
 * synchronisation point after every change: it waits for the job manager to go idle, then polls
 * the marker counts.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cross.core.ProjectSettings;
import com.elnerix.s32ds.tests.TestProjects;

/**
 * The linker-script checker that the workbench runs on a v1.1 project, and its quick fixes.
 */
public class LinkerCheckerTest {
	/**
	 * Marker type ids: the first marks a section written the deprecated way, the second a section
	 * the script lacks.
	 */
	private static final String WRONG = "com.elnerix.s32ds.cross.e200.marker.wrong.linker";
	private static final String MISSED = "com.elnerix.s32ds.cross.e200.marker.missed.linker.section";
	// a block comment ends on the line where the next one begins
	private static final String SCRIPT = "/* Memory\n   map */ /* of the part */\nSECTIONS\n{\n  .init :\n  {\n    *(.init)\n  } > m_text\n\n  .text : { *(.text) } > m_text\n}\n";

	/** Waits for the checks that the last change started, then for the markers. */
	private static boolean checked(IResource resource, int wrong, int missed) {
		// The result of the idle wait (up to 10000 ms) is ignored; the marker poll (up to 20000
		// ms) alone decides the outcome.
		UiTestUtil.waitFor(() -> Job.getJobManager().isIdle(), 10000);
		return UiTestUtil.waitFor(() -> {
			try {
				// Both counts must match at the same time; a CoreException while reading counts as
				// not yet, and polling continues.
				return markers(resource, WRONG).length == wrong && markers(resource, MISSED).length == missed;
			} catch (CoreException e) {
				return false;
			}
		}, 20000);
	}

	private static IMarker[] markers(IResource resource, String type) throws CoreException {
		// false leaves out subtypes; DEPTH_INFINITE means that, on a project, the markers of all
		// its files are counted.
		return resource.findMarkers(type, false, IResource.DEPTH_INFINITE);
	}

	private static IMarkerResolution resolution(IMarker marker, String label) {
		// Matches the label exactly and fails with the label as the message when no resolution has
		// it.
		return Arrays.stream(IDE.getMarkerHelpRegistry().getResolutions(marker)).filter(r -> r.getLabel().equals(label))
				.findFirst().orElseThrow(() -> new AssertionError(label));
	}

	static String content(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static IMarker missed(IFile file, String section) throws CoreException {
		// Missing-section markers name their section in the "Type linker section" attribute; a
		// marker without it reads as "" and matches no section.
		return Arrays.stream(markers(file, MISSED)).filter(m -> section.equals(m.getAttribute("Type linker section", "")))
				.findFirst().orElseThrow(() -> new AssertionError(section));
	}

	/**
	 * Runs the fix of the first marker of the kind on it and the others it takes, as the Quick Fix dialog does
	 * after Select All.
	 */
	private static void runBatch(IFile script, String type) throws CoreException {
		IMarker marker = markers(script, type)[0];
		// The fix offered for the first marker carries the label stored in that marker's
		// "linker.fix.msg" attribute.
		WorkbenchMarkerResolution fix = (WorkbenchMarkerResolution) resolution(marker, marker.getAttribute("linker.fix.msg", ""));
		// The list must be mutable for addAll; the first marker leads, followed by the others the
		// fix accepts from all markers of the kind.
		List<IMarker> batch = new ArrayList<>(List.of(marker));
		batch.addAll(List.of(fix.findOtherMarkers(markers(script, type))));
		fix.run(batch.toArray(new IMarker[0]), new NullProgressMonitor());
	}

	@Test
	void checkerMarksTheScriptAndQuickFixesRepairIt() throws Exception {
		// Each test uses its own project name, so markers from one test never count toward the
		// other's.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ldcheck");
		project.create(null);
		project.open(null);
		// The version is stored before the script is written, so the check that the new file
		// starts already sees v1.1.
		new ProjectSettings(project, ProjectSettings.QUALIFIER).store(ProjectSettings.PRODUCT_VERSION_KEY, "v1.1");
		IFile script = TestProjects.file(project, "app.ld", SCRIPT);

		// For SCRIPT: one wrong marker for the plain *(.init) body, and five missing ones, for
		// ctors, dtors, preinit_array, init_array and fini_array.
		assertTrue(checked(script, 1, 5));
		assertEquals("Add missed section 'ctors' in linker script", missed(script, "ctors").getAttribute("linker.fix.msg", ""));

		resolution(markers(script, WRONG)[0], "Add/Replace deprecated section by 'KEEP(*(...))'").run(markers(script, WRONG)[0]);
		// With no .fini section in the script, the fix also puts KEEP(*(.fini)) into the .init
		// body.
		assertTrue(content(script).contains("  {\nKEEP(*(.init))\n\t\tKEEP(*(.fini))\n  } > m_text\n"), content(script));
		// the changed script is checked again
		assertTrue(checked(script, 0, 5));

		IMarker ctors = missed(script, "ctors");
		// The ctors fix appends a .ctors section after the .init block, so the missing count drops
		// from 5 to 4.
		resolution(ctors, ctors.getAttribute("linker.fix.msg", "")).run(ctors);
		assertTrue(content(script).contains("  } > m_text\n\n\t.ctors :\n\t{\n\t\tKEEP (*(SORT(.ctors.*)))\n\t\tKEEP (*(.ctors))\n\t} > m_text\n"),
				content(script));
		assertTrue(checked(script, 0, 4));

		IMarker dtors = missed(script, "dtors");
		// The ignore fix clears every marker of the project, counted at project depth, and does
		// not edit the script.
		resolution(dtors, "Ignore all migration problems for project").run(dtors);
		assertTrue(checked(project, 0, 0));
		assertFalse(content(script).contains(".dtors"));
	}

	@Test
	void batchesOfTheQuickFixesRepairTheScript() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ldbatch");
		project.create(null);
		project.open(null);
		new ProjectSettings(project, ProjectSettings.QUALIFIER).store(ProjectSettings.PRODUCT_VERSION_KEY, "v1.1");
		IFile script = TestProjects.file(project, "app.ld",
				"SECTIONS\n{\n  .init :\n  {\n    *(.init)\n  } > m_text\n  .fini :\n  {\n    *(.fini)\n  } > m_text\n}\n");
		// With plain .init and .fini bodies there are two wrong markers.
		assertTrue(checked(script, 2, 5));

		// One batch rewrites both bodies; here .fini has its own section, so each body gets only
		// its own KEEP line.
		runBatch(script, WRONG);
		assertEquals("SECTIONS\n{\n  .init :\n  {\nKEEP(*(.init))\n  } > m_text\n  .fini :\n  {\nKEEP(*(.fini))\n  } > m_text\n}\n",
				content(script));
		assertTrue(checked(script, 0, 5));

		// One batch adds all five missing sections at once.
		runBatch(script, MISSED);
		for (String section : List.of(".ctors", ".dtors", ".preinit_array", ".init_array", ".fini_array")) {
			assertTrue(content(script).contains(section), content(script));
		}
		assertTrue(checked(script, 0, 0));
	}
}
