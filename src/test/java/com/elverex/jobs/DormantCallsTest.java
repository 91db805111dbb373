/*
 * Calls public helpers and API requests directly, without going through any screen, and checks
 * what they return. Covered are the plan and alert mails that EmailAttachmentHelper builds with an
 * HTML attachment, the yes-or-no answer of FetchAlertInformationRequest, the region, province and
 * district tree of FetchRPMRequest, and the marker bitmap of GetMarkerRequest. The attachment
 * helper reads the mailed file back through the content resolver, the way a receiving mail app
 * would.
 */
package com.elverex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.elverex.AppRun;
import com.elverex.R;
import com.elverex.api.FetchAlertInformationRequest;
import com.elverex.api.FetchRPMRequest;
import com.elverex.api.GetMarkerRequest;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.EmailAttachmentHelper;
import com.elverex.model.District;
import com.elverex.model.Province;
import com.elverex.model.Region;
import com.elverex.ui.MainActivity;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** D1-D4: the public calls that nothing in the app calls. */
public class DormantCallsTest extends JobTest {

    @Test
    public void planIsMailedAsHtmlFromItsTemplate() throws Exception {
        download(1201);
        MainActivity main = main();
        // The plan mail is started directly as an ACTION_SEND intent to the one recipient given,
        // unlike the alert mail, which goes through a chooser.
        EmailAttachmentHelper.sendPlanEmail(main, manager().getPlan(12), new String[] {"amico@example.com"});
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(main.getString(R.string.plan_detail_put_an_eye_on_this_plan), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Arrays.asList("amico@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // The attachment must hold the plan's heading, an image tag built from the server's upload
        // path, and the plan's text.
        String html = attachment(mail);
        assertTrue(html, html.contains("<h1>Piano di protezione civile di Sesto Fiorentino</h1>"));
        assertTrue(html, html.contains("<img src=\"http://app-host.example/Upload//E1/A0\""));
        assertTrue(html, html.contains("Piano pubblicato da Sesto Fiorentino.</p><p>Rischio idraulico e sismico</p>"));
        // The template's output must contain no '%' sign at all.
        assertFalse(html, html.contains("%"));
    }

    @Test
    public void alertIsMailedAsHtmlFromItsTemplate() throws Exception {
        download(1201);
        MainActivity main = main();
        // No recipients are given here, and the mail is wrapped in a chooser whose EXTRA_INTENT
        // holds the actual mail.
        EmailAttachmentHelper.sendAlertEmail(main, AlertHelper.getAlertById(3), null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is the alert title and the text is its body; the same two also fill the HTML
        // heading and paragraph.
        assertEquals("Allerta gialla idraulica", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Livello del torrente Rimaggio in aumento.", mail.getStringExtra(Intent.EXTRA_TEXT));
        String html = attachment(mail);
        assertTrue(html, html.contains("<h1>Allerta gialla idraulica</h1><p>Livello del torrente Rimaggio in aumento.</p>"));
        assertFalse(html, html.contains("%"));
    }

    @Test
    public void alertInformationTellsWhetherAPlanHasRecentAlerts() {
        // plan 12 had an alert two hours ago, plan 56 two days ago
        assertTrue(call(new FetchAlertInformationRequest(12)));
        assertFalse(call(new FetchAlertInformationRequest(56)));
    }

    @Test
    public void regionsHoldTheirProvincesAndDistricts() {
        List<String> tree = new ArrayList<>();
        // The nested lists are flattened into region/province/district paths so that the whole
        // tree is compared at once.
        for (Region region : call(new FetchRPMRequest())) {
            for (Province province : region.getProvinceList()) {
                for (District district : province.getDistrictList()) {
                    tree.add(region.getRegionName() + "/" + province.getProvinceName() + "/" + district.getDistrictName());
                }
            }
        }
        // Three districts in the order served, with Firenze and Prato both under Toscana.
        assertEquals(Arrays.asList("Basilicata/Matera/Matera", "Toscana/Firenze/Sesto Fiorentino", "Toscana/Prato/Prato"), tree);
    }

    @Test
    public void markerIsTheServersImage() {
        // The result decodes to a 32 by 32 bitmap.
        Bitmap marker = call(new GetMarkerRequest("M3.png", AppRun.app()));
        assertEquals(32, marker.getWidth());
        assertEquals(32, marker.getHeight());
    }

    /** The attachment as the mail app reads it, through the Uri it is given. */
    private static String attachment(Intent mail) throws Exception {
        // Without the read-grant flag, the receiving app could not open the content Uri.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content Uri rather than as a file path.
        assertEquals("content", uri.getScheme());
        try (InputStream in = AppRun.app().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
