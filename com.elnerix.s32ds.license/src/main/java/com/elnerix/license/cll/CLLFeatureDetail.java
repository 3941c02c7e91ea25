package com.elnerix.license.cll;

/**
 * One feature that the licence library knows, as the native side creates it. Lists of features
 * are chained through getNext() and end with null.
 */
public class CLLFeatureDetail {
	String activationID;
	String productName;
	String featureName;
	String featureVersion;
	CLLFeatureDetail next;

	public CLLFeatureDetail(String activationID, String productName, String featureName,
			String featureVersion, CLLFeatureDetail next) {
		this.activationID = activationID;
		this.productName = productName;
		this.featureName = featureName;
		this.featureVersion = featureVersion;
		this.next = next;
	}

	public String getActivationID() {
		return activationID;
	}

	public String getProductName() {
		return productName;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getFeatureVersion() {
		return featureVersion;
	}

	public CLLFeatureDetail getNext() {
		return next;
	}

	/**
	 * One line per feature of the chain that starts here.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (CLLFeatureDetail f = this; f != null; f = f.next) {
			builder.append("CLLFeatureDetail [activationID=").append(f.activationID)
					.append(", productName=").append(f.productName)
					.append(", featureName=").append(f.featureName)
					.append(", featureVersion=").append(f.featureVersion)
					.append("]");
			if (f.next != null)
				builder.append("\n");
		}
		return builder.toString();
	}
}
