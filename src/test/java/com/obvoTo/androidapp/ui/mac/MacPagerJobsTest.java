package com.obvoTo.androidapp.ui.mac;

import static com.obvoTo.androidapp.R.id.*;
import static com.obvoTo.androidapp.TestSupport.*;
import static com.obvoTo.androidapp.constant.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.obvoTo.androidapp.async.RefreshWebDirectoryAsync;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.utility.*;
import java.io.File;
import java.nio.file.Files;
import mediaserver.MediaServerStub;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** Jobs M1-M9: the MAC pager against the server stand-in. */
@org.junit.runner.RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MacPagerJobsTest {
    Application app = RuntimeEnvironment.getApplication();
    DatabaseHandler db = DatabaseHandler.getInstance(app);
    File orig = new File(Utility.getStorageDir(app, DOWNLOAD_TYPE_ORIGINAL, false)), data = app.getFilesDir();
    MediaServerStub srv;
    String base, u;
    DisplayImageDetailsActivity act;
    androidx.viewpager.widget.ViewPager vp;

    @Before
    public void setUp() throws Exception {
        File mac = new File(data, "mac");
        picture(mac, "b.jpg", 0, 300, 200);
        for (String n : "a.jpg c.mp4 d.pdf".split(" ")) picture(mac, n);
        srv = MediaServerStub.start(data, 0);
        base = "http://localhost:" + srv.getPort();
        u = base + "/get-photo/0?photo_id=";
        BASE_URL = null;
        setMACUrlAddress(base);
        setAutoSave(false);
        insertConnection(new ConnectionWeb("m1", "Mac", base, "mac"), true);
    }

    @After
    public void tearDown() {
        srv.stop();
        BASE_URL = null;
    }

    void start(Intent i) {
        act = Robolectric.buildActivity(DisplayImageDetailsActivity.class, i).setup().get();
        waitFor(() -> (vp = act.findViewById(pager)) != null && vp.getChildCount() > 1);
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); }

    View page(int p) {
        for (int i = 0; ; i++) if (vp.getChildAt(i).getLeft() == p * vp.getWidth()) return vp.getChildAt(i);
    }

    static View click(View r, int id) {
        r.findViewById(id).performClick();
        idle();
        return r;
    }

    View click(int id) { return click(act.getWindow().getDecorView(), id); }

    static void post(View r, int a, int b, String s, int button) {
        for (int id : new int[]{a, b}) ((TextView) r.findViewById(id)).setText(s);
        click(r, button);
    }

    static String text(View r, int id) { return "" + ((TextView) r.findViewById(id)).getText(); }

    static String msg() { return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage(); }

    String id(int p) { return restResponse.getImageFile().get(p).getPhoto_id(); }

    boolean has(String s) {
        try { return new String(Files.readAllBytes(new File(data, "state.json").toPath())).contains(s); } catch (Exception e) { return false; }
    }

    int width(int p) {
        var d = ((ImageView) page(p).findViewById(image)).getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    String open(int p, String extra) {
        click(page(p), iv_file_thumb);
        Intent i = shadowOf(act).getNextStartedActivity();
        return i.getComponent().getShortClassName() + i.getStringExtra(extra) + i.getIntExtra("content_flags", 0);
    }

    String list(int p) {
        Adapter a = ((ListView) page(p).findViewById(comment)).getAdapter();
        return a == null ? "" : Utility.getJSONFromObject(a.getItem(0));
    }

    static String pc(String key) { return "{commentList:[{key:" + key + ",ts:7}]}"; }

    @Test
    public void m1m9PagesFromGridViaTappedConnection() throws Exception {
        setMACUrlAddress("http://localhost:1");
        setAutoSave(true);
        var g = new Intent().putExtra("navType", 60).putExtra("web_connection_id", "m1");
        var h = Robolectric.buildActivity(com.obvoTo.androidapp.ui.activity.MediaContentBaseActivity.class, g).setup().get();
        ViewGroup rv = grid(h).getView().findViewById(nav_gallery);
        waitFor(() -> rv.getChildCount() > 4);
        rv.getChildAt(0).performClick();
        Intent n = shadowOf(h).getNextStartedActivity();
        assertEquals(0, n.getIntExtra(DisplayImageDetailsActivity.EXTRA_IMAGE_POSITION, 9));
        picture(orig, "a.jpg", 0, 30, 20);
        start(n);
        waitFor(() -> width(0) == 30 && width(1) == 300 && new File(orig, "b.jpg").exists());
        for (int vis : new int[]{View.GONE, View.VISIBLE}) {
            click(page(0), image);
            assertEquals(vis, act.findViewById(rl_footer).getVisibility());
        }
        vp.setCurrentItem(3, false);
        idle();
        assertEquals(".ui.common.PlayVideosActivity" + u + id(2) + 0, open(2, "Video_url"));
        assertEquals(".ui.common.OpenDocumentsActivity" + u + id(3) + 16, open(3, "doc_url"));
    }

    @Test
    public void m3m2Comments() {
        BASE_URL = base;
        var c = new com.obvoTo.androidapp.network.HttpClient(base);
        restResponse = c.getMacImageList();
        c.addUpdateCommentsToMacServer(id(0), "{comments:[{title:t0,desc:d,ts:5}]}");
        for (int i = 0; i < 2; i++) {
            c.updateComment(pc("srv" + i), id(i));
            db.saveMacPageComments(id(i), pc("db" + i), i == 0 ? "99999999999999" : "1");
        }
        start(new Intent());
        waitFor(() -> list(1).contains("srv1") && db.getMacPageCommentsJson(id(1)).contains("srv1"));
        assertTrue(list(0).contains("db0"));
        View p = click(page(0), add);
        assertTrue(msg().startsWith("Please enter"));
        click(p, refresh);
        waitFor(() -> list(0).contains("srv0"));
        post(click(p, add_comment_box), lableinput, descinput, "n", add);
        waitFor(() -> has("\"n\"") && has("srv0"));
        ListView l = p.findViewById(comment);
        click(l.getAdapter().getView(0, null, l), delete);
        waitFor(() -> !has("srv0"));

        shadowOf(act).clickMenuItem(item_comment);
        ListView pl = act.findViewById(lv);
        waitFor(() -> pl.getCount() == 1);
        View r = click(click(btn_add), btn_submit_comment);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        post(r, et_title, et_desc, "t1", btn_submit_comment);
        waitFor(() -> has("t1") && pl.getCount() == 2);
        pl.performItemClick(null, 0, 0);
        post(r, et_title, et_desc, "e0", btn_submit_comment);
        waitFor(() -> has("e0") && !has("t0"));
        click(pl.getAdapter().getView(0, null, pl), iv_delete_comment);
        waitFor(() -> !has("e0") && db.getLocalPhotosComments(id(0)).size() == 1);
    }

    @Test
    public void m4to8OnSecondPage() throws Exception {
        picture(new File(data, "web/c1"), "w.jpg");
        var w = new ConnectionWeb("c1", "Home", base, "home");
        insertConnection(w, false);
        RefreshWebDirectoryAsync.fetchIntoDb(app, w, 59);
        RefreshWebDirectoryAsync.fetchIntoDb(app, db.getMACConnection("m1"), 60);
        start(new Intent().putExtra(DisplayImageDetailsActivity.EXTRA_IMAGE_POSITION, 1));
        String b = id(1);
        waitFor(() -> new File(orig, "b.jpg").exists());
        shadowOf(act).clickMenuItem(item_get_info);
        View i = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(" : b.jpg : " + u + b + " : 0.00 MB",
                text(i, infoNameTextView) + text(i, infoPhotosTextView) + text(i, infoSizeTextView));
        click(btn_upload);
        var pw = shadowOf(app).getLatestPopupWindow();
        GridView g = pw.getContentView().findViewById(gridView);
        View cell = g.getAdapter().getView(0, null, g);
        assertEquals("Home1", text(cell, grid_text) + text(cell, tv_grid));
        g.performItemClick(null, 0, 0);
        waitFor(() -> msg().equals("Uploaded successfully"));
        assertTrue(new File(data, "web/c1/b.jpg").exists());
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.R.id.button1);
        assertFalse(pw.isShowing());
        click(btn_download);
        waitFor(() -> msg().equals("Image downloaded successfully"));
        click(btn_download);
        assertEquals("File already exist", ShadowToast.getTextOfLatestToast());
        click(btn_fav);
        assertEquals(1, db.getMediaContentById(app, b).getIs_favourite());
        click(btn_delete);
        assertEquals("c.mp4", imageList.getImageFile().get(vp.getCurrentItem()).getFileName());
        assertEquals(1, db.getMediaContentById(app, b).getIs_trash());
    }
}
