/*
 * Exercises DisplayImageDetailsActivity, a ViewPager over MAC files, against a MediaServerStub
 * rooted in the app's files dir; setUp puts b.jpg (300 px wide), a.jpg, c.mp4 and d.pdf in its mac
 * folder. setUp also points the MAC URL setting at the stub, turns auto-save off and stores
 * connection m1, but leaves Constants.BASE_URL null; each test sets the static state it needs.
 * startPager launches the activity and waits for more than one page child, and page finds a page
 * by its left offset. click and fillAndSubmit drive views and then idle the main looper.
 * Server-side results are read from the stub's state.json, and tearDown destroys the activity and
 * clears the static fields.
 */
package com.obvoTo.androidapp.ui.mac;

import static com.obvoTo.androidapp.TestSupport.grid;
import static com.obvoTo.androidapp.TestSupport.insertConnection;
import static com.obvoTo.androidapp.TestSupport.picture;
import static com.obvoTo.androidapp.TestSupport.setAutoSave;
import static com.obvoTo.androidapp.TestSupport.setMACUrlAddress;
import static com.obvoTo.androidapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.async.RefreshWebDirectoryAsync;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.network.HttpClient;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mediaserver.MediaServerStub;

/**
 * The MAC pager against the server stand-in: paging from the MAC grid through the tapped connection, page and
 * photo comments, and Get info, upload, download, favourite and delete on the second page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MacPagerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = DatabaseHandler.getInstance(app);
    private final File originalDir = new File(Utility.getStorageDir(app, Constants.DOWNLOAD_TYPE_ORIGINAL, false));
    private final File filesDir = app.getFilesDir();
    private MediaServerStub server;
    private String baseUrl;
    private String photoUrl;
    private ActivityController<DisplayImageDetailsActivity> controller;
    private DisplayImageDetailsActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        File macDir = new File(filesDir, "mac");
        picture(macDir, "b.jpg", 0, 300, 200);
        for (String name : new String[]{"a.jpg", "c.mp4", "d.pdf"}) {
            picture(macDir, name);
        }
        server = MediaServerStub.start(filesDir, 0);
        baseUrl = "http://localhost:" + server.getPort();
        // A page's file URL is this prefix plus its photo id, as the openFile and Get info
        // assertions show.
        photoUrl = baseUrl + "/get-photo/0?photo_id=";
        Constants.BASE_URL = null;
        setMACUrlAddress(baseUrl);
        setAutoSave(false);
        insertConnection(new ConnectionWeb("m1", "Mac", baseUrl, "mac"), true);
    }

    @After
    public void tearDown() {
        // The pager's window goes with it, so late image loads lay out no stale pager in the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        Constants.BASE_URL = null;
        Constants.restResponse = null;
        Constants.imageList = null;
    }

    private void startPager(Intent intent) {
        controller = Robolectric.buildActivity(DisplayImageDetailsActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> {
            // The pager is looked up again on each poll, so a pager added after setup() returns is
            // still found.
            pager = activity.findViewById(R.id.pager);
            return pager != null && pager.getChildCount() > 1;
        });
        idle();
    }

    private static void idle() {
        // Idling one second runs main-looper tasks posted with delays of up to one second, such as
        // dismissals and posted UI updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View page(int position) {
        for (int i = 0; ; i++) {
            View child = pager.getChildAt(i);
            // Pages sit side by side one pager width apart, so position p has left p * width. The
            // child order inside the ViewGroup need not follow positions.
            if (child.getLeft() == position * pager.getWidth()) {
                return child;
            }
        }
    }

    private static View click(View root, int viewId) {
        root.findViewById(viewId).performClick();
        idle();
        return root;
    }

    private View click(int viewId) {
        return click(activity.getWindow().getDecorView(), viewId);
    }

    private static void fillAndSubmit(View root, int titleId, int descriptionId, String text, int buttonId) {
        // Both fields get the same text, then the button is clicked and the looper idled.
        for (int fieldId : new int[]{titleId, descriptionId}) {
            ((TextView) root.findViewById(fieldId)).setText(text);
        }
        click(root, buttonId);
    }

    private static String textOf(View root, int viewId) {
        return "" + ((TextView) root.findViewById(viewId)).getText();
    }

    private static String alertMessage() {
        // Concatenating with "" turns a null message into the text "null" instead of throwing.
        return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    private static String photoId(int position) {
        // Reads the static Constants.restResponse, which the test or the activity must have filled
        // before this is called.
        return Constants.restResponse.getImageFile().get(position).getPhoto_id();
    }

    private boolean savedOnServer(String text) {
        // The stub persists its state to state.json; before the first write, the read fails and
        // counts as not saved.
        try {
            return new String(Files.readAllBytes(new File(filesDir, "state.json").toPath())).contains(text);
        } catch (Exception notWrittenYet) {
            return false;
        }
    }

    private int imageWidth(int position) {
        Drawable drawable = ((ImageView) page(position).findViewById(R.id.image)).getDrawable();
        // Returns 0 while no drawable is set, so waits can poll until the image has loaded.
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    private String openFile(int position, String urlExtra) {
        click(page(position), R.id.iv_file_thumb);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Example: the video page gives ".ui.common.PlayVideosActivity" + photoUrl + its photo id
        // + "0".
        return intent.getComponent().getShortClassName() + intent.getStringExtra(urlExtra)
                + intent.getIntExtra("content_flags", 0);
    }

    private String firstComment(int position) {
        Adapter adapter = ((ListView) page(position).findViewById(R.id.comment)).getAdapter();
        // The first comment is serialized to JSON so the check can look for text in it; the result
        // is "" while the list has no adapter.
        return adapter == null ? "" : Utility.getJSONFromObject(adapter.getItem(0));
    }

    private static String commentsJson(String key) {
        // Example: commentsJson("srv0") gives {commentList:[{key:srv0,ts:7}]}, so every
        // server-side page comment carries timestamp 7.
        return "{commentList:[{key:" + key + ",ts:7}]}";
    }

    @Test
    public void pagesFromMacGridThroughTappedConnection() throws Exception {
        // The MAC URL setting points at an unreachable port, yet the pages load, because the
        // tapped connection m1 carries the stub's URL.
        setMACUrlAddress("http://localhost:1");
        setAutoSave(true);
        Intent gridIntent = new Intent().putExtra("navType", 60).putExtra("web_connection_id", "m1");
        MediaContentBaseActivity gridActivity =
                Robolectric.buildActivity(MediaContentBaseActivity.class, gridIntent).setup().get();
        ViewGroup gallery = grid(gridActivity).getView().findViewById(R.id.nav_gallery);
        waitFor(() -> gallery.getChildCount() > 4);
        gallery.getChildAt(0).performClick();
        Intent pagerIntent = shadowOf(gridActivity).getNextStartedActivity();
        // The default 9 makes the assertion fail if the extra is missing, so the tap must send
        // position 0 explicitly.
        assertEquals(0, pagerIntent.getIntExtra(DisplayImageDetailsActivity.EXTRA_IMAGE_POSITION, 9));
        // a.jpg is already cached (30 px wide); b.jpg (300 px) has to come from the server
        picture(originalDir, "a.jpg", 0, 30, 20);
        startPager(pagerIntent);
        waitFor(() -> imageWidth(0) == 30 && imageWidth(1) == 300 && new File(originalDir, "b.jpg").exists());
        // The first tap on the image hides the footer and the second shows it again.
        for (int footerVisibility : new int[]{View.GONE, View.VISIBLE}) {
            click(page(0), R.id.image);
            assertEquals(footerVisibility, activity.findViewById(R.id.rl_footer).getVisibility());
        }
        // Jumping to page 3 lays out pages 2 and 3, so the video and the document pages can both
        // be tapped.
        pager.setCurrentItem(3, false);
        idle();
        assertEquals(".ui.common.PlayVideosActivity" + photoUrl + photoId(2) + 0, openFile(2, "Video_url"));
        // The intent carries content_flags 0 for the video and 16 for the document.
        assertEquals(".ui.common.OpenDocumentsActivity" + photoUrl + photoId(3) + 16, openFile(3, "doc_url"));
    }

    @Test
    public void pageCommentsAndPhotoComments() {
        Constants.BASE_URL = baseUrl;
        HttpClient client = new HttpClient(baseUrl);
        Constants.restResponse = client.getMacImageList();
        // This stores one photo comment with title t0 on photo 0, which the comment panel shows
        // later.
        client.addUpdateCommentsToMacServer(photoId(0), "{comments:[{title:t0,desc:d,ts:5}]}");
        // the stored page comments are newer than the server's on page 0 and older on page 1
        for (int i = 0; i < 2; i++) {
            client.updateComment(commentsJson("srv" + i), photoId(i));
            // The stored timestamp 99999999999999 beats the server's 7 on page 0, so db0 stays; on
            // page 1 the stored 1 loses, so srv1 replaces it both on screen and in the database.
            db.saveMacPageComments(photoId(i), commentsJson("db" + i), i == 0 ? "99999999999999" : "1");
        }
        startPager(new Intent());
        waitFor(() -> firstComment(1).contains("srv1") && db.getMacPageCommentsJson(photoId(1)).contains("srv1"));
        assertTrue(firstComment(0).contains("db0"));
        View firstPage = page(0);
        click(firstPage, R.id.add);
        // Submitting with empty fields shows an alert starting with "Please enter".
        assertTrue(alertMessage().startsWith("Please enter"));
        // Refresh fetches from the server even though the stored copy is newer, replacing db0 with
        // srv0.
        click(firstPage, R.id.refresh);
        waitFor(() -> firstComment(0).contains("srv0"));
        click(firstPage, R.id.add_comment_box);
        fillAndSubmit(firstPage, R.id.lableinput, R.id.descinput, "n", R.id.add);
        // The new comment "n" is saved on the server next to srv0, so both must be in state.json.
        waitFor(() -> savedOnServer("\"n\"") && savedOnServer("srv0"));
        ListView pageComments = firstPage.findViewById(R.id.comment);
        // The delete button is reached through a row view built from the adapter, and it removes
        // the first row, srv0.
        click(pageComments.getAdapter().getView(0, null, pageComments), R.id.delete);
        waitFor(() -> !savedOnServer("srv0"));

        shadowOf(activity).clickMenuItem(R.id.item_comment);
        ListView photoComments = activity.findViewById(R.id.lv);
        waitFor(() -> photoComments.getCount() == 1);
        View window = click(R.id.btn_add);
        // Submitting the empty form shows a toast and stores nothing.
        click(window, R.id.btn_submit_comment);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        fillAndSubmit(window, R.id.et_title, R.id.et_desc, "t1", R.id.btn_submit_comment);
        waitFor(() -> savedOnServer("t1") && photoComments.getCount() == 2);
        // Tapping row 0 opens it for editing, so submitting e0 replaces t0 instead of adding a
        // comment.
        photoComments.performItemClick(null, 0, 0);
        fillAndSubmit(window, R.id.et_title, R.id.et_desc, "e0", R.id.btn_submit_comment);
        waitFor(() -> savedOnServer("e0") && !savedOnServer("t0"));
        click(photoComments.getAdapter().getView(0, null, photoComments), R.id.iv_delete_comment);
        // After e0 is deleted, one photo comment (t1) remains in the local database.
        waitFor(() -> !savedOnServer("e0") && db.getLocalPhotosComments(photoId(0)).size() == 1);

        // The second page binds its list last; then, with the server gone, a delete and a fetch
        // fail and the stored comments stay.
        ListView secondPageComments = page(1).findViewById(R.id.comment);
        Adapter secondPageAdapter = secondPageComments.getAdapter();
        click(page(1), R.id.refresh);
        waitFor(() -> secondPageComments.getAdapter() != secondPageAdapter);
        server.stop();
        // With the server gone, this delete fails; the wait ends when the progress dialog is no
        // longer showing.
        click(pageComments.getAdapter().getView(0, null, pageComments), R.id.delete);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Adapter panelAdapter = photoComments.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.item_comment);
        // Reopening the panel triggers a fetch; a new adapter means that fetch has finished before
        // the counts are read.
        waitFor(() -> photoComments.getAdapter() != panelAdapter);
        assertEquals(1, photoComments.getCount());
        assertEquals(0, pageComments.getCount());
        // The page list is empty, but the stored JSON for photo 0 still holds "n", so the failed
        // calls did not wipe the database.
        assertTrue(db.getMacPageCommentsJson(photoId(0)).contains("\"n\""));
    }

    @Test
    public void infoUploadDownloadFavouriteAndDeleteOnSecondPage() throws Exception {
        picture(new File(filesDir, "web/c1"), "w.jpg");
        ConnectionWeb webConnection = new ConnectionWeb("c1", "Home", baseUrl, "home");
        insertConnection(webConnection, false);
        // Both connections are fetched into the database first, so the upload popup can list c1
        // and the pager has MAC rows.
        RefreshWebDirectoryAsync.fetchIntoDb(app, webConnection, 59);
        RefreshWebDirectoryAsync.fetchIntoDb(app, db.getMACConnection("m1"), 60);
        // The pager opens on position 1 (b.jpg), whose original must reach originalDir before the
        // info is read.
        startPager(new Intent().putExtra(DisplayImageDetailsActivity.EXTRA_IMAGE_POSITION, 1));
        String secondId = photoId(1);
        waitFor(() -> new File(originalDir, "b.jpg").exists());
        shadowOf(activity).clickMenuItem(R.id.item_get_info);
        View info = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(" : b.jpg : " + photoUrl + secondId + " : 0.00 MB", textOf(info, R.id.infoNameTextView)
                + textOf(info, R.id.infoPhotosTextView) + textOf(info, R.id.infoSizeTextView));
        click(R.id.btn_upload);
        PopupWindow uploadPopup = shadowOf(app).getLatestPopupWindow();
        GridView connections = uploadPopup.getContentView().findViewById(R.id.gridView);
        View cell = connections.getAdapter().getView(0, null, connections);
        assertEquals("Home1", textOf(cell, R.id.grid_text) + textOf(cell, R.id.tv_grid));
        connections.performItemClick(null, 0, 0);
        // The success alert is awaited before checking that b.jpg arrived in the stub's web/c1
        // folder.
        waitFor(() -> alertMessage().equals("Uploaded successfully"));
        assertTrue(new File(filesDir, "web/c1/b.jpg").exists());
        // Pressing the alert's positive button also closes the upload popup.
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.R.id.button1);
        assertFalse(uploadPopup.isShowing());
        // A second upload sends the page swiped to.
        pager.setCurrentItem(0, false);
        // a.jpg is placed in originalDir before the second upload, which sends the page currently
        // shown, not the one the pager opened on.
        picture(originalDir, "a.jpg");
        click(R.id.btn_upload);
        GridView nextConnections = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridView);
        nextConnections.performItemClick(null, 0, 0);
        waitFor(() -> new File(filesDir, "web/c1/a.jpg").exists());
        pager.setCurrentItem(1, false);
        idle();
        click(R.id.btn_download);
        waitFor(() -> alertMessage().equals("Image downloaded successfully"));
        // The second download finds the file already saved and only shows a toast.
        click(R.id.btn_download);
        assertEquals("File already exist", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_fav);
        // The favourite flag is read back from the database row for the second photo.
        assertEquals(1, db.getMediaContentById(app, secondId).getIs_favourite());
        click(R.id.btn_delete);
        // After the delete, the page now current shows c.mp4, and the deleted photo's row is
        // marked as trashed.
        assertEquals("c.mp4", Constants.imageList.getImageFile().get(pager.getCurrentItem()).getFileName());
        assertEquals(1, db.getMediaContentById(app, secondId).getIs_trash());
    }
}
