/*
 * Builds a search on Twitter's mobile site from the feed terms of downloaded plans and shows the
 * results in a WebView. onViewCreated collects the pipe-separated feeds of every local plan, or
 * only of the plan passed in the arguments. Duplicates are dropped, and three default hashtags are
 * used when no feed is found. Each feed becomes a checked toggle in a FlowLayout taken from the
 * host activity. Each load rebuilds the query from the checked toggles, joined with OR. A toggle
 * click reloads the page unless it would leave no feed checked.
 */
package com.elverex.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.download.DownloadManager;
import com.elverex.download.PlanData;
import com.elverex.model.Plan;
import com.elverex.ui.MainActivity;

import it.app3.android.ut.helper.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Un semplice Fragment tramite la hosting activity è in grado di mostrare le news da twitter
 */

public class TwitterNewsFragment extends Fragment {

    protected static final String TAG = "TwitterNewsFragment";

    /**
     * Argument key for an optional plan id, read in onCreateView to limit the feeds to that plan.
     */
    public static final String EXTRA_PLAN_ID_KEY = "extra-plan-id";

    /**
     * The URL-encoded query is appended directly, so this prefix ends with "q=".
     */
    private static final String URL = "https://mobile.twitter.com/search?q=";

    private WebView webView;

    /**
     * Null when no plan id was passed; in that case feeds from all local plans are gathered.
     */
    private Long mPlanId;

    /**
     * Unique feed terms in first-seen order; this order becomes the order of the toggles.
     */
    private List<String> feedLists = new ArrayList<>();
    private DownloadManager downloadManager;

    /**
     * Found in the host activity's view tree, not in this fragment's layout, so the activity must
     * contain flow_layout.
     */
    private FlowLayout flowLayout;
    private LinearLayout progressLayout;

    public TwitterNewsFragment() {
    }

    /**
     * Null extras leave the fragment without arguments, which means feeds from all plans are used.
     */
    public static TwitterNewsFragment newInstance(Bundle extras) {
        TwitterNewsFragment fragment = new TwitterNewsFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupToolbar(getString(R.string.menu_news_from_twitter));
        }
        if (getArguments() != null && getArguments().containsKey(EXTRA_PLAN_ID_KEY)) {
            mPlanId = getArguments().getLong(EXTRA_PLAN_ID_KEY);
        }
        return inflater.inflate(R.layout.fragment_twitter_news, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        downloadManager = ElverexApp.getDownloadManagerInstance(getActivity());
        flowLayout = getActivity().findViewById(R.id.flow_layout);
        webView = view.findViewById(R.id.webview);
        progressLayout = view.findViewById(R.id.progress_layout);

        for (PlanData localIdPlan : ElverexApp.getLocalPlanIdList()) {
            // When a plan id was given, every other local plan is skipped.
            if (mPlanId != null && mPlanId.longValue() != localIdPlan.getPlanId()) {
                continue;
            }
            Plan plan = downloadManager.getPlan(localIdPlan.getPlanId());
            // A listed plan that the download manager cannot return is skipped.
            if (plan == null) {
                continue;
            }
            String planFeeds = plan.getFeedList();
            if (planFeeds != null && planFeeds.length() > 0) {
                // The pipe is escaped because split takes a regular expression. Example:
                // "#a|#b|#a" splits into "#a", "#b", "#a", and the contains check keeps only "#a"
                // and "#b".
                String[] feedList = planFeeds.split("\\|");
                for(String feed : feedList) {
                    if(!this.feedLists.contains(feed)) {
                        this.feedLists.add(feed);
                    }
                }
            }
        }

        if (this.feedLists.isEmpty()) {
            this.feedLists.add("#protezionecivile");
            this.feedLists.add("#socialprociv");
            this.feedLists.add("#allertameteo");
        }

        // The toggles must exist before refreshWebview, because getParams builds the query from
        // their checked state.
        addFeedsButton();
        refreshWebview();

    }

    /**
     * On every call this sets the WebView options, installs a new client and loads the search for
     * the toggles checked right now. The progress layout is shown when a page starts and hidden
     * when it finishes or when encoding fails.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void refreshWebview() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Hides the search box, divider and header of the page
                    String js = "javascript:" +
                            "(function() { " +
                            "var search = document.getElementsByClassName('Search-searchBox')[0]; " +
                            "if(search){search.style.display=\"none\";} " +
                            "var divider = document.getElementsByClassName('Search-divider')[0]; " +
                            "if(divider){divider.style.display=\"none\";} " +
                            "var header = document.getElementsByTagName('header')[0]; " +
                            "if(header){header.style.display=\"none\";} " +
                            "var main = document.getElementsByTagName('main')[0]; " +
                            "if(main){main.style.margin=\"0px\";} " +
                            "})()";
                    // Runs on every resource load, so the elements are hidden again as the page
                    // adds them. Each step is guarded, so an element that is absent is skipped,
                    // and the main element's margin is cleared.
                    view.loadUrl(js);
                }

                public void onPageFinished(WebView view, String url) {
                    progressLayout.setVisibility(View.GONE);
                }
            });

            String params = getParams();
            // Encodes the whole query so that spaces and '#' travel as data. Example: "#a OR #b"
            // becomes "%23a+OR+%23b".
            String urlParams = URLEncoder.encode(params, "utf-8");
            webView.loadUrl(URL + urlParams);

        } catch (UnsupportedEncodingException e) {
            // The charset name "utf-8" is always supported in Java, but the checked exception must
            // still be caught; hiding the progress layout keeps it from staying visible.
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void addFeedsButton() {
        for (String feed : feedLists) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated without a parent, so FlowLayout params are set explicitly before the view
            // is added.
            View view = inflater.inflate(R.layout.twitter_feed_layout, null);
            view.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));
            ToggleButton toggle = view.findViewById(R.id.toggle);
            toggle.setTextOn(feed);
            toggle.setTextOff(feed);
            // The tag holds the feed text; isNotLast compares it to find other checked toggles,
            // and the feeds are unique, so the tags are too.
            toggle.setTag(feed);
            // Every feed starts checked, so the first query includes all of them.
            toggle.setChecked(true);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ToggleButton flips its state before onClick runs, so this only asks
                    // whether some other toggle is still checked.
                    boolean otherFeedChecked = isNotLast((String) v.getTag());
                    if(otherFeedChecked) {
                        ToggleButton toggle = (ToggleButton) v;
                        toggle.setChecked(toggle.isChecked());
                        refreshWebview();
                    } else {
                        ((ToggleButton) v).setChecked(true);
                        String error = getActivity().getString(R.string.twitter_error_toggle_last);
                        DialogHelper.showDialog(getActivity(), error, null);
                    }
                }
            });
            flowLayout.addView(view);
        }
    }

    /**
     * Returns true when any toggle whose tag differs from tag is checked. Only LinearLayout
     * children of the FlowLayout whose first child is a ToggleButton count, the same shape
     * getParams reads. Example: feeds #a, #b, #c with only #a checked; when the user unchecks #a,
     * nothing else is checked, so the result is false.
     */
    private boolean isNotLast(String tag) {
        boolean isNowLast = true;
        for (int ii = 0; ii < flowLayout.getChildCount(); ii++) {
            View child = flowLayout.getChildAt(ii);
            if (child instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) child;
                View view = linearLayout.getChildAt(0);
                if (view instanceof ToggleButton) {
                    ToggleButton toggle = (ToggleButton) view;
                    if (toggle.isChecked() && !toggle.getTag().equals(tag)) {
                        isNowLast = false;
                        break;
                    }
                }
            }
        }
        return !isNowLast;
    }

    /**
     * Joins the checked feeds with " OR " in layout order and skips repeats. Example: if #a and #c
     * are checked, the result is "#a OR #c"; if none are checked, it is an empty string.
     */
    public String getParams() {
        List<String> feeds = new ArrayList<>();
        for(int ii = 0; ii < flowLayout.getChildCount(); ii++) {
            View child = flowLayout.getChildAt(ii);
            if(!(child instanceof LinearLayout)) {
               continue;
            }
            LinearLayout linearLayout = (LinearLayout) child;
            if(!(linearLayout.getChildAt(0) instanceof ToggleButton)) {
                continue;
            }
            ToggleButton toggle = (ToggleButton) linearLayout.getChildAt(0);
            if (toggle.isChecked()) {
                String feed = toggle.getTextOn().toString();
                if(!feeds.contains(feed)) {
                    feeds.add(feed);
                }
            }
        }
        StringBuilder result = new StringBuilder();
        for(int ii = 0; ii < feeds.size(); ii++) {
            if(ii > 0) {
                result.append(" OR ");
            }
            result.append(feeds.get(ii));
        }
        return result.toString();
    }

    /**
     * Goes back one page in the WebView history and returns true when that is possible; false
     * means nothing was done here.
     */
    public boolean canGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

}
