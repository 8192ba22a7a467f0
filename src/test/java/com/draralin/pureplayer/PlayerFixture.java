/*
 * Opens the player the way a user does: the library, then the Movies folder, then a video row. It
 * supplies the media side itself, preparing each VideoView with a chosen duration and frame size.
 * setUp writes three 120-second videos into one folder, so the library has a single row and the
 * folder holds a, b and c in that order. Each player opened through play is recorded so tearDown
 * can pause any that are still resumed. The helpers read what the tests check: titles, texts,
 * icons, positions stored in the database, and whether views fit on screen.
 */
package com.draralin.pureplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draralin.pureplayer.activity.VideoActivity;
import com.draralin.pureplayer.activity.VideoPlayerActivity;
import com.draralin.pureplayer.db.DBItem;
import com.draralin.pureplayer.db.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Start;

/** The player as the app opens it: library, folder, video row. The tests do the host's part. */
public abstract class PlayerFixture {
    final List<ActivityController<VideoPlayerActivity>> mPlayers = new ArrayList<>();
    RecyclerView mVideos;
    File mA, mB, mC;

    @Before
    public void setUp() throws Exception {
        mA = Fixtures.video("Movies", "a.mp4", 120000);
        mB = Fixtures.video("Movies", "b.mp4", 120000);
        mC = Fixtures.video("Movies", "c.mp4", 120000);
        // Movies is the only folder, so it is row 0 of the library.
        mVideos = Fixtures.tapRow(Start.launch(), 0, VideoActivity.class).get().findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() {
        // Players a test leaves resumed are paused here, so no screen stays resumed into the next
        // test.
        for (ActivityController<VideoPlayerActivity> player : mPlayers)
            if (player.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                player.pause();
        Glide.tearDown();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    ActivityController<VideoPlayerActivity> play(int row) {
        ActivityController<VideoPlayerActivity> player = Fixtures.tapRow(mVideos, row, VideoPlayerActivity.class);
        mPlayers.add(player);
        return player;
    }

    /** The host's part: the VideoView's media is prepared, with its duration and frame size. */
    static MediaPlayer prepare(VideoPlayerActivity player, int duration, final int width, final int height) throws Exception {
        VideoView videoView = player.findViewById(R.id.videoView);
        String path = shadowOf(videoView).getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer mediaPlayer = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        shadowOf(videoView).setDuration(duration);
        shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        return mediaPlayer;
    }

    static VideoView videoView(VideoPlayerActivity player) {
        return player.findViewById(R.id.videoView);
    }

    static String text(VideoPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    static String title(VideoPlayerActivity player) {
        return ((Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString();
    }

    static int icon(VideoPlayerActivity player, int id) {
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns null when the path has no row, which is how tests show that a finished video forgot
     * its position.
     */
    static Integer storedPosition(String path) {
        Cursor cursor = DBUtils.getDBUtils(context()).select(path, null);
        return cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex(DBItem.TABLE_PLAYTIME)) : null;
    }

    /** Waits for the player's 100 ms ticks, which a thread of its own sends, until the condition holds. */
    static long waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 20 ms and then runs the main looper, so ticks posted from the player's
        // thread get handled; it fails after 6 seconds. The return value is the time waited, so
        // callers can check a minimum delay.
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() - start < 6000);
            Thread.sleep(20);
            Fixtures.idle();
        }
        return System.currentTimeMillis() - start;
    }

    /** Fails unless each view is laid out with a width and lies fully within its window's width. */
    static void assertOnScreen(Activity activity, int... ids) {
        // Runs the looper first so views have their final layout before being measured.
        Fixtures.idle();
        for (int id : ids) {
            View view = activity.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(activity.getResources().getResourceEntryName(id), view.getWidth() > 0 && at[0] >= 0
                    && at[0] + view.getWidth() <= view.getRootView().getWidth());
        }
    }

    /**
     * Sends down, then two moves (halfway and at the end) and then up; equal start and end points
     * send only down and up, a tap. The halfway move lets a drag start its direction before it
     * reaches the end point.
     */
    static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

}
