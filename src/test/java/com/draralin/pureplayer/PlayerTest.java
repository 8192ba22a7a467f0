package com.draralin.pureplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Start;

/** The player as the app opens it: library, folder, video row. The test does the host's part. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final List<ActivityController<VideoPlayerActivity>> mPlayers = new ArrayList<>();
    private RecyclerView mVideos;
    private File mA, mB, mC;

    @Before
    public void setUp() throws Exception {
        mA = Fixtures.video("Movies", "a.mp4", 120000);
        mB = Fixtures.video("Movies", "b.mp4", 120000);
        mC = Fixtures.video("Movies", "c.mp4", 120000);
        mVideos = Fixtures.tapRow(Start.launch(), 0, VideoActivity.class).get().findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() {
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

    static Integer storedPosition(String path) {
        Cursor cursor = DBUtils.getDBUtils(context()).select(path, null);
        return cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex(DBItem.TABLE_PLAYTIME)) : null;
    }

    /** Waits for the player's 100 ms ticks, which a thread of its own sends, until the condition holds. */
    static long waitFor(BooleanSupplier condition) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() - start < 6000);
            Thread.sleep(20);
            Fixtures.idle();
        }
        return System.currentTimeMillis() - start;
    }

    static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void openingAVideoPlaysItFromTheStartInTheVideosOrientation() throws Exception {
        VideoPlayerActivity player = play(1).get();
        assertEquals("b.mp4", title(player));
        assertEquals(mB.getPath(), shadowOf(videoView(player)).getVideoPath());

        MediaPlayer mediaPlayer = prepare(player, 125000, 640, 360);

        assertTrue(mediaPlayer.isPlaying());
        assertEquals(125000, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());
        assertEquals("02:05", text(player, R.id.textDuration));
        assertEquals("00:00", text(player, R.id.textTime));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void controlsPlayPauseStepThroughTheListTurnTheScreenAndClose() throws Exception {
        ActivityController<VideoPlayerActivity> controller = play(1);
        VideoPlayerActivity player = controller.get();
        prepare(player, 120000, 360, 640);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(videoView(player).isPlaying());
        assertEquals(R.drawable.ic_pause, icon(player, R.id.btnPlay));
        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(videoView(player).isPlaying());
        assertEquals(R.drawable.ic_play, icon(player, R.id.btnPlay));

        videoView(player).seekTo(30000);
        player.findViewById(R.id.btnNext).performClick();
        assertEquals(Integer.valueOf(30000), storedPosition(mB.getPath()));
        assertEquals("c.mp4", title(player));
        assertEquals(mC.getPath(), shadowOf(videoView(player)).getVideoPath());
        player.findViewById(R.id.btnNext).performClick();
        assertEquals("c.mp4", title(player));
        player.findViewById(R.id.btnPriv).performClick();
        player.findViewById(R.id.btnPriv).performClick();
        player.findViewById(R.id.btnPriv).performClick();
        assertEquals("a.mp4", title(player));
        assertEquals(mA.getPath(), shadowOf(videoView(player)).getVideoPath());

        player.findViewById(R.id.btnSwitch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        Display display = ((WindowManager) player.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(player.getResources().getConfiguration());
        assertEquals(R.drawable.ic_fullscreen_exit, icon(player, R.id.btnSwitch));
        player.findViewById(R.id.btnSwitch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingStoresThePositionAndReopeningAsksWhereToStartUnlessRemembered() throws Exception {
        ActivityController<VideoPlayerActivity> first = play(0);
        prepare(first.get(), 120000, 0, 0);
        videoView(first.get()).seekTo(45000);
        first.pause().stop().destroy();
        assertEquals(mA.getPath(), PreferenceManager.getDefaultSharedPreferences(context()).getString("VIDEO_PATH", null));
        assertEquals(Integer.valueOf(45000), storedPosition(mA.getPath()));

        VideoPlayerActivity second = play(0).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MediaPlayer mediaPlayer = prepare(second, 120000, 0, 0);
        assertFalse(mediaPlayer.isPlaying());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        assertEquals(45000, videoView(second).getCurrentPosition());
        assertTrue(videoView(second).isPlaying());
        mPlayers.get(1).pause().stop().destroy();

        VideoPlayerActivity third = play(0).get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        prepare(third, 120000, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Fixtures.idle();
        assertEquals(0, videoView(third).getCurrentPosition());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context()).getInt("resumeCheck", 2));
        videoView(third).seekTo(20000);
        mPlayers.get(2).pause().stop().destroy();
        assertEquals(Integer.valueOf(20000), storedPosition(mA.getPath()));

        int dialogs = ShadowDialog.getShownDialogs().size();
        VideoPlayerActivity fourth = play(0).get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        mediaPlayer = prepare(fourth, 120000, 0, 0);
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(mediaPlayer.getCurrentPosition() < 1000);

        shadowOf(videoView(fourth)).getOnCompletionListener().onCompletion(mediaPlayer);
        assertNull(storedPosition(mA.getPath()));
    }

    @Test
    public void theEndOfAVideoFollowsTheRepeatMode() throws Exception {
        VideoPlayerActivity player = play(2).get();
        MediaPlayer mediaPlayer = prepare(player, 120000, 0, 0);
        MediaPlayer.OnCompletionListener end = shadowOf(videoView(player)).getOnCompletionListener();
        Toolbar toolbar = player.findViewById(R.id.toolbar);

        end.onCompletion(mediaPlayer);
        assertEquals("c.mp4", title(player));

        toolbar.getMenu().performIdentifierAction(R.id.action_repeat, 0);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context()).getInt("repeat", 0));
        mediaPlayer.pause();
        end.onCompletion(mediaPlayer);
        assertTrue(mediaPlayer.isPlaying());
        assertEquals("c.mp4", title(player));

        toolbar.getMenu().performIdentifierAction(R.id.action_allrepeat, 0);
        assertFalse(toolbar.getMenu().findItem(R.id.action_repeat).isChecked());
        assertTrue(toolbar.getMenu().findItem(R.id.action_allrepeat).isChecked());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context()).getInt("repeat", 0));
        end.onCompletion(mediaPlayer);
        assertEquals("a.mp4", title(player));

        toolbar.getMenu().performIdentifierAction(R.id.action_allrepeat, 0);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context()).getInt("repeat", 2));
        end.onCompletion(mediaPlayer);
        assertEquals("b.mp4", title(player));
        assertEquals(mB.getPath(), shadowOf(videoView(player)).getVideoPath());
    }

    @Test
    public void gesturesSeekSetVolumeAndBrightnessToggleControlsAndLockBlocksThem() throws Exception {
        VideoPlayerActivity player = play(0).get();
        prepare(player, 120000, 0, 0);
        View ui = player.findViewById(R.id.layoutUi);
        View controls = player.findViewById(R.id.layoutPlayer);
        View unlock = player.findViewById(R.id.btnUnLock);
        VideoView videoView = videoView(player);
        int width = player.getResources().getDisplayMetrics().widthPixels;
        int height = player.getResources().getDisplayMetrics().heightPixels;
        float y = 150;

        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(waitFor(() -> controls.getVisibility() == View.GONE) >= 2000);

        videoView.seekTo(10000);
        touch(ui, width / 4f, y, width * 3 / 4f, y);
        assertEquals(40000, videoView.getCurrentPosition());
        assertEquals("00:40\n[+00:30]", text(player, R.id.textCenterTime));
        assertTrue(videoView.isPlaying());
        touch(ui, width * 3 / 4f, y, width / 4f, y);
        touch(ui, width * 3 / 4f, y, width / 4f, y);
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals("00:00\n[-00:10]", text(player, R.id.textCenterTime));

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        touch(ui, width * 3 / 4f, y, width * 3 / 4f, y + height / 2f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume 0/" + maxVolume, text(player, R.id.textCenterTime));
        touch(ui, width / 4f, y + height / 10f, width / 4f, y);
        assertEquals(0.4f, player.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals("Brightness 40", text(player, R.id.textCenterTime));

        touch(ui, width / 2f, y, width / 2f, y);
        waitFor(() -> controls.getVisibility() == View.VISIBLE);
        touch(ui, width / 2f, y, width / 2f, y);
        waitFor(() -> controls.getVisibility() == View.GONE);

        touch(ui, width / 2f, y, width / 2f, y);
        player.findViewById(R.id.btnLock).performClick();
        waitFor(() -> unlock.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controls.getVisibility());
        touch(ui, width / 4f, y, width * 3 / 4f, y);
        assertEquals(0, videoView.getCurrentPosition());
        player.onBackPressed();
        assertFalse(player.isFinishing());

        unlock.performClick();
        waitFor(() -> controls.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unlock.getVisibility());
        touch(ui, width / 4f, y, width * 3 / 4f, y);
        assertEquals(30000, videoView.getCurrentPosition());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        mPlayers.get(0).pause().stop().destroy();
        VideoPlayerActivity next = play(1).get();
        assertEquals(0.4f, next.getWindow().getAttributes().screenBrightness, 0.001);
    }
}
