/*
 * Shows the bundled disclaimer page in a dialog that the user cannot cancel, and records
 * acceptance when they close it. onCreate sets a no-title translucent style and creates the
 * preferences. onCreateDialog removes the title bar and turns off cancelling. onViewCreated loads
 * the local HTML into a WebView and wires the close button, which stores CONDITIONS_AND_TERMS_KEY
 * as true before dismissing.
 */
package com.elverex.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.elverex.ElverexPreferences;
import com.elverex.R;

public class DisclaimerDialogFragment extends DialogFragment {
    private ElverexPreferences mPreferences;

    public DisclaimerDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with the translucent theme gives the dialog window no title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeTranslucent);

        mPreferences = new ElverexPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disclaimer_dialog_fragment, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable means back presses and touches outside do not dismiss the dialog, so the
        // close button is the only way out.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // External http links open in the browser
                if (url != null && url.startsWith("http://")){
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Returning true tells the WebView the URL was handled, so it does not also
                    // load the page itself.
                    return true;
                } else {
                    // false lets the WebView load the URL in place.
                    return false;
                }
            }
        });
        webView.loadUrl("file:///android_asset/html/disclaimer.html");

        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPreferences is created in onCreate, which runs before the view exists; the
                // check only guards against it being unset.
                if (mPreferences != null) {
                    mPreferences.setBooleanValue(ElverexPreferences.CONDITIONS_AND_TERMS_KEY, true);
                }
                // The flag is written before dismiss, so acceptance is stored even if the fragment
                // goes away right after.
                dismiss();
            }
        });
    }
}
