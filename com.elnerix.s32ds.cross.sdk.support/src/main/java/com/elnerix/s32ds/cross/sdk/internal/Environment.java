package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.IValueVariableListener;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;

/**
 * The location variable of an SDK: an Eclipse value variable, or a variable of the process
 * environment when it is a system one, which is only read.
 */
public class Environment implements IEnvironment {

	/**
	 * A value variable that is added, changed or removed can change where an SDK lies, so the SDK
	 * observers are told.
	 */
	public static final IValueVariableListener vvListener = new IValueVariableListener() {
		@Override
		public void variablesAdded(IValueVariable[] variables) {
			SDKUtils.notifySDKObserver();
		}

		@Override
		public void variablesRemoved(IValueVariable[] variables) {
			SDKUtils.notifySDKObserver();
		}

		@Override
		public void variablesChanged(IValueVariable[] variables) {
			SDKUtils.notifySDKObserver();
		}
	};

	/**
	 * Value variables set through this class in this session, the only ones cleanVars may remove.
	 */
	private static final Set<String> SET_VARIABLES = ConcurrentHashMap.newKeySet();

	private final String name;
	private final boolean isSystem;

	public Environment(String name, boolean isSystem) {
		this.name = name;
		this.isSystem = isSystem;
	}

	/**
	 * Removes the variables set for SDKs that none of the given SDKs uses any more.
	 */
	public static void cleanVars(List<ISDK> sdks) {
		Set<String> used = sdks.stream().map(ISDK::getEnv).filter(Objects::nonNull).map(IEnvironment::getName)
				.collect(Collectors.toSet());
		for (String variable : SET_VARIABLES) {
			if (!used.contains(variable)) {
				SDKSupportPlugin.log(NLS.bind(Messages.Environment_removing, variable));
				new Environment(variable, false).removeValue();
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isSystem() {
		return isSystem;
	}

	@Override
	public boolean exists() {
		return getValue() != null;
	}

	@Override
	public String getValue() {
		if (isSystem) {
			return System.getenv(name);
		}
		IValueVariable variable = manager().getValueVariable(name);
		return variable != null ? variable.getValue() : null;
	}

	/**
	 * Sets the variable to the value, creating it with the description and read-only flag when it
	 * does not exist yet. A system variable is left as it is.
	 */
	@Override
	public void setValue(String value, String description, boolean readOnly) {
		if (isSystem) {
			return;
		}
		IValueVariable variable = manager().getValueVariable(name);
		if (variable != null && !Objects.equals(variable.getValue(), value)) {
			if (!variable.isReadOnly()) {
				variable.setValue(value);
			} else {
				// a read-only value cannot change, so the variable is made anew
				SDKSupportPlugin.log(NLS.bind(Messages.Environment_duplicate, name, value));
				removeValue();
				variable = null;
			}
		}
		if (variable == null) {
			try {
				manager().addVariables(new IValueVariable[] { manager().newValueVariable(name, description, readOnly, value) });
			} catch (CoreException e) {
				SDKSupportPlugin.error(e);
				return;
			}
		}
		SET_VARIABLES.add(name);
	}

	@Override
	public void removeValue() {
		IValueVariable variable = isSystem ? null : manager().getValueVariable(name);
		if (variable == null) {
			return;
		}
		if (variable.isContributed()) {
			SDKSupportPlugin.log(NLS.bind(Messages.Environment_cannot_remove, name));
			return;
		}
		manager().removeVariables(new IValueVariable[] { variable });
		SET_VARIABLES.remove(name);
	}

	private static IStringVariableManager manager() {
		return VariablesPlugin.getDefault().getStringVariableManager();
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, isSystem);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Environment && isSystem == ((Environment) obj).isSystem
				&& Objects.equals(name, ((Environment) obj).name);
	}

	@Override
	public String toString() {
		return name;
	}
}
