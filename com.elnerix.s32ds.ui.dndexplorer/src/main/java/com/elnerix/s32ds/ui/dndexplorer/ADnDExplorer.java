package com.elnerix.s32ds.ui.dndexplorer;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A view with a filtered tree of the data of the project that the workbench selection belongs to. Its elements are
 * dragged into an editor as text. Subclasses give the tree input of the project, the providers and the drag
 * listener.
 */
public abstract class ADnDExplorer extends ViewPart implements ISelectionListener {

    /** The project whose data the tree shows; null when there is none. */
    protected IProject project;

    private FilteredTree filteredTree;

    /** The input of the tree for {@link #project}, which is not null when this is called. */
    protected abstract Object getData();

    protected abstract ADnDExplorerContentProvider newContentProvider();

    protected abstract ADnDExplorerLabelProvider newLabelProvider();

    protected abstract ADragSourceListener newDragSourceListener();

    /**
     * Makes the tree with its providers and drag support, then follows the selection of the workbench window,
     * starting with the current one.
     */
    @Override
    public void createPartControl(Composite parent) {
        filteredTree = new FilteredTree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter(), true,
                true);
        TreeViewer viewer = filteredTree.getViewer();
        viewer.setContentProvider(newContentProvider());
        viewer.setLabelProvider(newLabelProvider());
        ColumnViewerToolTipSupport.enableFor(viewer);
        viewer.addDragSupport(DND.DROP_COPY, new Transfer[] { TextTransfer.getInstance() }, newDragSourceListener());
        ISelectionService service = getSite().getWorkbenchWindow().getSelectionService();
        service.addSelectionListener(this);
        selectionChanged(getSite().getPage().getActivePart(), service.getSelection());
    }

    /**
     * The project of the first selected element that adapts to a resource; for any other selection, such as the
     * text selection of an editor, the project of the active editor's file. Null when there is none.
     */
    protected IProject getActiveProjectFromSelection(ISelection selection) {
        IResource resource;
        if (selection instanceof IStructuredSelection) {
            resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
        } else {
            IEditorPart editor = getSite().getPage().getActiveEditor();
            resource = editor == null ? null : ResourceUtil.getResource(editor.getEditorInput());
        }
        return resource == null ? null : resource.getProject();
    }

    /**
     * Opens the file of the translation unit, in the workspace or outside it, in its editor.
     *
     * @return the text editor, or null when the file opens in another kind of editor
     */
    protected ITextEditor getTextEditor(ITranslationUnit unit) throws CoreException {
        IEditorPart editor = unit.getResource() instanceof IFile
                ? IDE.openEditor(getSite().getPage(), (IFile) unit.getResource())
                : IDE.openEditorOnFileStore(getSite().getPage(), EFS.getStore(unit.getLocationURI()));
        return Adapters.adapt(editor, ITextEditor.class);
    }

    /** Shows the data of the given project, or nothing for null. */
    protected void updateTree(IProject newProject) {
        project = newProject;
        getTreeViewer().setInput(project == null ? null : getData());
    }

    public TreeViewer getTreeViewer() {
        return filteredTree.getViewer();
    }

    public FilteredTree getFilteredTree() {
        return filteredTree;
    }

    public void addDoubleClickListener(IDoubleClickListener listener) {
        getTreeViewer().addDoubleClickListener(listener);
    }

    @Override
    public void setFocus() {
        getTreeViewer().getControl().setFocus();
    }

    @Override
    public void dispose() {
        getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
        super.dispose();
    }
}
