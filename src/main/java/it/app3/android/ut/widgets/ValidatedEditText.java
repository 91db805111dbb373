/*
 * EditText that runs a list of validators over its text and shows the first failure as its error.
 * Validators run in the order they were added, and validate() runs every one of them, collects
 * each failure message, stores the result in the valid flag and then updates the shown error.
 * Losing focus calls validate() on its own, so a field is checked when the user leaves it.
 */
package it.app3.android.ut.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import it.app3.android.ut.widgets.validators.AbstractValidator;
import it.app3.android.ut.widgets.validators.LengthValidator;
import it.app3.android.ut.widgets.validators.MaxLengthValidator;
import it.app3.android.ut.widgets.validators.ValidatorException;

import java.util.ArrayList;
import java.util.List;

public class ValidatedEditText extends EditText {

	protected static final String TAG = "ValidatedEditText";

	protected List<AbstractValidator> validators = new ArrayList<AbstractValidator>();
	protected List<String> errorsMessages = new ArrayList<String>();
	protected boolean valid;

	public ValidatedEditText(Context context) {
		super(context);
	}

	public ValidatedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValidatedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addValidator(AbstractValidator validator) {
		validators.add(validator);
		// Length validators also cap typing with a LengthFilter; setFilters replaces the whole
		// filter array, so the last length validator added sets the cap.
		if(validator instanceof MaxLengthValidator){
			this.setFilters(new InputFilter[] {new InputFilter.LengthFilter(((MaxLengthValidator)validator).getMaxLength())});
		}else if(validator instanceof LengthValidator){
			this.setFilters(new InputFilter[] {new InputFilter.LengthFilter(((LengthValidator)validator).getLength())});
		}
	}

	public boolean validate() {
		// A fresh list on each run, so messages from an earlier run never carry over into this
		// one.
		errorsMessages = new ArrayList<String>();
		this.setValid(true);
		for (int i = 0; i < validators.size(); i++) {
			try {
				validators.get(i).validate(this.getText().toString());
			} catch (ValidatorException e) {
				errorsMessages.add(e.getMessage());
				this.setValid(false);
			}
		}
		updateErrorMessage();
		return this.isValid();
	}

	private void updateErrorMessage() {
		if (this.isValid()) {
			this.setError(null);
			return;
		}
		// The list is non-empty here, since valid only becomes false after a caught exception has
		// added a message.
		this.setError(errorsMessages.get(0));
	}

	public boolean isValid() {
		return valid;
	}

	protected void setValid(boolean valid) {
		this.valid = valid;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if(!focused) {
			validate();
		}
	}
	

	
	

}
