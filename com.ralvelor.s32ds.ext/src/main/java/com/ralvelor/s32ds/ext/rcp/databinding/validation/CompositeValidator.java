package com.ralvelor.s32ds.ext.rcp.databinding.validation;

import java.util.List;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks a value with each validator in turn: the first status that is not OK, or OK.
 */
public class CompositeValidator implements IValidator<String> {

	private final List<IValidator<String>> validators;

	public CompositeValidator(List<IValidator<String>> validators) {
		this.validators = validators;
	}

	@Override
	public IStatus validate(String value) {
		for (IValidator<String> validator : validators) {
			IStatus status = validator.validate(value);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}
}
