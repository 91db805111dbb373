/*
 * Adds nothing to POIHorizontalResource; it passes every constructor argument straight through.
 */
package com.elverex.model;

public class POIHorizontalOther extends POIHorizontalResource {
    public POIHorizontalOther(long id, String title, boolean checked, TopLevelResource topLevelResource, Point point) {
        super(id, title, checked, topLevelResource, point);
    }
}
