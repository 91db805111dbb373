/*
 * Validator that passes null or empty text, leaving blank fields to other validators, and fails
 * shorter non-empty text.
 */
package it.app3.android.ut.widgets.validators;

import android.content.Context;

public class MinLengthValidator extends AbstractValidator {
	protected int minLength;
	
	public int getMinLength() {
		return minLength;
	}

	public MinLengthValidator(Context context, int minLength) {
		super(context);
		this.minLength = minLength;
	}

	@Override
	public void validate(String value) throws ValidatorException {
		if (value != null && !value.equals("")) {
			// content has value, but it's shorter than minLength
			if (value.length() < minLength) {
				// format error message
				String msg = String.format(errorMessage, minLength);
				throw new ValidatorException(msg);
			}
		}

	}

}
