package com.obvoTo.androidapp.fragment;

import static com.obvoTo.androidapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.MediaScannerConnection;
import android.view.*;
import android.widget.*;
import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.eventBus.*;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.ui.activity.MediaContentBaseActivity;
import com.obvoTo.androidapp.ui.events.AddEventActivity;
import com.obvoTo.androidapp.utility.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

/** Jobs G2-G11, G14 from the grid's menus and sheet: screen and database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActionsTest {
    Application app = RuntimeEnvironment.getApplication();
    AppSharedPreference pref = AppSharedPreference.getInstance(app);
    DatabaseHandler db = DatabaseHandler.getInstance(app);
    MediaContentBaseActivity act;
    GalleryRecyclerFragment g;
    MediaContent ma, mb;

    @Before
    public void setUp() throws Exception {
        pref.setArrangeByPref(0);
        pref.setThumbnailSize(2);
        ma = row("a.jpg");
        mb = row("b.jpg");
    }

    MediaContent row(String name) throws Exception {
        var m = new MediaContent();
        m.setFileId(picture(dcim(), name).getPath());
        db.insertOrUpdateMedia(m);
        return m;
    }

    <T> ArrayList<T> list(T... t) {
        return new ArrayList<>(Arrays.asList(t));
    }

    Intent nav(int n) {
        return new Intent(app, MediaContentBaseActivity.class).putExtra("navType", n);
    }

    void open(Intent i) {
        g = grid(act = Robolectric.buildActivity(MediaContentBaseActivity.class, i).setup().get());
        waitFor(() -> g.gridRecyclerView.getChildCount() > 0);
    }

    View cell(MediaContent m) {
        return g.gridRecyclerView.getLayoutManager().findViewByPosition(g.mediaContents.indexOf(m) + 1);
    }

    int n() {
        var a = g.mediaContentRecyclerAdapter;
        return a.getItemCount() - a.getSectionCount();
    }

    void menu(int id) {
        g.onOptionsItemSelected(new RoboMenuItem(id));
        waitFor(() -> true);
    }

    void sheet(String item) {
        menu(R.id.menu_options);
        tap(R.id.gridMenuLayoutRecylcerView, item);
    }

    void tap(int list, String text) {
        ViewGroup rv = ShadowDialog.getLatestDialog().findViewById(list);
        var o = new ArrayList<View>();
        rv.findViewsWithText(o, text, View.FIND_VIEWS_WITH_TEXT);
        var v = (View) o.get(0).getParent();
        for (int e = 0; e < 2; e++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e, v.getX(), v.getY(), 0));
        }
        waitFor(() -> true);
    }

    void ok(String name) {
        var d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    void toast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    void rename(String item, String taken, int empty, int used) {
        sheet(item);
        ok("");
        toast(empty);
        sheet(item);
        ok(taken);
        toast(used);
        sheet(item);
        ok("New");
    }

    void undo() {
        act.findViewById(R.id.snackbar_action).performClick();
    }

    @Test
    public void arrangeAndSize() {
        var back = Robolectric.buildActivity(MediaContentBaseActivity.class, nav(56)).setup();
        var other = grid(back.get());
        waitFor(() -> other.mediaContentRecyclerAdapter != null);
        back.pause().stop();
        open(nav(56));
        sheet("Thumbnail size");
        tap(R.id.childLayoutRecylcerView, "Small");
        sheet("Arrange by");
        tap(R.id.childLayoutRecylcerView, "Name");
        waitFor(() -> g.mediaContentRecyclerAdapter.getSectionCount() == 2
                && g.gridRecyclerView.getWidth() / cell(ma).getWidth() == 5);
        assertEquals(0, pref.getThumbnailSize());
        waitFor(() -> other.mediaContentRecyclerAdapter.getSectionCount() == 2);
        GlobalBus.getBus().post(new Events.SetArrangeByFromActivity(5));
        waitFor(() -> g.mediaContentRecyclerAdapter.getSectionCount() == 1 && pref.getArrangeByPref() == 5);
        GlobalBus.getBus().post(new Events.SetArrangeByFromFragment(4));
        assertEquals(4, pref.getArrangeByPref());
    }

    @Test
    public void trash() {
        insertEventMedia("E", ma.getFileId(), mb.getFileId());
        org.robolectric.android.controller.ActivityController<MediaContentBaseActivity> allMedia = Robolectric.buildActivity(MediaContentBaseActivity.class, nav(56)).setup();
        g = grid(act = allMedia.get());
        waitFor(() -> g.gridRecyclerView.getChildCount() > 0);
        cell(ma).performLongClick();
        menu(R.id.delete_on_selection);
        waitFor(() -> n() == 1 && db.getTrashMedia(-1).equals(list(ma)));
        undo();
        waitFor(() -> n() == 2 && db.getEventMedia("E", 0).size() == 2);
        sheet("Select all");
        menu(R.id.delete_on_selection);
        waitFor(() -> db.getTrashMedia(-1).size() == 2 && allMedia.get().toolbar.getMenu().findItem(R.id.menu_options) == null);
        GalleryRecyclerFragment allMediaList = g;
        allMedia.pause().stop();
        open(nav(53));
        cell(ma).performLongClick();
        sheet("Restore");
        waitFor(() -> n() == 1 && db.getLocalMedia().equals(list(ma)));
        cell(mb).performLongClick();
        menu(R.id.delete_on_selection);
        waitFor(() -> n() == 0 && db.getTrashMedia(-1).isEmpty() && !new java.io.File(mb.getFileId()).exists());
        act.finish();
        allMedia.restart().resume();
        g = allMediaList;
        waitFor(() -> n() == 1 && allMedia.get().toolbar.getMenu().findItem(R.id.menu_options) != null);
    }

    @Test
    public void selectAndLike() {
        open(nav(56));
        sheet("Select all");
        assertEquals("2 selected", "" + act.mTitle.getText());
        menu(R.id.menu_like);
        waitFor(() -> db.getFavouriteMedia().size() == 2);
        sheet("Unselect all");
        assertEquals("0 selected", "" + act.mTitle.getText());
        open(nav(62));
        cell(ma).performLongClick();
        menu(R.id.menu_like);
        waitFor(() -> n() == 1 && db.getFavouriteMedia().equals(list(mb)));
    }

    /** A device's scanner: it calls back. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context c, String[] p, String[] t, MediaScannerConnection.OnScanCompletedListener l) {
            l.onScanCompleted(p[0], null);
        }
    }

    @Test
    @Config(shadows = Scanner.class)
    public void rotate() {
        open(nav(56));
        waitFor(() -> shown() == 64);
        cell(ma).performLongClick();
        menu(R.id.menu_rotate);
        waitFor(() -> shown() == 48);
    }

    int shown() {
        var d = ((ImageView) cell(ma).findViewById(R.id.grid_item_image)).getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    @Test
    public void addToNewAlbum() throws Exception {
        var d = row("d.pdf");
        db.insertAlbum("X", null);
        open(nav(56));
        sheet("Select all");
        sheet("Add to album");
        toast(R.string.album_doc_validation_error);
        cell(d).performClick();
        rename("Add to album", "X", R.string.enter_album_name_validation, R.string.abum_exists_provide_different_name);
        waitFor(() -> db.getAlbumMedia("New", 0).size() == 2);
    }

    @Test
    public void album() {
        db.insertAlbum("A", null);
        db.insertAllAlbumMedia(list(ma, mb), "A");
        open(nav(57).putExtra("album_name", "A"));
        var al = g;
        var s = shadowOf(act);
        cell(ma).performLongClick();
        menu(R.id.delete_on_selection);
        waitFor(() -> n() == 1 && db.getAlbumMedia("A", 0).equals(list(mb)) && db.getLocalMedia().size() == 2);
        undo();
        waitFor(() -> n() == 2 && getAlbumCount("A") == 2);
        rename("Rename", "A", R.string.enter_album_name_validation, R.string.album_name_already_exist);
        sheet("Add files");
        var i = s.getNextStartedActivity();
        open(i);
        cell(ma).performClick();
        menu(R.id.item_done);
        waitFor(() -> act.isFinishing() && db.getAlbumMedia("New", 0).equals(list(mb)));
        s.receiveResult(i, 1011, null);
        g = al;
        waitFor(() -> n() == 1);
        sheet("Update cover picture");
        open(i = s.getNextStartedActivity());
        cell(mb).performClick();
        s.receiveResult(i, 10001, shadowOf(act).getResultIntent());
        assertEquals("file://" + mb.getFileId(), getAlbumImage("New"));
    }

    @Test
    public void event() {
        insertEventMedia("E", ma.getFileId());
        open(nav(58).putExtra("event_name", "E"));
        rename("Rename event", "E", R.string.enter_new_event_name_first, R.string.event_name_already_exits);
        sheet("Edit event");
        var e = Robolectric.buildActivity(AddEventActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        ((EditText) e.findViewById(R.id.et_event_name)).setText("Gala");
        e.findViewById(R.id.btn_save_event).performClick();
        assertEquals(list(ma), db.getEventMedia("Gala", 0));
        assertEquals("Gala", shadowOf(e).getResultIntent().getStringExtra("event_name"));
    }

    @Test
    public void pickers() {
        open(nav(64).putExtra("isSendFromP2P", true));
        cell(ma).performClick();
        menu(R.id.item_done);
        assertEquals(list(ma), shadowOf(act).getResultIntent().getParcelableArrayListExtra("selectedMediaList"));
        open(nav(64).putExtra("Navigation", "Albums Fragment"));
        cell(mb).performClick();
        menu(R.id.item_done);
        ok("P");
        waitFor(() -> act.isFinishing() && db.getAlbumMedia("P", 0).equals(list(mb)));
    }
}
