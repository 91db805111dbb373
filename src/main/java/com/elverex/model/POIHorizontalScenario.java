/*
 * Extends the selectable entry with the TopLevel and ChildLevel it refers to, both stored as given
 * by the constructor, with no setters to replace them.
 */
package com.elverex.model;

public class POIHorizontalScenario extends POIHorizontal {
    private TopLevel topLevel;
    private ChildLevel childLevel;

    public POIHorizontalScenario(long id, String title, boolean checked, TopLevel topLevel, ChildLevel childLevel) {
        super(id, title, checked);
        this.topLevel = topLevel;
        this.childLevel = childLevel;
    }

    public TopLevel getTopLevel() {
        return topLevel;
    }

    public ChildLevel getChildLevel() {
        return childLevel;
    }
}
