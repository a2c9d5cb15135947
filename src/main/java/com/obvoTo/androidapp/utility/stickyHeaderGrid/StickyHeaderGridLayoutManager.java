package com.obvoTo.androidapp.utility.stickyHeaderGrid;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical grid for a {@link StickyHeaderGridAdapter}: headers take the full width, items fill
 * {@code spanCount} columns of equal width, and the header of the section at the top stays pinned
 * there until the next header pushes it up. Kept simple on purpose: the scroll state is the first
 * visible row (its first adapter position and its top), and every scroll lays out again from that
 * row down to the bottom plus the extra layout space.
 */
public class StickyHeaderGridLayoutManager extends RecyclerView.LayoutManager {

    private final int spanCount;
    private StickyHeaderGridAdapter adapter;
    private int extraLayoutSpace;
    private int headerBottomOverlapMargin;

    /** First adapter position of the first visible row, and that row's top relative to paddingTop. */
    private int anchorPosition;
    private int anchorOffset;
    private int pendingScrollPosition = RecyclerView.NO_POSITION;

    /** Flow heights seen in the last layout, for the scroll bar estimates. */
    private int lastHeaderRowHeight;
    private int lastItemRowHeight;

    public StickyHeaderGridLayoutManager(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count must be at least 1, was " + spanCount);
        }
        this.spanCount = spanCount;
    }

    /** Lays out {@code px} more pixels below the visible area, so cells are ready before they show. */
    public void setExtraLayoutSpace(int px) {
        extraLayoutSpace = Math.max(0, px);
        requestLayout();
    }

    /** How far a header's bottom (its shadow) overlaps the row below it. */
    public void setHeaderBottomOverlapMargin(int px) {
        headerBottomOverlapMargin = Math.max(0, px);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = asStickyAdapter(newAdapter);
        anchorPosition = 0;
        anchorOffset = 0;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        adapter = asStickyAdapter(view.getAdapter());
    }

    private static StickyHeaderGridAdapter asStickyAdapter(RecyclerView.Adapter a) {
        if (a == null) {
            return null;
        }
        if (!(a instanceof StickyHeaderGridAdapter)) {
            throw new ClassCastException("StickyHeaderGridLayoutManager needs a StickyHeaderGridAdapter, got " + a.getClass().getName());
        }
        return (StickyHeaderGridAdapter) a;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingScrollPosition = Math.max(0, position);
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (adapter == null || count == 0) {
            removeAndRecycleAllViews(recycler);
            anchorPosition = 0;
            anchorOffset = 0;
            return;
        }
        if (pendingScrollPosition != RecyclerView.NO_POSITION) {
            anchorPosition = Math.min(pendingScrollPosition, count - 1);
            anchorOffset = 0;
            pendingScrollPosition = RecyclerView.NO_POSITION;
        }
        anchorPosition = rowStart(Math.min(Math.max(anchorPosition, 0), count - 1));
        detachAndScrapAttachedViews(recycler);
        normalizeAnchor(recycler, count);
        int gap = fill(recycler, count);
        if (gap > 0 && (anchorPosition > 0 || anchorOffset < 0)) {
            // The end came up above the bottom (items went away): pull the content down again.
            detachAndScrapAttachedViews(recycler);
            anchorOffset += gap;
            normalizeAnchor(recycler, count);
            fill(recycler, count);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (adapter == null || count == 0 || getChildCount() == 0 || dy == 0) {
            return 0;
        }
        detachAndScrapAttachedViews(recycler);
        anchorOffset -= dy;
        int scrolled = dy + normalizeAnchor(recycler, count);
        int gap = fill(recycler, count);
        if (gap > 0 && scrolled > 0) {
            // Scrolled past the end: give back what went too far.
            int back = Math.min(gap, scrolled);
            recycleScrap(recycler);
            detachAndScrapAttachedViews(recycler);
            anchorOffset += back;
            normalizeAnchor(recycler, count);
            scrolled -= back;
            fill(recycler, count);
        }
        recycleScrap(recycler);
        return scrolled;
    }

    private void recycleScrap(RecyclerView.Recycler recycler) {
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    // ---- rows ----

    private boolean isHeader(int position) {
        return adapter.getItemViewType(position) == StickyHeaderGridAdapter.TYPE_HEADER;
    }

    /** First position of the row holding {@code position}. */
    private int rowStart(int position) {
        int section = adapter.getAdapterPositionSection(position);
        int header = adapter.getSectionHeaderPosition(section);
        if (position == header) {
            return position;
        }
        int offset = position - header - 1;
        return header + 1 + (offset / spanCount) * spanCount;
    }

    /** Position after the last one of the row starting at {@code start}. */
    private int rowEnd(int start) {
        int section = adapter.getAdapterPositionSection(start);
        int header = adapter.getSectionHeaderPosition(section);
        if (start == header) {
            return start + 1;
        }
        int sectionEnd = header + 1 + adapter.getSectionItemCount(section);
        return Math.min(start + spanCount, sectionEnd);
    }

    /** Height the row starting at {@code start} takes in the flow (a header minus its overlap). */
    private int rowHeight(int start, RecyclerView.Recycler recycler) {
        int end = rowEnd(start);
        boolean header = isHeader(start);
        int height = 0;
        for (int position = start; position < end; position++) {
            View view = recycler.getViewForPosition(position);
            height = Math.max(height, header ? measureHeader(view) : measureItem(view, columnLeft(1) - columnLeft(0)));
            recycler.recycleView(view);
        }
        return header ? Math.max(0, height - headerBottomOverlapMargin) : height;
    }

    /**
     * Moves the anchor to the row that really is the first visible one. Returns how many pixels were
     * cut off because the content would have come down past the top of the first row.
     */
    private int normalizeAnchor(RecyclerView.Recycler recycler, int count) {
        int clamped = 0;
        while (anchorOffset > 0) {
            if (anchorPosition == 0) {
                clamped = anchorOffset;
                anchorOffset = 0;
                break;
            }
            int previous = rowStart(anchorPosition - 1);
            anchorOffset -= rowHeight(previous, recycler);
            anchorPosition = previous;
        }
        while (anchorOffset < 0) {
            int end = rowEnd(anchorPosition);
            if (end >= count) {
                break;
            }
            int height = rowHeight(anchorPosition, recycler);
            if (anchorOffset + height > 0) {
                break;
            }
            anchorOffset += height;
            anchorPosition = end;
        }
        return clamped;
    }

    private int columnLeft(int column) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * column / spanCount;
    }

    // ---- measuring ----

    private int measureHeader(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return measure(view, width, lp.height >= 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /** Items are a column wide; their height is their own, or square when they ask to match. */
    private int measureItem(View view, int columnWidth) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, columnWidth - horizontalSpace(view)), View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return measure(view, columnWidth, heightSpec);
    }

    private int horizontalSpace(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        Rect insets = new Rect();
        calculateItemDecorationsForChild(view, insets);
        return insets.left + insets.right + lp.leftMargin + lp.rightMargin;
    }

    /** Measures to exactly {@code width} (decorations and margins included); returns the full height. */
    private int measure(View view, int width, int heightSpec) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalSpace(view)), View.MeasureSpec.EXACTLY), heightSpec);
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    // ---- layout ----

    /**
     * Lays out rows from the anchor down to the bottom plus the extra space, then the pinned header.
     * Expects every child to be scrapped. Returns the empty space left at the bottom of the visible
     * area when the last row was reached, else 0.
     */
    private int fill(RecyclerView.Recycler recycler, int count) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int visibleBottom = getHeight() - getPaddingBottom();
        int limit = visibleBottom + extraLayoutSpace;
        int anchorSection = adapter.getAdapterPositionSection(anchorPosition);
        int nextHeader = anchorSection + 1 < adapter.getSectionCount() ? adapter.getSectionHeaderPosition(anchorSection + 1) : -1;
        int nextHeaderTop = Integer.MAX_VALUE;
        View anchorHeader = null;
        List<View> headers = new ArrayList<>();

        int top = getPaddingTop() + anchorOffset;
        int position = anchorPosition;
        while (position < count && top < limit) {
            int end = rowEnd(position);
            if (isHeader(position)) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                int height = measureHeader(view);
                layoutDecoratedWithMargins(view, left, top, right, top + height);
                headers.add(view);
                if (position == anchorPosition) {
                    anchorHeader = view;
                }
                if (position == nextHeader) {
                    nextHeaderTop = top;
                }
                lastHeaderRowHeight = Math.max(0, height - headerBottomOverlapMargin);
                top += lastHeaderRowHeight;
            } else {
                int rowHeight = 0;
                View[] row = new View[end - position];
                for (int i = 0; i < row.length; i++) {
                    row[i] = recycler.getViewForPosition(position + i);
                    addView(row[i]);
                    rowHeight = Math.max(rowHeight, measureItem(row[i], columnLeft(i + 1) - columnLeft(i)));
                }
                for (int i = 0; i < row.length; i++) {
                    layoutDecoratedWithMargins(row[i], columnLeft(i), top, columnLeft(i + 1), top + rowHeight);
                }
                lastItemRowHeight = rowHeight;
                top += rowHeight;
            }
            position = end;
        }
        int gap = position >= count ? Math.max(0, visibleBottom - top) : 0;

        // The header of the section at the top, pinned, and pushed up by the next header.
        View pinned = anchorHeader;
        if (pinned == null) {
            pinned = recycler.getViewForPosition(adapter.getSectionHeaderPosition(anchorSection));
            addView(pinned);
            headers.add(pinned);
        }
        int height = measureHeader(pinned);
        lastHeaderRowHeight = Math.max(0, height - headerBottomOverlapMargin);
        int pinnedTop = getPaddingTop();
        if (nextHeaderTop != Integer.MAX_VALUE) {
            pinnedTop = Math.min(pinnedTop, nextHeaderTop - height + headerBottomOverlapMargin);
        }
        layoutDecoratedWithMargins(pinned, left, pinnedTop, right, pinnedTop + height);

        // Headers draw over the items (their shadow overlap), the pinned one over everything.
        headers.remove(pinned);
        headers.add(pinned);
        for (View header : headers) {
            detachView(header);
            attachView(header);
        }
        return gap;
    }

    // ---- scroll bar (estimates from the last row heights; exact when rows are uniform) ----

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (adapter == null || getChildCount() == 0 || state.getItemCount() == 0) {
            return 0;
        }
        return heightBefore(Math.min(anchorPosition, state.getItemCount())) - anchorOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (adapter == null || getChildCount() == 0 || state.getItemCount() == 0) {
            return 0;
        }
        return Math.max(heightBefore(state.getItemCount()), computeVerticalScrollExtent(state));
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Estimated flow height of all rows before position {@code end} (a row start or the count). */
    private int heightBefore(int end) {
        int total = 0;
        for (int section = 0; section < adapter.getSectionCount(); section++) {
            int header = adapter.getSectionHeaderPosition(section);
            if (header >= end) {
                break;
            }
            int items = Math.min(adapter.getSectionItemCount(section), end - header - 1);
            total += lastHeaderRowHeight + (items + spanCount - 1) / spanCount * lastItemRowHeight;
        }
        return total;
    }
}
