/*
 * Shows a web page, the radar view, in a WebView whose address comes from an asynchronous
 * FetchRadarUrlRequest started with Blowfish.start. On success the returned URL is loaded; on
 * error a fixed fallback address is loaded instead. The WebViewClient keeps followed links inside
 * the WebView. Each page finish or resource load re-arms a one-second debounce timer, and when
 * loading has been quiet for that long a script hides the page's first Download icon, at most once
 * per client. The options menu opens a bundled PDF in PdfActivity.
 */
package com.elverex.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import obtalor.com.blowfish.Blowfish;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.api.FetchRadarUrlRequest;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PdfActivity;

/**
 * Fragment che mostra il radar meteo in una WebView.
 */

public class RadarFragment extends Fragment {

    protected static final String TAG = "RadarFragment";

    /**
     * Debounce delay in milliseconds: the icon-hiding script runs only after this long passes with
     * no new page-finish or resource-load event.
     */
    protected static final int DELAY_MILL_SEC = 1000;

    public static RadarFragment newInstance() {
        return new RadarFragment();
    }

    public RadarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar title is set only when the host is MainActivity; any other host keeps its
        // own toolbar.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupToolbar(getString(R.string.radar_title));
        }
        return inflater.inflate(R.layout.fragment_radar, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_radar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_infos) {
            Intent intent = new Intent(getActivity(), PdfActivity.class);
            // PdfActivity receives the PDF path under this extra key; ElverexApp resolves the path
            // from the asset name.
            intent.putExtra("EXTRA_PDF_FILE", ElverexApp.getAssetPath("radar.pdf"));
            startActivity(intent);
        }
        // The superclass result is returned even after the info item is handled, so the event is
        // not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final WebView webView = view.findViewById(R.id.webview);
        // JavaScript is needed both by the page itself and by the javascript: URL that
        // hideDownloadIcon loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // Presents a desktop browser user agent, so the server treats the WebView as a desktop
        // browser.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.93 Safari/537.36");
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Forwards page console output to logcat, with its line number and source.
                Log.d("MyApplication", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                return super.onConsoleMessage(cmsg);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Bound to the main looper because loadUrl in the posted runnable has to run on the UI
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            // Stays true until the script has run once; after that fixMap schedules nothing, so
            // the icon is hidden at most once for this client.
            boolean shouldClickOut = true;

            // Hides the download icon once, after loading has settled
            Runnable hideDownloadIcon = () -> {

                if (shouldClickOut) {
                    Log.d(TAG, "runnable workaround");
                    webView.loadUrl("javascript:(function() { var i = document.querySelectorAll(\'mat-icon[aria-label=\"Download\"]\')[0];if(i){i.style.display=\"none\";} })()");
                    shouldClickOut = false;
                }
            };

            // Debounce: each call first drops any pending run and then schedules a new one
            // DELAY_MILL_SEC later. Example: events at 0 ms, 400 ms and 900 ms leave a single run
            // at 1900 ms.
            private void fixMap(WebView view) {
                Log.d(TAG, "fixMap workaround");
                // A null token clears every pending callback on this handler, and hideDownloadIcon
                // is the only thing this handler posts.
                handler.removeCallbacksAndMessages(null);
                if (shouldClickOut) {
                    Log.d(TAG, "post workaround");
                    handler.postDelayed(hideDownloadIcon, DELAY_MILL_SEC);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished");
                fixMap(view);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d(TAG, "onLoadResource");
                fixMap(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading");
                // Followed links are loaded inside this same WebView, by this call alone.
                view.loadUrl(url);
                return true;
            }

        });

        FetchRadarUrlRequest radarUrlRequest = new FetchRadarUrlRequest();
        // Called with the URL produced by the request. fromCache is ignored, so cached and fresh
        // results load the same way.
        radarUrlRequest.setOnFinishListener((result, fromCache) -> {
            Log.d(TAG, "onFinish FetchRadarUrlRequest");
            webView.loadUrl(result);
        });
        radarUrlRequest.setOnErrorListener(blowFishError -> {
            Log.d(TAG, "onError FetchRadarUrlRequest");
            Log.d(TAG, "BlowFishError: " + blowFishError);
            // If the URL cannot be fetched, a fixed public address is shown instead of a blank
            // view.
            webView.loadUrl("https://radar.protezionecivile.it");
        });
        // Starts the request only after both listeners are attached.
        Blowfish.start(radarUrlRequest);
    }


}
