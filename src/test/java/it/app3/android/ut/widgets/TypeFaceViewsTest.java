/*
 * Checks that the text view, button and check box variants read the typefaceName attribute and
 * load the named font from the assets fonts folder. It also checks that, without the attribute, a
 * TypeFaceTextView keeps the same typeface as a plain TextView.
 */
package it.app3.android.ut.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import it.app3.android.ut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypeFaceViewsTest {

    @Test
    public void typefaceNameLoadsThatFontFromTheAssets() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet named = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.typefaceName, "CarroisGothicSC-Regular.ttf").build();

        TextView[] views = {new TypeFaceTextView(context, named), new TypeFaceButton(context, named),
                new TypeFaceCheckBox(context, named)};
        for (TextView view : views) {
            // The shadow typeface records the path it was created from, which shows the "fonts/"
            // prefix added to the attribute value.
            assertEquals("fonts/CarroisGothicSC-Regular.ttf", shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        }
        // An empty attribute set must leave the default typeface untouched.
        assertEquals(new TextView(context).getTypeface(),
                new TypeFaceTextView(context, Robolectric.buildAttributeSet().build()).getTypeface());
    }
}
