/*
 * Checks the player when another app hands it a file URI through a VIEW intent rather than from
 * the library. In that mode it plays just that URI: it shows the controls and a back arrow, saves
 * no position and no last played path, and has no list to move on to when a video ends. No file is
 * written at the URI.
 */
package com.draralin.pureplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.draralin.pureplayer.activity.VideoPlayerActivity;
import com.draralin.pureplayer.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OpenFromAnotherAppTest {

    static final Uri CLIP = Uri.fromFile(new File("/storage/Download/clip.mp4"));

    /**
     * setup() takes the activity through create, start and resume, so the player is fully running
     * when this returns.
     */
    static ActivityController<VideoPlayerActivity> view() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(CLIP, "video/mp4");
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    @Test
    public void viewIntentPlaysThatUriAloneAndStoresNothing() {
        ActivityController<VideoPlayerActivity> controller = view();
        VideoPlayerActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPlayer).getVisibility());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals(CLIP.toString(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());

        // Running the whole lifecycle down to destroy is what would normally save the position and
        // the last played path, so the empty table and the unset preference show that nothing was
        // saved.
        controller.pause().stop().destroy();
        Cursor cursor = DBAdapter.getDBAdapter(activity).getReadableDatabase()
                .rawQuery("select * from TB_VIDEO", null);
        assertEquals(0, cursor.getCount());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("VIDEO_PATH", null));
    }

    @Test
    public void withoutAListRepeatAllEndsThereAndOpenSubtitlesLeavesPlaybackOn() {
        // Repeat mode 2 is the all-repeat mode (see PlayerTest), which with a list would jump to
        // the first video; here the same URI stays loaded.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("repeat", 2).apply();
        VideoPlayerActivity activity = view().get();
        VideoView video = activity.findViewById(R.id.videoView);
        video.start();

        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(CLIP.toString(), shadowOf(video).getVideoURIString());

        // Opening subtitles shows no dialog for an outside URI, which the unchanged dialog count
        // shows, and the video keeps playing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_subtitles_open, 0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(video.isPlaying());
    }
}
