/* Stand-in for CDT's managed build (not served anywhere): options of a tool-chain or tool, with those it inherits. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IConfigurationElement;

public abstract class HoldsOptions extends BuildObject implements IHoldsOptions {
	protected final List<Option> ownOptions = new ArrayList<>();

	protected HoldsOptions(IConfigurationElement element) {
		super(element);
		if (element != null) {
			for (IConfigurationElement e : element.getChildren("option")) { //$NON-NLS-1$
				Option option = new Option(this, e);
				ownOptions.add(option);
				Definitions.get().add(option);
			}
		}
	}

	protected HoldsOptions(BuildObject superClass, String id, String name) {
		super(superClass, id, name);
	}

	protected HoldsOptions superHolder() {
		return (HoldsOptions) superObject();
	}

	/** The configuration this holder belongs to, or null for a contributed holder. */
	public abstract IConfiguration getConfiguration();

	@Override
	public IOption createOption(IOption superClass, String optionId, String optionName, boolean isExtensionElement) {
		Option option = new Option(this, superClass, optionId, optionName);
		ownOptions.add(option);
		return option;
	}

	/**
	 * This stub does nothing, so the option stays among the holder's own options, unlike CDT,
	 * which removes it from the holder.
	 */
	@Override
	public void removeOption(IOption option) {
	}

	@Override
	public IOption getOption(String optionId) {
		return getOptionById(optionId);
	}

	@Override
	public IOption getOptionById(String optionId) {
		for (IOption option : getOptions()) {
			if (option.getId().equals(optionId)) {
				return option;
			}
		}
		return null;
	}

	@Override
	public IOption getOptionBySuperClassId(String optionId) {
		if (optionId == null) {
			return null;
		}
		for (IOption option : getOptions()) {
			if (((Option) option).derivesFrom(optionId)) {
				return option;
			}
		}
		return null;
	}

	@Override
	public IOption[] getOptions() {
		List<IOption> options = new ArrayList<>();
		if (superHolder() != null) {
			options.addAll(List.of(superHolder().getOptions()));
		}
		for (Option own : ownOptions) {
			// an option of this holder takes the place of the inherited option it derives from
			options.removeIf(inherited -> own.derivesFrom(inherited.getId()));
			options.add(own);
		}
		return options.toArray(new IOption[0]);
	}

	/**
	 * This stub keeps no option categories: this method always gives an empty array,
	 * addOptionCategory ignores its argument and getOptionCategory always gives null, unlike CDT,
	 * which keeps the categories a holder defines.
	 */
	@Override
	public IOptionCategory[] getChildCategories() {
		return new IOptionCategory[0];
	}

	@Override
	public void addOptionCategory(IOptionCategory category) {
	}

	@Override
	public IOptionCategory getOptionCategory(String categoryId) {
		return null;
	}

	@Override
	public void createOptions(IHoldsOptions superClass) {
	}

	@Override
	public IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException {
		if (option == null) {
			throw new BuildException("No option to set in " + getId()); //$NON-NLS-1$
		}
		for (Option own : ownOptions) {
			if (own == option || own.derivesFrom(option.getId())) {
				return own;
			}
		}
		return createOption(option, ManagedBuildManager.calculateChildId(option.getId(), null), null, false);
	}

	/**
	 * This stub always gives false and setRebuildState ignores its argument, unlike CDT, which
	 * keeps a rebuild flag for the holder.
	 */
	@Override
	public boolean needsRebuild() {
		return false;
	}

	@Override
	public void setRebuildState(boolean rebuild) {
	}
}
