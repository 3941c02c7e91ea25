/*
 * Option applicability rule for the CDT managed build: every option is visible and enabled. An
 * option is left off the command line only when the holder's option found by its base id has an id
 * containing ".invalid".
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;

public class ApplicabilityCalculator implements IOptionApplicability {
	public ApplicabilityCalculator() { }

	public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		// Options whose id is marked as invalid are left out of the command line
		String id = option.getBaseId();
		// The lookup goes through the holder by base id, so it tests the holder's own copy of the
		// option rather than the one passed in; no match keeps the option.
		IOption opt = holder.getOptionBySuperClassId(id);
		if (opt != null && opt.getId().contains(".invalid")) { //$NON-NLS-1$
			return false;
		}
		return true;
	}

	public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		return true;
	}

	public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		return true;
	}
	
}
