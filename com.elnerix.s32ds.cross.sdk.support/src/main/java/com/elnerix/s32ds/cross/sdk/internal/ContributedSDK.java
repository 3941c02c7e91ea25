package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.IContributedSDK;
import com.elnerix.s32ds.cross.sdk.ISDKHook;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;
import com.elnerix.s32ds.cross.sdk.internal.hook.SDKHookHandler;
import com.elnerix.s32ds.cross.sdk.internal.validation.SDKHeaderValidator;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKDescriptorParser;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An SDK that a plug-in contributes, or whose descriptor was loaded as a contribution. Its state
 * changes and their checks go to the hook registered for it.
 */
public class ContributedSDK extends AbstractSDK implements IContributedSDK {

	/**
	 * Plug-ins contribute 'sdk' elements here, in the descriptor's form; basePath is a folder of the
	 * contributing plug-in and hook names an {@link ISDKHook}.
	 */
	public static final String EXTENSION_POINT_ID = SDKSupportPlugin.PLUGIN_ID + ".sdks"; //$NON-NLS-1$

	public ContributedSDK(SDKHeader head, TCHolder root, IFilterOptions filterOptions, TCHolder[] toolchains) {
		super(head, root, filterOptions, toolchains);
		this.type = TYPE.CONTRIBUTED;
	}

	@Override
	public STATUS getStatus() {
		return STATUS.CONTR;
	}

	@Override
	public IStatus checkStateChangePreconditions(int state, Map<String, Object> context) {
		return SDKHookHandler.INSTANCE.checkExecutePreconditions(this, state, context);
	}

	@Override
	public void stateChange(int state, boolean after, Object data, String msg) {
		SDKHookHandler.INSTANCE.execute(this, state, after, data, msg);
	}

	@Override
	public IStatus checkStateChangePostconditions(int state, Map<String, Object> context) {
		return SDKHookHandler.INSTANCE.checkExecutePostconditions(this, state, context);
	}

	/**
	 * The description names the SDK's hook too, so that a stored SDK has it again when it is read
	 * back.
	 */
	@Override
	public void asXML(Document xmlDocument, Element node) {
		super.asXML(xmlDocument, node);
		ISDKHook hook = SDKHookHandler.INSTANCE.getSDKHook(this);
		if (hook != null) {
			((Element) node.getLastChild()).setAttribute("hook", hook.getClass().getName()); //$NON-NLS-1$
		}
	}

	/**
	 * Registers the SDKs contributed by plug-ins. One that is invalid, or whose id is taken, is
	 * logged and left out.
	 */
	public static void loadContributedSDKs() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				IStatus status = new SDKHeaderValidator().validate(element);
				if (status.isOK()) {
					status = SDKUtils.addVerbose(create(element), true, false);
				}
				if (!status.isOK()) {
					SDKSupportPlugin.log(status);
				}
			} catch (Exception e) {
				SDKSupportPlugin.error(e);
			}
		}
	}

	private static ContributedSDK create(IConfigurationElement element) throws Exception {
		SDKHeader head = new SDKHeader(element);
		IPath sdkPath = new Path(FileLocator.toFileURL(FileLocator.find(
				Platform.getBundle(element.getContributor().getName()), new Path(head.getBasePath()))).getPath());
		head.setEnv(SDKSupportPlugin.createEnvironment(head.getName(), head.getVersion().toString(), false, true,
				sdkPath.toOSString(), head.getDescription()));
		TCHolder[] toolchains = Arrays.stream(element.getChildren(TOOLCHAIN_ELEMENT_TAG))
				.map(tc -> new TCHolder(tc, sdkPath)).filter(tc -> !tc.isEmpty()).toArray(TCHolder[]::new);
		String toolchainIds = toolchains.length > 0
				? Arrays.stream(toolchains).map(TCHolder::getTCId).collect(Collectors.joining(TOOLCHAINS_SEPARATOR))
				: head.getObsoleteToolchainIds();
		ContributedSDK sdk = new ContributedSDK(head, new TCHolder(element, sdkPath),
				FilterOptions.createFilterOptions(head.getLangs(), toolchainIds, head.getCores(),
						head.getPlatformTarget(), head.getPlatformHost()),
				toolchains.length > 0 ? toolchains : null);
		new SDKDescriptorParser().parseModules(element).forEach(sdk::addModule);
		if (element.getAttribute("hook") != null) { //$NON-NLS-1$
			SDKHookHandler.INSTANCE.registerSDKHook(sdk, (ISDKHook) element.createExecutableExtension("hook")); //$NON-NLS-1$
		}
		return sdk;
	}
}
