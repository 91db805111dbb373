/*
 * Builds the clickable row view for one extra attached to a plan, and decides whether the current
 * user may see that extra. getExtraView marks extras that have a key in red and resolves the local
 * file path through the app's download manager. On tap, it opens PDFs in the in-app PdfActivity
 * and any other type in an external viewer through a FileProvider content URI. isVisible compares
 * the extra's group with the groups of the stored user, and group 0 is open to everyone.
 */
package com.elverex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.Extra;
import com.elverex.model.Plan;
import com.elverex.model.User;
import com.elverex.model.UserGroup;
import com.elverex.ui.PdfActivity;

import it.app3.android.log.Log;
import it.app3.android.ut.helper.DialogHelper;

import java.io.File;
import java.util.List;

public class ExtraHelper {
	protected static final String TAG = ExtraHelper.class.getSimpleName();

	public static View getExtraView(final Activity activity, final Extra extra, Plan plan) {
		// Inflated without a parent, so the caller must add the view to a container, and the
		// root's layout_ attributes are not applied.
		View extraView = LayoutInflater.from(activity).inflate(R.layout.extra, null);
		ImageView extraImg = extraView.findViewById(R.id.extra_imageview);
		extraImg.setImageResource(extra.hasKey() ? R.drawable.ic_extra_circle_red : R.drawable.ic_extra_circle);

		TextView extraNameTxt = extraView.findViewById(R.id.extra_name_textview);
		extraNameTxt.setText(extra.getName());
		extraNameTxt.setTextColor(ContextCompat.getColor(activity, extra.hasKey() ? R.color.red : R.color.black));

		// The path is resolved once, when the row is built, and the click handler reuses it, so
		// the file must be at this path when the row is tapped.
		final String path = ElverexApp.getDownloadManagerInstance(activity).getExtraPath(extra.getExtraId(),
				extra.getType(), plan.getPacketId(), true);

		extraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("application/pdf".equals(extra.getType())) {
					Intent intent = new Intent(activity, PdfActivity.class);
					intent.putExtra("EXTRA_PDF_FILE", path);
					activity.startActivity(intent);
				} else {
					try {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);

						// The authority is the package name plus ".fileprovider". getUriForFile
						// throws IllegalArgumentException when the file is outside that provider's
						// configured paths, and startActivity throws when no app handles the type;
						// both cases end in the dialog below.
						Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
						Log.d(TAG, "URI: " + uri);
						intent.setDataAndType(uri, extra.getType());
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						DialogHelper.showDialog(activity, activity.getString(R.string.about_audio_no_client), null);
					}
				}
			}
		});
		return extraView;
	}

	/**
	 * Group 0 is visible to everyone, guests included. Any other group is visible only to a
	 * stored, non-guest user who holds a UserGroup with the same id, so a null user or a null
	 * group list hides the extra.
	 */
	public static boolean isVisible(Context context, Extra extra) {
		// For Everybody
		if (extra.getGroup() == 0)
			return true;

		// for User with group
		if (ElverexApp.isGuest())
			return false;
		User user = ElverexApp.loadUser(context);
		if (user == null)
			return false;

		List<UserGroup> userGroupList = user.getUserGroups();
		if (userGroupList == null)
			return false;

		for (UserGroup userGroup : userGroupList) {
			if (userGroup.getId() == extra.getGroup())
				return true;
		}
		return false;
	}
}
