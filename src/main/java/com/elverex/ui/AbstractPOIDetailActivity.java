/*
 * Base screen for one point of a plan. onCreate reads the plan, found by packet id through the
 * download manager, and the point from the intent extras, then sets up the toolbar, the texts, the
 * gallery and extras list, and the footer, in that order. Subclasses supply the titles. Visible
 * JPEG extras go into a swipeable image gallery and all other visible extras into the extra
 * container, so each visible extra shows up in one place only. The description and summary views
 * are gathered in textViews so the footer's font button resizes them together.
 */
package com.elverex.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.helper.ExtraHelper;
import com.elverex.helper.FontSizeHelper;
import com.elverex.helper.ToolBarHelper;
import com.elverex.model.Extra;
import com.elverex.model.Plan;
import com.elverex.model.Point;
import com.elverex.ui.fragment.ImageFragment;
import com.elverex.ui.widget.ExtraContainer;
import com.elverex.ui.widget.FooterFontShare;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.ut.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public abstract class AbstractPOIDetailActivity extends ElverexActivity {

    public static final String EXTRA_POINT = "POINT";
    public static final String EXTRA_PLAN_ID = "PLAN";
    private static final String TAG = AbstractPOIDetailActivity.class.getSimpleName();
    /**
     * Views resized by the footer font button. updateLevelView fills it, so it stays empty when no
     * point was passed.
     */
    private List<TextView> textViews = new ArrayList<>();

    protected Point point;
    protected Plan plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_detail);

        // Both extras are optional. Without a point the content views stay unfilled, but the
        // toolbar and footer are still set up.
        if(getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(EXTRA_PLAN_ID)){
                long packetId = getIntent().getExtras().getLong(EXTRA_PLAN_ID);
                plan = ElverexApp.getDownloadManagerInstance(this).getPlan(packetId);
            }
            if(getIntent().getExtras().containsKey(EXTRA_POINT)){
                point = (Point) getIntent().getExtras().get(EXTRA_POINT);
            }
        }

        setToolbar();
        updateLevelView();
        setFooter();
    }

    protected abstract String getTopTitle();

    /**
     * Text placed in the toolbar by setToolbar.
     */
    protected abstract String getToolbarTitle();

    private void setToolbar(){
        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getToolbarTitle());
        ToolBarHelper.setToolBarActivity(this, toolBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateLevelView(){

        // Returning here also keeps fillGallery and fillExtraList from running, since both read
        // point without a null check.
        if (point == null)
            return;

        final TextView topTitle = findViewById(R.id.title_textview);
        topTitle.setText(point.getTitle());

        final TextView description = findViewById(R.id.description_textview);
        // Content and summary hold HTML, which is rendered as styled text rather than shown raw.
        description.setText(Html.fromHtml(point.getContent()));

        final TextView summary = findViewById(R.id.summary_textview);
        summary.setText(Html.fromHtml(point.getSummary()));

        textViews.add(description);
        textViews.add(summary);

        fillGallery();
        fillExtraList();
    }

    private void fillGallery(){
        ViewPager viewPager = findViewById(R.id.gallery_view_pager);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());

        for(Extra extra: point.getExtrasList())
        {
            if(ExtraHelper.isVisible(this, extra))
            {
                if("image/jpeg".equals(extra.getType()))
                {
                    // plan must be set whenever the point has a visible JPEG extra, since its
                    // packet id is part of locating the downloaded image file.
                    String imagePath = ElverexApp.getDownloadManagerInstance(this).getExtraPath(extra.getExtraId(), extra.getType(), plan.getPacketId(), false);
                    ImageFragment frag = ImageFragment.newInstance(imagePath);
                    adapter.add(frag);
                }
            }
        }

        // With no visible JPEG extras the pager is hidden and the dot indicator is never bound.
        if(adapter.getCount() > 0) {
            viewPager.setAdapter(adapter);
            // A limit equal to the page count keeps every image fragment alive, so swiping never
            // recreates one.
            viewPager.setOffscreenPageLimit(adapter.getCount());

            CircleIndicator circleIndicator = findViewById(R.id.dots_indicator_layout);
            circleIndicator.setViewPager(viewPager);
        }
        else
            viewPager.setVisibility(View.GONE);
    }

    private void fillExtraList(){
        ExtraContainer extraContainer = findViewById(R.id.extra_container);
        for(Extra extra: point.getExtrasList())
        {
            if(ExtraHelper.isVisible(this, extra))
            {
                // This is the inverse of the gallery test, so a visible extra lands either in the
                // gallery or here, never both.
                if (!"image/jpeg".equals(extra.getType()))
                    extraContainer.addExtra(this, extra, plan);
            }
        }
    }

    private void setFooter() {
        FooterFontShare share = findViewById(R.id.footer);
        share.setup(this, new FooterFontShare.OnFooterListener() {
            @Override
            public void onFontClick() {
                FontSizeHelper.resize(getResources(), textViews);
            }
        });

        // Only the font action is offered on this screen.
        share.hideShareButton();
    }
}
