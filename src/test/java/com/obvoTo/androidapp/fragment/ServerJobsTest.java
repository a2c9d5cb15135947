package com.obvoTo.androidapp.fragment;

import static com.obvoTo.androidapp.R.id.*;
import static com.obvoTo.androidapp.TestSupport.*;
import static com.obvoTo.androidapp.constant.Constants.*;
import static com.obvoTo.androidapp.utility.Utility.*;
import static org.junit.Assert.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.Intent;
import android.widget.*;
import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.network.HttpClient;
import com.obvoTo.androidapp.service.AutoSyncLocalImageService;
import com.obvoTo.androidapp.ui.activity.MediaContentBaseActivity;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import mediaserver.MediaServerStub;

/** Server jobs through the grid against the stand-in: G5 (54), G7, G12, G13, G16. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    Application app = RuntimeEnvironment.getApplication();
    DatabaseHandler db;
    MediaServerStub srv;
    File web, mac;

    @Before
    public void up() throws Exception {
        db = DatabaseHandler.getInstance(app);
        srv = MediaServerStub.start(app.getFilesDir(), 0);
        BASE_URL = "http://localhost:" + srv.getPort();
        (web = new File(app.getFilesDir(), "web/c1")).mkdirs();
        mac = new File(app.getFilesDir(), "mac");
        insertConnection(new ConnectionWeb("c1", "W", BASE_URL, "w"), false);
        insertConnection(new ConnectionWeb("m1", "M", BASE_URL, "m"), true);
    }

    @After
    public void down() {
        srv.stop();
        BASE_URL = null;
    }

    GalleryRecyclerFragment open(int nav) {
        var i = new Intent(app, MediaContentBaseActivity.class).putExtra("navType", nav)
                .putExtra("trashSubNavType", nav == 53 ? 54 : 0).putExtra("web_connection_id", nav == 59 ? "c1" : "m1");
        var g = grid(Robolectric.buildActivity(MediaContentBaseActivity.class, i).setup().get());
        waitFor(() -> g.gridRecyclerView.getAdapter() != null);
        return g;
    }

    void menu(GalleryRecyclerFragment g, int... ids) {
        for (int id : ids) g.onOptionsItemSelected(new RoboMenuItem(id));
    }

    int shown(GalleryRecyclerFragment g) {
        var a = g.mediaContentRecyclerAdapter;
        return a.getItemCount() - a.getSectionCount();
    }

    void refresh(GalleryRecyclerFragment g, int n) {
        g.onRefresh(null);
        idleMainLooper(1, SECONDS);
        waitFor(() -> shown(g) == n);
    }

    void put(File dir, String... names) throws Exception {
        for (var n : names) Files.write(new File(dir, n).toPath(), new byte[300]);
    }

    @Test
    public void webAndMacLists() throws Exception {
        for (boolean w : new boolean[]{true, false}) {
            var dir = w ? web : mac;
            put(dir, "a.jpg", "v.mp4");
            var g = open(w ? 59 : 60);
            assertEquals(2, shown(g));
            for (var m : g.mediaContents)
                if (m.getContentflagIntegers() == 1) waitFor(() -> isImageCachedOnDisk(m.getFileId(), app, DOWNLOAD_TYPE_SMALL, w));
            menu(g, item_select, item_download);
            var got = new File(getStorageDir(app, DOWNLOAD_TYPE_ORIGINAL, w));
            waitFor(() -> new File(got, "a.jpg").length() == 300 && new File(got, "v.mp4").exists());
            put(dir, "b.jpg");
            refresh(g, 3);
        }
    }

    @Test
    public void likeAndTrashDelete() throws Exception {
        put(web, "a.jpg", "b.jpg");
        var g = open(59);
        menu(g, item_select, menu_like);
        waitFor(() -> !new HttpClient(BASE_URL + "/speedyfs/list?conn_id=c1").doGet().contains("isFav\":0"));
        menu(g, item_unselect);
        var r = g.gridRecyclerView;
        waitFor(() -> r.getChildCount() > 1);
        r.getChildAt(1).performLongClick();
        menu(g, delete_on_selection);
        waitFor(() -> shown(g) == 1 && db.getTrashMedia(1).size() == 1);
        var gone = db.getTrashMedia(1).get(0).getFileName();
        var t = open(53);
        assertEquals(1, shown(t));
        menu(t, item_select, delete_on_selection);
        waitFor(() -> web.list().length == 1);
        assertNotEquals(gone, web.list()[0]);
        assertEquals(0, shown(t));
    }

    @Test
    public void uploadSelection() throws Exception {
        put(app.getFilesDir(), "big.jpg");
        var big = app.getFilesDir() + "/big.jpg";
        var m = new MediaContent();
        m.setFileId(big);
        m.setOriginal_uri(big);
        m.setSize(101 << 20);
        db.insertOrUpdateMedia(m);
        var g = open(56);
        menu(g, item_select, item_web_server);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.max_size_exceeded_message), "" + msg.getText());
        assertNull(shadowOf(g.getActivity()).getNextStartedActivity());
        put(dcim(), "p.jpg");
        refresh(g, 2);
        menu(g, item_select);
        for (int id : new int[]{item_web_server, item_mac_server}) {
            menu(g, id);
            var i = shadowOf(g.getActivity()).getNextStartedActivity();
            var c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            var up = Robolectric.buildActivity(c, i).setup().get();
            ((ListView) up.findViewById(upload_connection_list)).performItemClick(null, 0, 0);
            TextView st = up.findViewById(upload_status);
            waitFor(() -> app.getString(R.string.upload_success).equals("" + st.getText()));
        }
        var both = Set.of("big.jpg", "p.jpg");
        assertEquals(both, Set.of(web.list()));
        assertEquals(both, Set.of(mac.list()));
    }

    @Test
    public void autoSyncPrompt() throws Exception {
        put(dcim(), "p.jpg");
        var g = open(56);
        var p = AppSharedPreference.getInstance(app);
        g.showSnackBarwithOk(g.gridRecyclerView, "Sync");
        idleMainLooper(7, SECONDS);
        assertFalse(p.isAutoUpload());
        g.showSnackBarwithOk(g.gridRecyclerView, "Sync");
        idleMainLooper();
        g.getActivity().findViewById(snackbar_action).performClick();
        assertTrue(p.isAutoUpload());
        var s = Robolectric.buildService(AutoSyncLocalImageService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(s).isStoppedBySelf());
        assertEquals(Set.of("p.jpg"), Set.of(mac.list()));
    }
}
