/* Stand-in for CDT's managed build (not served anywhere): the build properties of a configuration,
 * read from its buildProperties attribute "propertyId=valueId,...". */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.IBuildObjectProperties;

public class BuildProperties implements IBuildObjectProperties {
	public static final String ARTEFACT_TYPE = "org.eclipse.cdt.build.core.buildArtefactType"; //$NON-NLS-1$

	static final class Value implements IBuildPropertyValue {
		private final String id;

		Value(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}
	}

	static final class Property implements IBuildProperty {
		private final String id;
		private final Value value;

		Property(String id, String valueId) {
			this.id = id;
			this.value = new Value(valueId);
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public IBuildPropertyValue getValue() {
			return value;
		}
	}

	private final Map<String, IBuildProperty> properties = new LinkedHashMap<>();

	/**
	 * Any property or value id is kept here without a check, unlike CDT, which looks each one up
	 * among the defined build properties and their values.
	 */
	BuildProperties(String text) {
		if (text != null) {
			for (String pair : text.split(",")) { //$NON-NLS-1$
				String[] parts = pair.split("=", 2); //$NON-NLS-1$
				if (parts.length == 2) {
					properties.put(parts[0].trim(), new Property(parts[0].trim(), parts[1].trim()));
				}
			}
		}
	}

	@Override
	public IBuildProperty getProperty(String id) {
		return properties.get(id);
	}

	@Override
	public IBuildProperty[] getProperties() {
		return properties.values().toArray(new IBuildProperty[0]);
	}
}
