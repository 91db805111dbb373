/*
 * Abstract base for selectable entries with an id, a name and a checked flag. Id and name are
 * fixed by the constructor; only the checked flag can change afterwards.
 */
package com.elverex.model;

import it.app3.android.ut.adapter.AbstractModel;

public abstract class POIHorizontal extends AbstractModel {
    private static final long serialVersionUID = -8350077174486615221L;
    private long mId;
    private String mName;
    private boolean mChecked;

    public POIHorizontal(long id, String title, boolean checked) {
        this.mId = id;
        this.mName = title;
        this.mChecked = checked;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean mChecked) {
        this.mChecked = mChecked;
    }

}
