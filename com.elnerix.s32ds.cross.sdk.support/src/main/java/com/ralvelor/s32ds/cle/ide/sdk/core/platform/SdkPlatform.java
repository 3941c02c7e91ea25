/*
 * Holds a target and host platform pair for an SDK, lowercased when built, and moves it to and
 * from XML. convertToXml writes one platform element carrying both values as attributes under a
 * given SDK element. The Object overload of parseElement reads the first platform child of an
 * extension-registry configuration element or a DOM element, and logs an error and returns null
 * when it finds none. The Element overload reads target and host directly from the element it is
 * given.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.platform;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SdkPlatform {

	public static final String PLATFORM_ELEMENT = "platform"; //$NON-NLS-1$
	public static final String TARGET_ATTRIBUTE = "target"; //$NON-NLS-1$
	public static final String HOST_ATTRIBUTE = "host"; //$NON-NLS-1$

	private String target;
	private String host;

	/**
	 * @return Target platform id
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @return Host platform id
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param target
	 *            Target platform
	 * @param host
	 *            Host platform
	 */
	public SdkPlatform(String target, String host) {
		// Getters return lowercase values, so "ARM" is stored as "arm"; a null argument stays
		// null.
		this.target = (null == target) ? null : target.toLowerCase();
		this.host = (null == host) ? null : host.toLowerCase();
	}

	public void convertToXml(Document document, Element sdkElement) {
		Element platformElement = document.createElement(PLATFORM_ELEMENT);
		platformElement.setAttribute(TARGET_ATTRIBUTE, getTarget());
		platformElement.setAttribute(HOST_ATTRIBUTE, getHost());
		sdkElement.appendChild(platformElement);
	}
	
	public static SdkPlatform parseElement(Object element) {
		
		// Only these two element kinds are handled; any other object, and null, fall through to
		// the error log.
		if (element instanceof IConfigurationElement) {
			IConfigurationElement[] platformElements = ((IConfigurationElement) element).getChildren(PLATFORM_ELEMENT);
			
			if (platformElements != null && platformElements.length > 0)
			{
				// Only the first platform child counts; any further ones are ignored.
				IConfigurationElement platformElement = platformElements[0];
				return new SdkPlatform(platformElement.getAttribute(TARGET_ATTRIBUTE), 
						platformElement.getAttribute(HOST_ATTRIBUTE));
			}
		}
		else if (element instanceof Element) {
			// getElementsByTagName matches descendants at any depth in document order, so item(0)
			// may be a nested platform element rather than a direct child.
			NodeList platformElements = ((Element) element).getElementsByTagName(PLATFORM_ELEMENT);
			
			if (platformElements != null && platformElements.getLength() > 0)
			{
				Element platformElement = (Element) platformElements.item(0);
				return new SdkPlatform(platformElement.getAttribute(TARGET_ATTRIBUTE), 
						platformElement.getAttribute(HOST_ATTRIBUTE));
			}
		}
		
		// Reached when no platform element exists or the argument type is unsupported; callers
		// must check for the null result.
		SDKSupportPlugin.log(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.sdk.support", //$NON-NLS-1$
				"Unable to parse \"platform\" element.")); //$NON-NLS-1$
		return null;
	}

	/**
	 * Java picks this overload over the Object one whenever the argument's static type is Element,
	 * so it reads attributes from the element itself, not from a platform child; missing DOM
	 * attributes arrive as empty strings.
	 */
	public static SdkPlatform parseElement(Element element) {
		return new SdkPlatform(element.getAttribute(TARGET_ATTRIBUTE), element.getAttribute(HOST_ATTRIBUTE));
	}
}
