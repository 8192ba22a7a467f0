/*
 * Checks the player end to end through PlayerFixture. It covers how opening sets the start
 * position and orientation, the play, next, previous, rotate and close buttons, saving and
 * resuming a position, repeat modes at the end of a video, and touch gestures together with the
 * lock. The tests play only three videos, a, b and c, which sit in one folder in that order, and
 * check what the user sees: toolbar title, loaded path, icons and centre text. Positions and
 * settings are read back from the database and the default shared preferences.
 */
package com.draralin.pureplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.draralin.pureplayer.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PlayerFixture {
    /**
     * The controls that must fit on screen in both portrait and landscape.
     */
    static final int[] CONTROLS = {R.id.btnLock, R.id.btnPriv, R.id.btnPlay, R.id.btnNext, R.id.btnSwitch};

    @Test
    public void openingAVideoPlaysItFromTheStartInTheVideosOrientation() throws Exception {
        VideoPlayerActivity player = play(1).get();
        assertEquals("b.mp4", title(player));
        assertEquals(mB.getPath(), shadowOf(videoView(player)).getVideoPath());

        // A 640x360 frame is wider than tall, so the player asks for sensor landscape; the 125000
        // ms duration sets the seek bar maximum and shows as 02:05.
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
        // A 360x640 frame is taller than wide, so the player asks for portrait.
        prepare(player, 120000, 360, 640);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(videoView(player).isPlaying());
        assertOnScreen(player, CONTROLS);
        assertEquals(R.drawable.ic_pause, icon(player, R.id.btnPlay));
        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(videoView(player).isPlaying());
        assertEquals(R.drawable.ic_play, icon(player, R.id.btnPlay));

        // Moving to the next video saves the current position of the one being left, here 30000 ms
        // for b.
        videoView(player).seekTo(30000);
        player.findViewById(R.id.btnNext).performClick();
        assertEquals(Integer.valueOf(30000), storedPosition(mB.getPath()));
        assertEquals("c.mp4", title(player));
        assertEquals(mC.getPath(), shadowOf(videoView(player)).getVideoPath());
        // Next on the last video does nothing: the title stays c.mp4.
        player.findViewById(R.id.btnNext).performClick();
        assertEquals("c.mp4", title(player));
        // Three steps back from c go to b, then to a, and the third stays on a, since the list
        // does not wrap.
        player.findViewById(R.id.btnPriv).performClick();
        player.findViewById(R.id.btnPriv).performClick();
        player.findViewById(R.id.btnPriv).performClick();
        assertEquals("a.mp4", title(player));
        assertEquals(mA.getPath(), shadowOf(videoView(player)).getVideoPath());

        player.findViewById(R.id.btnSwitch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        // Rotating for real takes three steps here: the display rotation, the land qualifier and
        // the configuration change. After them the icon turns to exit full screen and the controls
        // must still fit.
        Display display = ((WindowManager) player.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(player.getResources().getConfiguration());
        assertEquals(R.drawable.ic_fullscreen_exit, icon(player, R.id.btnSwitch));
        assertOnScreen(player, CONTROLS);
        player.findViewById(R.id.btnSwitch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        // The toolbar's home item closes the player.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingStoresThePositionAndReopeningAsksWhereToStartUnlessRemembered() throws Exception {
        ActivityController<VideoPlayerActivity> first = play(0);
        prepare(first.get(), 120000, 0, 0);
        videoView(first.get()).seekTo(45000);
        // Destroying the player saves a as the last played path and 45000 as its position.
        first.pause().stop().destroy();
        assertEquals(mA.getPath(), PreferenceManager.getDefaultSharedPreferences(context()).getString("VIDEO_PATH", null));
        assertEquals(Integer.valueOf(45000), storedPosition(mA.getPath()));

        VideoPlayerActivity second = play(0).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the resume dialog is open, the prepared media stays paused.
        MediaPlayer mediaPlayer = prepare(second, 120000, 0, 0);
        assertFalse(mediaPlayer.isPlaying());
        // The positive answer seeks to the saved 45000 and starts playback.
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
        // The position is still saved on leaving, even though the next opening will not use it.
        mPlayers.get(2).pause().stop().destroy();
        assertEquals(Integer.valueOf(20000), storedPosition(mA.getPath()));

        int dialogs = ShadowDialog.getShownDialogs().size();
        // With the choice remembered, no dialog opens and playback starts near 0 although 20000 is
        // stored.
        VideoPlayerActivity fourth = play(0).get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        mediaPlayer = prepare(fourth, 120000, 0, 0);
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(mediaPlayer.getCurrentPosition() < 1000);

        // Reaching the end removes the stored position for a.
        shadowOf(videoView(fourth)).getOnCompletionListener().onCompletion(mediaPlayer);
        assertNull(storedPosition(mA.getPath()));
    }

    @Test
    public void theEndOfAVideoFollowsTheRepeatMode() throws Exception {
        VideoPlayerActivity player = play(2).get();
        MediaPlayer mediaPlayer = prepare(player, 120000, 0, 0);
        MediaPlayer.OnCompletionListener end = shadowOf(videoView(player)).getOnCompletionListener();
        Toolbar toolbar = player.findViewById(R.id.toolbar);

        // In the starting mode (0), the end of c, the last video, has no next one, so the title
        // stays c.mp4.
        end.onCompletion(mediaPlayer);
        assertEquals("c.mp4", title(player));

        // Repeat one (mode 1) restarts the same video: the paused player is playing again after
        // completion.
        toolbar.getMenu().performIdentifierAction(R.id.action_repeat, 0);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context()).getInt("repeat", 0));
        mediaPlayer.pause();
        end.onCompletion(mediaPlayer);
        assertTrue(mediaPlayer.isPlaying());
        assertEquals("c.mp4", title(player));

        // The two repeat items exclude each other: checking all-repeat unchecks repeat-one.
        toolbar.getMenu().performIdentifierAction(R.id.action_allrepeat, 0);
        assertFalse(toolbar.getMenu().findItem(R.id.action_repeat).isChecked());
        assertTrue(toolbar.getMenu().findItem(R.id.action_allrepeat).isChecked());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context()).getInt("repeat", 0));
        // Mode 2 wraps from the last video, c, round to the first, a.
        end.onCompletion(mediaPlayer);
        assertEquals("a.mp4", title(player));

        // Choosing all-repeat again turns it off, setting mode 0; in that mode the end of a moves
        // on to b and loads b's path.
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
        // The controls hide on their own after play, and no sooner than 2 seconds.
        assertTrue(waitFor(() -> controls.getVisibility() == View.GONE) >= 2000);

        videoView.seekTo(10000);
        // A horizontal drag of half the screen width seeks by 30 s: 10000 + 30000 = 40000. The
        // centre text shows the new time and the change, and playback goes on.
        touch(ui, width / 4f, y, width * 3 / 4f, y);
        assertEquals(40000, videoView.getCurrentPosition());
        assertEquals("00:40\n[+00:30]", text(player, R.id.textCenterTime));
        assertTrue(videoView.isPlaying());
        // Two left drags go 40000 → 10000 → 0; the second stops at 0, so the text shows a change
        // of only 10 s.
        touch(ui, width * 3 / 4f, y, width / 4f, y);
        touch(ui, width * 3 / 4f, y, width / 4f, y);
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals("00:00\n[-00:10]", text(player, R.id.textCenterTime));

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A downward drag on the right half over half the screen height lowers the music volume to
        // 0, and the centre text shows it out of the maximum.
        touch(ui, width * 3 / 4f, y, width * 3 / 4f, y + height / 2f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume 0/" + maxVolume, text(player, R.id.textCenterTime));
        // An upward drag on the left half sets the window brightness, shown as a percentage.
        touch(ui, width / 4f, y + height / 10f, width / 4f, y);
        assertEquals(0.4f, player.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals("Brightness 40", text(player, R.id.textCenterTime));

        // Taps on the centre toggle the controls: the first shows them and the second hides them
        // again.
        touch(ui, width / 2f, y, width / 2f, y);
        waitFor(() -> controls.getVisibility() == View.VISIBLE);
        touch(ui, width / 2f, y, width / 2f, y);
        waitFor(() -> controls.getVisibility() == View.GONE);

        touch(ui, width / 2f, y, width / 2f, y);
        // Locking hides the controls, shows only the unlock button, ignores drags (the position
        // stays 0) and stops back from closing the player.
        player.findViewById(R.id.btnLock).performClick();
        waitFor(() -> unlock.getVisibility() == View.VISIBLE);
        assertOnScreen(player, R.id.btnUnLock);
        assertEquals(View.GONE, controls.getVisibility());
        touch(ui, width / 4f, y, width * 3 / 4f, y);
        assertEquals(0, videoView.getCurrentPosition());
        player.onBackPressed();
        assertFalse(player.isFinishing());

        // Unlocking brings back the controls and gestures, so the same drag now seeks 0 → 30000,
        // and back closes the player.
        unlock.performClick();
        waitFor(() -> controls.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unlock.getVisibility());
        touch(ui, width / 4f, y, width * 3 / 4f, y);
        assertEquals(30000, videoView.getCurrentPosition());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        mPlayers.get(0).pause().stop().destroy();
        // Brightness set by the gesture carries over to the next player opened.
        VideoPlayerActivity next = play(1).get();
        assertEquals(0.4f, next.getWindow().getAttributes().screenBrightness, 0.001);
    }
}
