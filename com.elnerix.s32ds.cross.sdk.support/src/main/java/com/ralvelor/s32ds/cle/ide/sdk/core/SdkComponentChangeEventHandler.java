/*
 * Reacts to component change events whose archetype is "software_package". It takes the "payload"
 * parameter, walks the components of each package descriptor in it, and keeps only those of type
 * "sdk". The manifest path of each kept component is loaded as an SDK descriptor, and each SDK
 * reported as loaded successfully is logged.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeListener;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangeEventParser;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerComponent;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerPackageDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * The component installation listener which processes CLE events corresponding to SDK components installation
 */
public class SdkComponentChangeEventHandler implements ComponentChangeListener {

    @Override
    public void onComponentChange(ComponentChangeEvent event) {
        ComponentChangeEventParser parser = new ComponentChangeEventParser(event);
        // Events with any other archetype, including a null one, are ignored.
        if (!("software_package".equals(parser.getArchetype())) ){
            return;
        }
        // A payload that is missing or is not a Collection is skipped without notice, and elements
        // that are not package descriptors are filtered out below.
        Object object = event.getParameters().get("payload");
        if (object instanceof Collection<?>) {
            Collection<?> packageDescriptors = (Collection<?>) object;
            packageDescriptors
                    .stream()
                    .filter(o -> o instanceof SoftwareManagerPackageDescriptor)
                    .flatMap(o -> ((SoftwareManagerPackageDescriptor) o).getComponents().stream())
                    .filter(c -> "sdk".equals(c.getType())).map(SoftwareManagerComponent::getManifest)
                    .forEach(this::handleSdkDescriptor);
        }
    }

    private void handleSdkDescriptor(String sdkDescriptorFilePath) {
        Map<IStatus, List<ISDK>> result = ContributedSdkHandler.loadFromDescriptorFile(sdkDescriptorFilePath, true);
        // Only the list filed under Status.OK_STATUS is read, so SDKs reported under any other
        // status are not logged here. A null list means no SDK from this descriptor loaded
        // successfully.
        List<ISDK> loadedSdks = result.get(Status.OK_STATUS);
        if (loadedSdks != null) {
            loadedSdks.stream().forEach(sdk -> SDKSupportPlugin
                    .log(NLS.bind("SDK {0} loaded successfully", sdk.getBriefInfo())));
        }
    }
}
