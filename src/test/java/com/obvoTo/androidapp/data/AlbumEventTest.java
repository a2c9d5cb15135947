/*
 * Checks, on a freshly created database, that the event and album queries leave out media whose
 * trash or event flag is set, and return them once the flag is reset. Each test seeds two media
 * rows, a and b, then changes flags on a only, so the expected counts move between 1 and 2.
 */
package com.obvoTo.androidapp.data;

import static org.junit.Assert.assertEquals;

import com.obvoTo.androidapp.TestSupport;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Album and event membership and flags. */
@RunWith(RobolectricTestRunner.class)
public class AlbumEventTest {
    private DatabaseHandler db;
    private MediaContent a;
    private MediaContent b;
    /**
     * Holds only a's path, so every flag update touches a and leaves b as the row that stays
     * counted.
     */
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
        // Drops the six characters of "/DCIM/", so "/DCIM/a.jpg" gives the name "a.jpg".
        m.setFileName(path.substring(6));
        m.setThumbImageUri("file://" + path);
        m.setOriginal_uri(path);
        m.setContentflagIntegers(1);
        db.insertOrUpdateMedia(m);
        return m;
    }

    @Test
    public void eventMemberReturnsOnlyWhenBothFlagsAreReset() {
        TestSupport.insertEventMedia("Party", a.getFileId(), b.getFileId());
        db.updateMediasTrashStatus(ids, 1);
        db.updateEventImages(ids, 1);
        assertEquals(1, db.getEventMedia("Party", 0).size());
        db.updateMediasTrashStatus(ids, 0);
        // The test expects a to stay out while its event flag is still 1, so clearing trash alone
        // does not bring it back.
        assertEquals(1, db.getEventMedia("Party", 0).size());
        db.updateEventImages(ids, 0);
        assertEquals(2, db.getEventMedia("Party", 0).size());
    }

    @Test
    public void albumFollowsMediaTrash() {
        db.insertAlbum("X", null);
        db.insertAllAlbumMedia(new ArrayList<>(Arrays.asList(a, b)), "X");
        db.updateMediasTrashStatus(ids, 1);
        assertEquals(1, db.getAlbumMedia("X", 0).size());
        db.updateMediasTrashStatus(ids, 0);
        assertEquals(2, db.getAlbumMedia("X", 0).size());
    }
}
