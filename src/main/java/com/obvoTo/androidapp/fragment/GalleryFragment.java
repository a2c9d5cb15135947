package com.obvoTo.androidapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.eventBus.Events;
import com.obvoTo.androidapp.eventBus.GlobalBus;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.interfaces.IOnBackPressed;
import com.obvoTo.androidapp.interfaces.OnSelectionModeInterface;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.ui.common.HomeActivity;

import java.util.List;
import java.util.Map;

/**
 * Parent of one GalleryRecyclerFragment: hands it its own arguments, hears its selection and
 * arrangement changes, and owns the floating button (the host's), which opens the list's options
 * sheet and hides during selection and in the pickers.
 */
public class GalleryFragment extends Fragment implements OnSelectionModeInterface,
        GalleryRecyclerFragment.ArrangeByFilter, IOnBackPressed {

    public View floatingButton;
    public boolean isDeleteActionPerformed;

    private GalleryRecyclerFragment galleryRecyclerFragment;

    public GalleryFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof HomeActivity) {
            floatingButton = ((HomeActivity) getActivity()).floatingButton;
        }
        if (floatingButton != null) {
            floatingButton.setVisibility(isPicker() ? View.GONE : View.VISIBLE);
            floatingButton.setOnClickListener(v -> {
                if (galleryRecyclerFragment != null && galleryRecyclerFragment.isAdded()) {
                    galleryRecyclerFragment.showBottomSheetDialog();
                }
            });
        }
        if (galleryRecyclerFragment == null) {
            // A child restored by the system was made without its listeners: replace it.
            galleryRecyclerFragment = new GalleryRecyclerFragment(this, this);
            galleryRecyclerFragment.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.gallery_child_container, galleryRecyclerFragment)
                    .commit();
        }
    }

    /** The list follows the other lists' broadcasts (arrangement, size) only while it is not shown. */
    @Override
    public void onStart() {
        super.onStart();
        galleryRecyclerFragment.setUserVisibleHint(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        galleryRecyclerFragment.setUserVisibleHint(false);
    }

    private boolean isPicker() {
        int navType = getArguments() != null ? getArguments().getInt("navType") : 0;
        return navType == 64 || navType == 65 || navType == 66;
    }

    /** An arrangement chosen from the toolbar items: the shown list applies it from the bus. */
    public void setArrangeBy(int arrangeByValue, boolean isMapReLoaded, Map<String, List<MediaContent>> sectionMediaMap) {
        GlobalBus.getBus().post(new Events.SetArrangeByFromActivity(arrangeByValue));
    }

    /**
     * The list changed its arrangement: keep it, and when the list did not rebuild its sections
     * itself (the change came from the bus) rebuild them.
     */
    @Override
    public void setArrangeByList(int arrangeByValue, boolean isMapReLoaded, Map<String, List<MediaContent>> sectionMediaMap) {
        if (getContext() != null) {
            AppSharedPreference.getInstance(getContext()).setArrangeByPref(arrangeByValue);
        }
        if (isMapReLoaded && galleryRecyclerFragment != null && galleryRecyclerFragment.isAdded()) {
            galleryRecyclerFragment.getSortedMap(arrangeByValue, true, false);
        }
    }

    @Override
    public void onSelectionChange(boolean isSelectionEnabled, List<MediaContent> mediaContents) {
        if (floatingButton != null) {
            floatingButton.setVisibility(isSelectionEnabled || isPicker() ? View.GONE : View.VISIBLE);
        }
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).onSelectionModeChanged(isSelectionEnabled);
        }
    }

    /** Forwards to the list; false when it only left selection mode. */
    @Override
    public boolean onBackPressed() {
        if (galleryRecyclerFragment != null && galleryRecyclerFragment.isAdded()
                && !galleryRecyclerFragment.onBackPressed()) {
            onSelectionChange(false, null);
            return false;
        }
        return true;
    }
}
