/*
 * Holds one bottom-sheet choice. Only the selected flag can change after construction, so the
 * sheet can move the highlight between choices without rebuilding them.
 */
package com.obvoTo.androidapp.model;

import android.graphics.drawable.Drawable;

/** One choice in the bottom sheet's child row: ids 1-5 arrangement, 6-9 thumbnail size, 10 web, 11 MAC. */
public class ChildMenu {
    private int id;
    private Drawable icon;
    private String text;
    private boolean isSelected;

    public ChildMenu(int id, Drawable icon, String text, boolean isSelected) {
        this.id = id;
        this.icon = icon;
        this.text = text;
        this.isSelected = isSelected;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Nothing here keeps the selection to a single choice; the sheet must clear the other choices'
     * flags itself.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
