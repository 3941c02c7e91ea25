/*
 * Handles drags of intrinsic declarations from the tree into a C editor. A drag is allowed only
 * when the editor's project has a toolchain accepted by the shared toolchain root and the
 * declaration's group accepts that project. When the data is set, the dragged text is the
 * formatted invocation and the declaration's include is kept in a field. When the drag finishes,
 * that include is added to the editor's working copy if it is absent, and the index is updated.
 * performDragSetData must run before performDragFinished for the include to match the dropped
 * declaration.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.ui.dndexplorer.ADragSourceListener;

import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IInclude;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPartSite;

class IntrinsicsDragSourceListener extends ADragSourceListener {

    /**
     * Include of the last declaration whose data was set; read by performDragFinished and left in
     * place afterwards.
     */
    private String include;

    IntrinsicsDragSourceListener(AbstractTreeViewer abstractTreeViewer, IWorkbenchPartSite workbenchPartSite) {
        super(abstractTreeViewer, workbenchPartSite);
    }

    @Override
    protected boolean isProcessDataDragAndDrop(Object data) {
        if (data instanceof IntrinsicDeclaration) {
            IntrinsicDeclaration intrinsicDeclaration = (IntrinsicDeclaration) data;
            return isDropTargetValid(intrinsicDeclaration);
        }
        return false;
    }

    @Override
    protected void performDragSetData(DragSourceEvent event, Object data) {
        if (data instanceof IntrinsicDeclaration) {
            IntrinsicDeclaration intrinsicDeclaration = (IntrinsicDeclaration) data;
            event.data = IntrinsicInvocationFormatter.format(intrinsicDeclaration);
            include = intrinsicDeclaration.getInclude();
        }
    }

    @Override
    protected void performDragFinished(DragSourceEvent event) {
        if (this.include == null || this.include.isEmpty()) {
            return;
        }

        ITranslationUnit tuDst =
                CUIPlugin.getDefault().getWorkingCopyManager().getWorkingCopy(getEditorInput());

        try {
            int lastIncludeEndPosition = 0;

            // TU for adding include
            if (tuDst.getInclude(include) == null) {
                // Reached only when the include is not yet in the unit, so an existing directive
                // is not duplicated.
                IInclude[] includes = tuDst.getIncludes();
                if (includes.length > 0) {
                    IInclude lastInclude = includes[includes.length - 1];
                    ISourceRange lastIncludeSR = lastInclude.getSourceRange();
                    // End offset of the last existing include directive, computed as the start
                    // plus the length of its source range.
                    lastIncludeEndPosition = lastIncludeSR.getStartPos() + lastIncludeSR.getLength();

                    tuDst.createInclude(include, false, null, null);

                    // Fix include directive situation
                    String contents = tuDst.getBuffer().getContents();
                    // Rebuilds the buffer so that a CRLF follows directly after the last existing
                    // include's end offset, and the first line feed after that offset is dropped.
                    StringBuilder sb = new StringBuilder();
                    sb.append(contents.substring(0, lastIncludeEndPosition)).append("\r\n") //$NON-NLS-1$
                        .append(contents.substring(lastIncludeEndPosition).replaceFirst("\n", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    tuDst.getBuffer().setContents(sb.toString());
                } else {
                    // With no includes yet, the include goes on a line of its own before the
                    // file's first element.
                    ICElement[] elements = tuDst.getChildren();
                    tuDst.createInclude(include, false, elements.length > 0 ? elements[0] : null, null);
                }

                // Runs after either insertion path, updating the index for this translation unit.
                updateIndex(tuDst);
            }
        } catch (CoreException e) {
            Activator
            .log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.core", "Error while intrinsic drag-n-drop", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private void updateIndex(ICElement element) throws CoreException {
        IIndexManager indexManager = CCorePlugin.getIndexManager();
        indexManager.update(new ICElement[] { element }, 41);
    }

    /**
     * Checks, in this order, an open editor input, a toolchain for its project, the group check on
     * that project, then toolchain compatibility; the first failing check returns false.
     */
    private boolean isDropTargetValid(IntrinsicDeclaration intrinsicDeclaration) {

        IEditorInput editorInput = getEditorInput();
        if (editorInput == null) {
            return false;
        }

        ITranslationUnit tuDst =
                CUIPlugin.getDefault().getWorkingCopyManager().getWorkingCopy(editorInput);

        IToolChain toolchain = IntrinsicsExplorer.getToolchainFromProject(tuDst.getCProject().getProject());
        if (toolchain == null) {
            return false;
        }

        // Assumes the declaration's holder is an IntrinsicsGroup; for any other holder type the
        // cast throws ClassCastException.
        IntrinsicsGroup ig = (IntrinsicsGroup) intrinsicDeclaration.getHolder();
        if (!ig.check(tuDst.getCProject().getProject())) {
            return false;
        }

        List<ToolchainIntrinsicsHolder> tcHolders = IntrinsicsExplorer.tcRoot.findToolchainIntrinsicsHolders(toolchain);
        String tcBaseId = null;
        // When no holder is known for this toolchain, only its base id decides; otherwise every
        // matching holder's toolchain id must be compatible, and one incompatible holder rejects
        // the drop.
        if (tcHolders.isEmpty()) {
            tcBaseId = toolchain.getBaseId();

            return IntrinsicsExplorer.tcRoot.isCompatibleWithToolchain(tcBaseId);
        }

        for (ToolchainIntrinsicsHolder tcHolder : tcHolders) {
            if (!IntrinsicsExplorer.tcRoot.isCompatibleWithToolchain(tcHolder.getToolchainId())) {
                return false;
            }
        }

        return true;
    }
}
