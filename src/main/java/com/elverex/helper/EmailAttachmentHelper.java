/*
 * Builds HTML email attachments for plans and alerts and hands them to a mail app. A template is
 * read from the assets, its %...% placeholders are replaced with the item's fields, and the result
 * is written to <external files dir>/<name>.html. The send methods then attach that file through
 * the app's FileProvider and grant read permission. The name given to storeTempFile must match the
 * one later given to getTempFilePath, or the attachment points at a different file. sendEmail
 * sends plain text with no attachment.
 */
package com.elverex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.Alert;
import com.elverex.model.Plan;
import com.elverex.model.PlanSnapshot;

import it.app3.android.log.Log;
import it.app3.android.ut.helper.DialogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class EmailAttachmentHelper {

    protected static final String TAG = EmailAttachmentHelper.class.getSimpleName();

    /**
     * readLine drops line breaks, so the lines are joined with nothing between them; file is a
     * path inside the assets.
     */
    public static String getStringFromFile(Activity activity, String file) throws Exception {
        final StringBuilder sb = new StringBuilder();
        InputStream is = activity.getAssets().open(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String str;
        while ((str = br.readLine()) != null) {
            sb.append(str);
        }
        is.close();
        return sb.toString();
    }

    public static boolean storeTempFile(Context context, String html, String name) {
        String path = getTempFilePath(context, name);
        final File file = new File(path);
        try {
            // createNewFile returns false for an existing file, which is ignored here.
            // FileOutputStream then truncates the file, so the new content overwrites the old.
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            // OutputStreamWriter with no charset argument writes in the platform default encoding.
            OutputStreamWriter outputWriter = new OutputStreamWriter(stream);
            outputWriter.write(html);
            outputWriter.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getTempFilePath(Context context, String name) {
        // getExternalFilesDir may return null when shared storage is unavailable; the
        // concatenation then gives a path starting with "null/".
        return context.getExternalFilesDir(null) + "/" + toFileName(name) + ".html";
    }

    private static String toFileName(String name) {
        // A null name becomes "null", and separators become underscores; for example, "Plan/2"
        // gives "Plan_2".
        return String.valueOf(name).replace(File.separatorChar, '_').replace('/', '_');
    }

    public static boolean removeTempFile(Context context, String name) {
        try {
            String path = getTempFilePath(context, name);
            final File file = new File(path);
            // An absent file counts as removed, so this returns true. A false result comes only
            // from a failed delete or an exception.
            if (file.exists()) {
                return file.delete();
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean removeEmailAttachment(Activity activity, PlanSnapshot planSnapshot) {
        return EmailAttachmentHelper.removeTempFile(activity, planSnapshot.getTitle());
    }

    public static boolean removeEmailAttachment(Activity activity, Alert alert) {
        return EmailAttachmentHelper.removeTempFile(activity, alert.getTitle());
    }

    public static boolean createEmailAttachment(Activity activity, PlanSnapshot planSnapshot) {
        String assetFile = ElverexApp.getHtmlAssetFileRelativePathNoExtension("tell_a_friend.html");
        // If the template can't be read, body stays empty and an empty file is still written.
        String body = "";
        try {
            body = EmailAttachmentHelper.getStringFromFile(activity, assetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "body: " + body);
        // replace inserts the text as it is, '$' and '\' included.
        body = body.replace("%title%", planSnapshot.getTitle());
        String coverPath = ElverexApp.getCoverPath(planSnapshot);
        body = body.replace("%image%", coverPath);
        // getAgency() must not be null here. A null agency, or any null replacement value, throws
        // NullPointerException, which sendPlanEmail catches and turns into the error dialog.
        body = body.replace("%author%", planSnapshot.getAgency().getAgencyName());
        body = body.replace("%summary%", planSnapshot.getSummary());
        Log.d(TAG, "filled body: " + body);
        return EmailAttachmentHelper.storeTempFile(activity, body, planSnapshot.getTitle());
    }

    public static boolean createEmailAttachment(Activity activity, Alert alert) {
        String assetFile = ElverexApp.getHtmlAssetFileRelativePathNoExtension("send_alert.html");
        String body = "";
        try {
            body = EmailAttachmentHelper.getStringFromFile(activity, assetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "body: " + body);
        // A null title is caught here and leaves %title% in the body. A null text in the next
        // replace is not caught here.
        try {
            body = body.replace("%title%", alert.getTitle());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        body = body.replace("%message%", alert.getText());
        Log.d(TAG, "filled body: " + body);
        // Every alert is written to the same alert.html, so each call overwrites the previous
        // alert's file.
        return EmailAttachmentHelper.storeTempFile(activity, body, "alert");
    }

    public static void sendAlertEmail(final Activity activity, Alert alert, String[] emails) {
        try {
            boolean created = EmailAttachmentHelper.createEmailAttachment(activity, alert);

            if (created) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, alert.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, alert.getText());

                // Recipients are set only when at least one address is given.
                if (emails != null && emails.length > 0) {
                    intent.putExtra(Intent.EXTRA_EMAIL, emails);
                }
                // Must use the same "alert" name as createEmailAttachment, or the Uri would point
                // at another file.
                String pathToMyAttachedFile = EmailAttachmentHelper.getTempFilePath(activity, "alert");
                // The attachment is passed through the app's FileProvider: from Android 7 a file Uri
                // may not leave the app.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(pathToMyAttachedFile)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The chooser lets the user pick a mail client each time.
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_mail_client)));
            }
            else {
                DialogHelper.showDialog(activity, activity.getString(R.string.plan_detail_attachment_creation_error), null);
            }
        }
        catch (Exception e1) {
            DialogHelper.showDialog(activity, activity.getString(R.string.plan_detail_attachment_creation_error), null);
        }
    }

    public static void sendPlanEmail(final Activity activity, Plan plan, String[] emails) {
        // This lookup runs outside the try. A null snapshot fails later, inside
        // createEmailAttachment, and shows the error dialog.
        final PlanSnapshot planSnapshot = ElverexApp.getDownloadManagerInstance(activity).getPlanSnapshot(plan.getPacketId());
        try {
            boolean created = EmailAttachmentHelper.createEmailAttachment(activity, planSnapshot);

            if (created) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.plan_detail_put_an_eye_on_this_plan));

                if (emails != null && emails.length > 0) {
                    intent.putExtra(Intent.EXTRA_EMAIL, emails);
                }
                String pathToMyAttachedFile = EmailAttachmentHelper.getTempFilePath(activity, planSnapshot.getTitle());
                // getUriForFile throws IllegalArgumentException if the file lies outside the
                // provider's configured paths; the catch below then shows the error dialog.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(pathToMyAttachedFile)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Unlike sendAlertEmail, this intent is started directly rather than through a
                // chooser.
                activity.startActivity(intent);
            }
            else {
                DialogHelper.showDialog(activity, activity.getString(R.string.plan_detail_attachment_creation_error), null);
            }
        }
        catch (Exception e1) {
            DialogHelper.showDialog(activity, activity.getString(R.string.plan_detail_attachment_creation_error), null);
        }
    }

    /**
     * Sends a plain text message with no attachment. If no activity can handle the intent, the
     * failure is swallowed and nothing is shown.
     */
    public static void sendEmail(Activity activity, String message, String[] emails) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.alert_from_elverex));
        emailIntent.setType("message/rfc822");
        if (emails != null && emails.length > 0) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        }
        try {
            activity.startActivity(emailIntent);
        }
        catch (Exception e1) {
        }
    }

}
