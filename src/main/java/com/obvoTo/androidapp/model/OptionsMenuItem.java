package com.obvoTo.androidapp.model;

import android.graphics.drawable.Drawable;

/** One cell of the bottom sheet's grid; items with children open the child row. */
public class OptionsMenuItem {
    private int id;
    private Drawable menuItemDrawable;
    private String menuItemText;
    private boolean isSelected;
    private boolean hasChildren;

    public OptionsMenuItem(int id, Drawable menuItemDrawable, String menuItemText, boolean isSelected, boolean hasChildren) {
        this.id = id;
        this.menuItemDrawable = menuItemDrawable;
        this.menuItemText = menuItemText;
        this.isSelected = isSelected;
        this.hasChildren = hasChildren;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Drawable getMenuItemDrawable() {
        return menuItemDrawable;
    }

    public void setMenuItemDrawable(Drawable menuItemDrawable) {
        this.menuItemDrawable = menuItemDrawable;
    }

    public String getMenuItemText() {
        return menuItemText;
    }

    public void setMenuItemText(String menuItemText) {
        this.menuItemText = menuItemText;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }
}
