package com.obvoTo.androidapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.obvoTo.androidapp.async.LoadMediaContentAsyncTask;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The lists per navType: DCIM scan (50/51/56), trash (53/54/55), favourites (62), file ids (68). */
@RunWith(RobolectricTestRunner.class)
public class MediaLoadTest {
    private Application app;
    private DatabaseHandler db;
    private File camera;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        db = Await.freshDb(app);
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        for (String name : new String[]{"a.jpg", "b.PNG", "c.mp4", "d.pdf", "e.docx", "f.xyz", ".x/g.jpg"}) {
            File f = new File(camera, name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[name.length() * 100]);
        }
    }

    private ArrayList<MediaContent> load(int navType) {
        return Await.load(l -> new LoadMediaContentAsyncTask(app, navType, false, l));
    }

    private ArrayList<MediaContent> trash(int sub) {
        return Await.load(l -> new LoadMediaContentAsyncTask(app, 53, sub, false, l));
    }

    private static Set<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    private static Set<String> names(List<MediaContent> list) {
        Set<String> set = new TreeSet<>();
        list.forEach(m -> set.add(m.getFileName()));
        return set;
    }

    private String id(String name) {
        return new File(camera, name).getAbsolutePath();
    }

    private void server(String id, int source, int trash, int fav) {
        MediaContent m = new MediaContent();
        m.setFileId(id);
        m.setFileName(id + ".jpg");
        m.setSource(source);
        m.setIs_trash(trash);
        m.setIs_favourite(fav);
        db.insertOrUpdateMedia(m);
    }

    @Test
    public void scanListsEachKindAndForgetsDeletedFiles() {
        assertEquals(set("a.jpg", "b.PNG"), names(load(50)));
        assertEquals(set("c.mp4"), names(load(51)));
        ArrayList<MediaContent> all = load(56);
        assertEquals(set("a.jpg", "b.PNG", "c.mp4", "d.pdf", "e.docx"), names(all));
        MediaContent doc = all.get(all.indexOf(db.getMediaContentById(app, id("e.docx"))));
        assertEquals(32, doc.getContentflagIntegers());
        assertEquals(600, doc.getSize());
        assertEquals("file://" + id("e.docx"), doc.getThumbImageUri());

        assertTrue(new File(id("a.jpg")).delete());
        assertEquals(set("b.PNG"), names(load(50)));
    }

    @Test
    public void trashIsNarrowedBySourceAndLeftOutOfOtherLists() {
        load(56);
        db.updateMediasTrashStatus(new ArrayList<>(Arrays.asList(id("a.jpg"))), 1);
        server("w1", Constants.MEDIA_SOURCE_WEB, 1, 0);
        server("m1", Constants.MEDIA_SOURCE_MAC, 1, 0);

        assertEquals(set("b.PNG"), names(load(50)));
        assertEquals(set("a.jpg", "w1.jpg", "m1.jpg"), names(trash(0)));
        assertEquals(set("w1.jpg"), names(trash(54)));
        assertEquals(set("m1.jpg"), names(trash(55)));

    }

    @Test
    public void favouritesAreTheLikedUntrashedRows() {
        load(56);
        server("w1", Constants.MEDIA_SOURCE_WEB, 0, 1);
        server("w2", Constants.MEDIA_SOURCE_WEB, 1, 1);
        db.updateMediasFavStatus(new ArrayList<>(Arrays.asList(id("b.PNG"), id("c.mp4"))), 1, "Media");
        db.updateMediaFavStatus(id("c.mp4"), 0);
        assertEquals(set("b.PNG", "w1.jpg"), names(load(62)));
    }

    @Test
    public void fileIdsComeBackInTheirOrder() {
        load(56);
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(id("c.mp4"), "missing", id("a.jpg")));
        ArrayList<MediaContent> list = Await.load(l -> new LoadMediaContentAsyncTask(app, 68, ids, false, l));
        assertEquals(2, list.size());
        assertEquals("c.mp4", list.get(0).getFileName());
        assertEquals("a.jpg", list.get(1).getFileName());
    }
}
