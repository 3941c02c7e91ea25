/*
 * Runs the Reset Core command through UiTestUtil.execute on elements of a StandInLaunch, and reads
 * the commands it sent from the console of that launch's first process. Each test gets a new
 * StandInLaunch beforehand, which is terminated and removed afterwards, so consoles and
 * configuration attributes do not carry over between tests. The tests check the command order, the
 * configuration attributes that disable the command, and that a terminated launch refuses it.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Reset Core on an element of a debug launch sends the reset sequence to GDB, seen on the console
 * of its process; the command is enabled by the property tester canReset.
 */
public class ResetCoreTest {
	/**
	 * These are the four lines one reset puts on the console, in this order.
	 */
	private static final List<String> RESET = List.of("monitor resetType core", "monitor _reset", "monitor skipresume",
			"-interpreter-exec console continue");
	private static final String PE = "com.pemicro.debug.gdbjtag.pne.";

	private StandInLaunch standIn;

	@BeforeEach
	void launch() throws Exception {
		standIn = new StandInLaunch();
	}

	@AfterEach
	void terminate() throws Exception {
		// The launch is terminated and removed after every test so that it does not stay in the
		// launch manager.
		standIn.launch.terminate();
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(standIn.launch);
	}

	private void resetCore(Object element) throws Exception {
		UiTestUtil.execute("com.elnerix.s32ds.cdt.debug.resetbutton.resetCore", new StructuredSelection(element));
	}

	/** The lines of the stand-in GDB process's console: the MI commands it received. */
	private List<String> console() {
		IConsole console = DebugUITools.getConsole(standIn.launch.getProcesses()[0]);
		// When there is no console yet, this returns an empty list, so the wait in assertResets
		// keeps polling instead of failing.
		return console == null ? List.of() : ((TextConsole) console).getDocument().get().lines().toList();
	}

	private void assertResets(int times) {
		// The wait expects exactly RESET.size() * times lines, for example 8 for two resets, and
		// each block of four is then compared in order. A stray extra line would keep the count
		// from matching.
		assertTrue(UiTestUtil.waitFor(() -> console().size() == RESET.size() * times, 5000));
		for (int i = 0; i < times; i++) {
			assertEquals(RESET, console().subList(i * RESET.size(), (i + 1) * RESET.size()));
		}
	}

	@Test
	void resetCoreSendsTheResetSequenceInOrder() throws Exception {
		resetCore(standIn.thread());
		assertResets(1);
	}

	@Test
	void listedDevicesResetOnlyWithNoElvesAndNotCoreOne() throws Exception {
		standIn.configuration.setAttribute(PE + "PE.DEVICE_NAME", "NXP_S32Vxxx_S32V234M100");
		standIn.configuration.setAttribute(PE + "selectedCoreNumber", 1);
		assertThrows(NotEnabledException.class, () -> resetCore(standIn.thread()));
		standIn.configuration.setAttribute(PE + "selectedCoreNumber", 0);
		standIn.configuration.setAttribute(PE + "NUMBER_ELVES", 2);
		assertThrows(NotEnabledException.class, () -> resetCore(standIn.thread()));
		standIn.configuration.setAttribute(PE + "NUMBER_ELVES", 0);
		resetCore(standIn.launch.getDebugTarget());
		assertResets(1);
		standIn.configuration.setAttribute(PE + "PE.DEVICE_NAME", "Other_Device");
		standIn.configuration.setAttribute(PE + "selectedCoreNumber", 1);
		resetCore(standIn.launch.getProcesses()[0]);
		assertResets(2);
	}

	@Test
	void terminatedLaunchCannotReset() throws Exception {
		standIn.launch.terminate();
		assertThrows(NotEnabledException.class, () -> resetCore(standIn.launch));
		// A refused command leaves the console empty.
		assertEquals(List.of(), console());
	}
}
