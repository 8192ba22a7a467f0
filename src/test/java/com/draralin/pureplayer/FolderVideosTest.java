/*
 * Checks the folder screen that opens from a library row. One test covers which videos it lists
 * and how each row is drawn, one covers deleting through a row's menu, and one pins the size and
 * time formats at their edges. Each test writes its own video files with Fixtures before any
 * screen opens, because the screens read the media store only when they are created.
 */
package com.draralin.pureplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draralin.pureplayer.activity.VideoActivity;
import com.draralin.pureplayer.info.DataSize;
import com.draralin.pureplayer.info.DataTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import host.Start;

@RunWith(RobolectricTestRunner.class)
public class FolderVideosTest {

    /**
     * Glide keeps a process-wide instance, so tearing it down after each test keeps image loads
     * from one test out of the next.
     */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Row 1 is Movies only because the library sorts by bucket name and every test here also
     * writes a Clips folder, which sorts first; without it row 1 would not exist.
     */
    private static RecyclerView openMovies() {
        VideoActivity activity = Fixtures.tapRow(Start.launch(), 1, VideoActivity.class).get();
        assertEquals("Movies", activity.getTitle().toString());
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Hidden views read as "-", so a badge that is not shown still takes a slot in the joined
     * string and the row keeps a fixed shape.
     */
    private static String text(RecyclerView list, int row, int id) {
        TextView textView = list.getChildAt(row).findViewById(id);
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : "-";
    }

    @Test
    public void folderRowOpensItsOwnVideosSortedWithDetailsBadgesAndTheLastPlayedInBlue() throws Exception {
        // b is written before a so that the expected order a, b can only come from sorting and not
        // from the order the files were created; 3 * 1024 * 1024 bytes shows as 3.00MB, and
        // 3725000 ms = 1 h 2 min 5 s shows as 01:02:05.
        File b = Fixtures.video("Movies", "b.mp4", 3725000, 3 * 1024 * 1024);
        File a = Fixtures.video("Movies", "a.mp4", 65000, 1536);
        // Subtitle files that sit beside a video share its base name: a gets both an SRT and an
        // SMI badge, b gets SMI only.
        new File(a.getParent(), "a.srt").createNewFile();
        new File(a.getParent(), "a.smi").createNewFile();
        new File(a.getParent(), "b.smi").createNewFile();
        // A video in a subfolder and one in another folder must not appear, because VideoActivity
        // keeps only files whose parent plus "/" equals the folder path exactly.
        Fixtures.video("Movies/Sub", "c.mp4", 1000);
        Fixtures.video("Clips", "d.mp4", 1000);
        // Saving b as the last played path is what makes its title blue and leaves a's black.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("VIDEO_PATH", b.getPath()).apply();

        RecyclerView list = openMovies();

        assertEquals(2, list.getChildCount());
        // 1536 bytes is 1.5 KB, so 1.50KB; 65000 ms is 1 min 5 s, so 01:05.
        assertEquals("a.mp4 1.50KB 01:05 SMI SRT", text(list, 0, R.id.textTitle) + " " + text(list, 0, R.id.textSize)
                + " " + text(list, 0, R.id.textDuration) + " " + text(list, 0, R.id.textSMI) + " " + text(list, 0, R.id.textSRT));
        assertEquals("b.mp4 3.00MB 01:02:05 SMI -", text(list, 1, R.id.textTitle) + " " + text(list, 1, R.id.textSize)
                + " " + text(list, 1, R.id.textDuration) + " " + text(list, 1, R.id.textSMI) + " " + text(list, 1, R.id.textSRT));
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(0).findViewById(R.id.textTitle)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) list.getChildAt(1).findViewById(R.id.textTitle)).getCurrentTextColor());
    }

    /**
     * The delete item is fed straight to the popup's click listener rather than by touching the
     * menu, and the looper is then run so the list lays out again before the caller counts rows.
     */
    private static void delete(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.btnMore).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popupMenu).getOnMenuItemClickListener()
                .onMenuItemClick(popupMenu.getMenu().findItem(R.id.action_delete));
        Fixtures.idle();
    }

    /**
     * Only Movies is opened, so a.mp4 in Clips checks that deleting never reaches into another
     * folder.
     */
    @Test
    public void deleteRemovesFileAndRowOnlyWhenStorageIsWritable() throws Exception {
        File a = Fixtures.video("Clips", "a.mp4", 1000);
        File b = Fixtures.video("Movies", "b.mp4", 1000);
        File c = Fixtures.video("Movies", "c.mp4", 1000);
        RecyclerView list = openMovies();

        // With storage mounted read-only, delete leaves both the file and its row in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        delete(list, 0);
        assertTrue(b.isFile());
        assertEquals(2, list.getChildCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is writable the same action removes b's file and row; c moves up to row 0.
        delete(list, 0);
        assertFalse(b.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("c.mp4", text(list, 0, R.id.textTitle));
        assertTrue(a.isFile() && c.isFile());
    }

    @Test
    public void sizesAndTimesAreFormattedAtTheirBoundaries() {
        // Sizes under 1024 bytes give null rather than a byte string.
        assertEquals(null, new DataSize(1023).getDataSize());
        assertEquals("1.00KB", new DataSize(1024).getDataSize());
        assertEquals("1.00MB", new DataSize(1024 * 1024).getDataSize());
        // 1536 * 1024 * 1024 = 1610612736 still fits in an int, so this checks the GB step without
        // overflow.
        assertEquals("1.50GB", new DataSize(1536 * 1024 * 1024).getDataSize());
        // 3599999 ms falls 1 ms short of an hour; the part second is dropped, giving 59:59 with no
        // hour field.
        assertEquals("59:59", new DataTime().getTime(3599999));
        assertEquals("01:00:00", new DataTime().getTime(3600000));
        // 90001000 ms is 25 h 0 min 1 s; hours keep counting past 24 and do not wrap.
        assertEquals("25:00:01", new DataTime().getTime(90001000));
    }
}
