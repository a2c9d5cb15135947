/*
 * Tests the network side without UI: RefreshWebDirectoryAsync.fetchIntoDb filling the database
 * from MediaServerStub, and AutoSyncLocalImageService uploading local rows to the stub's mac
 * folder. The stub is rooted in a JUnit temporary folder, so put can place files on the server
 * side directly. Constants.BASE_URL is set to the stub's port before each test and cleared after
 * it. Local media come from local, which writes a file and its database row; runAutoSync runs one
 * service pass to completion.
 */
package com.obvoTo.androidapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.obvoTo.androidapp.TestSupport;
import com.obvoTo.androidapp.async.RefreshWebDirectoryAsync;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.service.AutoSyncLocalImageService;
import com.obvoTo.androidapp.utility.DatabaseHandler;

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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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
        // The stub binds a free port; base is derived from getPort so the connections and
        // HttpClient calls reach it.
        server = MediaServerStub.start(data, 0);
        base = "http://localhost:" + server.getPort();
        Constants.BASE_URL = base;
    }

    @After
    public void tearDown() {
        server.stop();
        Constants.BASE_URL = null;
    }

    /**
     * put writes a file of the given size in zero bytes under the server root, creating the folder
     * if needed.
     */
    private File put(String folder, String name, int bytes) throws IOException {
        File dir = new File(data, folder);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    /**
     * A TreeSet sorts the names and merges duplicates, so comparisons ignore row order.
     */
    private Set<String> names(List<MediaContent> rows) {
        Set<String> names = new TreeSet<>();
        for (MediaContent m : rows) {
            names.add(m.getFileName());
        }
        return names;
    }

    @Test
    public void webRefreshDropsGoneFiles() throws IOException {
        put("web/c1", "a.jpg", 10);
        put("web/c1", "b.mp4", 20);
        ConnectionWeb conn = new ConnectionWeb("c1", "Home", base, "home");
        // The first fetch stores a.jpg and b.mp4; removing a.jpg on the server must make the
        // second fetch delete that row.
        assertTrue(RefreshWebDirectoryAsync.fetchIntoDb(app, conn, 59));

        new File(data, "web/c1/a.jpg").delete();
        assertTrue(RefreshWebDirectoryAsync.fetchIntoDb(app, conn, 59));
        assertEquals(Set.of("b.mp4"), names(db.getConnectionMedia("c1", Constants.MEDIA_SOURCE_WEB)));
    }

    @Test
    public void unreachableServerIsReportedAsFailureAndKeepsRows() throws IOException {
        put("web/c1", "a.jpg", 10);
        ConnectionWeb conn = new ConnectionWeb("c1", "Home", base, "home");
        assertTrue(RefreshWebDirectoryAsync.fetchIntoDb(app, conn, 59));
        server.stop();

        // With the stub stopped, fetchIntoDb returns false and the one stored row is kept;
        // getMacImageList returns null instead of throwing.
        assertFalse(RefreshWebDirectoryAsync.fetchIntoDb(app, conn, 59));
        assertEquals(1, db.getConnectionMedia("c1", Constants.MEDIA_SOURCE_WEB).size());
        assertNull(new HttpClient(base).getMacImageList());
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

    /**
     * create runs before startCommand (start id 1). The pass ends when the service calls stopSelf,
     * and that is what the wait polls for.
     */
    private void runAutoSync() {
        ServiceController<AutoSyncLocalImageService> c = Robolectric.buildService(AutoSyncLocalImageService.class);
        AutoSyncLocalImageService service = c.create().get();
        c.startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void autoSyncUploadsEachLocalFileOnce() throws IOException {
        // The auto-upload preference is turned on before any row exists, so the first pass uploads
        // p1 and p2.
        AppSharedPreference.getInstance(app).setAutoUpload(true);
        local("p1.jpg");
        local("p2.jpg");
        runAutoSync();
        File mac = new File(data, "mac");
        assertEquals(new TreeSet<>(Arrays.asList("p1.jpg", "p2.jpg")), new TreeSet<>(Arrays.asList(mac.list())));

        // Emptying the mac folder means only new uploads can show up. If the second pass yields
        // just p3.jpg, p1 and p2 were not sent again, even though the server no longer has them.
        for (File f : mac.listFiles()) {
            f.delete();
        }
        local("p3.jpg");
        runAutoSync();
        assertEquals(Arrays.asList("p3.jpg"), Arrays.asList(mac.list()));
    }
}
