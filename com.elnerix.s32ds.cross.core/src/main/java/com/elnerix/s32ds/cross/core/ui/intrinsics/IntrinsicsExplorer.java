/*
 * Shows the intrinsics tree for the project taken from the workbench selection. All views and the
 * drag listener share one static toolchain root, parsed once when the class loads. On each data
 * request the project's default toolchain is checked against that root; an unknown toolchain is
 * either registered or has its matching holders marked compatible, and this decides which holders
 * the content provider shows. A tree filter hides groups under a toolchain holder when the group's
 * check rejects the current project.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import com.elnerix.s32ds.ui.dndexplorer.ADnDExplorer;
import com.elnerix.s32ds.ui.dndexplorer.ADragSourceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

public class IntrinsicsExplorer extends ADnDExplorer {

    /**
     * Static and mutable: activation changes its active and compatible toolchain ids, and the drag
     * listener sees those changes too.
     */
    protected static ToolchainsRoot tcRoot = ToolchainIntrinsicsParser.parse();

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);

        // Only groups sitting directly under a toolchain holder are tested; declarations and all
        // other elements pass this filter.
        getTreeViewer().addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parent, Object element) {
                if (element instanceof IntrinsicsGroup && parent instanceof ToolchainIntrinsicsHolder) {
                    IntrinsicsGroup group = (IntrinsicsGroup) element;
                    return group.check(project);
                }
                return true;
            }
        });
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        IProject selectedProject = getActiveProjectFromSelection(selection);

        if (selectedProject != null) {
            // When the selection yields no project, the tree is refreshed with null.
            updateTree(selectedProject);
        } else {
            updateTree(null);
        }
    }

    @Override
    protected ToolchainsRoot getData() {
        // Without managed build info there is no tree data, and null is returned.
        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project.getProject());
        if (buildInfo == null) {
            return null;
        }
        IToolChain toolchain = buildInfo.getDefaultConfiguration().getToolChain();
        // Compatibility is tested on the superclass's base id, while activation works from the
        // toolchain itself.
        if (toolchain != null
                && !tcRoot.isCompatibleWithToolchain(toolchain.getSuperClass().getBaseId())) {
            activateToolchainIntrinsicsHolder(toolchain);
        }

        return tcRoot;
    }

    @Override
    protected IntrinsicsExplorerContentProvider newContentProvider() {
        return new IntrinsicsExplorerContentProvider(getTreeViewer());
    }

    @Override
    protected IntrinsicsExplorerLabelProvider newLabelProvider() {
        return new IntrinsicsExplorerLabelProvider();
    }

    @Override
    protected ADragSourceListener newDragSourceListener() {
        return new IntrinsicsDragSourceListener(getTreeViewer(), getSite());
    }

    private void activateToolchainIntrinsicsHolder(IToolChain toolchain) {

        // With no matching holder, a new empty holder keyed by the base id is added and becomes
        // both the active id and the only compatible id; otherwise the matching holders' ids
        // become the compatible ids and the toolchain's own id becomes the active one.
        List<ToolchainIntrinsicsHolder> holders = tcRoot.findToolchainIntrinsicsHolders(toolchain);
        if (holders.isEmpty()) {
            String tcBaseId = toolchain.getBaseId();
            ToolchainIntrinsicsHolder tcIntrinsicsHolder = new ToolchainIntrinsicsHolder(tcBaseId);
            tcIntrinsicsHolder.setToolchainName(toolchain.getName());

            tcRoot.addToolchainIntrinsicsHolder(tcIntrinsicsHolder);
            tcRoot.setActiveProjectTcId(tcBaseId);
            tcRoot.setCompatibleTcIds(Arrays.asList(tcBaseId));
        } else {
            List<String> compatibleTcIds = new ArrayList<>();
            holders.forEach(h -> {
                compatibleTcIds.add(h.getToolchainId());
            });

            tcRoot.setActiveProjectTcId(toolchain.getId());
            tcRoot.setCompatibleTcIds(compatibleTcIds);
        }
    }

    /**
     * Takes the first configuration's toolchain, which may differ from the default configuration
     * that getData uses; returns null when there is no build info or no configuration.
     */
    static IToolChain getToolchainFromProject(IProject project) {
        IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(project);
        IConfiguration[] configurations = bi != null ? bi.getManagedProject().getConfigurations() : null;

        return (configurations != null && configurations.length > 0) ? configurations[0].getToolChain() : null;
    }
}
