/*
 * Fills DCIM/Camera with seven zero-filled files, each 100 bytes per character of its name. It
 * then runs navType 50, 51 and 56 loads and compares the sets of returned file names. The test
 * also checks one document row's flag, size and thumbnail URI. It finally deletes a.jpg from disk
 * and reloads list 50 to see that file drop out. Names are compared as sorted sets, so the order
 * of the lists does not matter.
 */
package com.obvoTo.androidapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.obvoTo.androidapp.async.LoadMediaContentAsyncTask;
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

/** The lists of the DCIM scan per navType (50/51/56). */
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
        // f.xyz has an unlisted extension and g.jpg sits in a dot-named subfolder. Neither name
        // appears in any expected set below.
        for (String name : new String[]{"a.jpg", "b.PNG", "c.mp4", "d.pdf", "e.docx", "f.xyz", ".x/g.jpg"}) {
            File f = new File(camera, name);
            // Creates Camera and, for the last name, the .x subfolder inside it.
            f.getParentFile().mkdirs();
            // The length rule sets each size. "e.docx" has 6 characters, so it gets 600 bytes, the
            // size the document row is expected to report.
            Files.write(f.toPath(), new byte[name.length() * 100]);
        }
    }

    private ArrayList<MediaContent> load(int navType) {
        return Await.load(l -> new LoadMediaContentAsyncTask(app, navType, false, l));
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

    @Test
    public void scanListsEachKindAndForgetsDeletedFiles() {
        assertEquals(set("a.jpg", "b.PNG"), names(load(50)));
        assertEquals(set("c.mp4"), names(load(51)));
        ArrayList<MediaContent> all = load(56);
        assertEquals(set("a.jpg", "b.PNG", "c.mp4", "d.pdf", "e.docx"), names(all));
        // Finds the listed entry that equals the row the database holds for e.docx's path. This
        // lets the test read the loaded item's fields.
        MediaContent doc = all.get(all.indexOf(db.getMediaContentById(app, id("e.docx"))));
        assertEquals(32, doc.getContentflagIntegers());
        assertEquals(600, doc.getSize());
        // A document's thumbnail URI is the file URI of its own path.
        assertEquals("file://" + id("e.docx"), doc.getThumbImageUri());

        // Only the file on disk is removed, not its database row. The next load must still leave
        // it out.
        assertTrue(new File(id("a.jpg")).delete());
        assertEquals(set("b.PNG"), names(load(50)));
    }
}
