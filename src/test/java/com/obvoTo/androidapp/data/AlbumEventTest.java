package com.obvoTo.androidapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;

import com.obvoTo.androidapp.TestSupport;
import com.obvoTo.androidapp.async.LoadInsertAlbumImagesAsyncTask;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Album and event membership, counts and flags. */
@RunWith(RobolectricTestRunner.class)
public class AlbumEventTest {
    private DatabaseHandler db;
    private MediaContent a;
    private MediaContent b;
    private final ArrayList<String> ids = new ArrayList<>(Arrays.asList("/DCIM/a.jpg"));

    @Before
    public void setUp() {
        db = Await.freshDb(RuntimeEnvironment.getApplication());
        a = row("/DCIM/a.jpg");
        b = row("/DCIM/b.jpg");
    }

    private MediaContent row(String path) {
        MediaContent m = new MediaContent();
        m.setFileId(path);
        m.setFileName(path.substring(6));
        m.setThumbImageUri("file://" + path);
        m.setOriginal_uri(path);
        m.setContentflagIntegers(1);
        db.insertOrUpdateMedia(m);
        return m;
    }

    @Test
    public void albumInsertCallsBackOnlyForPickers() {
        for (int nav : new int[]{56, 64, 65}) {
            AtomicInteger calls = new AtomicInteger();
            LoadInsertAlbumImagesAsyncTask task =
                    new LoadInsertAlbumImagesAsyncTask(RuntimeEnvironment.getApplication(), Arrays.asList(a, b, a), nav, calls::incrementAndGet);
            task.addAlbum("T" + nav);
            TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(nav == 56 ? 0 : 1, calls.get());
            assertEquals(2, db.getAlbumMedia("T" + nav, 0).size());
            assertEquals(2, db.getAlbumCount("T" + nav));
            assertEquals(a.getThumbImageUri(), db.getAlbumByName("T" + nav).getAlbumImage());
        }
    }

    @Test
    public void eventMemberReturnsOnlyWhenBothFlagsAreReset() {
        db.insertEventMedia("Party", new ArrayList<>(Arrays.asList(a, b)));
        db.updateMediasTrashStatus(ids, 1);
        db.updateEventImages(ids, 1);
        assertEquals(1, db.getEventMedia("Party", 0).size());
        db.updateMediasTrashStatus(ids, 0);
        assertEquals(1, db.getEventMedia("Party", 0).size());
        db.updateEventImages(ids, 0);
        assertEquals(2, db.getEventMedia("Party", 0).size());
    }

    @Test
    public void albumFollowsMediaTrashAndRenameMovesMembers() {
        db.insertAlbum("X", null);
        db.insertAllAlbumMedia(new ArrayList<>(Arrays.asList(a, b)), "X");
        db.updateMediasTrashStatus(ids, 1);
        assertEquals(1, db.getAlbumMedia("X", 0).size());
        db.updateMediasTrashStatus(ids, 0);
        assertEquals(2, db.getAlbumMedia("X", 0).size());
        db.updateAlbumName(db.getAlbumByName("X"), "Y");
        assertFalse(db.checkIfAlbumNameAlreadyExitst("X"));
        assertEquals(0, db.getAlbumMedia("X", 0).size());
        assertEquals(2, db.getAlbumMedia("Y", 0).size());
    }
}
