/*
 * Validator that passes null values and a null regex; otherwise the whole value must match the
 * pattern, which is compiled again on each call.
 */
package it.app3.android.ut.widgets.validators;

import android.content.Context;

import java.util.regex.Pattern;

public class RegexValidator extends AbstractValidator {

	String regex;
	
	public RegexValidator(Context context, String errorMessage, String regex) {
		super(context, errorMessage);
		this.regex = regex;
	}

	@Override
	public void validate(String value) throws ValidatorException {
		// null values are valid
		if (value != null) {
			if(regex != null && !Pattern.compile(this.regex).matcher(value).matches()){
				throw new ValidatorException(this.errorMessage);
			}
		}

	}

}
