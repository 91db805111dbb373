/*
 * Validator that accepts null and otherwise rejects text shorter than four characters or not
 * matching the platform's email pattern, throwing the inherited error message.
 */
package it.app3.android.ut.widgets.validators;

import android.content.Context;
import android.util.Patterns;

public class EmailValidator extends AbstractValidator {

	public EmailValidator(Context context) {
		super(context);
	}

	@Override
	public void validate(String value) throws ValidatorException {
		// null values are valid
		if (value != null) {
			if (value.length() < 4) {
				throw new ValidatorException(this.errorMessage);
			} else if(!Patterns.EMAIL_ADDRESS.matcher(value).matches()){
				throw new ValidatorException(this.errorMessage);
			}
		}
	}

}
