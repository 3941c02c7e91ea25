/*
 * Handles a change of operation mode in a core's combo. It stores the chosen mode, finds the
 * device's operation-mode descriptors for the core's cluster, and then walks every project context
 * of the processor. A context whose core is a primary in a descriptor gets its opmode fields set
 * to lockstep or decoupled. A context whose core is a secondary is pointed at the selecting core
 * and deactivated in lockstep. Collected context changes are then pushed to the page manager, and
 * the page's completeness is revalidated.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.wizard.ParameterControl;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.ClusterDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.OperationModeDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.OperationModeDescriptors;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

public class OpModeActivateListener extends SelectionAdapter {
    
    /**
     * This value is written to opmode for primary cores whenever the chosen mode is not Lockstep.
     */
    private final static String DECOUPLE_STEP = "ds";
    private final static String EMPTY_VALUE = "";
    private final static String LOCKSTEP = "Lockstep";
    
    private final S32DSMultiPageTwo wizardPage;
    private final CProjectContext projectContext;
    private final Page2AbstractManager pageManager;
    private final Parameter parameter;
    
    
    public OpModeActivateListener(Page2AbstractManager pageManager, CProjectContext projectContext, S32DSMultiPageTwo wizardPage, Parameter parameter) {
        this.projectContext = projectContext;
        this.pageManager = pageManager;
        this.wizardPage = wizardPage;
        this.parameter = parameter;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {

        Combo currentCombo = (Combo) e.widget;
        String currentOpmode = currentCombo.getText();
        // The mode is stored before any descriptor lookup. Its changes are merged into the page
        // update only at the end.
        ChangeResult result = projectContext.setValue(parameter.getTag(), currentOpmode);
        ProcessorContext processorContext = projectContext.getProcessorContext();
        List<CProjectContext> projectContexts = processorContext.getProjectContexts();
        List<ContextChange> changes = new ArrayList<>();
        String device = processorContext.getStringValue("deviceId");
        String deviceCore = projectContext.getStringValue("core");
        DeviceCoreDescriptor primaryDeviceCore = DeviceDescriptors.getDeviceCoreDescriptor(deviceCore);
        String clusterId = primaryDeviceCore.getClusterId();
        String clusterName = EMPTY_VALUE;
        
        // An empty cluster id, or one unknown to the registry, leaves clusterName empty for the
        // descriptor lookup.
        if (!clusterId.isEmpty()) {
            ClusterDescriptor cluster = DeviceDescriptors.getDeviceRegistry().getClusterDescriptor(clusterId);

            if (cluster != null) {
                clusterName = cluster.getName();
            }
        }

        List<OperationModeDescriptor> operationModes = OperationModeDescriptors.getOperationModeDescriptorByCluster(device,clusterName);

        // With no descriptors, the method returns after storing the value, without updating the
        // page manager or revalidating the page.
        if (operationModes.isEmpty()) {
            return;
        }
        
        // Selected op mode is for lockstep
        boolean isLockStep = LOCKSTEP.equals(currentOpmode);
        
        // The loop covers every project context of the processor, including the one whose combo
        // changed.
        for (CProjectContext pcontext : projectContexts) {
            
            DeviceCoreDescriptor contextDeviceCoreDescriptor = DeviceDescriptors
                    .getDeviceCoreDescriptor(pcontext.getStringValue("core"));

            Optional<OperationModeDescriptor> operationModePrimaryDescriptor = getOpModeDescriptorByPrimaryCore(
                    operationModes, contextDeviceCoreDescriptor);

            // The continue keeps a core found as a primary from also being handled as a secondary.
            // Values written with setContextValue here are not collected into changes.
            if (operationModePrimaryDescriptor.isPresent()) {
                OperationModeDescriptor descriptor = operationModePrimaryDescriptor.get();

                if (isLockStep) {
                    setOperationModeProjectContext(pcontext, descriptor);
                } else {
                    setDefaultProjectContext(pcontext);
                }
                continue;
            }
            
            Optional<OperationModeDescriptor> secondaryDescriptorOpt = getOpModeDescriptorBySecondaryCore(
                    operationModes, contextDeviceCoreDescriptor);
            
            // The secondary's primaryCore is set to the selecting context's core. It becomes
            // inactive in Lockstep and active otherwise, and its controls refresh their op-mode
            // state.
            if (secondaryDescriptorOpt.isPresent()) {
                // for secondary core enable/disable
                changes.addAll(pcontext.setValue("primaryCore", deviceCore).getContextChanges());
                pcontext.setActive(!isLockStep);
                updateColumnControls(pcontext);
            }
        }
        changes.addAll(result.getContextChanges());
        if (!changes.isEmpty()) {
            pageManager.update(new ChangeResult(changes));
        }
        
        // Revalidation runs even when no changes were collected.
        wizardPage.setPageComplete(wizardPage.validatePage());
    }

    private static void setOperationModeProjectContext(
            CProjectContext pcontext,
            OperationModeDescriptor descriptor) {

        // The locked device core comes from the descriptor, and opmode is marked ls.
        pcontext.setContextValue("opmodeCoreId", descriptor.getDeviceCoreLocked());
        pcontext.setContextValue("opmode", "ls");
    }
  
    private static void setDefaultProjectContext(CProjectContext pcontext) {
        // Clears the locked core id and marks the core decoupled.
        pcontext.setContextValue("opmodeCoreId", EMPTY_VALUE);
        pcontext.setContextValue("opmode", DECOUPLE_STEP);
    
    }
    
    private void updateColumnControls(CProjectContext pcontext) {
        for (ParameterControl control : getControls(pcontext)) {
            control.updateOpModeState();
        }
    }

    /**
     * Returns the first descriptor whose primary-to-secondary map has this core's id as a key.
     */
    private static Optional<OperationModeDescriptor> getOpModeDescriptorByPrimaryCore(
            List<OperationModeDescriptor> operationModes,
            DeviceCoreDescriptor contextDeviceCoreDescriptor) {

        return operationModes.stream()
                .filter(p -> p.getPrimary2Secondary().containsKey(contextDeviceCoreDescriptor.getId()))
                .findFirst();
    }
    
    /**
     * Returns the first descriptor that lists this core's id among its secondary values.
     */
    private static Optional<OperationModeDescriptor> getOpModeDescriptorBySecondaryCore(
            List<OperationModeDescriptor> operationModes,
            DeviceCoreDescriptor contextDeviceCoreDescriptor) {

        return operationModes.stream()
                .filter(p -> p.getPrimary2Secondary().containsValue(contextDeviceCoreDescriptor.getId()))
                .findFirst();
    }
    
    /**
     * Narrows the manager's controls to those that belong to the given context.
     */
    private List<ParameterControl> getControls(CProjectContext pcontext) {
        return ParameterControl.filterControls(pcontext, pageManager.getControls());
    }

}
