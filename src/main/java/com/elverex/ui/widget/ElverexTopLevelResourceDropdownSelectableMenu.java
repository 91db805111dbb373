/*
 * Shows one top-level resource as a dropdown whose rows are its points, each row toggling that
 * point's checked flag, and keeps a three-way summary of all rows in allPointStatus. A row click
 * flips the point, redraws the row, then recounts every point through getAllChildCheckedStatus so
 * updateTopLevelCheckedStatus can set the summary and the resource's selected flag before
 * refreshing the title. A title tap goes through setTopLevelModelStatus to move the summary on,
 * and updateAllChildrenChecked pushes one value to every point and row by index.
 */
package com.elverex.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.helper.ModelsHelper;
import com.elverex.helper.ResourceHelper;
import com.elverex.model.Point;
import com.elverex.model.TopLevelResource;

public class ElverexTopLevelResourceDropdownSelectableMenu extends ElverexDropdownSelectableMenu {

    /**
     * Owns the points shown as rows; its selected flag is rewritten whenever the summary state
     * changes.
     */
    private TopLevelResource topLevelResource;

    private enum CheckOptions {
        CHECKED, SEMICHECKED, UNCHECKED
    }

    /**
     * Summary of all points, written by updateTopLevelCheckedStatus and advanced by
     * setTopLevelModelStatus; it stays null until one of them runs.
     */
    protected CheckOptions allPointStatus;

    public ElverexTopLevelResourceDropdownSelectableMenu(Context context, TopLevelResource topLevelResource) {
        super(context);
        this.topLevelResource = topLevelResource;
        // Brings the summary and the resource's selected flag in line with the points' saved flags
        // before any row exists.
        updateTopLevelCheckedStatus();
        getDataAndfillView();
    }

    public ElverexTopLevelResourceDropdownSelectableMenu(Context context) {
        super(context);
    }

    @Override
    protected void getDataAndfillView() {
        int iconMarkerNumber = ResourceHelper.getIconMarkerNumber(topLevelResource.getResourceType());
        fillView(ElverexApp.getMarkerPath(iconMarkerNumber), ResourceHelper.getNameResource(context, topLevelResource.getResourceType()));
    }

    @Override
    protected void createItemsView(LinearLayout parent) {
        // Sorting comes before the rows are built, so row i in childLevelViews matches point i;
        // updateAllChildrenChecked relies on the point list keeping that order.
        ModelsHelper.sortPointListByName(topLevelResource.getPoints());
        for (final Point point : topLevelResource.getPoints()) {
            final View childView = inflater.inflate(R.layout.elverex_dropdown_selectable_menu_item, null);
            ((TextView) childView.findViewById(R.id.element_title_textview)).setText(point.getTitle());

            updateChildLevelView(childView, point.isChecked());

            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    point.toggleChecked();
                    updateChildLevelView(childView, point.isChecked());
                    // Recounts every point after each single toggle, so one click can move the
                    // summary, for example from all checked to mixed.
                    updateTopLevelCheckedStatus();
                }
            });
            parent.addView(childView);
            childLevelViews.add(childView);
        }
    }

    @Override
    protected CheckedStatus getCheckStatusFromTitleStatus() {
        switch (allPointStatus) {
            case CHECKED:
                return CheckedStatus.ALL_CHECKED;
            case SEMICHECKED:
                return CheckedStatus.CHECKED_AND_UNCHECKED;
            case UNCHECKED:
                return CheckedStatus.ALL_UNCHECKED;
            default:
                return CheckedStatus.ALL_CHECKED;
        }
    }

    @Override
    protected void setTopLevelModelStatus(CheckedStatus status) {
        // The status argument is not read: the next state follows from the current summary,
        // CHECKED goes to UNCHECKED, UNCHECKED to CHECKED, and a mixed state clears to UNCHECKED.
        switch (allPointStatus) {
            case CHECKED:
                allPointStatus = CheckOptions.UNCHECKED;
                topLevelResource.setSelected(false);
                break;
            case UNCHECKED:
                allPointStatus = CheckOptions.CHECKED;
                topLevelResource.setSelected(true);
                break;
            case SEMICHECKED:
                allPointStatus = CheckOptions.UNCHECKED;
                topLevelResource.setSelected(false);
                break;
        }
    }

    @Override
    protected void updateAllChildrenChecked(boolean isChecked) {
        for (int i = 0; i < topLevelResource.getPoints().size(); i++) {
            topLevelResource.getPoints().get(i).setChecked(isChecked);
            updateChildLevelView(childLevelViews.get(i), isChecked);
        }
    }

    @Override
    protected void updateTopLevelCheckedStatus() {
        CheckedStatus status = getAllChildCheckedStatus();
        switch (status) {
            case ALL_CHECKED:
                allPointStatus = CheckOptions.CHECKED;
                topLevelResource.setSelected(true);
                break;
            case ALL_UNCHECKED:
                allPointStatus = CheckOptions.UNCHECKED;
                topLevelResource.setSelected(false);
                break;
            case CHECKED_AND_UNCHECKED:
                allPointStatus = CheckOptions.SEMICHECKED;
                // A mixed list still marks the resource selected, so it counts as selected while
                // at least one point is checked.
                topLevelResource.setSelected(true);
                break;
        }
        getTitleCheckedAndUpdate();
    }

    @Override
    protected CheckedStatus getAllChildCheckedStatus() {
        // Both flags start true and each point clears one; with no points both stay true and
        // ALL_CHECKED wins because it is tested first. Example: points checked then unchecked
        // clear allUnchecked then allChecked, the loop stops, and the result is
        // CHECKED_AND_UNCHECKED.
        boolean allUnchecked = true;
        boolean allChecked = true;
        for (Point point : topLevelResource.getPoints()) {
            if (point.isChecked()) {
                allUnchecked = false;
            } else {
                allChecked = false;
            }
            if (allUnchecked == false && allChecked == false) {
                break;
            }
        }
        if (allChecked) {
            return CheckedStatus.ALL_CHECKED;
        } else if (allUnchecked) {
            return CheckedStatus.ALL_UNCHECKED;
        } else {
            return CheckedStatus.CHECKED_AND_UNCHECKED;
        }
    }
}
