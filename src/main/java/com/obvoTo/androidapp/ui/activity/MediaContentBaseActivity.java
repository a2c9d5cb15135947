package com.obvoTo.androidapp.ui.activity;

import android.os.Bundle;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.eventBus.Events;
import com.obvoTo.androidapp.ui.common.HomeActivity;
import com.squareup.otto.Subscribe;

/**
 * Shows the list its intent extras name (navType and the keys the list reads): album, event,
 * trash, web, MAC, tag, favourites, similar photos, file ids and the pickers 64/65/66, whose
 * results the list itself returns with setResult and finish.
 */
public class MediaContentBaseActivity extends HomeActivity {

    @Override
    protected Bundle buildGalleryArguments() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? new Bundle(extras) : new Bundle();
    }

    @Override
    protected CharSequence getScreenTitle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : new String[]{"album_name", "event_name", "web_connection_server_name"}) {
                String value = extras.getString(key);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
        }
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isUpAlwaysShown() {
        return true;
    }

    /** Redeclared so that Otto, which reads only the registered class's own methods, finds it. */
    @Subscribe
    @Override
    public void onArrangeByFromFragment(Events.SetArrangeByFromFragment event) {
        super.onArrangeByFromFragment(event);
    }
}
