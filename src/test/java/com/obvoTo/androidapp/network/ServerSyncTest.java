package com.obvoTo.androidapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.obvoTo.androidapp.TestSupport;
import com.obvoTo.androidapp.async.RefreshWebDirectoryAsync;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.comments.Comment;
import com.obvoTo.androidapp.model.comments.MacCommentsDataClass;
import com.obvoTo.androidapp.model.common.KeyValuePair;
import com.obvoTo.androidapp.model.mac.Comments;
import com.obvoTo.androidapp.model.mac.RestResponse;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.service.AutoSyncLocalImageService;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import mediaserver.MediaServerStub;

/** The app's server side against the stand-in server (started in-process on a free port). */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DatabaseHandler db;
    private MediaServerStub server;
    private File data;
    private String base;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("obvoTo.db");
        db = DatabaseHandler.getInstance(app);
        data = tmp.newFolder("server");
        server = MediaServerStub.start(data, 0);
        base = "http://localhost:" + server.getPort();
        Constants.BASE_URL = base;
        Constants.restResponse = null;
        Constants.imageList = null;
    }

    @After
    public void tearDown() {
        server.stop();
        Constants.BASE_URL = null;
    }

    private File put(String folder, String name, int bytes) throws IOException {
        File dir = new File(data, folder);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    private Set<String> names(List<MediaContent> rows) {
        Set<String> names = new TreeSet<>();
        for (MediaContent m : rows) {
            names.add(m.getFileName());
        }
        return names;
    }

    private RestResponse macList() {
        RestResponse list = new HttpClient(base).getMacImageList();
        Constants.restResponse = list;
        Constants.imageList = list;
        return list;
    }

    @Test
    public void webRefreshAddsNewAndDropsGoneFiles() throws IOException {
        put("web/c1", "a.jpg", 10);
        put("web/c1", "b.mp4", 20);
        ConnectionWeb conn = new ConnectionWeb("c1", "Home", base, "home");

        assertTrue(RefreshWebDirectoryAsync.fetchIntoDb(app, conn, 59));
        assertEquals(new TreeSet<>(Arrays.asList("a.jpg", "b.mp4")),
                names(db.getConnectionMedia("c1", Constants.MEDIA_SOURCE_WEB)));

        new File(data, "web/c1/a.jpg").delete();
        put("web/c1", "c.pdf", 30);
        assertTrue(RefreshWebDirectoryAsync.fetchIntoDb(app, conn, 59));
        List<MediaContent> rows = db.getConnectionMedia("c1", Constants.MEDIA_SOURCE_WEB);
        assertEquals(new TreeSet<>(Arrays.asList("b.mp4", "c.pdf")), names(rows));
        for (MediaContent m : rows) {
            assertTrue(m.getThumbImageUri().contains("speedyfs"));
            assertEquals(m.getFileName().endsWith(".pdf") ? 16 : 4, m.getContentflagIntegers());
        }
    }

    @Test
    public void macRefreshStoresRowsAndSetsTheSharedImageList() throws IOException {
        put("mac", "x.jpg", 10);
        put("mac", "y.png", 10);
        assertTrue(RefreshWebDirectoryAsync.fetchIntoDb(app, new ConnectionWeb("m1", "Mac", base, "mac"), 60));

        List<MediaContent> rows = db.getConnectionMedia("m1", Constants.MEDIA_SOURCE_MAC);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).getThumbImageUri().contains("get-photo"));
        assertSame(Constants.restResponse, Constants.imageList);
        assertEquals(2, Constants.restResponse.getImageFile().size());
    }

    @Test
    public void unreachableServerIsReportedAsFailureAndKeepsRows() throws IOException {
        put("web/c1", "a.jpg", 10);
        ConnectionWeb conn = new ConnectionWeb("c1", "Home", base, "home");
        assertTrue(RefreshWebDirectoryAsync.fetchIntoDb(app, conn, 59));
        server.stop();

        assertFalse(RefreshWebDirectoryAsync.fetchIntoDb(app, conn, 59));
        assertEquals(1, db.getConnectionMedia("c1", Constants.MEDIA_SOURCE_WEB).size());
        assertNull(new HttpClient(base).getMacImageList());
        try {
            HttpClient upload = new HttpClient(base + "/speedyfs/upload?conn_id=c1");
            upload.connectForMultipart();
            upload.addFilePart("file", "a.jpg", new byte[10]);
            upload.finishMultipart();
            assertNull(upload.getResponse());
        } catch (IOException expected) {
            // a refused connection is the other accepted way to fail
        }
    }

    private MediaContent local(String name) throws IOException {
        File f = new File(tmp.getRoot(), "phone/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[100]);
        MediaContent m = new MediaContent();
        m.setFileId(f.getAbsolutePath());
        m.setFileName(name);
        m.setSize(100);
        m.setDate("2024-01-02 03:04:05");
        m.setThumbImageUri("file://" + f.getAbsolutePath());
        m.setOriginal_uri(f.getAbsolutePath());
        m.setContentflagIntegers(1);
        m.setSource(Constants.MEDIA_SOURCE_LOCAL);
        db.insertOrUpdateMedia(m);
        return m;
    }

    private void runAutoSync() {
        ServiceController<AutoSyncLocalImageService> c = Robolectric.buildService(AutoSyncLocalImageService.class);
        AutoSyncLocalImageService service = c.create().get();
        c.startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void autoSyncUploadsEachLocalFileOnce() throws IOException {
        AppSharedPreference.getInstance(app).setAutoUpload(true);
        local("p1.jpg");
        local("p2.jpg");
        runAutoSync();
        File mac = new File(data, "mac");
        assertEquals(new TreeSet<>(Arrays.asList("p1.jpg", "p2.jpg")), new TreeSet<>(Arrays.asList(mac.list())));

        for (File f : mac.listFiles()) {
            f.delete();
        }
        local("p3.jpg");
        runAutoSync();
        assertEquals(Arrays.asList("p3.jpg"), Arrays.asList(mac.list()));
    }

    private Comments pageComments(String... keysAndTs) {
        List<KeyValuePair> list = new ArrayList<>();
        for (int i = 0; i < keysAndTs.length; i += 2) {
            KeyValuePair kv = new KeyValuePair();
            kv.setKey(keysAndTs[i]);
            kv.setValue("text " + keysAndTs[i]);
            kv.setTs(keysAndTs[i + 1]);
            list.add(kv);
        }
        Comments c = new Comments();
        c.setCommentList(list);
        return c;
    }

    @Test
    public void pageCommentsAreReplacedWholeAndDeletedByTs() throws IOException {
        put("mac", "x.jpg", 10);
        String id = macList().getImageFile().get(0).getPhoto_id();
        assertNull(Constants.restResponse.getImageFile().get(0).getTimestamp());

        HttpClient client = new HttpClient("");
        client.updateComment(Utility.getJSONFromObject(pageComments("old", "1")), id);
        Comments stored = client.updateComment(Utility.getJSONFromObject(pageComments("a", "10", "b", "20")), id);
        assertEquals(2, stored.getCommentList().size());
        assertNotNull(macList().getImageFile().get(0).getTimestamp());

        Comments left = client.deleteComment("10", id);
        assertEquals(1, left.getCommentList().size());
        assertEquals("20", left.getCommentList().get(0).getTs());
        assertEquals("b", client.downloadComments(0).getCommentList().get(0).getKey());
        assertNull(client.updateComment(Utility.getJSONFromObject(pageComments("a", "1")), "no-such-photo"));
    }

    private String oneComment(String ts, String title) {
        Comment c = new Comment();
        c.setTs(ts);
        c.setTitle(title);
        c.setDesc("desc " + title);
        MacCommentsDataClass m = new MacCommentsDataClass();
        m.setComments(new ArrayList<>(Arrays.asList(c)));
        return Utility.getJSONFromObject(m);
    }

    @Test
    public void panelCommentIsAddedOrUpdatedByItsTs() throws IOException {
        put("mac", "x.jpg", 10);
        String id = macList().getImageFile().get(0).getPhoto_id();
        HttpClient client = new HttpClient(base);

        client.addUpdateCommentsToMacServer(id, oneComment("100", "first"));
        MacCommentsDataClass after = client.addUpdateCommentsToMacServer(id, oneComment("100", "edited"));
        assertEquals(1, after.getComments().size());
        assertEquals("edited", after.getComments().get(0).getTitle());

        assertEquals(2, client.addUpdateCommentsToMacServer(id, oneComment("200", "second")).getComments().size());
        client.deleteCommentsToMacServer(id, "100");
        MacCommentsDataClass fetched = client.fetchCommentsFromMacServer(id);
        assertEquals(1, fetched.getComments().size());
        assertEquals("200", fetched.getComments().get(0).getTs());
    }

    @Test
    public void smallRenditionsAreDownscaledIntoTheSmallCache() throws IOException {
        File big = new File(new File(data, "mac"), "big.jpg");
        big.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", big);
        assertTrue(RefreshWebDirectoryAsync.fetchIntoDb(app, new ConnectionWeb("m1", "Mac", base, "mac"), 60));
        List<MediaContent> rows = db.getConnectionMedia("m1", Constants.MEDIA_SOURCE_MAC);

        Utility.sendBatchRequestMacMedia(Constants.DOWNLOAD_TYPE_SMALL, 0, 400, rows, app, true);
        File cached = new File(Utility.getStorageDir(app, Constants.DOWNLOAD_TYPE_SMALL, false) + rows.get(0).getFileId());
        TestSupport.waitFor(cached::exists);
        BufferedImage small = ImageIO.read(cached);
        assertEquals(200, Math.max(small.getWidth(), small.getHeight()));
    }
}
