/*
 * Answers CDT managed-option value callbacks without ever changing an option value: every method
 * returns false, so no event is reported as handled, no value as default and no enum value as
 * appropriate. The only side effect is tracing to standard output, for an apply event on an
 * unrecognised configuration type and for each default or enum query.
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;
import org.eclipse.cdt.managedbuilder.internal.core.MultiFolderInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ResourceConfiguration;

/**
 * <p>Option value handler that does not change the option value; it only reports
 * unexpected configuration types and traces queries to the console.</p>
 */
public class AdditionalToolsManagedOptionValueHandler implements
		IManagedOptionValueHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler#handleValue(org.eclipse.cdt.managedbuilder.core.IBuildObject, org.eclipse.cdt.managedbuilder.core.IHoldsOptions, org.eclipse.cdt.managedbuilder.core.IOption, java.lang.String, int)
	 */
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option,
			String extraArgument, int event) {
		// Only apply events are inspected; every other event goes straight to the final false.
		if (event==IManagedOptionValueHandler.EVENT_APPLY) {
			// Folder, resource and multi-folder configurations return false silently; any other
			// type falls through to a console line.
			if (configuration instanceof FolderInfo) { 
				return false;
			} else if (configuration instanceof ResourceConfiguration) {	
				return false;
			} else if (configuration instanceof MultiFolderInfo) {
				return false;
			} else {
				// Configuration must be non-null here, because its class name is read for the
				// message.
				System.out.println("unexpected instanceof configuration "+configuration.getClass().getCanonicalName());
			}
		}
		return false;
	}

	

	public boolean isDefaultValue(IBuildObject configuration,
			IHoldsOptions holder, IOption option, String extraArgument) {
		// Configuration, option and the option's value are all dereferenced to build the trace, so
		// each must be non-null.
		System.out.println("AdditionalToolsManagedOptionValueHandler isDef( C:"+configuration.getName()+" O:"+option.getName()+" V:"+option.getValue().toString()+" X:"+extraArgument+"");
		return false;
	}



	@Override
	public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option,
			String extraArgument, String enumValue) {
		// Same tracing as isDefaultValue, plus the candidate enum value.
		System.out.println("AdditionalToolsManagedOptionValueHandler isEnumApp( C:"+configuration.getName()+" O:"+option.getName()+" V:"+option.getValue().toString()+" X:"+extraArgument+" E:"+enumValue+"");
		return false;
	}

}
