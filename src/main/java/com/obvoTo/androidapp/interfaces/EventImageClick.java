/*
 * Passes on an Intent that results from an image click.
 */
package com.obvoTo.androidapp.interfaces;

import android.content.Intent;

public interface EventImageClick {
    void onEventImageClick(Intent resultIntent);
}
