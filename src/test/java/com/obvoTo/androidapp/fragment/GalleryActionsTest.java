/*
 * Opens MediaContentBaseActivity lists by navType intent under Robolectric and works each one
 * through its GalleryRecyclerFragment as a user would. The helpers tap toolbar menu items, tap
 * sheet rows found by their text with synthetic touches, and type into name dialogs. Each check
 * waits on both the grid's state and DatabaseHandler queries. setUp stores two pictures, a.jpg and
 * b.jpg, as database rows and sets arrange-by 0 and thumbnail size 2. workOn replaces the activity
 * and grid fields, so every later helper acts on the list opened last.
 */
package com.obvoTo.androidapp.fragment;

import static com.obvoTo.androidapp.TestSupport.dcim;
import static com.obvoTo.androidapp.TestSupport.getAlbumCount;
import static com.obvoTo.androidapp.TestSupport.getAlbumImage;
import static com.obvoTo.androidapp.TestSupport.grid;
import static com.obvoTo.androidapp.TestSupport.insertEventMedia;
import static com.obvoTo.androidapp.TestSupport.insertTagMedia;
import static com.obvoTo.androidapp.TestSupport.picture;
import static com.obvoTo.androidapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.adapter.MediaContentRecyclerAdapter;
import com.obvoTo.androidapp.eventBus.Events;
import com.obvoTo.androidapp.eventBus.GlobalBus;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.Tags;
import com.obvoTo.androidapp.ui.activity.MediaContentBaseActivity;
import com.obvoTo.androidapp.ui.events.AddEventActivity;
import com.obvoTo.androidapp.utility.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The grid's menus and options sheet as a user works them, checked on the screen and in the database: arrange by
 * and thumbnail size, delete and undo, the trash, likes, rotation, new albums, an album's and an event's changes,
 * and the pickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppSharedPreference preferences = AppSharedPreference.getInstance(app);
    private final DatabaseHandler db = DatabaseHandler.getInstance(app);
    /**
     * Set by workOn; each later helper uses whichever list was opened most recently.
     */
    private MediaContentBaseActivity activity;
    private GalleryRecyclerFragment grid;
    private MediaContent mediaA;
    private MediaContent mediaB;

    @Before
    public void setUp() throws Exception {
        preferences.setArrangeByPref(0);
        preferences.setThumbnailSize(2);
        mediaA = insertMedia("a.jpg");
        mediaB = insertMedia("b.jpg");
    }

    private MediaContent insertMedia(String name) throws Exception {
        MediaContent media = new MediaContent();
        // Only the file id is set: the path that TestSupport.picture returns for a picture in
        // DCIM.
        media.setFileId(picture(dcim(), name).getPath());
        db.insertOrUpdateMedia(media);
        return media;
    }

    /**
     * A mutable list that is compared by equals against lists returned by the database.
     */
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private Intent listIntent(int navType) {
        return new Intent(app, MediaContentBaseActivity.class).putExtra("navType", navType);
    }

    private void open(Intent intent) {
        workOn(Robolectric.buildActivity(MediaContentBaseActivity.class, intent).setup().get());
    }

    /** The steps that follow work on this activity's grid, once it shows its rows. */
    private void workOn(MediaContentBaseActivity listActivity) {
        activity = listActivity;
        grid = grid(activity);
        waitFor(() -> grid.gridRecyclerView.getChildCount() > 0);
    }

    private View cell(MediaContent media) {
        // The adapter counts section headers as items. With arrange-by 0 there is one header ahead
        // of all media, so list index 0 is adapter position 1.
        return grid.gridRecyclerView.getLayoutManager().findViewByPosition(grid.mediaContents.indexOf(media) + 1);
    }

    private int mediaCount() {
        MediaContentRecyclerAdapter adapter = grid.mediaContentRecyclerAdapter;
        // Media items only. For example, two pictures under one header give 3 items minus 1
        // section, which is 2.
        return adapter.getItemCount() - adapter.getSectionCount();
    }

    private void tapMenu(int itemId) {
        grid.onOptionsItemSelected(new RoboMenuItem(itemId));
        waitFor(() -> true);
    }

    private void tapInSheet(String item) {
        tapMenu(R.id.menu_options);
        tapDialogItem(R.id.gridMenuLayoutRecylcerView, item);
    }

    private void tapDialogItem(int listId, String text) {
        // The list inside the dialog opened last; the id selects either the options sheet or its
        // child list.
        ViewGroup dialogList = ShadowDialog.getLatestDialog().findViewById(listId);
        ArrayList<View> found = new ArrayList<>();
        dialogList.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The view that matched the text is taken to be a child of the row that the touch must
        // land on.
        View row = (View) found.get(0).getParent();
        // ACTION_DOWN is 0 and ACTION_UP is 1, so this loop sends a down and then an up at the
        // same spot, which is a tap.
        for (int action = MotionEvent.ACTION_DOWN; action <= MotionEvent.ACTION_UP; action++) {
            // The row's x and y are its position within the list, and they serve as the touch
            // point.
            dialogList.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getX(), row.getY(), 0));
        }
        waitFor(() -> true);
    }

    private void enterName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private void assertToast(int messageId) {
        assertEquals(app.getString(messageId), ShadowToast.getTextOfLatestToast());
    }

    /** An empty name and a taken one are refused with their messages, then the name "New" is given. */
    private void rename(String sheetItem, String takenName, int emptyMessage, int takenMessage) {
        // Each of the three attempts starts from the options sheet again.
        tapInSheet(sheetItem);
        enterName("");
        assertToast(emptyMessage);
        tapInSheet(sheetItem);
        enterName(takenName);
        assertToast(takenMessage);
        tapInSheet(sheetItem);
        enterName("New");
    }

    private void tapUndo() {
        // The undo action of the snackbar the activity is showing.
        activity.findViewById(R.id.snackbar_action).performClick();
    }

    @Test
    public void arrangeByAndThumbnailSizeReachEveryList() {
        ActivityController<MediaContentBaseActivity> background;
        MediaContentBaseActivity shown;
        // Holding the database keeps both lists loading at once.
        synchronized (db) {
            // The first activity is kept only as a controller, so it can later be moved to the
            // background and restarted.
            background = Robolectric.buildActivity(MediaContentBaseActivity.class, listIntent(56)).setup();
            shown = Robolectric.buildActivity(MediaContentBaseActivity.class, listIntent(56)).setup().get();
        }
        GalleryRecyclerFragment backgroundGrid = grid(background.get());
        // An adapter on the first grid means its load has finished.
        waitFor(() -> backgroundGrid.mediaContentRecyclerAdapter != null);
        // Puts the first list in the background before the other one becomes the working grid.
        background.pause().stop();
        workOn(shown);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        tapInSheet("Arrange by");
        // Name arranges by first letter, so a.jpg and b.jpg make two sections.
        tapDialogItem(R.id.childLayoutRecylcerView, "Name");
        tapInSheet("Thumbnail size");
        tapDialogItem(R.id.childLayoutRecylcerView, "Small");
        // Small stores thumbnail size 0 and shows five columns, so the grid width divided by one
        // cell's width is 5.
        waitFor(() -> grid.mediaContentRecyclerAdapter.getSectionCount() == 2
                && grid.gridRecyclerView.getWidth() / cell(mediaA).getWidth() == 5);
        assertEquals(0, preferences.getThumbnailSize());
        // The stopped list also regroups into two sections without being resumed.
        waitFor(() -> backgroundGrid.mediaContentRecyclerAdapter.getSectionCount() == 2);
        // The list underneath keeps its arrangement after the size change when it reloads.
        db.updateMediaFavStatus(mediaA.getFileId(), 1);
        background.restart().resume();
        // The reload after restart is finished once the background grid's dialog is no longer
        // showing.
        waitFor(() -> !backgroundGrid.dialog.isShowing());
        assertEquals(2, backgroundGrid.mediaContentRecyclerAdapter.getSectionCount());
        // An activity-side event stores arrange-by 5 and regroups the shown grid, here into a
        // single section.
        GlobalBus.getBus().post(new Events.SetArrangeByFromActivity(5));
        waitFor(() -> grid.mediaContentRecyclerAdapter.getSectionCount() == 1 && preferences.getArrangeByPref() == 5);
        GlobalBus.getBus().post(new Events.SetArrangeByFromFragment(4));
        // The fragment-side event stores its value at once, so no wait is needed before the check.
        assertEquals(4, preferences.getArrangeByPref());
    }

    @Test
    public void deleteUndoRestoreAndDeleteFromTrash() {
        insertTagMedia("sun", mediaB.getFileId());
        // Tag list 61 for "sun" shows only b.jpg.
        open(listIntent(61).putExtra("tag", new Tags("sun")));
        cell(mediaB).performLongClick();
        tapMenu(R.id.delete_on_selection);
        // Deleting from the tag list empties it and moves b.jpg to the trash.
        waitFor(() -> mediaCount() == 0 && db.getTrashMedia(-1).equals(list(mediaB)));
        tapUndo();
        // Undo takes b.jpg out of the trash and shows it again.
        waitFor(() -> mediaCount() == 1 && db.getTrashMedia(-1).isEmpty());
        // Both pictures join event E, so the next undo must also restore their event links.
        insertEventMedia("E", mediaA.getFileId(), mediaB.getFileId());
        ActivityController<MediaContentBaseActivity> allMedia =
                Robolectric.buildActivity(MediaContentBaseActivity.class, listIntent(56)).setup();
        workOn(allMedia.get());
        cell(mediaA).performLongClick();
        tapMenu(R.id.delete_on_selection);
        waitFor(() -> mediaCount() == 1 && db.getTrashMedia(-1).equals(list(mediaA)));
        tapUndo();
        waitFor(() -> mediaCount() == 2 && db.getEventMedia("E", 0).size() == 2);
        tapInSheet("Select all");
        tapMenu(R.id.delete_on_selection);
        // Once every file is in the trash, the toolbar loses its options item.
        waitFor(() -> db.getTrashMedia(-1).size() == 2
                && allMedia.get().toolbar.getMenu().findItem(R.id.menu_options) == null);
        // Kept so that grid can point back to this list after the trash list has been used.
        GalleryRecyclerFragment allMediaList = grid;
        allMedia.pause().stop();
        // List 53 is the trash, which now holds both pictures.
        open(listIntent(53));
        cell(mediaA).performLongClick();
        tapInSheet("Restore");
        // Restoring a.jpg leaves one item in the trash and makes a.jpg the only local media.
        waitFor(() -> mediaCount() == 1 && db.getLocalMedia().equals(list(mediaA)));
        cell(mediaB).performLongClick();
        tapMenu(R.id.delete_on_selection);
        // Deleting from the trash removes b.jpg completely, including its file on disk.
        waitFor(() -> mediaCount() == 0 && db.getTrashMedia(-1).isEmpty() && !new File(mediaB.getFileId()).exists());
        activity.finish();
        // The list underneath reloads and shows its overflow menu again.
        allMedia.restart().resume();
        grid = allMediaList;
        waitFor(() -> mediaCount() == 1 && allMedia.get().toolbar.getMenu().findItem(R.id.menu_options) != null);
    }

    @Test
    public void selectAllAndLike() {
        open(listIntent(56));
        tapInSheet("Select all");
        // The title counts the selected cells.
        assertEquals("2 selected", "" + activity.mTitle.getText());
        tapMenu(R.id.menu_like);
        // Liking both selected pictures makes two favourites.
        waitFor(() -> db.getFavouriteMedia().size() == 2);
        tapInSheet("Unselect all");
        assertEquals("0 selected", "" + activity.mTitle.getText());
        // List 62 shows the favourites. Liking a.jpg there again leaves only b.jpg, and the list
        // shrinks to match.
        open(listIntent(62));
        cell(mediaA).performLongClick();
        tapMenu(R.id.menu_like);
        waitFor(() -> mediaCount() == 1 && db.getFavouriteMedia().equals(list(mediaB)));
    }

    /** A device's media scanner: it calls back. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Completes each scan at once by reporting the first path with a null URI; other paths are
         * not reported.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener listener) {
            listener.onScanCompleted(paths[0], null);
        }
    }

    @Test
    @Config(shadows = Scanner.class)
    public void rotateTurnsTheShownPicture() throws Exception {
        // A document cell that joins the selection next to a.jpg.
        MediaContent document = insertMedia("d.pdf");
        open(listIntent(56));
        // a.jpg is shown at width 64 before the rotation.
        waitFor(() -> shownWidth() == 64);
        // No picture load may still run when the rotation starts.
        waitFor(this::allPicturesShown);
        cell(mediaA).performLongClick();
        waitFor(() -> true);
        // With selection started, this tap adds the document to it.
        cell(document).performClick();
        tapMenu(R.id.menu_rotate);
        // After rotation, the width of a.jpg's image reads 48.
        waitFor(() -> shownWidth() == 48);
    }

    private int shownWidth() {
        Drawable picture = ((ImageView) cell(mediaA).findViewById(R.id.grid_item_image)).getDrawable();
        // Zero while the cell has no picture yet.
        return picture == null ? 0 : picture.getIntrinsicWidth();
    }

    private boolean allPicturesShown() {
        for (int k = 0; k < grid.gridRecyclerView.getChildCount(); k++) {
            ImageView image = grid.gridRecyclerView.getChildAt(k).findViewById(R.id.grid_item_image);
            // Rows without an image view, such as headers, are skipped.
            if (image != null && image.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void addToNewAlbum() throws Exception {
        MediaContent document = insertMedia("d.pdf");
        // Album X exists, so the taken-name attempt is refused.
        db.insertAlbum("X", null);
        open(listIntent(56));
        tapInSheet("Select all");
        tapInSheet("Add to album");
        // With the document selected, adding to an album is refused with the document message.
        assertToast(R.string.album_doc_validation_error);
        // Tapping the document unselects it, leaving the two pictures selected.
        cell(document).performClick();
        rename("Add to album", "X", R.string.enter_album_name_validation, R.string.abum_exists_provide_different_name);
        // After the refused names, the album "New" is created with both pictures.
        waitFor(() -> db.getAlbumMedia("New", 0).size() == 2);
    }

    @Test
    public void albumRemoveRenameAddFilesAndCover() {
        db.insertAlbum("A", null);
        db.insertAllAlbumMedia(list(mediaA, mediaB), "A");
        // List 57 shows the album named in the extra; this activity stays open while pickers come
        // and go.
        open(listIntent(57).putExtra("album_name", "A"));
        GalleryRecyclerFragment albumGrid = grid;
        ShadowActivity album = shadowOf(activity);
        cell(mediaA).performLongClick();
        tapMenu(R.id.delete_on_selection);
        // Removing from an album leaves both files in local media.
        waitFor(() -> mediaCount() == 1 && db.getAlbumMedia("A", 0).equals(list(mediaB))
                && db.getLocalMedia().size() == 2);
        tapUndo();
        waitFor(() -> mediaCount() == 2 && getAlbumCount("A") == 2);
        // After the refusals, album A is renamed "New".
        rename("Rename", "A", R.string.enter_album_name_validation, R.string.album_name_already_exist);
        tapInSheet("Add files");
        Intent addFiles = album.getNextStartedActivity();
        // The started intent is opened as its own activity to act as the file picker.
        open(addFiles);
        cell(mediaA).performClick();
        cell(mediaB).performClick();
        tapMenu(R.id.item_done);
        // After done with both cells selected, the album still holds two files.
        assertEquals(2, db.getAlbumMedia("New", 0).size());
        cell(mediaB).performClick();
        tapMenu(R.id.item_done);
        // After b.jpg's cell is tapped once more and done is pressed, the album holds only b.jpg
        // and the picker finishes.
        waitFor(() -> activity.isFinishing() && db.getAlbumMedia("New", 0).equals(list(mediaB)));
        // Result code 1011 with no data is handed back to the album, which then reloads to one
        // item.
        album.receiveResult(addFiles, 1011, null);
        grid = albumGrid;
        waitFor(() -> mediaCount() == 1);
        tapInSheet("Update cover picture");
        Intent coverPicker = album.getNextStartedActivity();
        open(coverPicker);
        cell(mediaB).performClick();
        // The cover picker's result intent is handed to the album with request code 10001. The
        // album's image then becomes the file URI of b.jpg.
        album.receiveResult(coverPicker, 10001, shadowOf(activity).getResultIntent());
        assertEquals("file://" + mediaB.getFileId(), getAlbumImage("New"));
    }

    @Test
    public void renameAndEditEvent() {
        insertEventMedia("E", mediaA.getFileId());
        open(listIntent(58).putExtra("event_name", "E"));
        // After the refusals, event E is renamed "New".
        rename("Rename event", "E", R.string.enter_new_event_name_first, R.string.event_name_already_exits);
        tapInSheet("Edit event");
        Intent editEvent = shadowOf(activity).getNextStartedActivity();
        // The edit form is built from the intent that "Edit event" started.
        AddEventActivity eventForm = Robolectric.buildActivity(AddEventActivity.class, editEvent).setup().get();
        ((EditText) eventForm.findViewById(R.id.et_event_name)).setText("Gala");
        eventForm.findViewById(R.id.btn_save_event).performClick();
        // Saving under the name "Gala" moves the event's media to that name.
        assertEquals(list(mediaA), db.getEventMedia("Gala", 0));
        assertEquals("Gala", shadowOf(eventForm).getResultIntent().getStringExtra("event_name"));
    }

    @Test
    public void pickersReturnOrStoreTheChoice() {
        // With isSendFromP2P, the picker returns the chosen media in its result intent.
        open(listIntent(64).putExtra("isSendFromP2P", true));
        cell(mediaA).performClick();
        tapMenu(R.id.item_done);
        assertEquals(list(mediaA), shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedMediaList"));
        // With this Navigation extra, done asks for an album name and stores the choice under it.
        open(listIntent(64).putExtra("Navigation", "Albums Fragment"));
        cell(mediaB).performClick();
        tapMenu(R.id.item_done);
        enterName("P");
        waitFor(() -> activity.isFinishing() && db.getAlbumMedia("P", 0).equals(list(mediaB)));
    }
}
