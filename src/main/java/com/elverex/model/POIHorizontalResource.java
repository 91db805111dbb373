/*
 * Extends the selectable entry with a TopLevelResource and a Point, both stored as given by the
 * constructor and exposed through getters, with no setters.
 */
package com.elverex.model;

public class POIHorizontalResource extends POIHorizontal {
    private TopLevelResource topLevelResource;
    private Point point;

    public POIHorizontalResource(long id, String title, boolean checked, TopLevelResource topLevelResource, Point point) {
        super(id, title, checked);
        this.point = point;
        this.topLevelResource = topLevelResource;
    }

    public Point getPoint() {
        return point;
    }

    public TopLevelResource getTopLevelResource() {
        return topLevelResource;
    }
}
