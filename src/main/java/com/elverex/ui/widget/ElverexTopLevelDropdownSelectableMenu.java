/*
 * Binds the dropdown menu to a TopLevel model whose children are ChildLevel entries. The
 * constructor stores the model, syncs its check option from the children and fills the view. Each
 * child row toggles its own model flag and then recomputes the header. The model's CheckOptions
 * value is the shared state: updateTopLevelCheckedStatus writes it from the children,
 * getCheckStatusFromTitleStatus reads it to choose the checkbox image, and setTopLevelModelStatus
 * flips it after a header tap.
 */
package com.elverex.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.ChildLevel;
import com.elverex.model.TopLevel;

public class ElverexTopLevelDropdownSelectableMenu extends ElverexDropdownSelectableMenu {

    protected TopLevel topLevel;

    /**
     * Leaves topLevel unset and fills nothing.
     */
    public ElverexTopLevelDropdownSelectableMenu(Context context) {
        super(context);
    }

    /**
     * The status sync runs before fillView, so the stored option already matches the children when
     * the checkbox is first drawn.
     */
    public ElverexTopLevelDropdownSelectableMenu(Context context, TopLevel topLevel) {
        super(context);
        this.topLevel = topLevel;
        updateTopLevelCheckedStatus();
        getDataAndfillView();
    }

    @Override
    protected void getDataAndfillView() {
        // Needs at least one child, because the first child's main point supplies the marker icon
        // for the whole menu.
        String markerIconUrl = ElverexApp.getMarkerPath(topLevel.getChildList().get(0).getMainPoint().getIconMarker());
        String title = topLevel.getName();
        fillView(markerIconUrl, title);
    }

    @Override
    protected void createItemsView(LinearLayout parent) {
        // Rows are built in the order getChildList returns after this sort, and childLevelViews is
        // appended in that same order. updateAllChildrenChecked relies on this when it pairs
        // children and views by index.
        topLevel.sortChildLevelListByName();
        for (final ChildLevel childLevel : topLevel.getChildList()) {
            final View childLevelView = inflater.inflate(R.layout.elverex_dropdown_selectable_menu_item, null);
            TextView childLevelTextView = childLevelView.findViewById(R.id.element_title_textview);
            childLevelTextView.setText(childLevel.getName());
            updateChildLevelView(childLevelView, childLevel.isChecked());
            childLevelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the model first, then the row picture, then the header summary
                    // computed from all children.
                    childLevel.toggleChecked();
                    updateChildLevelView(childLevelView, childLevel.isChecked());
                    updateTopLevelCheckedStatus();
                }
            });
            parent.addView(childLevelView);
            childLevelViews.add(childLevelView);
        }
    }
    
    @Override
    protected CheckedStatus getCheckStatusFromTitleStatus() {
        CheckedStatus status = null;
        switch (topLevel.getCheckOption()) {
            case CHECKED:
                status = CheckedStatus.ALL_CHECKED;
                break;
            case UNCHECKED:
                status = CheckedStatus.ALL_UNCHECKED;
                break;
            case SEMICHECKED:
                status = CheckedStatus.CHECKED_AND_UNCHECKED;
                break;
            // Any option outside the three known ones falls back to ALL_CHECKED.
            default:
                status = CheckedStatus.ALL_CHECKED;
                break;
        }
        return status;
    }
    
    @Override
    protected void setTopLevelModelStatus(CheckedStatus checkedStatus) {
        // The result depends only on the stored option. CHECKED becomes UNCHECKED with selected
        // false, and UNCHECKED becomes CHECKED with selected true.
        switch (topLevel.getCheckOption()) {
            case CHECKED:
                topLevel.setCheckOption(TopLevel.CheckOptions.UNCHECKED);
                topLevel.setSelected(false);
                break;
            case UNCHECKED:
                topLevel.setCheckOption(TopLevel.CheckOptions.CHECKED);
                topLevel.setSelected(true);
                break;
            case SEMICHECKED:
                topLevel.setCheckOption(TopLevel.CheckOptions.UNCHECKED);
                topLevel.setSelected(false);
                break;
        }
    }

    @Override
    protected void updateAllChildrenChecked(boolean isChecked) {
        // Walks childLevelViews in step with the child list, so both must have the same length and
        // order.
        for (int i = 0; i < topLevel.getChildList().size(); i++) {
            topLevel.getChildList().get(i).setChecked(isChecked);
            View childLevelView = childLevelViews.get(i);
            updateChildLevelView(childLevelView, isChecked);
        }
    }

    @Override
    protected void updateTopLevelCheckedStatus() {
        // Example: one checked and one unchecked child give CHECKED_AND_UNCHECKED. That is stored
        // as SEMICHECKED with selected true, and the header then shows the semichecked box.
        CheckedStatus status = getAllChildCheckedStatus();
        switch (status) {
            case ALL_CHECKED:
                topLevel.setCheckOption(TopLevel.CheckOptions.CHECKED);
                topLevel.setSelected(true);
                break;
            case ALL_UNCHECKED:
                topLevel.setCheckOption(TopLevel.CheckOptions.UNCHECKED);
                topLevel.setSelected(false);
                break;
            case CHECKED_AND_UNCHECKED:
                topLevel.setCheckOption(TopLevel.CheckOptions.SEMICHECKED);
                topLevel.setSelected(true);
                break;
        }
        getTitleCheckedAndUpdate();
    }
    
    @Override
    protected CheckedStatus getAllChildCheckedStatus() {
        // An empty child list keeps both flags true and reports ALL_CHECKED.
        boolean allChecked = true;
        boolean allUnchecked = true;

        for (ChildLevel childLevel : topLevel.getChildList()) {
            if (childLevel.isChecked())
                allUnchecked = false;
            else
                allChecked = false;
            // Stops once both a checked and an unchecked child have been seen, since the answer
            // can no longer change.
            if (allUnchecked == false && allChecked == false)
                break;
        }

        if (allChecked)
            return CheckedStatus.ALL_CHECKED;
        else if (allUnchecked)
            return CheckedStatus.ALL_UNCHECKED;
        else
            return CheckedStatus.CHECKED_AND_UNCHECKED;
    }
}
