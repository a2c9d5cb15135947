/*
 * Feeds five fixed items to CreateSectionMediaMapAsync for each arrangement value and flattens the
 * resulting map into "key=name,...;" text. One string comparison then checks both the order of the
 * sections and the order of items within each one. The items differ in first letter, size and
 * date, and one has no date at all. Expected date keys are formatted with the default locale, so
 * they match whatever locale the runner uses.
 */
package com.obvoTo.androidapp.data;

import static org.junit.Assert.assertEquals;

import com.obvoTo.androidapp.TestSupport;
import com.obvoTo.androidapp.async.CreateSectionMediaMapAsync;
import com.obvoTo.androidapp.model.MediaContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Sections per arrangement, in the order of the (already sorted) list. */
@RunWith(RobolectricTestRunner.class)
public class SectionMapTest {
    /**
     * Bytes in one megabyte as 1024 * 1024; for example, 2 * MB is 2097152.
     */
    private static final int MB = 1024 * 1024;

    private static MediaContent item(String name, int size, String date) {
        MediaContent m = new MediaContent();
        m.setFileId(name);
        m.setFileName(name);
        m.setSize(size);
        m.setDate(date);
        return m;
    }

    /**
     * The input order that sections must keep. Avocado.png starts with a capital letter, 1.jpg and
     * _x.jpg start with non-letters, and _x.jpg has a null date. The sizes are 0.5, 2, 6, 20 and 3
     * MB.
     */
    private final ArrayList<MediaContent> list = new ArrayList<>(Arrays.asList(
            item("apple.jpg", MB / 2, "2023-01-05 10:00:00"),
            item("Avocado.png", 2 * MB, "2023-01-05 08:00:00"),
            item("banana.jpg", 6 * MB, "2023-02-10 09:00:00"),
            item("1.jpg", 20 * MB, "2022-12-31 23:00:00"),
            item("_x.jpg", 3 * MB, null)));

    /**
     * The callback out::set stores the map, and the method waits until it is non-null. arrangeBy
     * selects the grouping: 1 name, 2 size, 3 day, 4 month, 5 year, and 0 gives a single section.
     */
    private static Map<String, List<MediaContent>> build(ArrayList<MediaContent> items, int arrangeBy) {
        AtomicReference<Map<String, List<MediaContent>>> out = new AtomicReference<>();
        new CreateSectionMediaMapAsync(RuntimeEnvironment.getApplication(), items, false, out::set)
                .gettingData(arrangeBy);
        TestSupport.waitFor(() -> out.get() != null);
        return out.get();
    }

    /**
     * The map's own iteration order is kept, so each expected string also fixes the order of the
     * sections.
     */
    private static String keyed(Map<String, List<MediaContent>> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<MediaContent>> e : map.entrySet()) {
            sb.append(e.getKey()).append('=');
            for (MediaContent m : e.getValue()) {
                sb.append(m.getFileName()).append(',');
            }
            sb.append(';');
        }
        return sb.toString();
    }

    /**
     * Parses a yyyy-MM-dd date in the US locale and reformats it with pattern in the default
     * locale. For example, "2023-01-05" with "dd MMM yyyy" gives "05 Jan 2023" in an English
     * locale.
     */
    private static String day(String pattern, String date) throws Exception {
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
    }

    @Test
    public void nameGroupsByFirstLetterIgnoringCase() {
        // apple.jpg and Avocado.png share section A. Names that do not start with a letter fall
        // under "#", and that section comes last.
        assertEquals("A=apple.jpg,Avocado.png,;B=banana.jpg,;#=1.jpg,_x.jpg,;", keyed(build(list, 1)));
    }

    @Test
    public void sizeGroupsByBand() {
        // 0.5 MB is below 1 MB, 2 and 3 MB fall in 1 to 5 MB, 6 MB falls in 5 to 10 MB, and 20 MB
        // is above 10 MB. _x.jpg follows Avocado.png because of the input order.
        assertEquals("Below 1 MB=apple.jpg,;1 MB - 5 MB=Avocado.png,_x.jpg,;5 MB - 10 MB=banana.jpg,;"
                + "Above 10 MB=1.jpg,;", keyed(build(list, 2)));
    }

    @Test
    public void dayMonthAndYearGroupByDate() throws Exception {
        // Both 5 January items share one day section regardless of their times. The null date gets
        // the key "Unknown".
        assertEquals(day("dd MMM yyyy", "2023-01-05") + "=apple.jpg,Avocado.png,;" + day("dd MMM yyyy", "2023-02-10")
                + "=banana.jpg,;" + day("dd MMM yyyy", "2022-12-31") + "=1.jpg,;Unknown=_x.jpg,;", keyed(build(list, 3)));
        // Grouping by month gives four sections: January 2023, February 2023, December 2022 and
        // Unknown. January holds the two 5 January items.
        assertEquals(4, build(list, 4).size());
        assertEquals(2, build(list, 4).get(day("MMMM yyyy", "2023-01-01")).size());
        assertEquals("2023=apple.jpg,Avocado.png,banana.jpg,;2022=1.jpg,;Unknown=_x.jpg,;", keyed(build(list, 5)));
    }

    @Test
    public void otherValuesGiveOneSectionAndEmptyListGivesEmptyMap() {
        assertEquals("All=apple.jpg,Avocado.png,banana.jpg,1.jpg,_x.jpg,;", keyed(build(list, 0)));
        // An empty input gives an empty map even for a date arrangement.
        assertEquals(0, build(new ArrayList<>(), 3).size());
    }
}

