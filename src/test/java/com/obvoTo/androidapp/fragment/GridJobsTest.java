package com.obvoTo.androidapp.fragment;

import static android.view.MotionEvent.*;
import static com.obvoTo.androidapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.*;
import com.obvoTo.androidapp.ui.activity.MediaContentBaseActivity;
import com.obvoTo.androidapp.ui.common.HomeActivity;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import java.time.Duration;
import java.util.*;

/** Grid jobs G1, G3 by pinch, G4 by touch, G15, G17, run as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridJobsTest {
    Application app = RuntimeEnvironment.getApplication();
    AppSharedPreference pref = AppSharedPreference.getInstance(app);
    DatabaseHandler db = DatabaseHandler.getInstance(app);
    ActivityController<? extends HomeActivity> ctl;
    GalleryRecyclerFragment g;
    String a, b, c;

    @Before
    public void setUp() throws Exception {
        pref.setThumbnailSize(2);
        pref.setArrangeByPref(1);
        MediaContentRecyclerFragment.isSelectionEnabled = false;
        a = picture(dcim(), "a.jpg").getPath();
        b = picture(dcim(), "b.jpg").getPath();
        c = picture(dcim(), "c.jpg", Color.BLUE, 64, 48).getPath();
    }

    String start(Intent i) {
        Class<? extends HomeActivity> k = i == null ? HomeActivity.class : MediaContentBaseActivity.class;
        ctl = Robolectric.buildActivity(k, i).setup();
        g = grid(ctl.get());
        TextView t = g.messageTextView;
        waitFor(() -> g.gridRecyclerView.getChildCount() > 0 || t.getVisibility() == View.VISIBLE);
        Set<String> s = new TreeSet<>();
        g.mediaContents.forEach(m -> s.add(m.getFileName()));
        List<CharSequence> h = new ArrayList<>();
        views(R.id.grid_section_header_text).forEach(v -> h.add(((TextView) v).getText()));
        return s + "" + h + (t.getVisibility() == View.VISIBLE ? t.getText() : "");
    }

    List<View> views(int id) {
        List<View> l = new ArrayList<>();
        for (int k = 0; k < g.gridRecyclerView.getChildCount(); k++) l.add(g.gridRecyclerView.getChildAt(k));
        l.sort(Comparator.comparing(View::getTop));
        l.replaceAll(v -> v.findViewById(id));
        l.removeIf(Objects::isNull);
        return l;
    }

    View cell(int k) {
        return g.gridRecyclerView.findContainingItemView(views(R.id.grid_item_image).get(k));
    }

    int cols() {
        return Math.round(g.gridRecyclerView.getWidth() / (float) cell(0).getWidth());
    }

    Intent nav(int n) {
        return new Intent(app, MediaContentBaseActivity.class).putExtra("navType", n);
    }

    @Test
    public void listsOpenWithTheirRows() {
        assertEquals("[a.jpg, b.jpg, c.jpg][A, B, C]", start(null));
        waitFor(() -> views(R.id.grid_item_image).stream().allMatch(v -> ((ImageView) v).getDrawable() != null));
        for (int k = 1; k < 3; k++) {
            MediaContent m = new MediaContent();
            m.setFileId(k == 1 ? "web.jpg" : "mac.jpg");
            m.setFileName(m.getFileId());
            m.setSource(k);
            m.setIs_trash(1);
            db.insertOrUpdateMedia(m);
        }
        db.insertAlbum("Trip", a);
        db.insertAllAlbumMedia(db.getMediaByIds(List.of(a)), "Trip");
        insertEventMedia("Party", b);
        insertTagMedia("sun", c);
        db.updateMediaFavStatus(b, 1);
        assertEquals("[web.jpg][W]", start(nav(53).putExtra("trashSubNavType", 54)));
        assertEquals("[mac.jpg][M]", start(nav(53).putExtra("trashSubNavType", 55)));
        assertEquals("[a.jpg][A]", start(nav(57).putExtra("album_name", "Trip")));
        assertEquals("[b.jpg][B]", start(nav(58).putExtra("event_name", "Party")));
        assertEquals("[c.jpg][C]", start(nav(61).putExtra("tag", new Tags("sun"))));
        assertEquals("[b.jpg][B]", start(nav(62)));
        assertEquals("[b.jpg][B]", start(nav(63).putExtra("mediaContentForSimilarPhotos", db.getMediaContentById(app, a))));
        assertEquals("[a.jpg, c.jpg][A, C]", start(nav(68).putStringArrayListExtra("ids_list", new ArrayList<>(List.of(c, a)))));
        assertEquals("[][]No media found", start(nav(57).putExtra("album_name", "None")));
    }

    MotionEvent pinchEvent(int action, int pointerCount, long time, int distance) {
        int[] gridLocation = new int[2];
        g.gridRecyclerView.getLocationInWindow(gridLocation);
        int centerX = gridLocation[0] + g.gridRecyclerView.getWidth() / 2;
        int centerY = gridLocation[1] + g.gridRecyclerView.getHeight() / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
        for (int pointer = 0; pointer < pointerCount; pointer++) {
            properties[pointer] = new MotionEvent.PointerProperties();
            properties[pointer].id = pointer;
            properties[pointer].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[pointer] = new MotionEvent.PointerCoords();
            int offset = pointer == 0 ? -distance : distance;
            coords[pointer].x = centerX + offset;
            coords[pointer].y = centerY + offset;
        }
        return MotionEvent.obtain(0, time, action, pointerCount, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchAndRotationSetColumns() {
        start(null);
        View window = ctl.get().getWindow().getDecorView();
        int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        window.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_DOWN, 1, 0, 40));
        window.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 2, 0, 40));
        window.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_MOVE, 2, 10, 100));
        window.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_MOVE, 2, 200, 150));
        window.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_POINTER_UP | secondPointer, 2, 300, 150));
        window.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_UP, 1, 300, 150));
        waitFor(() -> cols() == 2);
        assertEquals(3, pref.getThumbnailSize());
        start(null);
        assertEquals(2, cols());
        RuntimeEnvironment.setQualifiers("+land");
        ctl.configurationChange(app.getResources().getConfiguration());
        waitFor(() -> cols() == 3);
    }

    String title() {
        waitFor(() -> true);
        return ctl.get().mTitle.getText() + "";
    }

    @Test
    public void selectionByTouch() {
        start(null);
        cell(0).performLongClick();
        assertEquals("1 selected", title());
        cell(1).performClick();
        assertEquals("2 selected", title());
        cell(0).performClick();
        assertEquals("1 selected", title());
        assertTrue(g.mediaContents.get(1).isSelected());
        ctl.get().onBackPressed();
        assertEquals("Photos", title());
        assertFalse(MediaContentRecyclerFragment.isSelectionEnabled || g.mediaContents.get(1).isSelected());
    }

    @Test
    public void pullToRefreshAddsNewFile() throws Exception {
        start(null);
        String d = picture(dcim(), "d.jpg").getPath();
        View window = ctl.get().getWindow().getDecorView();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(pinchEvent(action, 1, step * 20L, -40 * step));
        }
        assertTrue(g.pullToRefresh.isRefreshing());
        g.onRefresh(SwipyRefreshLayoutDirection.TOP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> g.mediaContents.size() == 4 && views(R.id.grid_section_header_text).size() == 4);
        assertNotNull(db.getMediaContentById(app, d));
    }
}
