/*
 * Drives GalleryRecyclerFragment menu actions against a MediaServerStub rooted in the app's files
 * dir, so the test can read the server's files directly under web/c1 and mac. setUp points the
 * static Constants.BASE_URL at the stub and stores web connection c1 and MAC connection m1, both
 * at that URL. tearDown stops the stub and clears the URL so later test classes don't inherit it.
 * Each test opens MediaContentBaseActivity through openGrid, fires menu items with
 * selectMenuItems, then polls with waitFor until files, database rows or cell counts reach the
 * expected state.
 */
package com.obvoTo.androidapp.fragment;

import static com.obvoTo.androidapp.TestSupport.dcim;
import static com.obvoTo.androidapp.TestSupport.grid;
import static com.obvoTo.androidapp.TestSupport.insertConnection;
import static com.obvoTo.androidapp.TestSupport.waitFor;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.adapter.MediaContentRecyclerAdapter;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.network.HttpClient;
import com.obvoTo.androidapp.service.AutoSyncLocalImageService;
import com.obvoTo.androidapp.ui.activity.MediaContentBaseActivity;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import mediaserver.MediaServerStub;

/**
 * Server jobs through the grid against the server stand-in: web and MAC lists with download and refresh, like,
 * delete to and from the trash, upload of a selection to both servers, and the auto-sync prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHandler db;
    private MediaServerStub server;
    private File webDir;
    private File macDir;

    @Before
    public void setUp() throws Exception {
        db = DatabaseHandler.getInstance(app);
        // Port 0 lets the stub bind a free port, so BASE_URL can only be built from getPort after
        // start returns.
        server = MediaServerStub.start(app.getFilesDir(), 0);
        Constants.BASE_URL = "http://localhost:" + server.getPort();
        // The stub keeps connection c1's web files here; writing into this folder puts files "on
        // the server" without going through the app.
        webDir = new File(app.getFilesDir(), "web/c1");
        webDir.mkdirs();
        macDir = new File(app.getFilesDir(), "mac");
        // The boolean marks the MAC connection: c1 is stored as web (false) and m1 as MAC (true).
        insertConnection(new ConnectionWeb("c1", "W", Constants.BASE_URL, "w"), false);
        insertConnection(new ConnectionWeb("m1", "M", Constants.BASE_URL, "m"), true);
    }

    @After
    public void tearDown() {
        server.stop();
        // BASE_URL is a static field shared across tests, so it is reset here to keep other test
        // classes from seeing this run's port.
        Constants.BASE_URL = null;
    }

    /** Opens the grid of the navType (56 local media, 59 web list of c1, 60 MAC list of m1, 53 web trash). */
    private GalleryRecyclerFragment openGrid(int navType) {
        // Example: openGrid(53) sends trashSubNavType 54 and web_connection_id m1, and
        // openGrid(59) sends 0 and c1. Every navType other than 59 gets m1.
        Intent intent = new Intent(app, MediaContentBaseActivity.class).putExtra("navType", navType)
                .putExtra("trashSubNavType", navType == 53 ? 54 : 0)
                .putExtra("web_connection_id", navType == 59 ? "c1" : "m1");
        MediaContentBaseActivity activity =
                Robolectric.buildActivity(MediaContentBaseActivity.class, intent).setup().get();
        GalleryRecyclerFragment grid = grid(activity);
        // The grid loads asynchronously; callers read mediaContentRecyclerAdapter right away, so
        // the adapter must be bound before this returns.
        waitFor(() -> grid.gridRecyclerView.getAdapter() != null);
        return grid;
    }

    private static void selectMenuItems(GalleryRecyclerFragment grid, int... itemIds) {
        for (int itemId : itemIds) {
            // Each id is delivered as a bare RoboMenuItem in the given order, so R.id.item_select
            // runs before the action that follows it.
            grid.onOptionsItemSelected(new RoboMenuItem(itemId));
        }
    }

    /** The number of media cells, without the section headers. */
    private static int shownCount(GalleryRecyclerFragment grid) {
        MediaContentRecyclerAdapter adapter = grid.mediaContentRecyclerAdapter;
        // Example: two media in one section give getItemCount 3 and getSectionCount 1, so the
        // result is 2.
        return adapter.getItemCount() - adapter.getSectionCount();
    }

    private static void refreshUntilShown(GalleryRecyclerFragment grid, int count) {
        // The refresh posts work to the main looper; idling it for one second runs that work
        // before polling for the new count.
        grid.onRefresh(null);
        idleMainLooper(1, SECONDS);
        waitFor(() -> shownCount(grid) == count);
    }

    private static void writeFiles(File dir, String... names) throws Exception {
        for (String name : names) {
            // Each file is 300 zero bytes; the download check compares a.jpg's length against this
            // 300.
            Files.write(new File(dir, name).toPath(), new byte[300]);
        }
    }

    @Test
    public void webAndMacListsDownloadAndRefresh() throws Exception {
        // The same steps run twice, first for web (navType 59, webDir) and then for MAC (navType
        // 60, macDir).
        for (boolean isWeb : new boolean[]{true, false}) {
            File dir = isWeb ? webDir : macDir;
            writeFiles(dir, "a.jpg", "v.mp4");
            GalleryRecyclerFragment grid = openGrid(isWeb ? 59 : 60);
            assertEquals(2, shownCount(grid));
            for (MediaContent media : grid.mediaContents) {
                // For media with content flag 1, the small-size copy must reach the disk cache
                // before the bulk download starts.
                if (media.getContentflagIntegers() == 1) {
                    waitFor(() -> Utility.isImageCachedOnDisk(media.getFileId(), app,
                            Constants.DOWNLOAD_TYPE_SMALL, isWeb));
                }
            }
            selectMenuItems(grid, R.id.item_select, R.id.item_download);
            File downloads = new File(Utility.getStorageDir(app, Constants.DOWNLOAD_TYPE_ORIGINAL, isWeb));
            // Only a.jpg's full length of 300 bytes is checked, which proves a complete copy;
            // v.mp4 only has to exist.
            waitFor(() -> new File(downloads, "a.jpg").length() == 300 && new File(downloads, "v.mp4").exists());
            writeFiles(dir, "b.jpg");
            // b.jpg appears only on the server, so a refresh has to fetch it and raise the count
            // from 2 to 3.
            refreshUntilShown(grid, 3);
        }
    }

    @Test
    public void likeThenDeleteToTrashAndFromTrash() throws Exception {
        writeFiles(webDir, "a.jpg", "b.jpg");
        GalleryRecyclerFragment grid = openGrid(59);
        // The like goes to every selected file; the stub's list endpoint is polled until no entry
        // still reports isFav 0.
        selectMenuItems(grid, R.id.item_select, R.id.menu_like);
        waitFor(() -> !new HttpClient(Constants.BASE_URL + "/speedyfs/list?conn_id=c1").doGet()
                .contains("isFav\":0"));
        selectMenuItems(grid, R.id.item_unselect);
        RecyclerView recyclerView = grid.gridRecyclerView;
        // The long press below needs a second laid-out child, so the wait asks for more than one.
        waitFor(() -> recyclerView.getChildCount() > 1);
        recyclerView.getChildAt(1).performLongClick();
        // The long press selected just that one cell, so only one file is deleted.
        selectMenuItems(grid, R.id.delete_on_selection);
        // Deletion is done only when the grid shows one cell and getTrashMedia(1) holds one row.
        waitFor(() -> shownCount(grid) == 1 && db.getTrashMedia(1).size() == 1);
        String trashedName = db.getTrashMedia(1).get(0).getFileName();
        GalleryRecyclerFragment trash = openGrid(53);
        assertEquals(1, shownCount(trash));
        // Deleting from the trash view removes the file from the server folder, leaving one file
        // that is not the trashed one.
        selectMenuItems(trash, R.id.item_select, R.id.delete_on_selection);
        waitFor(() -> webDir.list().length == 1);
        assertNotEquals(trashedName, webDir.list()[0]);
        assertEquals(0, shownCount(trash));
    }

    @Test
    public void uploadSelectionToWebAndMacServer() throws Exception {
        // big.jpg is only 300 bytes on disk, but its row claims 101 << 20 = 105,906,176 bytes (101
        // MiB). The upload check reads this stored size, so the max-size dialog appears and no
        // upload activity starts.
        writeFiles(app.getFilesDir(), "big.jpg");
        String bigPath = app.getFilesDir() + "/big.jpg";
        MediaContent bigMedia = new MediaContent();
        bigMedia.setFileId(bigPath);
        bigMedia.setOriginal_uri(bigPath);
        bigMedia.setSize(101 << 20);
        db.insertOrUpdateMedia(bigMedia);
        GalleryRecyclerFragment grid = openGrid(56);
        selectMenuItems(grid, R.id.item_select, R.id.item_web_server);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.max_size_exceeded_message), "" + message.getText());
        assertNull(shadowOf(grid.getActivity()).getNextStartedActivity());
        // p.jpg is added to DCIM after the failed attempt, so the refresh has to show two cells:
        // big.jpg and p.jpg.
        writeFiles(dcim(), "p.jpg");
        refreshUntilShown(grid, 2);
        selectMenuItems(grid, R.id.item_select);
        for (int itemId : new int[]{R.id.item_web_server, R.id.item_mac_server}) {
            selectMenuItems(grid, itemId);
            Intent intent = shadowOf(grid.getActivity()).getNextStartedActivity();
            // The upload activity class is taken from the started intent's component, so the same
            // loop handles both the web and the MAC upload screens.
            Class<? extends Activity> uploadClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity upload = Robolectric.buildActivity(uploadClass, intent).setup().get();
            ListView connections = upload.findViewById(R.id.upload_connection_list);
            // Clicking row 0 picks the first listed connection; the status text reaching
            // upload_success ends the wait.
            connections.performItemClick(null, 0, 0);
            TextView status = upload.findViewById(R.id.upload_status);
            waitFor(() -> app.getString(R.string.upload_success).equals("" + status.getText()));
        }
        Set<String> both = Set.of("big.jpg", "p.jpg");
        assertEquals(both, Set.of(webDir.list()));
        assertEquals(both, Set.of(macDir.list()));
    }

    @Test
    public void autoSyncPromptTurnsOnUpload() throws Exception {
        writeFiles(dcim(), "p.jpg");
        GalleryRecyclerFragment grid = openGrid(56);
        AppSharedPreference preferences = AppSharedPreference.getInstance(app);
        // left alone, the prompt goes away after 6 s and auto upload stays off
        grid.showSnackBarwithOk(grid.gridRecyclerView, "Sync");
        idleMainLooper(7, SECONDS);
        assertFalse(preferences.isAutoUpload());
        grid.showSnackBarwithOk(grid.gridRecyclerView, "Sync");
        idleMainLooper();
        // The action is clicked only after the main looper has idled, so the snackbar is on screen
        // when the click happens.
        grid.getActivity().findViewById(R.id.snackbar_action).performClick();
        assertTrue(preferences.isAutoUpload());
        AutoSyncLocalImageService service = Robolectric
                .buildService(AutoSyncLocalImageService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // stopSelf marks the end of the sync; only p.jpg from DCIM should then be on the MAC side.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(Set.of("p.jpg"), Set.of(macDir.list()));
    }
}
