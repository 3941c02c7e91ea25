/*
 * Keeps one tool-chain's SDK resources grouped by kind in an enum map of insertion-ordered sets.
 * Resources arrive singly, from a DOM element routed by its tag name through the resources
 * handler, from a configuration element that replaces three groups, or as a collection that
 * replaces every group. The getters return per-kind sets, and the header getter merges folders and
 * files. convertToXml writes every resource, ordered first by the declaration order of its kind
 * and then by insertion order.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.resources;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKResourcesHandler;
import com.ralvelor.s32ds.cle.runtime.resource.sdk.ResourceSdkKind;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SdkResourcesHolder {

	private final String toolChainId;
	/**
	 * EnumMap iterates keys in enum declaration order, which fixes the order of XML output and of
	 * the merged views.
	 */
	private Map<ResourceSdkKind, Set<SdkResource>> resourcesByType;

	public SdkResourcesHolder(String toolChainId) {

		this.toolChainId = toolChainId;
		this.resourcesByType = new EnumMap<>(ResourceSdkKind.class);
	}

	public void addResource(SdkResource resource) {
		// The first resource of a kind creates that kind's set; duplicates are collapsed by the
		// resource's own equals.
		resourcesByType
				.computeIfAbsent(resource.getType(), s -> new LinkedHashSet<>())
				.add(resource);
	}

	public void addResource(Element element, String sdkBasePath) {

		// Resources are gathered first and then each goes through addResource, so it lands under
		// the kind it reports, which need not match the element's tag.
		Set<SdkResource> resources = new LinkedHashSet<>();

		// Only header folders get headersMatcher; any tag not listed leaves the holder unchanged.
		switch (element.getNodeName()) {
			case SdkResource.BINARY_FILE_ELEMENT:
				resources.add(SdkBinaryFileResource.createResource(element, sdkBasePath));
				break;
			case SdkResource.HEADER_FILE_ELEMENT:
				SDKResourcesHandler.INSTANCE.addSdkResources(element, sdkBasePath,
						null, resources);
				break;
			case SdkResource.HEADER_FOLDER_ELEMENT:
				SDKResourcesHandler.INSTANCE.addSdkResources(element, sdkBasePath,
						SDKSupportPlugin.headersMatcher, resources);
				break;
			case SdkResource.INCLUDE_FILE_ELEMENT:
				SDKResourcesHandler.INSTANCE.addSdkResources(element, sdkBasePath,
						null, resources);
				break;
		}
		resources.forEach(this::addResource);
	}

	/**
	 * Replaces the binary, header-folder and include groups. A null result becomes a modifiable
	 * empty set, so a later addResource of that kind adds to it.
	 */
	public void setResources(IConfigurationElement element, IPath sdkBasePath) {

		Set<SdkResource> binaryFiles = SDKResourcesHandler.INSTANCE.getSdkResources(element, sdkBasePath,
				ResourceSdkKind.BINARY_FILE, false, SDKSupportPlugin.binariesMatcher);
		resourcesByType.put(ResourceSdkKind.BINARY_FILE,
				(null != binaryFiles) ? binaryFiles : new LinkedHashSet<>());

		Set<SdkResource> headers = SDKResourcesHandler.INSTANCE.getSdkResources(element, sdkBasePath,
				ResourceSdkKind.HEADER_FOLDER, true, SDKSupportPlugin.headersMatcher);
		resourcesByType.put(ResourceSdkKind.HEADER_FOLDER,
				(null != headers) ? headers : new LinkedHashSet<>());

		Set<SdkResource> includeFiles = SDKResourcesHandler.INSTANCE.getSdkResources(element, sdkBasePath,
				ResourceSdkKind.INCLUDE_FILE, false, null);
		resourcesByType.put(ResourceSdkKind.INCLUDE_FILE,
				(null != includeFiles) ? includeFiles : new LinkedHashSet<>());
	}

	public void setResources(Collection<SdkResource> resources) {
		// Clearing first means kinds absent from the collection disappear rather than keep their
		// old sets.
		clear();
		resources.forEach(this::addResource);
	}

	public String getToolChainId() {
		return toolChainId;
	}

	public Map<ResourceSdkKind, Set<SdkResource>> getResources() {
		// Returns the live map, so callers that change it change the holder.
		return resourcesByType;
	}

	public Set<SdkResource> getHeaders() {

		Set<SdkResource> result = new LinkedHashSet<>();
		// Folders come before files, and a fresh set is built on each call, so changes to the
		// result never reach the holder.
		result.addAll(getResourcesByType(ResourceSdkKind.HEADER_FOLDER));
		result.addAll(getResourcesByType(ResourceSdkKind.HEADER_FILE));

		return result;
	}

	public Set<SdkResource> getIncludeFiles() {
		return getResourcesByType(ResourceSdkKind.INCLUDE_FILE);
	}

	public Set<SdkResource> getBinaryFiles() {
		return getResourcesByType(ResourceSdkKind.BINARY_FILE);
	}

	public void setIncludeFiles(Collection<SdkResource> includeFiles) {
		// Copies the collection, so later changes to it do not reach the holder. This also
		// replaces any set put by setResources.
		resourcesByType.put(ResourceSdkKind.INCLUDE_FILE, new LinkedHashSet<>(includeFiles));
	}

	public void convertToXml(Document document, Element sdkElement, IPath sdkBasePath) {
		// Every kind in the map is written, including kinds that toString and the getters do not
		// expose.
		resourcesByType.entrySet().stream()
				.flatMap(ent -> ent.getValue().stream())
				.forEach(res -> res.convertToXml(document, sdkElement, sdkBasePath));
	}

	public boolean isEmpty() {
		// A kind mapped to an empty set counts as content, so after setResources from a
		// configuration element where all three lookups return null, this returns false although
		// the holder has no resources.
		return resourcesByType.isEmpty();
	}

	public void clear() {
		resourcesByType.clear();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only the binary, header and include groups appear in this text.
		sb.append(" BINARY FILES = ").append(getBinaryFiles()); //$NON-NLS-1$
		sb.append(" HEADERS = ").append(getHeaders()); //$NON-NLS-1$
		sb.append(" INCLUDE FILES = ").append(getIncludeFiles()); //$NON-NLS-1$
		return sb.toString();
	}

	private Set<SdkResource> getResourcesByType(ResourceSdkKind resourceType) {
		Set<SdkResource> resources = resourcesByType.get(resourceType);
		// A missing kind yields a new set that is not stored, so anything added to it is lost; an
		// existing kind returns its live set.
		return (null != resources) ? resources : new LinkedHashSet<>();
	}
}
