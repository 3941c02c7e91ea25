/* Stand-in for CDT's managed build (not served anywhere): the value handler of options that name none. */
package org.eclipse.cdt.managedbuilder.core;

public class ManagedOptionValueHandler implements IManagedOptionValueHandler {
	private static final ManagedOptionValueHandler DEFAULT = new ManagedOptionValueHandler();

	public static IManagedOptionValueHandler getManagedOptionValueHandler() {
		return DEFAULT;
	}

	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument,
			int event) {
		return false;
	}

	@Override
	public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option,
			String extraArgument, String enumValue) {
		return true;
	}
}
