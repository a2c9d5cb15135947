/*
 * Keeps two views of the same media. The flat list gives tap indexes and the selected set, and the
 * per-section copies are what the grid draws. Both hold the same MediaContent objects, so a
 * selection flag flipped through one shows in the other. Selection mode lives in the static flag
 * MediaContentRecyclerFragment.isSelectionEnabled, which is shared with the fragment and set here
 * on a long press. Each toggle recomputes the selection from the flat list and tells both
 * selection listeners. The StickyHeaderGridAdapter base class maps an adapter position to its
 * section and offset.
 */
package com.obvoTo.androidapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.fragment.MediaContentRecyclerFragment;
import com.obvoTo.androidapp.interfaces.EventImageClick;
import com.obvoTo.androidapp.interfaces.OnSelectionModeInterface;
import com.obvoTo.androidapp.interfaces.RecyclerViewClickListener;
import com.obvoTo.androidapp.interfaces.SectionRecyclerViewClickListener;
import com.obvoTo.androidapp.interfaces.UpdateToolbarOnImageSelectListener;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.mac.Images;
import com.obvoTo.androidapp.ui.mac.DisplayImageDetailsActivity;
import com.obvoTo.androidapp.utility.stickyHeaderGrid.StickyHeaderGridAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gallery grid's adapter: one header per key of the section map (in its iteration order) and the
 * key's media as square thumbnails. A long press starts selection mode; in selection mode a tap
 * toggles an item; outside it a tap goes to {@link RecyclerViewClickListener#onClick} with the item's
 * index in the flat media list, and on a MAC connection (navType 60) opens the photo pager.
 */
public class MediaContentRecyclerAdapter extends StickyHeaderGridAdapter {

    /**
     * Only for this navType does a normal tap also open the photo pager, after the click listener.
     */
    private static final int NAV_TYPE_MAC = 60;

    /**
     * Public and not final, so the owner may replace or clear it; notifySelectionChanged checks it
     * for null.
     */
    public OnSelectionModeInterface onSelectionModeInterface;

    private final Context context;
    private final int navType;
    /**
     * Cell height in pixels. A value of 0 or less makes cells MATCH_PARENT instead.
     */
    private int itemSize;
    private List<MediaContent> mediaContents;
    /**
     * Parallel to sectionItems: the name at index i heads the items at index i. updateMap clears
     * both and refills both in one loop, so their lengths always match.
     */
    private final List<String> sectionNames = new ArrayList<>();
    private final List<List<MediaContent>> sectionItems = new ArrayList<>();
    private final SectionRecyclerViewClickListener sectionListener;
    private final RecyclerViewClickListener recyclerViewClickListener;
    private final UpdateToolbarOnImageSelectListener updateToolbarOnImageSelect;
    private final DisplayImageOptions displayImageOptions;

    /**
     * {@code eventImageClick} is accepted for the caller's signature; picker taps reach the fragment
     * through {@code recyclerViewClickListener.onClick}, which returns the result.
     */
    public MediaContentRecyclerAdapter(Context context, int arrangeByValue, int navType, List<MediaContent> mediaContents,
                                       Map<String, List<MediaContent>> sectionMediaMap, int thumbnailSize, int itemSize,
                                       OnSelectionModeInterface onSelectionModeInterface,
                                       SectionRecyclerViewClickListener sectionListener,
                                       RecyclerViewClickListener recyclerViewClickListener,
                                       EventImageClick eventImageClick,
                                       UpdateToolbarOnImageSelectListener updateToolbarOnImageSelect) {
        this.context = context;
        this.navType = navType;
        this.itemSize = itemSize;
        this.onSelectionModeInterface = onSelectionModeInterface;
        this.sectionListener = sectionListener;
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.updateToolbarOnImageSelect = updateToolbarOnImageSelect;
        // Thumbnails are cached in memory and on disk, so scrolling back does not fetch them
        // again. They are scaled exactly to the view, turned by their EXIF orientation and decoded
        // as RGB_565, which takes 2 bytes per pixel against 4 for ARGB_8888.
        this.displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        updateMediaContentList(mediaContents, arrangeByValue);
        updateMap(sectionMediaMap);
    }

    /** New cell edge in pixels (after a column change); the caller notifies. */
    public void updateItemSize(int itemSize) {
        // Only cells bound after the caller's notify pick up the new height; cells already on
        // screen keep the old one until then.
        this.itemSize = itemSize;
    }

    public UpdateToolbarOnImageSelectListener getUpdateToolbarOnImageSelect() {
        return updateToolbarOnImageSelect;
    }

    /** Replaces the sections (copied) and notifies, so the item count never runs ahead of RecyclerView. */
    public void updateMap(Map<String, List<MediaContent>> map) {
        sectionNames.clear();
        sectionItems.clear();
        if (map != null) {
            // Iterating a LinkedHashMap copy keeps the caller's iteration order for the headers,
            // and leaves this loop unaffected if the caller's map changes later.
            for (Map.Entry<String, List<MediaContent>> entry : new LinkedHashMap<>(map).entrySet()) {
                sectionNames.add(entry.getKey());
                // A null section list becomes an empty section, so getSectionItemCount returns 0
                // for it rather than throwing.
                sectionItems.add(entry.getValue() == null ? new ArrayList<>() : new ArrayList<>(entry.getValue()));
            }
        }
        notifyAllSectionsDataSetChanged();
    }

    /** Replaces the flat list that tap indexes refer to; the sections already follow the arrangement. */
    public void updateMediaContentList(List<MediaContent> list, int arrangeByValue) {
        // Copies: the fragment's lists change on worker threads; the items themselves are shared,
        // so the selection flag is the same everywhere.
        mediaContents = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public int getSectionCount() {
        return sectionNames.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return sectionItems.get(section).size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new SectionHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_header, parent, false));
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // Listeners are attached once per holder and read the holder's adapter position at tap
        // time. A recycled holder therefore always acts on the item it shows now.
        final MediaItemHolder holder = new MediaItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_grid, parent, false));
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, v));
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        ((SectionHeaderHolder) viewHolder).title.setText(sectionNames.get(section));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset) {
        MediaItemHolder holder = (MediaItemHolder) viewHolder;
        MediaContent mediaContent = sectionItems.get(section).get(offset);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // With itemSize 300 every cell is 300 px tall. The params are written only when the height
        // differs, so rebinding with an unchanged size leaves them alone.
        int height = itemSize > 0 ? itemSize : ViewGroup.LayoutParams.MATCH_PARENT;
        if (lp != null && lp.height != height) {
            lp.height = height;
        }
        // The overlay and the check mark follow the item's own flag, so the rebind triggered by
        // notifyItemChanged shows a toggle at once.
        holder.selectedOverlay.setVisibility(mediaContent.isSelected() ? View.VISIBLE : View.GONE);
        holder.selectedMark.setVisibility(mediaContent.isSelected() ? View.VISIBLE : View.GONE);
        // Content flag 4 is the video code that LoadMediaContentAsyncTask assigns; only those
        // cells get the play mark.
        holder.playMark.setVisibility(mediaContent.getContentflagIntegers() == 4 ? View.VISIBLE : View.GONE);
        String uri = mediaContent.getThumbImageUri();
        // With no URI, or before the application has initialised ImageLoader, the image is cleared
        // so a recycled cell does not show the previous thumbnail.
        if (uri != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(uri, holder.image, displayImageOptions);
        } else {
            holder.image.setImageDrawable(null);
        }
    }

    /**
     * Returns null for NO_POSITION, for a position at or past getItemCount, and for any position
     * whose section offset is negative, which is not an item cell. Otherwise it indexes the
     * section copy.
     */
    private MediaContent itemAt(int position) {
        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
            return null;
        }
        int section = getAdapterPositionSection(position);
        int offset = getItemSectionOffset(section, position);
        return offset < 0 ? null : sectionItems.get(section).get(offset);
    }

    private void onItemClick(MediaItemHolder holder, View view) {
        // NO_POSITION, for a holder being removed or not yet laid out, is turned into null by
        // itemAt, and the tap is dropped.
        int position = holder.getAdapterPosition();
        MediaContent mediaContent = itemAt(position);
        if (mediaContent == null) {
            return;
        }
        int section = getAdapterPositionSection(position);
        // The section listener hears every item tap in both modes, before the mode decides what
        // follows.
        if (sectionListener != null) {
            sectionListener.onRecyclerViewClick(position, section, mediaContent);
        }
        // In selection mode a tap only toggles the flag: no click listener runs and no pager
        // opens. Toggling the last selected item off leaves the mode on, with an empty selection
        // reported.
        if (MediaContentRecyclerFragment.isSelectionEnabled) {
            mediaContent.setSelected(!mediaContent.isSelected());
            notifyItemChanged(position);
            notifySelectionChanged();
            return;
        }
        // indexOf uses MediaContent.equals over the flat list, so the index reported is the item's
        // place there, not its grid position. An item missing from the flat list (-1) skips the
        // listener, but on a MAC connection the pager still opens.
        int index = mediaContents.indexOf(mediaContent);
        if (recyclerViewClickListener != null && index >= 0) {
            recyclerViewClickListener.onClick(view, index);
        }
        if (navType == NAV_TYPE_MAC) {
            openMacPager(mediaContent);
        }
    }

    /**
     * A long press only ever selects the item, never deselects it, and it always enters selection
     * mode.
     */
    private boolean onItemLongClick(MediaItemHolder holder, View view) {
        int position = holder.getAdapterPosition();
        MediaContent mediaContent = itemAt(position);
        if (mediaContent == null) {
            return false;
        }
        if (sectionListener != null) {
            sectionListener.onRecyclerViewLongClick(position, getAdapterPositionSection(position), mediaContent);
        }
        MediaContentRecyclerFragment.isSelectionEnabled = true;
        mediaContent.setSelected(true);
        notifyItemChanged(position);
        notifySelectionChanged();
        // Returning true consumes the long press, so no click follows it on release.
        return true;
    }

    /**
     * Scans the flat list, not the sections, so the selected items come out in flat-list order.
     */
    private void notifySelectionChanged() {
        List<MediaContent> selected = new ArrayList<>();
        for (MediaContent mediaContent : mediaContents) {
            if (mediaContent.isSelected()) {
                selected.add(mediaContent);
            }
        }
        if (onSelectionModeInterface != null) {
            onSelectionModeInterface.onSelectionChange(MediaContentRecyclerFragment.isSelectionEnabled, selected);
        }
        if (updateToolbarOnImageSelect != null) {
            updateToolbarOnImageSelect.onSelectionChange();
        }
    }

    /** Opens the MAC pager at this photo's place in the server listing. */
    private void openMacPager(MediaContent mediaContent) {
        // Stays 0, the first image, when there is no server listing or no photo id matches. Ids
        // are compared as strings, so a photo_id of 42 matches a fileId of "42".
        int imagePosition = 0;
        if (Constants.restResponse != null && Constants.restResponse.getImageFile() != null) {
            List<Images> images = Constants.restResponse.getImageFile();
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) != null && String.valueOf(images.get(i).getPhoto_id()).equals(mediaContent.getFileId())) {
                    imagePosition = i;
                    break;
                }
            }
        }
        // The context comes from the constructor and is used to start the activity directly.
        Intent intent = new Intent(context, DisplayImageDetailsActivity.class);
        intent.putExtra(DisplayImageDetailsActivity.EXTRA_IMAGE_POSITION, imagePosition);
        intent.putExtra("web_connection_id", mediaContent.getConnId());
        context.startActivity(intent);
    }

    /** Header cell: the section name. */
    static class SectionHeaderHolder extends HeaderViewHolder {
        final TextView title;

        SectionHeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.grid_section_header_text);
        }
    }

    /** Item cell: the thumbnail, the selection marks and the video mark. */
    static class MediaItemHolder extends ItemViewHolder {
        final ImageView image;
        final View selectedOverlay;
        final View selectedMark;
        final View playMark;

        MediaItemHolder(View itemView) {
            super(itemView);
            // Each id must exist in item_media_grid; the holders keep whatever findViewById
            // returns.
            image = itemView.findViewById(R.id.grid_item_image);
            selectedOverlay = itemView.findViewById(R.id.grid_item_selected_overlay);
            selectedMark = itemView.findViewById(R.id.grid_item_selected_mark);
            playMark = itemView.findViewById(R.id.grid_item_play_mark);
        }
    }
}
