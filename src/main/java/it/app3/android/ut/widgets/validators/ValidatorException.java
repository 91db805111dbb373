package it.app3.android.ut.widgets.validators;

/**
 * Thrown by a validator that refuses a value; the message is the one to show.
 */
public class ValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidatorException(String message) {
		super(message);
	}

}
