/* Stand-in for CDT's managed build (not served anywhere): decides where an option applies. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOptionApplicability {
	boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option);

	/** Whether the option is shown in the tool settings of the configuration. */
	boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option);

	/** Whether the option can be changed there. */
	boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option);
}
