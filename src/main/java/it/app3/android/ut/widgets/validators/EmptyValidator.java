/*
 * Fails with the inherited error message when the value is null or empty, which makes the field
 * required.
 */
package it.app3.android.ut.widgets.validators;

import android.content.Context;

public class EmptyValidator extends AbstractValidator {

	public EmptyValidator(Context context) {
		super(context);
	}

	@Override
	public void validate(String value) throws ValidatorException {
		if (value == null || value.equals("")) {
			throw new ValidatorException(this.errorMessage);
		}
	}

}
