package com.elnerix.s32ds.ui.tests;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.standin.Gdb;
import org.eclipse.cdt.dsf.gdb.standin.TargetImage;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IThread;
import org.osgi.framework.FrameworkUtil;

/**
 * A debug launch of the stand-in GDB and target, and a FreeRTOS-like image for it, made from the
 * kernel's C structures: tasks in the ready, delayed and suspended lists, a queue registry with a
 * queue and a binary semaphore that tasks wait on, and an active timer.
 */
public class StandInLaunch {
	public final ILaunchConfigurationWorkingCopy configuration;
	public final GdbLaunch launch;
	public final Gdb gdb;

	public StandInLaunch() throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		configuration = manager.getLaunchConfigurationType("org.eclipse.cdt.dsf.gdb.standin.launchType")
				.newInstance(null, "stand-in");
		launch = (GdbLaunch) configuration.launch(ILaunchManager.DEBUG_MODE, null);
		DsfServicesTracker tracker = new DsfServicesTracker(
				FrameworkUtil.getBundle(StandInLaunch.class).getBundleContext(), launch.getSession().getId());
		gdb = tracker.getService(Gdb.class);
		tracker.dispose();
	}

	public IThread thread() throws CoreException {
		return launch.getDebugTarget().getThreads()[0];
	}

	private static long address(TargetImage image, String lvalue) {
		return Long.decode(image.evaluate("&(" + lvalue + ")"));
	}

	/** Puts list items (expressions of ListItem_t objects) in a list, in order. */
	private static void link(TargetImage image, String list, String... items) {
		long end = address(image, list + ".xListEnd");
		image.set(list + ".uxNumberOfItems", items.length);
		image.set(list + ".xListEnd.pxNext", items.length == 0 ? end : address(image, items[0]));
		for (int i = 0; i < items.length; i++) {
			image.set(items[i] + ".pxNext", i + 1 < items.length ? address(image, items[i + 1]) : end);
			image.set(items[i] + ".pvContainer", address(image, list));
		}
	}

	private static String task(TargetImage image, String name, int priority, int basePriority) {
		long tcb = image.alloc("TCB_t");
		String task = "((TCB_t*)" + tcb + ")";
		image.set(task + "->pcTaskName", name);
		image.set(task + "->uxPriority", priority);
		image.set(task + "->uxBasePriority", basePriority);
		image.set(task + "->pxStack", 0x20008000L + 0x100 * priority);
		image.set(task + "->pxTopOfStack", 0x200080f0L + 0x100 * priority);
		image.set(task + "->xStateListItem.pvOwner", tcb);
		image.set(task + "->xEventListItem.pvOwner", tcb);
		return task;
	}

	private static String queue(TargetImage image, int index, String name, int type, int length, int itemSize, int waiting) {
		long handle = image.alloc("xQUEUE");
		String queue = "((xQUEUE*)" + handle + ")";
		image.set(queue + "->ucQueueType", type);
		image.set(queue + "->uxLength", length);
		image.set(queue + "->uxItemSize", itemSize);
		image.set(queue + "->uxMessagesWaiting", waiting);
		image.set("xQueueRegistry[" + index + "].pcQueueName", image.string(name));
		image.set("xQueueRegistry[" + index + "].xHandle", handle);
		return queue;
	}

	/**
	 * Fills the image: main (running), IDLE (ready), delay (delayed, no event), rx (delayed on the
	 * queue RxQueue), susp (suspended, no event), waitsem (suspended on the semaphore Sem), and the
	 * auto-reload timer Blink.
	 */
	public void freeRTOS(boolean bigEndian) {
		TargetImage image = gdb.getImage();
		image.setBigEndian(bigEndian);
		image.type("uint8_t", 1);
		image.type("uint32_t", 4);
		image.typedef("UBaseType_t", "unsigned long");
		image.typedef("TickType_t", "uint32_t");
		image.typedef("StackType_t", "uint32_t");
		image.struct("struct xLIST_ITEM", "TickType_t xItemValue", "struct xLIST_ITEM * pxNext",
				"struct xLIST_ITEM * pxPrevious", "void * pvOwner", "struct xLIST * pvContainer");
		image.typedef("ListItem_t", "struct xLIST_ITEM");
		image.struct("struct xMINI_LIST_ITEM", "TickType_t xItemValue", "struct xLIST_ITEM * pxNext",
				"struct xLIST_ITEM * pxPrevious");
		image.struct("struct xLIST", "UBaseType_t uxNumberOfItems", "ListItem_t * pxIndex",
				"struct xMINI_LIST_ITEM xListEnd");
		image.typedef("List_t", "struct xLIST");
		image.struct("struct tskTaskControlBlock", "StackType_t * pxTopOfStack", "ListItem_t xStateListItem",
				"ListItem_t xEventListItem", "UBaseType_t uxPriority", "StackType_t * pxStack", "char pcTaskName[16]",
				"UBaseType_t uxBasePriority");
		image.typedef("TCB_t", "struct tskTaskControlBlock");
		image.struct("struct QueueDefinition", "uint8_t * pcHead", "uint8_t * pcWriteTo", "List_t xTasksWaitingToSend",
				"List_t xTasksWaitingToReceive", "UBaseType_t uxMessagesWaiting", "UBaseType_t uxLength",
				"UBaseType_t uxItemSize", "UBaseType_t uxQueueNumber", "uint8_t ucQueueType");
		image.typedef("xQUEUE", "struct QueueDefinition");
		image.struct("struct QUEUE_REGISTRY_ITEM", "char * pcQueueName", "xQUEUE * xHandle");
		image.typedef("xQueueRegistryItem", "struct QUEUE_REGISTRY_ITEM");
		image.struct("struct tmrTimerControl", "char * pcTimerName", "ListItem_t xTimerListItem",
				"TickType_t xTimerPeriodInTicks", "UBaseType_t uxAutoReload", "void * pvTimerID",
				"void * pxCallbackFunction");
		image.typedef("xTIMER", "struct tmrTimerControl");
		image.variable("TCB_t * pxCurrentTCB");
		for (String list : new String[] { "List_t pxReadyTasksLists[5]", "List_t xDelayedTaskList1", "List_t xDelayedTaskList2",
				"List_t xPendingReadyList", "List_t xSuspendedTaskList", "List_t xActiveTimerList1", "List_t xActiveTimerList2" }) {
			image.variable(list);
		}
		image.variable("xQueueRegistryItem xQueueRegistry[4]");
		String rxQueue = queue(image, 0, "RxQueue", 0, 8, 4, 3);
		String semaphore = queue(image, 1, "Sem", 3, 1, 0, 0);

		String main = task(image, "main", 2, 2);
		String idle = task(image, "IDLE", 0, 0);
		String delay = task(image, "delay", 1, 1);
		String rx = task(image, "rx", 3, 1);
		String susp = task(image, "susp", 1, 1);
		String waitsem = task(image, "waitsem", 1, 1);
		for (String list : new String[] { "pxReadyTasksLists[0]", "pxReadyTasksLists[1]", "pxReadyTasksLists[2]",
				"pxReadyTasksLists[3]", "pxReadyTasksLists[4]", "xDelayedTaskList2", "xPendingReadyList", "xActiveTimerList2" }) {
			link(image, list);
		}
		link(image, "pxReadyTasksLists[0]", idle + "->xStateListItem");
		link(image, "pxReadyTasksLists[2]", main + "->xStateListItem");
		link(image, "xDelayedTaskList1", delay + "->xStateListItem", rx + "->xStateListItem");
		link(image, "xSuspendedTaskList", susp + "->xStateListItem", waitsem + "->xStateListItem");
		link(image, rxQueue + "->xTasksWaitingToReceive", rx + "->xEventListItem");
		link(image, semaphore + "->xTasksWaitingToReceive", waitsem + "->xEventListItem");
		link(image, rxQueue + "->xTasksWaitingToSend");
		link(image, semaphore + "->xTasksWaitingToSend");
		image.set("pxCurrentTCB", Long.decode(image.evaluate(main)));

		long blink = image.alloc("xTIMER");
		String timer = "((xTIMER*)" + blink + ")";
		image.set(timer + "->pcTimerName", image.string("Blink"));
		image.set(timer + "->xTimerPeriodInTicks", 500);
		image.set(timer + "->uxAutoReload", 1);
		image.set(timer + "->pvTimerID", 7);
		image.set(timer + "->pxCallbackFunction", 0x08001235L);
		image.set(timer + "->xTimerListItem.pvOwner", blink);
		link(image, "xActiveTimerList1", timer + "->xTimerListItem");
	}
}
