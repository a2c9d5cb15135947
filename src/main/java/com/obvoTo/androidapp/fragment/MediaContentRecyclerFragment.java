package com.obvoTo.androidapp.fragment;

import androidx.fragment.app.Fragment;

/**
 * Holds the flag shared by every media list: true while the grid is in multi-select mode.
 */
public class MediaContentRecyclerFragment extends Fragment {

    public static boolean isSelectionEnabled;
}
