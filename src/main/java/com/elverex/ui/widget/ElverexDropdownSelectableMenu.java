/*
 * Builds a collapsible checklist row: a header with a marker icon, a title, a tri-state checkbox
 * and an arrow, sitting above a list of child items that subclasses create. The constructor
 * inflates the shared layout. A subclass then calls fillView, which wires the arrow and checkbox
 * clicks and asks the subclass for the child views. The header checkbox picture comes from
 * getCheckStatusFromTitleStatus, which reads the subclass's stored status, so that status has to
 * be written before getTitleCheckedAndUpdate runs. The open flag isChildLevelLayoutVisible is
 * flipped on each arrow tap.
 */
package com.elverex.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverex.R;
import com.squareup.picasso.Picasso;

import it.app3.android.ut.helper.UiThread;

import java.util.ArrayList;
import java.util.List;

public abstract class ElverexDropdownSelectableMenu extends LinearLayout {

    /**
     * Tri-state summary of the children: every one checked, none checked, or a mix, with the mix
     * drawn as the semichecked box.
     */
    protected enum CheckedStatus {
        ALL_CHECKED, 
        ALL_UNCHECKED, 
        CHECKED_AND_UNCHECKED
    }

    protected Context context;
    protected View view;
    protected LayoutInflater inflater;
    /**
     * Child row views in creation order. Subclasses index this list in parallel with their model
     * list, so position i must belong to child i.
     */
    protected List<View> childLevelViews;
    /**
     * Starts false, so the first arrow tap shows the item list.
     */
    protected boolean isChildLevelLayoutVisible;

    protected abstract void getDataAndfillView();

    /**
     * Receives the items layout from fillView. Rows added to childLevelViews here are the ones
     * updateAllChildrenChecked later redraws by index.
     */
    protected abstract void createItemsView(LinearLayout parent);
    
    protected abstract CheckedStatus getAllChildCheckedStatus();
    
    protected abstract void updateTopLevelCheckedStatus();
    
    /**
     * toggleTitleChecked calls this after the children have already been changed.
     */
    protected abstract void setTopLevelModelStatus(CheckedStatus checkedStatus);
    
    protected abstract void updateAllChildrenChecked(boolean isChecked);
    
    protected abstract CheckedStatus getCheckStatusFromTitleStatus();

    /**
     * Only inflates the layout; nothing shows data until a subclass calls fillView.
     */
    public ElverexDropdownSelectableMenu(Context context) {
        super(context);
        this.context = context;
        this.childLevelViews = new ArrayList<>();
        this.isChildLevelLayoutVisible = false;
        createView();
    }

    protected void createView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The field view keeps the inflated root, and every later
        // findViewById lookup goes through it.
        view = inflater.inflate(R.layout.elverex_dropdown_selectable_menu, null);
        View layout = view.findViewById(R.id.elverex_dropdown_selectable_menu_layout);
        addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Picasso loads the marker asynchronously, so the icon may appear after this returns. The
     * checkbox is drawn from the stored status first, then the children are built, and then
     * updateTopLevelCheckedStatus recomputes the status from them.
     */
    protected void fillView(String markerIconUrl, String menuTitle) {
        ImageView markerImageView = view.findViewById(R.id.marker_imageview);
        Picasso.get().load(markerIconUrl).into(markerImageView);

        ImageView arrowImageView = view.findViewById(R.id.arrow_imageview);
        arrowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubMenuOpenStatus();
            }
        });

        getTitleCheckedAndUpdate();

        ImageView checkboxImageView = view.findViewById(R.id.title_checkbox_imageview);
        checkboxImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTitleChecked();
            }
        });

        TextView titleTextview = view.findViewById(R.id.title_textview);
        titleTextview.setText(menuTitle);

        LinearLayout itemsElementLayout = view.findViewById(R.id.items_linearlayout);
        createItemsView(itemsElementLayout);

        // Recomputes from the child rows that now exist, so the header matches them even if the
        // stored status was stale.
        updateTopLevelCheckedStatus();
    }
    
    protected void getTitleCheckedAndUpdate() {
        CheckedStatus status = getCheckStatusFromTitleStatus();
        updateTopLevelCheck(status);
    }
    
    /**
     * Maps a status to a checkbox drawable. A null status makes the enum switch throw a
     * NullPointerException.
     */
    protected void updateTopLevelCheck(CheckedStatus status) {
        ImageView topLevelImageView = view.findViewById(R.id.title_checkbox_imageview);
        switch (status) {
            case ALL_CHECKED:
                topLevelImageView.setImageResource(R.drawable.check_box_checked);
                break;
            case ALL_UNCHECKED:
                topLevelImageView.setImageResource(R.drawable.check_box_unchecked);
                break;
            case CHECKED_AND_UNCHECKED:
                topLevelImageView.setImageResource(R.drawable.check_box_semichecked);
                break;
        }
    }

    /**
     * Checked or semichecked clears every child, and unchecked checks them all.
     * updateAllChildrenChecked leaves the stored top-level option alone, so the second getCheckStatusFromTitleStatus still sees
     * the old status. setTopLevelModelStatus then flips it, for example SEMICHECKED to UNCHECKED.
     */
    protected void toggleTitleChecked() {
        switch (getCheckStatusFromTitleStatus()) {
            case ALL_CHECKED:
            case CHECKED_AND_UNCHECKED:
                updateAllChildrenChecked(false);
                break;
            case ALL_UNCHECKED:
                updateAllChildrenChecked(true);
                break;
        }
        setTopLevelModelStatus(getCheckStatusFromTitleStatus());
        getTitleCheckedAndUpdate();
    }
    
    /**
     * Changes only the picture; setting the model's checked flag is left to the caller.
     */
    protected void updateChildLevelView(View childLevelView, boolean isChecked) {
        ImageView childLevelImageView = childLevelView.findViewById(R.id.element_checkbox_imageview);
        if (isChecked)
            childLevelImageView.setImageResource(R.drawable.check_box_checked);
        else
            childLevelImageView.setImageResource(R.drawable.check_box_unchecked);
    }

    protected void toggleSubMenuOpenStatus() {
        // The context is cast to Activity, so this widget must be built with an Activity context.
        UiThread.run((Activity) context, new Runnable() {
            @Override
            public void run() {
                LinearLayout itemsLinearLayout = view.findViewById(R.id.items_linearlayout);
                ImageView arrowImageView = view.findViewById(R.id.arrow_imageview);
                // A closed list shows triangle_drop_up, and an open list shows triangle_drop_down.
                if (isChildLevelLayoutVisible) {
                    itemsLinearLayout.setVisibility(GONE);
                    arrowImageView.setImageResource(R.drawable.triangle_drop_up);
                } else {
                    itemsLinearLayout.setVisibility(VISIBLE);
                    arrowImageView.setImageResource(R.drawable.triangle_drop_down);
                }
                // Flipped after the views change, so the flag names the state that was just shown.
                isChildLevelLayoutVisible = !isChildLevelLayoutVisible;
            }
        });
    }
}
