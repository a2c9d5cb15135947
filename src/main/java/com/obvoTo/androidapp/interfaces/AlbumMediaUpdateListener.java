/*
 * Signals that an album insert finished; only picker screens are told.
 */
package com.obvoTo.androidapp.interfaces;

public interface AlbumMediaUpdateListener {
    void onAlbumMediaUpdated();
}
