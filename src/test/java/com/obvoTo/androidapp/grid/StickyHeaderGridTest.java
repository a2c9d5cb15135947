/*
 * Builds a MediaContentRecyclerAdapter over four sections holding 7, 7, 0 and 3 items inside a
 * bare Activity. A RecyclerView with a 3-column StickyHeaderGridLayoutManager is laid out in a
 * fixed 300x400 px frame. The tests check the adapter's position arithmetic, header and cell
 * geometry, the pinned header while scrolling, and scrolling past the end. Every test relies on
 * setUp having run layout once.
 */
package com.obvoTo.androidapp.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvoTo.androidapp.adapter.MediaContentRecyclerAdapter;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.stickyHeaderGrid.StickyHeaderGridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The sectioned grid: position mapping, layout and the pinned header. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyHeaderGridTest {

    private final List<MediaContent> flat = new ArrayList<>();
    private MediaContentRecyclerAdapter adapter;
    private RecyclerView rv;
    private StickyHeaderGridLayoutManager lm;

    @Before
    public void setUp() {
        // Sections A (7 items), B (7), C (0), D (3): headers at 0, 8, 16, 17.
        Map<String, List<MediaContent>> map = new LinkedHashMap<>();
        for (String name : new String[]{"A", "B", "C", "D"}) {
            List<MediaContent> items = new ArrayList<>();
            // Section C gets 0 items, D gets 3 and the others 7, with file ids such as A0 to A6.
            for (int i = 0; i < (name.equals("C") ? 0 : name.equals("D") ? 3 : 7); i++) {
                MediaContent m = new MediaContent();
                m.setFileId(name + i);
                items.add(m);
                flat.add(m);
            }
            map.put(name, items);
        }
        // flat is reversed after filling (D2 first, A0 last), while the map keeps the A-to-D
        // order.
        Collections.reverse(flat);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new MediaContentRecyclerAdapter(activity, 1, 56, flat, map, 2, 100, null, null, null, null, null);
        FrameLayout root = new FrameLayout(activity);
        rv = new RecyclerView(activity);
        // A 300 px width over 3 columns gives 100 px per cell, which the geometry test checks.
        root.addView(rv, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        lm = new StickyHeaderGridLayoutManager(3);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
        layout();
    }

    private void layout() {
        // Measuring with EXACTLY specs and laying out by hand fixes the size at 300x400, so view
        // positions can be asserted; scrollToPosition needs this pass again to take effect.
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 400);
    }

    private View at(int position) {
        View v = lm.findViewByPosition(position);
        // at fails with the position in the message when that position has no laid-out view.
        assertNotNull("no view at " + position, v);
        return v;
    }

    @Test
    public void positionsMapToSectionsAndOffsets() {
        // 21 is the 17 items plus one header for each of the 4 sections.
        assertEquals(21, adapter.getItemCount());
        assertEquals(8, adapter.getSectionHeaderPosition(1));
        // Position 15 is the last item of B: header B is at 8, its items run from 9 to 15, and 15
        // - 9 gives offset 6. The header itself gets offset -1.
        assertEquals(1, adapter.getAdapterPositionSection(15));
        assertEquals(6, adapter.getItemSectionOffset(1, 15));
        assertEquals(-1, adapter.getItemSectionOffset(1, 8));
        // The empty section C has only its header, at 16, so 17 is already D's header.
        assertEquals(3, adapter.getAdapterPositionSection(16 + 1));
        assertEquals(2, adapter.getAdapterPositionSection(16));
        // Header rows have view type 0 and item rows type 1.
        assertEquals(0, adapter.getItemViewType(16));
        assertEquals(1, adapter.getItemViewType(18));
    }

    @Test
    public void headersSpanTheWidthAndItemsFillColumns() {
        View header = at(0);
        assertEquals(0, header.getLeft());
        assertEquals(300, header.getWidth());
        for (int i = 0; i < 3; i++) {
            // Cell i of the first row starts at i * 100, directly under the full-width header.
            assertEquals(i * 100, at(1 + i).getLeft());
            assertEquals(100, at(1 + i).getWidth());
            assertEquals(header.getBottom(), at(1 + i).getTop());
        }
        assertEquals(0, at(4).getLeft());
        // The second row starts 100 px below the first, so cells are 100 px tall as well as wide.
        assertEquals(header.getBottom() + 100, at(4).getTop());
        // Items 1 to 7 fill three rows (1-3, 4-6, 7), and header B starts right below the row
        // holding item 7.
        assertEquals(at(7).getBottom(), at(8).getTop());
    }

    @Test
    public void headerStaysPinnedAndIsPushedUpByTheNext() {
        int h = at(0).getHeight();
        // The first row's natural top is h; scrolling h + 50 moves it to -50 while header A stays
        // pinned at 0.
        rv.scrollBy(0, h + 50); // the first item row is half under the header
        assertEquals(0, at(0).getTop());
        assertEquals(-50, at(1).getTop());
        // Header B's natural top is h + 300. The total scroll is now (h + 50) + (250 - h / 2) =
        // 300 + h / 2, so B sits at h / 2 and pushes A up to end exactly there.
        rv.scrollBy(0, 250 - h / 2); // header B is now half a header below the top
        assertEquals(h / 2, at(8).getTop());
        assertEquals(at(8).getTop(), at(0).getBottom());
        rv.scrollBy(0, h / 2);
        // After another h / 2 of scroll, B reaches the top and becomes the pinned header.
        assertEquals(0, at(8).getTop());
    }

    @Test
    public void scrollToPositionBeyondTheEndShowsTheEnd() {
        // Position 1000 is past the last position (20), so the list ends flush with the 400 px
        // bottom.
        rv.scrollToPosition(1000);
        layout();
        assertEquals(400, at(20).getBottom());
    }
}
