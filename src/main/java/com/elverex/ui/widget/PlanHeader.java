/*
 * Compound header view that inflates its own layout and shows a plan snapshot's district name,
 * province and small cover image, with an update icon that can be hidden. Each constructor runs
 * init, so the child views are found before setup or setIconUpdateVisible is called.
 */
package com.elverex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverex.R;
import com.elverex.helper.PlanSnapshotImageHelper;
import com.elverex.model.PlanSnapshot;

public class PlanHeader extends LinearLayout {
    private ImageView cover;
    private TextView title, subtitle;
    private ImageView updateIcon;

    public PlanHeader(Context context) {
        super(context);
        init();
    }

    public PlanHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlanHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Inflates into this layout itself, so the ids below are looked up among its own children.
        inflate(getContext(), R.layout.plan_header, this);
        cover = findViewById(R.id.plan_cover_imageview);
        title = findViewById(R.id.plan_title_textview);
        subtitle = findViewById(R.id.plan_sub_title_textview);
        updateIcon = findViewById(R.id.update_plan_imageview);
    }

    public void setup(PlanSnapshot planSnapshot) {
        // Starting from empty strings means a missing snapshot, agency or district clears any text
        // left from an earlier setup call.
        String titleText = "";
        String subtitleText = "";
        if (planSnapshot != null && planSnapshot.getAgency() != null && planSnapshot.getAgency().getDistrict() != null) {
            titleText = planSnapshot.getAgency().getDistrict().getDistrictName();
            subtitleText = planSnapshot.getAgency().getDistrict().getDistrictProvince();
        }
        title.setText(titleText);
        subtitle.setText(subtitleText);
        // The image helper is called even when planSnapshot is null.
        PlanSnapshotImageHelper.loadImgSmall(getContext(),cover,planSnapshot);

    }

    public void setIconUpdateVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden icon takes no room in the row.
        updateIcon.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
