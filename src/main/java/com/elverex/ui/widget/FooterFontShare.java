/*
 * Footer with a font button and a share button, where the share button opens a bottom sheet of
 * sharing targets. setup wires both buttons and builds the sheet, so it must run before the share
 * button is tapped. setModel must supply a Plan or an Alert before a sheet item is chosen, because
 * the message text is built from that model. The email, WhatsApp and SMS items send the text, and
 * the WhatsApp item is hidden when no installed activity can handle the prepared intent.
 */
package com.elverex.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cocosw.bottomsheet.BottomSheet;
import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.helper.EmailAttachmentHelper;
import com.elverex.model.Alert;
import com.elverex.model.Plan;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.User;

import it.app3.android.ut.adapter.AbstractModel;

public class FooterFontShare extends RelativeLayout {

    private static final String TAG = "FooterFontShare";

    private BottomSheet bottomSheet;
    private Intent whatsappIntent;

    /**
     * Holds either a Plan or an Alert, set through the two setModel overloads. The sheet listener
     * picks the message builder by its runtime type.
     */
    private AbstractModel model;

    public interface OnFooterListener {
        void onFontClick();
    }

    public FooterFontShare(Context context) {
        super(context);
        init();
    }

    public FooterFontShare(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterFontShare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.footer_font_share, this);
    }

    public void setup(final Activity activity, final OnFooterListener listener) {
        findViewById(R.id.footer_font_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFontClick();
            }
        });
        findViewById(R.id.footer_share_textview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.show();
            }
        });

        // Builds the sheet after the click listeners are set, so it exists before the share tap
        // can call bottomSheet.show().
        initBottomSheet(activity);
    }

    public void setModel(Plan plan) {
        this.model = plan;
    }

    public void setModel(Alert alert) {
        this.model = alert;
    }

    public void hideShareButton() {
        findViewById(R.id.footer_share_textview).setVisibility(GONE);
    }

    /**
     * Only has an effect after setup has built the sheet. The activity must be a ElverexActivity
     * or the cast throws.
     */
    public void hideSMSSheet(Activity activity) {
        if (bottomSheet != null) {
            bottomSheet.getMenu().findItem(R.id.sms).setVisible(false);
        }
        ((ElverexActivity) activity).supportInvalidateOptionsMenu();
    }

    private void initBottomSheet (final Activity activity) {
        bottomSheet = new BottomSheet.Builder(activity)
                .sheet(R.menu.menu_bottom_sheets)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String shareText;
                        // Only the twitter item id gets the short message form; every other item
                        // gets the full one.
                        boolean isTwitter = which == R.id.twitter;
                        if (model instanceof Alert) shareText = createMessage(activity, (Alert) model, isTwitter);
                        else shareText = createMessage(activity, (Plan) model, isTwitter);
                        switch (which) {
                            case R.id.email:
                                EmailAttachmentHelper.sendEmail(activity, shareText, null);
                                break;
                            case R.id.whatsapp:
                                // Reuses the intent built in setWhatsAppVisibility and replaces
                                // its text on each choice.
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                activity.startActivity(whatsappIntent);
                                break;
                            case R.id.sms:
                                User user = ElverexApp.loadUser(activity);
                                // Guests and a missing user leave this empty, so the smsto URI
                                // carries no number and only the body is prefilled.
                                String numbers = "";
                                if (!ElverexApp.isGuest() && user != null) {
                                    numbers = user.getFamilyNumbersString();
                                }
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setData(Uri.parse("smsto:" + numbers));
                                smsIntent.putExtra("sms_body", shareText);
                                activity.startActivity(smsIntent);
                                break;
                        }
                    }
                })
                .build();
        // Runs after build, so the WhatsApp menu item already exists and can be hidden.
        setWhatsAppVisibility(activity);
    }

    private void setWhatsAppVisibility(Activity activity) {
        if (bottomSheet != null) {
            whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category,
            // which is what startActivity needs.
            if (getContext().getPackageManager().queryIntentActivities(whatsappIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                bottomSheet.getMenu().findItem(R.id.whatsapp).setVisible(false);
                ((ElverexActivity) activity).supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * The agency line is added only when the alert names exactly one plan and that plan's snapshot
     * has an agency name. For example, an alert with two plan ids goes straight to the title.
     */
    private String createMessage(Activity activity, Alert alert, boolean isTwitter) {
        String shareText = activity.getString(R.string.alert_from_elverex) + "\n";
        shareText += "\n";
        if (alert.getPlanIds() != null && alert.getPlanIds().size() == 1) {
            PlanSnapshot snapshot = ElverexApp.getDownloadManagerInstance(activity).getPlanSnapshot(alert.getPlanIds().get(0));
            if (snapshot != null && snapshot.getAgency() != null && snapshot.getAgency().getAgencyName() != null) {
                shareText += String.format(activity.getString(R.string.district_of_s), snapshot.getAgency().getAgencyName());
            }
        }
        shareText += "\n";
        shareText += "\n";
        shareText += alert.getTitle();
        shareText += "\n";
        // The short form ends with a fixed string in place of the alert text and the closing line.
        if (isTwitter) {
            shareText += "http://goo.gl/MQN2Vv";
        } else {
            shareText += alert.getText();
            shareText += "\n";
            shareText += "\n";
            shareText += activity.getString(R.string.bottom_share);
        }
        return shareText;
    }

    /**
     * The short form is a header, an optional agency line and a fixed string. The full form fills
     * the share_text_plan template with the agency name, or with an empty string when no name is
     * found.
     */
    private String createMessage(Activity activity, Plan plan, boolean isTwitter) {
        PlanSnapshot snapshot = ElverexApp.getDownloadManagerInstance(activity).getPlanSnapshot(plan.getPacketId());
        String shareText;
        if (isTwitter) {
            shareText = activity.getString(R.string.alert_from_elverex) + "\n";
            shareText += "\n";
            if (snapshot != null && snapshot.getAgency() != null && snapshot.getAgency().getAgencyName() != null) {
                shareText += String.format(activity.getString(R.string.district_of_s), snapshot.getAgency().getAgencyName());
                shareText += "\n";
                shareText += "\n";
            }
            shareText += "http://goo.gl/52fu8U";
        } else {
            String agencyString = "";
            if (snapshot != null && snapshot.getAgency() != null && snapshot.getAgency().getAgencyName() != null) {
                agencyString = snapshot.getAgency().getAgencyName();
            }
            shareText = String.format(activity.getString(R.string.share_text_plan), agencyString);
        }
        return shareText;
    }
}
