/*
 * Drives the Intrinsics Explorer, the library tuple preference page, the core perspective and the
 * start-up registration. For the explorer, intrinsics shows and expands the tree for a project.
 * dragInto replays an SWT drag on the tree's drag source and inserts the dragged text into the
 * document itself, since no real drop takes place. Dialogs are answered through
 * UiTestUtil.whenShellOpens handlers registered before the button that opens them is pressed.
 * Their failures are rethrown afterwards on the test thread.
 */
package com.elnerix.s32ds.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.tests.TestProjects;
import com.elnerix.s32ds.ui.dndexplorer.ADnDExplorer;

/**
 * The Intrinsics Explorer with its drag into a C editor, the library tuples preference page, the
 * perspective and the start-up class.
 */
public class CoreViewsTest {
	static final String CORE = "com.elnerix.s32ds.cross.core";
	static final String E200 = "com.elnerix.s32ds.cross.gnu.e200";

	static IWorkbenchPage page() {
		return FileToolsTest.page();
	}

	/** The explorer showing the intrinsics of the project, with its tree expanded. */
	static Tree intrinsics(IProject project) throws Exception {
		// Calling selectionChanged with a null part and the project as the selection makes the
		// explorer show that project's intrinsics.
		ADnDExplorer explorer = (ADnDExplorer) page().showView(CORE + ".ui.intrinsics.IntrinsicsExplorer");
		explorer.selectionChanged(null, new StructuredSelection(project));
		TreeViewer viewer = explorer.getTreeViewer();
		// expandAll makes items exist at every level, so getItem and getItems can read nested
		// entries.
		viewer.expandAll();
		return viewer.getTree();
	}

	static List<String> texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).collect(Collectors.toList());
	}

	/** An event of the drag and drop of SWT, whose class is not public. */
	static Event dndEvent() throws Exception {
		// DNDEvent is not public, so its no-argument constructor is made accessible; doit starts
		// true, and a DragStart listener that refuses the drag would clear it.
		Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		event.doit = true;
		return event;
	}

	/**
	 * Drags the selected element of the tree into the editor's document: the text editor inserts the dragged
	 * text where it is dropped, before the first place of the anchor, then the drag ends with the drop.
	 */
	static IDocument dragInto(Tree tree, ITextEditor editor, String anchor) throws Exception {
		// SWT keeps a control's DragSource in the control's data under DND.DRAG_SOURCE_KEY.
		DragSource source = (DragSource) tree.getData(DND.DRAG_SOURCE_KEY);
		Event start = dndEvent();
		source.notifyListeners(DND.DragStart, start);
		assertTrue(start.doit);
		Event setData = dndEvent();
		// dataType tells the DragSetData listener which transfer type is wanted; the first
		// TextTransfer type asks for text, which the listener returns in data.
		Field dataType = setData.getClass().getDeclaredField("dataType");
		dataType.setAccessible(true);
		dataType.set(setData, TextTransfer.getInstance().getSupportedTypes()[0]);
		source.notifyListeners(DND.DragSetData, setData);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// If the anchor is missing, indexOf returns -1 and replace fails; with zero length, the
		// text is inserted and nothing is removed.
		document.replace(document.get().indexOf(anchor), 0, (String) setData.data);
		Event end = dndEvent();
		// DROP_COPY in the DragEnd event reports a finished copy drop, as after a real drop.
		end.detail = DND.DROP_COPY;
		source.notifyListeners(DND.DragEnd, end);
		return document;
	}

	@Test
	void intrinsicsExplorerListsTheToolChainsIntrinsicsAndDropsACallWithItsInclude() throws Exception {
		IProject project = TestProjects.managedProject("intrinsics", E200 + ".exe");
		ITextEditor editor = (ITextEditor) IDE.openEditor(page(), TestProjects.file(project, "main.c",
				"#include <stdio.h>\n\nint main(void) {\n\treturn 0;\n}\n"));
		Tree tree = intrinsics(project);
		TreeItem holder = tree.getItem(0);
		// The first item stands for the tool chain, and its five children are expected in exactly
		// this order.
		assertEquals("GCC for e200", holder.getText());
		assertEquals(List.of("__cntlzw(unsigned int) : int", "__eieio() : void", "__isync() : void",
				"__mftb() : unsigned long long", "__sync() : void"), texts(holder.getItems()));

		// the drag of __cntlzw
		tree.setSelection(holder.getItem(0));
		String text = dragInto(tree, editor, "\treturn").get();
		assertTrue(text.contains("#include \"ppu_intrinsics.h\""), text);
		assertTrue(text.contains("/* Counts the leading zero bits of a word. */"), text);
		assertTrue(text.contains("int = __cntlzw(unsigned int);"), text);

		// a file with no include yet, as the wizard writes main.c, gets the include on a line of its own at its top
		editor = (ITextEditor) IDE.openEditor(page(), TestProjects.file(project, "bare.c",
				"int main(void)\n{\n\treturn 0;\n}\n"));
		text = dragInto(tree, editor, "\treturn").get();
		// Here the include lands at the very top, followed directly by the file's first line.
		assertTrue(text.startsWith("#include \"ppu_intrinsics.h\"\nint main(void)\n{\n"), text);
		assertTrue(text.endsWith("\treturn 0;\n}\n"), text);
		// the drops leave no read lock of the index held, so the indexer can write the project's index again
		CCorePlugin.getIndexManager().reindex(CoreModel.getDefault().create(project));
		assertTrue(CCorePlugin.getIndexManager().joinIndexer(30000, new NullProgressMonitor()));
		page().closeAllEditors(false);
	}

	@Test
	void speIntrinsicsAreListedOnlyForTheSignalProcessingOptionSpe() throws Exception {
		IProject project = TestProjects.managedProject("spe", E200 + ".exe");
		// Five intrinsics show before the signal processing option changes.
		assertEquals(5, intrinsics(project).getItem(0).getItemCount());
		IConfiguration cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		IToolChain toolChain = cfg.getToolChain();
		// Setting the sp option to its spe value through ManagedBuildManager is expected to make
		// the explorer list an SPE group first.
		ManagedBuildManager.setOption(cfg.getRootFolderInfo(), toolChain,
				toolChain.getOptionBySuperClassId(E200 + ".option.target.sp"), E200 + ".option.target.sp.spe");
		TreeItem holder = intrinsics(project).getItem(0);
		assertEquals("SPE", holder.getItem(0).getText());
		assertEquals(List.of("__ev_addw(__ev64_opaque__, __ev64_opaque__) : __ev64_opaque__",
				"__ev_mergehi(__ev64_opaque__, __ev64_opaque__) : __ev64_opaque__",
				"__ev_subfw(__ev64_opaque__, __ev64_opaque__) : __ev64_opaque__"), texts(holder.getItem(0).getItems()));
	}

	static List<org.eclipse.swt.widgets.List> lists(Composite parent) {
		return UiTestUtil.all(parent, org.eclipse.swt.widgets.List.class);
	}

	/** Sets the lists of the library dialog that opens next, then presses OK. */
	static Throwable[] whenLibraryDialogOpens(String[]... items) {
		// The lists are filled in the order UiTestUtil.all returns them, so items[i] goes to the
		// i-th list; more arrays than lists would fail in get.
		return UiTestUtil.whenShellOpens("", dialog -> {
			List<org.eclipse.swt.widgets.List> lists = lists(dialog);
			for (int i = 0; i < items.length; i++) {
				lists.get(i).setItems(items[i]);
			}
			UiTestUtil.press(dialog, "OK");
		});
	}

	@Test
	void libraryTuplesAreAddedEditedAndKept() throws Throwable {
		Shell preferences = UiTestUtil.openPreferences(CORE + ".preferences.LibraryPreferencePage");
		// A one-element array lets the lambda hand out the handler it registers for the nested
		// library dialog.
		Throwable[][] library = new Throwable[1][];
		Throwable[] name = UiTestUtil.whenShellOpens("", entry -> {
			SdkManagementTest.fields(entry).get(0).setText("mylib");
			// Registered before OK is pressed in the entry dialog, so it answers the library
			// dialog that opens after that press.
			library[0] = whenLibraryDialogOpens(new String[] { "inc" }, new String[0], new String[] { "lib" },
					new String[] { "m" });
			UiTestUtil.press(entry, "OK");
		});
		UiTestUtil.press(preferences, "Add...");
		UiTestUtil.rethrow(name);
		UiTestUtil.rethrow(library[0]);
		org.eclipse.swt.widgets.List list = lists(preferences).get(0);
		assertArrayEquals(new String[] { "mylib" }, list.getItems());

		list.setSelection(0);
		// setSelection fires no event in SWT, so Selection is sent by hand, letting the page see
		// the chosen tuple before Edit is pressed.
		list.notifyListeners(SWT.Selection, new Event());
		Throwable[] edit = whenLibraryDialogOpens(new String[] { "inc" }, new String[0], new String[] { "lib" },
				new String[] { "m", "c" });
		UiTestUtil.press(preferences, "Edit...");
		UiTestUtil.rethrow(edit);
		UiTestUtil.press(preferences, "Apply and Close");

		// kept: the page shows the tuple again, with its empty source paths, once
		preferences = UiTestUtil.openPreferences(CORE + ".preferences.LibraryPreferencePage");
		list = lists(preferences).get(0);
		assertArrayEquals(new String[] { "mylib" }, list.getItems());
		list.setSelection(0);
		list.notifyListeners(SWT.Selection, new Event());
		// All four lists are read back; the second was set empty, and the expected result keeps it
		// empty.
		String[][] shown = new String[4][];
		Throwable[] check = UiTestUtil.whenShellOpens("", dialog -> {
			List<org.eclipse.swt.widgets.List> lists = lists(dialog);
			for (int i = 0; i < 4; i++) {
				shown[i] = lists.get(i).getItems();
			}
			UiTestUtil.press(dialog, "Cancel");
		});
		UiTestUtil.press(preferences, "Edit...");
		UiTestUtil.rethrow(check);
		preferences.close();
		assertArrayEquals(new String[][] { { "inc" }, {}, { "lib" }, { "m", "c" } }, shown);
	}

	@Test
	void perspectiveLaysOutTheViewsAndTheStartUpClassIsRegistered() throws Exception {
		IPerspectiveDescriptor previous = page().getPerspective();
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(CORE + ".perspective",
				PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		try {
			assertEquals(CORE + ".perspective", page.getPerspective().getId());
			assertNotNull(page.findView("org.eclipse.ui.navigator.ProjectExplorer"));
			assertNotNull(page.findView("org.eclipse.ui.views.ContentOutline"));
			assertNotNull(page.findView("org.eclipse.ui.views.ProblemView"));
		} finally {
			// The previous perspective is restored even when an assertion fails, so later tests
			// see the layout they had.
			page.setPerspective(previous);
		}
		// Finds the first org.eclipse.ui.startup extension contributed by the core bundle; get
		// throws if there is none.
		IConfigurationElement startup = Arrays
				.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup"))
				.filter(e -> CORE.equals(e.getContributor().getName())).findFirst().get();
		// Instantiates the declared class, which checks that it loads and implements IStartup.
		assertTrue(startup.createExecutableExtension("class") instanceof IStartup);
	}
}
