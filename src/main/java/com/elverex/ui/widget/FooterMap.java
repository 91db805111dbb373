/*
 * Map footer with a compass button and a map-style button, wired by setup. A compass tap goes
 * straight to the listener. A map-style tap opens a single-choice dialog preset to the stored
 * layout index. Confirming saves the chosen index in ElverexPreferences and then calls onInfoClick
 * on the listener. Dismissing the dialog without confirming saves nothing.
 */
package com.elverex.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elverex.ElverexPreferences;
import com.elverex.R;

public class FooterMap extends RelativeLayout {

    public interface OnFooterMapListener {
        void onInfoClick();
        void onCompassClick();
    }

    public FooterMap(Context context) {
        super(context);
        init();
    }

    public FooterMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.footer_map, this);
    }

    public void setup(final OnFooterMapListener listener) {
        // One preferences object is created per setup call and serves both the dialog preset and
        // the save.
        final ElverexPreferences prefs = new ElverexPreferences(getContext());
        findViewById(R.id.compass_image_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCompassClick();
            }
        });
        findViewById(R.id.map_view_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-element array lets the anonymous listener write the tapped index, the stored
                // one until a tap. Indexes 0 to 2 follow the order standard, satellite, hybrid.
                final int[] selectedValue = {prefs.getMapLayout()};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getContext().getString(R.string.settings_map_view));
                builder.setSingleChoiceItems(new String[]{
                        getContext().getString(R.string.settings_map_view_standard),
                        getContext().getString(R.string.settings_map_view_satellite),
                        getContext().getString(R.string.settings_map_view_hybrid)},
                        prefs.getMapLayout(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedValue[0] = which;
                            }
                        });
                builder.setPositiveButton(R.string.settings_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the user confirms without tapping a row, the stored index is saved
                        // back unchanged.
                        prefs.setMapLayout(selectedValue[0]);
                        listener.onInfoClick();
                    }
                });
                builder.create().show();
            }
        });
    }
}
