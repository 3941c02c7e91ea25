package com.ralvelor.s32ds.cle.ide.sdk.core.modules;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;
import com.elnerix.s32ds.cross.sdk.internal.attach.SDKAttachStatusesResolver;

import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SdkModulesChecker {

    /**
     * Returns status of SDK modules for the given project and configuration the status can be:
     * <li>{@code OK_STATUS} if SDK has no referenced modules or has at least one module SDK affordable for attach
     * <li>{@code ERROR_NO_MODULES_TO_ATTACH} if all SDK modules should not be attached to project
     * @param sdk
     *            SDK which modules should be checked for project attach
     * @param project
     *            project on such the modules will be attached
     * @param config
     *            configuration of the project on such the modules will be attached
     * @return status of SDK modules for the project configuration
     */
    public IStatus checkModulesAttachStatuses(ISDK sdk, IProject project, IConfiguration config) {
        // An SDK with no referenced modules is always OK.
        Set<SdkModule> refModules = sdk.getModules().getRefModules();
        if (!refModules.isEmpty()) {
            List<ISDK> refModulesSdks = sdk.getModules().getRefModulesSdks();
            // When modules are declared but none resolves to a registered SDK, none can be
            // attached.
            if (refModulesSdks.isEmpty()) {
                return ISDKAttachStatuses.ERROR_NO_MODULES_TO_ATTACH;
            }
            // Statuses are resolved lazily and the stream stops at the first OK one. If none is
            // OK, the other error statuses are dropped in favour of ERROR_NO_MODULES_TO_ATTACH.
            return refModulesSdks.stream().map(refSdk -> {
                return SDKAttachStatusesResolver.INSTANCE.resolveAttachStatus(refSdk, project, config);
            }).filter(IStatus::isOK).findFirst().orElse(ISDKAttachStatuses.ERROR_NO_MODULES_TO_ATTACH);
        }
        return Status.OK_STATUS;
    }    
}
