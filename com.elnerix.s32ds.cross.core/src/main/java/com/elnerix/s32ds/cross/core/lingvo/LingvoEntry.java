package com.elnerix.s32ds.cross.core.lingvo;

/**
 * The lingvo entry contains the mapping of the s32ds names to
 * the target names in scope of specified type.
 *
 * For example:
 *
 * <blockquote> s32dsName =
 * "org.eclipse.cdt.build.gcc.toolchain.psp.base" targetName =
 * "com.elnerix.s32ds.powerpc.toolchain.base" type = "TOOLCHAIN" </blockquote>
 *
 */
public class LingvoEntry {

	/** The s32ds name */
	private final String s32dsName;

	/** The target name */
	private final String targetName;

	/** The entry type */
	private final String type;

	/**
	 * Constructor
	 *
	 * @param s32dsName
	 *            the S32DS name
	 * @param targetName
	 *            the target name
	 * @param elementType
	 *            the element type
	 */
	public LingvoEntry(String s32dsName, String targetName, String elementType) {
		// Values are stored as given. Any of them may be null when the attribute is missing in the
		// plugin declaration.
		super();
		this.s32dsName = s32dsName;
		this.targetName = targetName;
		this.type = elementType;
	}

	/**
	 * Get the S32DS Name
	 *
	 * @return the s32dsName
	 */
	public String getS32dsName() {
		return s32dsName;
	}

	/**
	 * Get Target name
	 *
	 * @return the targetName
	 */
	public String getTargetName() {
		return targetName;
	}

	/**
	 * Get entry type
	 *
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		// The output ends with a line break, so entries joined one after another print one per
		// line.
		StringBuilder builder = new StringBuilder();
		builder.append("LingvoEntry [s32dsName=").append(s32dsName).append(", TargetName=").append(targetName)
				.append(", type=").append(type).append("]\n");
		return builder.toString();
	}
}
