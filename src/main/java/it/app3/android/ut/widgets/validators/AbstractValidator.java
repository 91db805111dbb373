package it.app3.android.ut.widgets.validators;

import android.content.Context;

/**
 * A rule for a ValidatedEditText. validate throws a ValidatorException with errorMessage when the
 * value breaks the rule. The length validators format errorMessage with their length.
 */
public abstract class AbstractValidator {

	protected static final String DEFAULT_ERROR_MESSAGE = "Valore non valido";

	protected Context context;
	protected String errorMessage;

	public AbstractValidator(Context context) {
		this(context, DEFAULT_ERROR_MESSAGE);
	}

	public AbstractValidator(Context context, String errorMessage) {
		this.context = context;
		this.errorMessage = errorMessage;
	}

	public abstract void validate(String value) throws ValidatorException;

}
