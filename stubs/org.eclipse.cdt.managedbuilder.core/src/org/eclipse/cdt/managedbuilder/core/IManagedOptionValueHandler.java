/* Stand-in for CDT's managed build (not served anywhere): reacts to the values given to an option. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedOptionValueHandler {
	/** A value is applied to the option (ManagedBuildManager.setOption). */
	int EVENT_APPLY = 4;

	boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument,
			int event);

	boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option,
			String extraArgument, String enumValue);
}
