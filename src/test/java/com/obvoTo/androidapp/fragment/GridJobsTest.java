/*
 * Works the gallery grid through real touches and its activities under Robolectric. setUp sets
 * thumbnail size 2 and arrange-by 1 and clears the static selection flag. It then creates a.jpg,
 * b.jpg and a blue 64 by 48 c.jpg in DCIM. start opens HomeActivity or a list activity, waits for
 * rows or the empty message, and returns one summary string. Tests compare that string, or count
 * columns, selection titles and rows after gestures. shownViews, cell and columns read whichever
 * grid start opened last.
 */
package com.obvoTo.androidapp.fragment;

import static com.obvoTo.androidapp.TestSupport.dcim;
import static com.obvoTo.androidapp.TestSupport.grid;
import static com.obvoTo.androidapp.TestSupport.insertEventMedia;
import static com.obvoTo.androidapp.TestSupport.insertTagMedia;
import static com.obvoTo.androidapp.TestSupport.picture;
import static com.obvoTo.androidapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.Tags;
import com.obvoTo.androidapp.ui.activity.MediaContentBaseActivity;
import com.obvoTo.androidapp.ui.common.HomeActivity;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * The grid as a user works it: each kind of list opens with its rows and section headers, a pinch and a turn of
 * the device set the number of columns, touches select and unselect cells, and a pull down adds a new file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppSharedPreference preferences = AppSharedPreference.getInstance(app);
    private final DatabaseHandler db = DatabaseHandler.getInstance(app);
    /**
     * The controller from the latest start call; tests use it for pause, resume and configuration
     * changes.
     */
    private ActivityController<? extends HomeActivity> controller;
    private GalleryRecyclerFragment grid;
    private String pathA;
    private String pathB;
    private String pathC;

    @Before
    public void setUp() throws Exception {
        preferences.setThumbnailSize(2);
        preferences.setArrangeByPref(1);
        // The flag is static and outlives each test, so it is cleared before every run.
        MediaContentRecyclerFragment.isSelectionEnabled = false;
        pathA = picture(dcim(), "a.jpg").getPath();
        pathB = picture(dcim(), "b.jpg").getPath();
        pathC = picture(dcim(), "c.jpg", Color.BLUE, 64, 48).getPath();
    }

    /** Starts HomeActivity (no intent) or the list of the intent; returns its file names, headers and message. */
    private String start(Intent intent) {
        Class<? extends HomeActivity> activityClass = intent == null ? HomeActivity.class : MediaContentBaseActivity.class;
        controller = Robolectric.buildActivity(activityClass, intent).setup();
        grid = grid(controller.get());
        TextView message = grid.messageTextView;
        // An empty list shows no rows, only the message, so either outcome ends the wait.
        waitFor(() -> grid.gridRecyclerView.getChildCount() > 0 || message.getVisibility() == View.VISIBLE);
        Set<String> names = new TreeSet<>();
        grid.mediaContents.forEach(media -> names.add(media.getFileName()));
        List<CharSequence> headers = new ArrayList<>();
        shownViews(R.id.grid_section_header_text).forEach(header -> headers.add(((TextView) header).getText()));
        // TreeSet and List print as "[a, b]", and the message is added only when visible. An empty
        // list therefore gives "[][]No media found".
        return names + "" + headers + (message.getVisibility() == View.VISIBLE ? message.getText() : "");
    }

    /** The views of this id in the shown rows, top to bottom. */
    private List<View> shownViews(int viewId) {
        List<View> views = new ArrayList<>();
        for (int k = 0; k < grid.gridRecyclerView.getChildCount(); k++) {
            views.add(grid.gridRecyclerView.getChildAt(k));
        }
        // Child order need not match screen order, so rows are sorted by their top edge. Cells in
        // the same row keep their child order, because List.sort is stable.
        views.sort(Comparator.comparing(View::getTop));
        // Rows without a view of this id give null and are dropped.
        views.replaceAll(row -> row.findViewById(viewId));
        views.removeIf(Objects::isNull);
        return views;
    }

    private View cell(int index) {
        // index counts image cells from top to bottom; the item view that contains the image is
        // the cell.
        return grid.gridRecyclerView.findContainingItemView(shownViews(R.id.grid_item_image).get(index));
    }

    private int columns() {
        // Rounding absorbs spacing; for example, a width of 1080 over cells of 355 gives 3.04,
        // which rounds to 3.
        return Math.round(grid.gridRecyclerView.getWidth() / (float) cell(0).getWidth());
    }

    private Intent listIntent(int navType) {
        return new Intent(app, MediaContentBaseActivity.class).putExtra("navType", navType);
    }

    @Test
    public void listsOpenWithTheirRows() {
        // Arranged by name, each picture gets its own first-letter header.
        assertEquals("[a.jpg, b.jpg, c.jpg][A, B, C]", start(null));
        // All thumbnails must be loaded before the database changes below.
        waitFor(() -> shownViews(R.id.grid_item_image).stream()
                .allMatch(image -> ((ImageView) image).getDrawable() != null));
        // Adds two trashed rows without files: web.jpg with source 1 and mac.jpg with source 2.
        // Trash sub-lists 54 and 55 each show one of them.
        for (int source = 1; source < 3; source++) {
            MediaContent media = new MediaContent();
            media.setFileId(source == 1 ? "web.jpg" : "mac.jpg");
            media.setFileName(media.getFileId());
            media.setSource(source);
            media.setIs_trash(1);
            db.insertOrUpdateMedia(media);
        }
        db.insertAlbum("Trip", pathA);
        // Album Trip uses a.jpg as its cover and holds a.jpg.
        db.insertAllAlbumMedia(db.getMediaByIds(List.of(pathA)), "Trip");
        insertEventMedia("Party", pathB);
        insertTagMedia("sun", pathC);
        // Nothing is liked yet, so list 62 is empty.
        assertEquals("[][]No media found", start(listIntent(62)));
        db.updateMediaFavStatus(pathB, 1);
        // The empty favourites list shows the liked file when it comes back.
        controller.pause().resume();
        waitFor(() -> grid.gridRecyclerView.getChildCount() > 0);
        assertEquals("[web.jpg][W]", start(listIntent(53).putExtra("trashSubNavType", 54)));
        assertEquals("[mac.jpg][M]", start(listIntent(53).putExtra("trashSubNavType", 55)));
        assertEquals("[a.jpg][A]", start(listIntent(57).putExtra("album_name", "Trip")));
        assertEquals("[b.jpg][B]", start(listIntent(58).putExtra("event_name", "Party")));
        assertEquals("[c.jpg][C]", start(listIntent(61).putExtra("tag", new Tags("sun"))));
        assertEquals("[b.jpg][B]", start(listIntent(62)));
        // List 63 with a.jpg as the reference lists only b.jpg.
        assertEquals("[b.jpg][B]",
                start(listIntent(63).putExtra("mediaContentForSimilarPhotos", db.getMediaContentById(app, pathA))));
        ArrayList<String> ids = new ArrayList<>(List.of(pathC, pathA));
        // The ids are given as c.jpg then a.jpg, yet section A is shown above C, so the list
        // follows the name arrangement.
        assertEquals("[a.jpg, c.jpg][A, C]", start(listIntent(68).putStringArrayListExtra("ids_list", ids)));
        // A missing album gives the empty message.
        assertEquals("[][]No media found", start(listIntent(57).putExtra("album_name", "None")));
    }

    /** One or two fingers on the grid: the first at -distance from its centre on both axes, the second at +distance. */
    private MotionEvent touchEvent(int action, int pointerCount, long time, int distance) {
        int[] gridLocation = new int[2];
        grid.gridRecyclerView.getLocationInWindow(gridLocation);
        int centerX = gridLocation[0] + grid.gridRecyclerView.getWidth() / 2;
        int centerY = gridLocation[1] + grid.gridRecyclerView.getHeight() / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
        for (int pointer = 0; pointer < pointerCount; pointer++) {
            properties[pointer] = new MotionEvent.PointerProperties();
            properties[pointer].id = pointer;
            properties[pointer].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[pointer] = new MotionEvent.PointerCoords();
            // The two fingers sit on the grid's diagonal. Their distance is 2 * distance * sqrt 2,
            // so distance 40 puts them about 113 pixels apart.
            int offset = pointer == 0 ? -distance : distance;
            coords[pointer].x = centerX + offset;
            coords[pointer].y = centerY + offset;
        }
        // Uses the pointer-array overload with down time 0 and x and y precision 1; time is the
        // event time in milliseconds.
        return MotionEvent.obtain(0, time, action, pointerCount, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchAndRotationSetColumns() {
        start(null);
        View window = controller.get().getWindow().getDecorView();
        // Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP name the second
        // finger.
        int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        window.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_DOWN, 1, 0, 40));
        window.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 2, 0, 40));
        // distance grows from 40 to 100 and then 150, spreading the fingers apart over 300 ms.
        window.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_MOVE, 2, 10, 100));
        window.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_MOVE, 2, 200, 150));
        window.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_POINTER_UP | secondPointer, 2, 300, 150));
        window.dispatchTouchEvent(touchEvent(MotionEvent.ACTION_UP, 1, 300, 150));
        waitFor(() -> columns() == 2);
        // The spread leaves two columns and stores thumbnail size 3.
        assertEquals(3, preferences.getThumbnailSize());
        start(null);
        // A newly started home grid opens with the stored two columns.
        assertEquals(2, columns());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        // In landscape the same size gives three columns.
        waitFor(() -> columns() == 3);
    }

    private String title() {
        waitFor(() -> true);
        return controller.get().mTitle.getText() + "";
    }

    @Test
    public void selectionByTouch() {
        start(null);
        // A long click starts selection, and each later click toggles a cell.
        cell(0).performLongClick();
        assertEquals("1 selected", title());
        cell(1).performClick();
        assertEquals("2 selected", title());
        cell(0).performClick();
        assertEquals("1 selected", title());
        assertTrue(grid.mediaContents.get(1).isSelected());
        // Back leaves selection mode: the title returns to "Photos", the flag clears and the item
        // is unselected.
        controller.get().onBackPressed();
        assertEquals("Photos", title());
        assertFalse(MediaContentRecyclerFragment.isSelectionEnabled || grid.mediaContents.get(1).isSelected());
    }

    @Test
    public void pullToRefreshAddsNewFile() throws Exception {
        start(null);
        // Created after the list has loaded, so only a refresh can show it.
        String pathD = picture(dcim(), "d.jpg").getPath();
        View window = controller.get().getWindow().getDecorView();
        // Pointer 0 sits at the centre minus -40 * step, so the finger moves from the centre by 40
        // pixels per step on both axes. It reaches 400 pixels down and right when it lifts at step
        // 10.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(touchEvent(action, 1, step * 20L, -40 * step));
        }
        assertTrue(grid.pullToRefresh.isRefreshing());
        // The refresh handler is also called directly with the top direction.
        grid.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // Advances the main looper by one second, so work posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // d.jpg adds a fourth row and a fourth header, D.
        waitFor(() -> grid.mediaContents.size() == 4 && shownViews(R.id.grid_section_header_text).size() == 4);
        assertNotNull(db.getMediaContentById(app, pathD));
    }
}
