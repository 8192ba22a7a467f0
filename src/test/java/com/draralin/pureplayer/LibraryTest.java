/*
 * Checks the folder library that the app opens with. The first test fills external storage with
 * videos in two folders plus an empty folder, marks one video as last played, and checks that each
 * folder appears once, sorted and coloured. The second test removes the media provider and checks
 * that the library then shows no rows.
 */
package com.draralin.pureplayer;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.pureplayer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

import host.Start;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void launchListsVideoFoldersByBucketNameWithTheLastPlayedInBlue() throws Exception {
        // Two videos in Movies still give a single Movies row; the .mkv checks that that extension
        // also counts as video.
        File played = Fixtures.video("Movies", "b.mp4", 1000);
        Fixtures.video("Movies", "a.mkv", 1000);
        Fixtures.video("Clips", "c.mp4", 1000);
        // A folder with no videos in it gets no row, so only Clips and Movies are counted.
        new File(played.getParentFile().getParentFile(), "Empty").mkdirs();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("VIDEO_PATH", played.getPath()).apply();

        RecyclerView list = Start.launch();

        assertEquals(2, list.getChildCount());
        // Row paths are absolute and end in "/", built here from the storage root that holds both
        // folders.
        String root = played.getParentFile().getParent();
        assertRow(list, 0, "Clips", root + "/Clips/", Color.BLACK);
        assertRow(list, 1, "Movies", root + "/Movies/", Color.BLUE);
    }

    @Test
    public void withoutAMediaStoreTheLibraryIsEmpty() {
        // With no provider registered under "media", the library still opens, just with an empty
        // list.
        ShadowContentResolver.registerProviderInternal("media", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
    }

    /**
     * Both text views are checked for colour, since a last played folder is shown blue in its name
     * and in its path.
     */
    private static void assertRow(RecyclerView list, int index, String folder, String path, int color) {
        TextView textFolder = list.getChildAt(index).findViewById(R.id.textFolder);
        TextView textData = list.getChildAt(index).findViewById(R.id.textData);
        assertEquals(folder, textFolder.getText().toString());
        assertEquals(path, textData.getText().toString());
        assertEquals(color, textFolder.getCurrentTextColor());
        assertEquals(color, textData.getCurrentTextColor());
    }
}
