package com.obvoTo.androidapp.ui.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.eventBus.Events;
import com.obvoTo.androidapp.eventBus.GlobalBus;
import com.obvoTo.androidapp.fragment.GalleryFragment;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.interfaces.IOnBackPressed;
import com.obvoTo.androidapp.ui.activity.BaseActivity;
import com.squareup.otto.Subscribe;

/**
 * The launcher: a toolbar (with its title view), the gallery of all local media (navType 56) and
 * the floating button. Back presses go to the shown list first; an arrangement chosen in a list
 * is stored for the next start.
 */
public class HomeActivity extends BaseActivity {

    public Toolbar toolbar;
    public TextView mTitle;
    public View floatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.home_toolbar);
        mTitle = findViewById(R.id.home_toolbar_title);
        floatingButton = findViewById(R.id.home_fab);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(isUpAlwaysShown());
        }
        mTitle.setText(getScreenTitle());

        if (savedInstanceState == null) {
            GalleryFragment galleryFragment = new GalleryFragment();
            galleryFragment.setArguments(buildGalleryArguments());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_container, galleryFragment)
                    .commit();
        }
    }

    /** The arguments of the gallery this screen shows: all local media. */
    protected Bundle buildGalleryArguments() {
        Bundle arguments = new Bundle();
        arguments.putInt("navType", 56);
        return arguments;
    }

    /** The toolbar title outside selection mode. */
    protected CharSequence getScreenTitle() {
        return getString(R.string.home_title);
    }

    /** Whether the toolbar shows the up arrow outside selection mode. */
    protected boolean isUpAlwaysShown() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlobalBus.getBus().register(this);
    }

    @Override
    protected void onStop() {
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    /** A list changed its arrangement: keep it for the next start. Nothing is posted back. */
    @Subscribe
    public void onArrangeByFromFragment(Events.SetArrangeByFromFragment event) {
        AppSharedPreference.getInstance(this).setArrangeByPref(event.getArrangeByValue());
    }

    /**
     * Puts the toolbar in or out of selection mode. The list sets the close icon, the count and
     * the selection colours itself; leaving restores the title, the colours and the up arrow.
     */
    public void onSelectionModeChanged(boolean isSelectionEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if (isSelectionEnabled) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return;
        }
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setDisplayHomeAsUpEnabled(isUpAlwaysShown());
        }
        mTitle.setText(getScreenTitle());
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_primary));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.app_primary_dark));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The list answers false when it only left selection mode.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.home_container);
        if (shown instanceof IOnBackPressed && !((IOnBackPressed) shown).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
