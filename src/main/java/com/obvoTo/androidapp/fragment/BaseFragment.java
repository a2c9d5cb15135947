/*
 * Subclasses get appSharedPreference once attached, and every one of them takes part in the
 * options menu. The colour helpers take a theme attribute or a plain colour and apply it to the
 * host's window or support action bar. They do nothing when there is no such host.
 */
package com.obvoTo.androidapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvoTo.androidapp.helper.AppSharedPreference;

/**
 * Base of the app's fragments: the preferences, an options menu, and helpers for the screen
 * orientation, theme colours and the bar colours.
 */
public class BaseFragment extends Fragment {

    /**
     * Null until onAttach runs.
     */
    protected AppSharedPreference appSharedPreference;

    public BaseFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        appSharedPreference = AppSharedPreference.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the subclasses' options menu callbacks would not be called.
        setHasOptionsMenu(true);
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE for the current screen. */
    public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /** The colour a theme attribute (for example R.attr.colorPrimaryDark) resolves to. */
    public int getAttributeColor(Context context, int attrResId) {
        TypedValue typedValue = new TypedValue();
        // Returns 0, a fully transparent colour, when there is no context or the theme lacks the
        // attribute.
        if (context == null || !context.getTheme().resolveAttribute(attrResId, typedValue, true)) {
            return 0;
        }
        // A nonzero resourceId means the attribute points at a colour resource, which is loaded;
        // otherwise data holds the colour value itself.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    public void changeStatusBarColor(Activity activity, int color) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public void changeActionBarColor(int color) {
        // Only a support action bar is coloured; any other host is left as it is.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
        }
    }
}
