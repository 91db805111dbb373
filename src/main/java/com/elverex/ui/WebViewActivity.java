/*
 * Shows the address passed in the EXTRA_PATH intent extra in a WebView under the app toolbar, and
 * closes when home is pressed.
 */
package com.elverex.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.elverex.ElverexActivity;
import com.elverex.R;
import com.elverex.helper.ToolBarHelper;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.log.Log;

public class WebViewActivity extends ElverexActivity {
    
    /**
     * Intent-extra key the caller sets to the URL or path to load.
     */
    public static final String EXTRA_PATH = "extra_path";
    private static final String TAG = WebViewActivity.class.getSimpleName();
    
    /**
     * Stays null when the extra is absent.
     */
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Must run before loadUrl, because it is what fills url.
        getIntentData();
       
        setToolBar();

        WebView webView = findViewById(R.id.webview);

        Log.d(TAG, "Opening file: " + url);
        
         webView.loadUrl(url);   
    }

    private void getIntentData() {
        if (getIntent().hasExtra(EXTRA_PATH)) {
            url = getIntent().getExtras().getString(EXTRA_PATH);
        }
    }

    private void setToolBar() {
        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getString(R.string.app_name));
        ToolBarHelper.setToolBarActivity(this,toolBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With no return here, the super call also receives the home item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
