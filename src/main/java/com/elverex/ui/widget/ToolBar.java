/*
 * Toolbar that carries its own title TextView, added as a child by init in every constructor and
 * set through setTitleTextView or setPrimaryColorTitle.
 */
package com.elverex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elverex.R;

public class ToolBar extends Toolbar {
    TextView titleTextView;

    public ToolBar(Context context) {
        super(context);
        init();
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPrimaryColorTitle(String pageName) {
        setBackgroundResource(R.drawable.actionbar_bg);
        setTitleTextView(pageName);
    }

    /**
     * Changes only the background; the title text stays as it was.
     */
    public void setTransparentBg() {
        setBackgroundResource(android.R.color.transparent);
    }

    public void setTitleTextView(String pageName) {
        titleTextView.setText(pageName);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout attributes on the XML root are not applied; width and
        // height are therefore set by hand on the next line.
        titleTextView = (TextView) inflater.inflate(R.layout.toolbar_title_textview, null);
        titleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(titleTextView);
    }

    public void removeTitlePadding() {
        // Clears all four paddings of the custom title view, not those of the toolbar itself.
        titleTextView.setPadding(0, 0, 0, 0);
    }
}
