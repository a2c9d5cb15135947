/*
 * Called when a pull-to-refresh finishes, with a flag about reloading the list.
 */
package com.obvoTo.androidapp.interfaces;

public interface RefreshDataInterface {
    void onPullToRefreshComplete(boolean isListToBeRefreshed);
}
