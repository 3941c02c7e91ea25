/*
 * Checks the FreeRTOS tabs of the OS Awareness view against a target image that StandInLaunch
 * loads from data/freertos-image.txt. showThread starts the launch and makes its thread the
 * window's debug context through a custom context provider. It then returns the view's TabFolder:
 * a task table, then Queues and Timers trees. The launch and the provider's activate action are
 * kept in fields. That lets terminate end the launch, and lets a test fire the context again after
 * changing the image. The current-task pointer of the image decides whether any tasks are listed.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

import com.elnerix.system.browser.ui.SystemBrowserView;

/**
 * The OS Awareness view shows the FreeRTOS task table, queues and timers of the thread
 * selected in the Debug view, read from the stand-in target's FreeRTOS-like image, which the launch
 * loads from the file data/freertos-image.txt.
 */
public class FreeRTOSTest {
	/**
	 * Set by showThread; terminate relies on it, so every test must call showThread first.
	 */
	private StandInLaunch standIn;
	/**
	 * Fires the ACTIVATED event again so the view re-reads the image, e.g. after pxCurrentTCB has
	 * changed.
	 */
	private Runnable activateThread;

	@AfterEach
	void terminate() throws Exception {
		standIn.launch.terminate();
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(standIn.launch);
	}

	/** Shows the OS Awareness view for the stand-in's thread as debug context; returns the view's tabs. */
	private TabFolder showThread(boolean bigEndian, boolean kernelStarted) throws Exception {
		// The bundle entry is resolved to a file URL and then to a path on disk, so Files can read
		// it.
		Path image = Path.of(FileLocator.toFileURL(FrameworkUtil.getBundle(getClass()).getEntry("data/freertos-image.txt")).getPath());
		if (bigEndian) {
			Path bigEndianImage = Files.createTempFile("freertos-image", ".txt");
			// The copy differs only in its bigEndian flag, so the same task table is expected from
			// it.
			Files.writeString(bigEndianImage, Files.readString(image).replace("bigEndian false", "bigEndian true"));
			image = bigEndianImage;
		}
		standIn = new StandInLaunch(image);
		if (!kernelStarted) {
			// A zero current-task pointer means the kernel has not started, and the task table is
			// expected to stay empty.
			standIn.gdb.getImage().set("pxCurrentTCB", 0);
		}
		IThread thread = standIn.thread();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView(SystemBrowserView.ID);
		// the thread becomes the window's debug context, as when it is selected in the Debug view
		var provider = new AbstractDebugContextProvider(view) {
			@Override
			public ISelection getActiveContext() {
				return new StructuredSelection(thread);
			}

			void activate() {
				fire(new DebugContextEvent(this, getActiveContext(), DebugContextEvent.ACTIVATED));
			}
		};
		// The provider is added to the window's context service before activate fires, so the
		// event reaches the view.
		DebugUITools.getDebugContextManager().getContextService(page.getWorkbenchWindow()).addDebugContextProvider(provider);
		activateThread = provider::activate;
		activateThread.run();
		// Waits up to 5 seconds for the window's debug context to adapt to this same thread.
		assertTrue(UiTestUtil.waitFor(() -> Adapters.adapt(DebugUITools.getDebugContext(), IThread.class) == thread, 5000));
		// Searches every TabFolder in the window for the one whose first tab reads FreeRTOS Tasks;
		// orElseThrow fails the test if there is none.
		return UiTestUtil.all(page.getWorkbenchWindow().getShell(), TabFolder.class).stream()
				.filter(f -> f.getItemCount() > 0 && f.getItem(0).getText().equals("FreeRTOS Tasks")).findFirst().orElseThrow();
	}

	/**
	 * Returns the text of each column of one row, in column order.
	 */
	private static List<String> row(Table table, int index) {
		TableItem item = table.getItem(index);
		List<String> row = new ArrayList<>();
		for (int i = 0; i < table.getColumnCount(); i++) {
			row.add(item.getText(i));
		}
		return row;
	}

	private static void assertTasks(Table table) {
		// Six tasks are expected, compared row by row and column by column in the order the view
		// shows them.
		assertEquals(6, table.getItemCount());
		assertEquals(List.of("IDLE", "READY", "0/0", "0x20008000", "0x200080f0", "None"), row(table, 0));
		assertEquals(List.of("main", "RUNNING", "2/2", "0x20008200", "0x200082f0", "None"), row(table, 1));
		assertEquals(List.of("delay", "DELAYING", "1/1", "0x20008100", "0x200081f0", "None"), row(table, 2));
		assertEquals(List.of("rx", "BLOCKED", "1/3", "0x20008300", "0x200083f0", "RxQueue"), row(table, 3));
		assertEquals(List.of("susp", "SUSPENDED", "1/1", "0x20008100", "0x200081f0", "None"), row(table, 4));
		assertEquals(List.of("waitsem", "BLOCKED", "1/1", "0x20008100", "0x200081f0", "Sem"), row(table, 5));
	}

	@Test
	void taskTableListsTheTasksOfTheImage() throws Exception {
		TabItem tasks = showThread(false, true).getItem(0);
		assertTasks((Table) tasks.getControl());
	}

	@Test
	void bigEndianTargetReadsTheSameTasks() throws Exception {
		assertTasks((Table) showThread(true, true).getItem(0).getControl());
	}

	@Test
	void tasksAreListedOnceTheKernelHasStarted() throws Exception {
		Table table = (Table) showThread(false, false).getItem(0).getControl();
		assertEquals(0, table.getItemCount());
		// Points pxCurrentTCB at the owner of the first entry of ready list 2, read through the
		// image's expression evaluator; Long.decode parses the result whether it is decimal or
		// 0x-prefixed hex.
		standIn.gdb.getImage().set("pxCurrentTCB", Long.decode(standIn.gdb.getImage()
				.evaluate("(unsigned long)pxReadyTasksLists[2].xListEnd.pxNext->pvOwner")));
		// The same table is re-read after the new event, so the view is expected to refresh it in
		// place.
		activateThread.run();
		assertTasks(table);
	}

	private static List<String> children(TreeItem item) {
		// Formats each child as column 0 "=" column 1, e.g. Length=8.
		return Arrays.stream(item.getItems()).map(child -> child.getText(0) + "=" + child.getText(1)).toList();
	}

	@Test
	void queuesAndTimersSectionsShowTheObjectsOfTheImage() throws Exception {
		TabFolder tabs = showThread(false, true);
		assertEquals("Queues", tabs.getItem(1).getText());
		assertEquals("Timers", tabs.getItem(2).getText());
		// Both tabs are expected to hold the same kind of tree: queues under the first root and
		// timers under the second.
		for (TabItem tab : List.of(tabs.getItem(1), tabs.getItem(2))) {
			Tree tree = UiTestUtil.all(tab.getControl(), Tree.class).get(0);
			// Waits until the tree has filled: two roots, the second holding one timer.
			assertTrue(UiTestUtil.waitFor(() -> tree.getItemCount() == 2 && tree.getItem(1).getItemCount() == 1, 5000));
			TreeItem[] queues = tree.getItem(0).getItems();
			assertEquals(2, queues.length);
			assertEquals("RxQueue", queues[0].getText(0));
			// Only the address prefix is checked.
			assertTrue(queues[0].getText(1).startsWith("0x2000"));
			assertEquals(List.of("Type=Queue", "Length=8", "Item size=4", "Messages waiting=3", "Tasks waiting to send=0",
					"Tasks waiting to receive=1"), children(queues[0]));
			assertEquals("Sem", queues[1].getText(0));
			assertEquals(List.of("Type=BinSem", "Length=1", "Item size=0", "Messages waiting=0", "Tasks waiting to send=0",
					"Tasks waiting to receive=1"), children(queues[1]));
			TreeItem blink = tree.getItem(1).getItem(0);
			assertEquals("Blink", blink.getText(0));
			assertEquals(List.of("Period=500", "Reload=Auto", "Callback=0x08001235", "ID=0x00000007"), children(blink));
		}
	}
}
