/*
 * Places a ValidatedEditText and a plain EditText side by side in a live activity, so that moving
 * focus from one to the other triggers the field's validation. Validators are added in the order
 * empty check, digits only, then at most five characters. The test shows that the message of the
 * first refusing validator becomes the error, and that a value that passes clears it.
 */
package it.app3.android.ut.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.app3.android.ut.widgets.validators.EmptyValidator;
import it.app3.android.ut.widgets.validators.MaxLengthValidator;
import it.app3.android.ut.widgets.validators.RegexValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatedEditTextTest {

    @Test
    public void losingFocusShowsTheFirstRefusalOrClearsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValidatedEditText code = new ValidatedEditText(activity);
        EditText next = new EditText(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(code);
        layout.addView(next);
        activity.setContentView(layout);
        code.addValidator(new EmptyValidator(activity));
        code.addValidator(new RegexValidator(activity, "Solo cifre", "[0-9]+"));
        code.addValidator(new MaxLengthValidator(activity, 5));

        // Empty text fails the first validator, which shows its default message.
        assertFalse(leave(code, next, ""));
        assertEquals("Valore non valido", code.getError().toString());
        // "12a" passes the empty check but fails the regex, so the regex's own message replaces
        // the earlier error.
        assertFalse(leave(code, next, "12a"));
        assertEquals("Solo cifre", code.getError().toString());
        // Nine digits pass and the text then reads "12345": longer input ends up cut to five
        // characters rather than refused.
        assertTrue(leave(code, next, "123456789"));
        assertNull(code.getError());
        assertEquals("12345", code.getText().toString());
    }

    /**
     * Focuses the field, sets its text, then moves focus away so that focus loss runs the check.
     * Each requestFocus is asserted because the check would not run if focus never moved.
     */
    private static boolean leave(ValidatedEditText field, EditText next, String text) {
        assertTrue(field.requestFocus());
        field.setText(text);
        assertTrue(next.requestFocus());
        return field.isValid();
    }
}
