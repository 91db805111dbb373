/*
 * Opens each kind of DialogHelper dialog in turn on one activity, answers it through Robolectric
 * shadows and adds every callback value to one list, which is checked in order at the end.
 * ShadowAlertDialog.getLatestAlertDialog returns the dialog shown last, so each step must read its
 * dialog before the next one opens. The web and progress dialogs add nothing to the list.
 */
package it.app3.android.ut.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void dialogsShowAndHandTheAnswerBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> answers = new ArrayList<Object>();
        // Locale.US keeps the parsed and formatted dates stable whatever the default locale is.
        final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        DialogHelper.showDialog(activity, "Piano scaricato", (dialog, which) -> answers.add(which));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The helper sets this title itself; the caller passes only the message.
        assertEquals("Elverex", shadowOf(alert).getTitle());
        assertEquals("Piano scaricato", shadowOf(alert).getMessage());
        // The listener receives the id of the button that was pressed.
        click(alert, DialogInterface.BUTTON_POSITIVE);

        DialogHelper.showInputDialog(activity, "Nome", null, "Mario", null, "OK", "Annulla", answers::add);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(alert).getView()).setText("Luigi");
        click(alert, DialogInterface.BUTTON_POSITIVE);

        DialogHelper.showChooseDialog(activity, "Unità", new String[]{"km", "mi"}, (item, which) -> answers.add(item + which));
        // Picking index 1 selects "mi", and the callback joins the item and its index into "mi1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        DialogHelper.showDateDialog(activity, day.parse("2020-05-15"), date -> answers.add(day.format(date)));
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The picker starts on the day that was passed in.
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        // DatePicker months start at zero, so 0 is January and the answer becomes 2021-01-02.
        picker.updateDate(2021, 0, 2);
        click(picker, DialogInterface.BUTTON_POSITIVE);

        DialogHelper.showWebDialog(activity, "Termini", "file:///android_asset/terms.html", "OK", null, null);
        // The web dialog's view is a WebView that loads the given URL.
        WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());

        // The progress dialog is returned already showing.
        assertTrue(DialogHelper.showProgressDialog(activity, "Attendere").isShowing());
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, "Luigi", "mi1", "2021-01-02"), answers);
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling the main looper after the click lets the posted button handling and callback run
        // before the next step.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
