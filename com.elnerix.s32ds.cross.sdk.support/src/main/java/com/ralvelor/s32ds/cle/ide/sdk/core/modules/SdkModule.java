/*
 * Holds one SDK module's id, name, description and sdkId, plus a root flag. The value constructors
 * reject null id, name and sdkId and make the module root by default. The DOM and
 * extension-element constructors do no null checks and always make a non-root module. The module
 * writes itself back as a "module" element, looks up its SDK by sdkId on every call, and checks
 * toolchain compatibility against the first toolchain ID of that SDK.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.modules;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.checkers.sdk.compatibility.ISDKCompatibilityChecker;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;

import java.util.Objects;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Describes a single SDK module 
 */
public class SdkModule {

    public static final String MODULE_ELEMENT = "module";
    public static final String ID_ATTRIBUTE = "id";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String DESCRIPTION_ATTRIBUTE = "description";
    public static final String SDK_ID_ATTRIBUTE = "sdkId";

    private final String id;
    private final String name;
    /**
     * This may be null, and getDescription turns null into an empty string.
     */
    private String description;
    private final String sdkId;
    private boolean isRoot;
    
    public SdkModule(String id, String name, String description, String sdkId) {
        this.id = Objects.requireNonNull(id, "Module id should not be null");
        this.name = Objects.requireNonNull(name, "Module name should not be null");
        this.description = description;
        this.sdkId = Objects.requireNonNull(sdkId, "Module SDK id should not be null");
        this.isRoot = true;
    }
    
    public SdkModule(String id, String name, String description, String sdkId, boolean isRoot) {
        // Delegating first keeps the null checks of the main constructor, then replaces the
        // default root flag it set.
        this(id, name, description, sdkId);
        this.isRoot = isRoot;
    }

    public SdkModule(Element moduleElement) {
        // DOM getAttribute returns an empty string for an absent attribute, so these fields are
        // never null here.
        id = moduleElement.getAttribute(ID_ATTRIBUTE);
        name = moduleElement.getAttribute(NAME_ATTRIBUTE);
        description = moduleElement.getAttribute(DESCRIPTION_ATTRIBUTE);
        sdkId = moduleElement.getAttribute(SDK_ID_ATTRIBUTE);
        isRoot = false;
    }
    
    public SdkModule(IConfigurationElement moduleElement) {
        // IConfigurationElement.getAttribute returns null for an absent attribute, so these fields
        // may be null, unlike with the other constructors.
        id = moduleElement.getAttribute(ID_ATTRIBUTE);
        name = moduleElement.getAttribute(NAME_ATTRIBUTE);
        description = moduleElement.getAttribute(DESCRIPTION_ATTRIBUTE);
        sdkId = moduleElement.getAttribute(SDK_ID_ATTRIBUTE);
        isRoot = false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    /**
     * SDK ID of the module. Module SDK ID matches SDK ID of the holder SDK only for root (parent) module 
     * @return SDK ID
     */
    public String getSdkId() {
        return sdkId;
    }

    public ISDK getSdk() {
        // Each call resolves the SDK again by sdkId. It may return null, and each miss logs an
        // error.
        return getSdkInternal();
    }

    public IPath getBasePath() {
        ISDK sdk = getSdkInternal();
        return sdk != null ? SDKSupportPlugin.getEclipsePath(sdk) : null;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void convertToXml(Document document, Element modulesElement) {
        Element moduleElement = document.createElement(MODULE_ELEMENT);
        moduleElement.setAttribute(ID_ATTRIBUTE, getId());
        moduleElement.setAttribute(NAME_ATTRIBUTE, getName());
        // A null description is written as an empty string, and the root flag is not written.
        // Reading the element back through the Element constructor therefore gives description ""
        // and isRoot false.
        moduleElement.setAttribute(DESCRIPTION_ATTRIBUTE, getDescription());
        moduleElement.setAttribute(SDK_ID_ATTRIBUTE, getSdkId());
        modulesElement.appendChild(moduleElement);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal modules hash alike. Null fields count as
        // 0.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((sdkId == null) ? 0 : sdkId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SdkModule other = (SdkModule) obj;
        // Identity rests on id, name and sdkId only. Two modules that differ only in description
        // or root flag are equal, so a set keeps just the first of them.
        if (!id.equals(other.id))
            return false;
        if (!name.equals(other.name))
            return false;
        return sdkId.equals(other.sdkId);
    }

    /**
     * Checks SDK module compatibility for a given tool chain
     * @param toolChainId
     *            tool chain ID to check
     * @param checker
     *            checker used to compare tool chains
     * @return status of compatibility check, an error status if the module SDK is missing, or a dummy OK status if
     *         toolChainId is 'all_toolchains' or SDK does not contain tool chains
     */
    public IStatus checkToolChainCompatibility(String toolChainId, ISDKCompatibilityChecker checker) {
        // This check comes before the SDK lookup, so "all_toolchains" returns OK even when the
        // module's SDK is missing.
        if ("all_toolchains".equals(toolChainId)) {
            return Status.OK_STATUS;
        }

        ISDK sdk = getSdk();
        if (sdk == null) {
            return ISDKAttachStatuses.ERROR_SDK_MISSED;
        }

        String[] sdkToolChainIds = sdk.getToolChainIDs();
        // An SDK that declares no toolchains is treated as compatible with any toolchain.
        if (sdkToolChainIds == null || sdkToolChainIds.length == 0) {
            return Status.OK_STATUS;
        }
        // Only the first declared ID is compared. For example, an SDK declaring {A, B} and checked
        // against B passes only if the checker finds A compatible with B.
        return checker.checkToolchainsCompatibility(sdkToolChainIds[0], toolChainId);
    }

    private ISDK getSdkInternal() {
        // A missing SDK is logged on every lookup, so repeated getSdk or getBasePath calls log
        // repeatedly.
        ISDK sdk = SDKUtils.getSDKbyID(sdkId);
        if (sdk == null) {
            SDKSupportPlugin.error("Referenced SDK does not exist", null);
        }
        return sdk;
    }
}
