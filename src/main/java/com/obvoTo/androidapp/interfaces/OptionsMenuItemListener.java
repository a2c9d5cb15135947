/*
 * Reports which options menu item was clicked and at what position.
 */
package com.obvoTo.androidapp.interfaces;

import com.obvoTo.androidapp.model.OptionsMenuItem;

public interface OptionsMenuItemListener {
    void onOptionsMenuClicked(OptionsMenuItem item, int pos);
}
