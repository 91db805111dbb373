/*
 * Validator for an exact length: null and empty values pass, and any other length than the given
 * one fails.
 */
package it.app3.android.ut.widgets.validators;

import android.content.Context;

public class LengthValidator extends AbstractValidator {
	protected int length;
	
	public int getLength() {
		return length;
	}

	public LengthValidator(Context context, int length) {
		super(context);
		this.length = length;
	}

	@Override
	public void validate(String value) throws ValidatorException {
		if(value != null && value.length() > 0 && value != null && value.length() != length) {
			// format error message
			String msg = String.format(errorMessage, length);
			throw new ValidatorException(msg);
		}
	}

}
