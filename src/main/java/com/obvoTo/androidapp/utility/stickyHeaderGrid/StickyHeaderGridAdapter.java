package com.obvoTo.androidapp.utility.stickyHeaderGrid;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A sectioned adapter for {@link StickyHeaderGridLayoutManager}: every section contributes one header
 * position followed by its items. View type {@link #TYPE_HEADER} (0) is a header, {@link #TYPE_ITEM}
 * (1) an item. The section layout is read from the subclass and cached until the adapter notifies a
 * change of any kind.
 */
public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /** Header position of each section, with the total item count as the last element; null = stale. */
    private int[] headerPositions;

    protected StickyHeaderGridAdapter() {
        // Any notification (notifyDataSetChanged included, which can't be overridden) drops the cache
        // before RecyclerView lays out again.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerPositions = null;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                headerPositions = null;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                headerPositions = null;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                headerPositions = null;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                headerPositions = null;
            }
        });
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    /** Re-reads the sections from the subclass and redraws everything. */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    private int[] positions() {
        if (headerPositions == null) {
            int count = getSectionCount();
            int[] result = new int[count + 1];
            int position = 0;
            for (int section = 0; section < count; section++) {
                result[section] = position;
                position += 1 + Math.max(0, getSectionItemCount(section));
            }
            result[count] = position;
            headerPositions = result;
        }
        return headerPositions;
    }

    @Override
    public int getItemCount() {
        int[] p = positions();
        return p[p.length - 1];
    }

    /** Section that adapter position {@code position} belongs to (its header or one of its items). */
    public int getAdapterPositionSection(int position) {
        int[] p = positions();
        int sections = p.length - 1;
        if (position < 0 || position >= p[sections]) {
            throw new IndexOutOfBoundsException("position " + position + ", item count " + p[sections]);
        }
        // Last section whose header position is <= position (binary search).
        int low = 0;
        int high = sections - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (p[mid] <= position) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /** Index of the item at {@code position} inside {@code section}; -1 for the section's header. */
    public int getItemSectionOffset(int section, int position) {
        return position - getSectionHeaderPosition(section) - 1;
    }

    public int getSectionHeaderPosition(int section) {
        int[] p = positions();
        if (section < 0 || section >= p.length - 1) {
            throw new IndexOutOfBoundsException("section " + section + ", section count " + (p.length - 1));
        }
        return p[section];
    }

    @Override
    public int getItemViewType(int position) {
        int section = getAdapterPositionSection(position);
        return getSectionHeaderPosition(section) == position ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent) : onCreateItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int section = getAdapterPositionSection(position);
        int offset = getItemSectionOffset(section, position);
        if (offset < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, section, offset);
        }
    }

    /** Base holder of both cell kinds. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of an item cell. */
    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of a section header. */
    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
