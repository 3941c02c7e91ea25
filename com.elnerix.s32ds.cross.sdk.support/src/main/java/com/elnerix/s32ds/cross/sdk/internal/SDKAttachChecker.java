package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Contains all the checks before and after the sdk attach.
 */
public class SDKAttachChecker {

    /**
     * Shared instance; the class holds no state, so one instance serves all callers.
     */
    public static final SDKAttachChecker INSTANCE = new SDKAttachChecker();

    /**
     * Checks before the attach.
     * @param sdk The sdk that is to be attached
     * @param project The project on which the sdk to be attached
     * @return The OK status if all check pass, or custom status with more details regarding the fail
     */
    public IStatus checkPreAttach(ISDK sdk, IProject project) {
        IStatus result = Status.OK_STATUS;

        // The same-name check is the only pre-attach rule, so its status is returned as is.
        result = checkAttachSDKWithSameName(sdk, project);

        return result;

    }

    /**
     * Checks after the attach.
     * @param sdk The sdk that was attached
     * @param project The project on which the sdk was attached
     * @return The OK status if all check pass, or custom status with more details regarding the fail
     */
    public IStatus checkPostAttach(ISDK sdk, IProject project) {
        // No post-attach rule exists, so this always returns OK.
        return Status.OK_STATUS;

    }

    /**
     * Checks if there is another sdk with same name but a different version already attached to the project.
     */
    private IStatus checkAttachSDKWithSameName(ISDK sdk, IProject project) {

        String sdkName = sdk.getName();

        // The same name with a different version is an error, while the same name and the same
        // version passes. Names and versions are compared with equals, so case matters.
        if (SDKAttach.getAttached(project).stream().anyMatch(s -> s.getName().equals(sdkName) && !s.getVersion().equals(sdk.getVersion()))) {
            String message =  NLS.bind(Messages.SDKAttach_confirm_attach_sdk_with_same_name, new String[] {project.getName(), sdkName, sdk.getBriefInfo()});
            // Error code 1001 marks this case in the returned status.
            return new Status(IStatus.ERROR,  SDKSupportPlugin.getUniqueIdentifier(), 1001,  message, null);
        }


        return Status.OK_STATUS;
    }


}
