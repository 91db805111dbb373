/*
 * Validator that passes null or empty text and fails when the text is longer than the given
 * maximum; ValidatedEditText also reads this maximum to cap input.
 */
package it.app3.android.ut.widgets.validators;

import android.content.Context;

public class MaxLengthValidator extends AbstractValidator {
	protected int maxLength;
	
	public int getMaxLength() {
		return maxLength;
	}

	public MaxLengthValidator(Context context, int maxLength) {
		super(context);
		this.maxLength = maxLength;
	}

	@Override
	public void validate(String value) throws ValidatorException {
		if (value != null && !value.equals("")) {
			if (value.length() > maxLength) {
				// format error message
				String msg = String.format(errorMessage, maxLength);
				throw new ValidatorException(msg);
			}
		}

	}

}
