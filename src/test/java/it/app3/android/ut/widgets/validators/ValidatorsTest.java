/*
 * Runs each validator over values it should accept and values it should refuse, and checks that
 * each refusal throws ValidatorException carrying the validator's own errorMessage. check merges
 * both lists, keeps the values that pass, and expects exactly the accepted list in its order. A
 * wrongly refused value and a wrongly accepted one therefore both fail the same comparison.
 */
package it.app3.android.ut.widgets.validators;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachValidatorAcceptsAndRefusesByItsRule() {
        // Only null and the empty string are refused; a single space counts as filled.
        check(new EmptyValidator(context), asList(" ", "a"), asList(null, ""));
        check(new EmailValidator(context), asList(null, "mario.rossi@example.it"), asList("", "a@b", "mario.rossi", "mario@"));
        // The length validators accept null and the empty string, so they only judge text that is
        // present. LengthValidator wants exactly five characters.
        check(new LengthValidator(context, 5), asList(null, "", "12345"), asList("1234", "123456"));
        check(new MinLengthValidator(context, 3), asList(null, "", "abc", "abcd"), asList("ab"));
        check(new MaxLengthValidator(context, 3), asList(null, "", "abc"), asList("abcd"));
        // Unlike the length validators, the regex refuses the empty string yet lets null pass.
        check(new RegexValidator(context, "Solo cifre", "[0-9]+"), asList(null, "123"), asList("", "12a"));
    }

    private static void check(AbstractValidator validator, List<String> accepted, List<String> refused) {
        List<String> values = new ArrayList<String>(accepted);
        values.addAll(refused);
        List<String> passed = new ArrayList<String>();
        for (String value : values) {
            try {
                validator.validate(value);
                passed.add(value);
            } catch (ValidatorException e) {
                assertEquals(validator.errorMessage, e.getMessage());
            }
        }
        // The simple class name labels which validator failed.
        assertEquals(validator.getClass().getSimpleName(), accepted, passed);
    }
}
