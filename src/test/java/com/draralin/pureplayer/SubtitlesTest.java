/*
 * Robolectric tests of the player's subtitles: sidecar SRT and SMI files found next to a video,
 * the sync, size and off actions in the toolbar menu, the file-browser dialog that picks a
 * subtitle file, and the parser's output for both formats and for two charsets. Each test writes
 * its subtitle files with write beside the fixture videos mA and mB before play starts the player.
 * The helpers then drive the player: shownAt seeks and reads the rendered cue, enabled and
 * countTrue check the three subtitle menu items, and rows and tap work the browser's list.
 */
package com.draralin.pureplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.draralin.pureplayer.activity.VideoPlayerActivity;
import com.draralin.pureplayer.info.SubTitles;
import com.draralin.pureplayer.info.SubTitlesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest extends PlayerFixture {
    /**
     * Two cues, at 1000 ms and 3000 ms. The parser test below expects the blank separator line
     * kept in the first cue's text.
     */
    static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nFirst\n\n2\n00:00:03,000 --> 00:00:04,000\nSecond\n";
    /**
     * Three SYNC cues, at 1000, 3000 and 5000 ms. The second mixes a font colour written without
     * '#' with a br tag, and the third holds only &nbsp;.
     */
    static final String SMI = "<SAMI>\n<BODY>\n<SYNC Start=1000><P Class=KRCC>Hello\n"
            + "<SYNC Start=3000><P Class=KRCC>\n<font color=\"ff0000\">Red</font>\n<br>line\n"
            + "<SYNC Start=5000><P Class=KRCC>&nbsp;\n</BODY>\n";

    /**
     * Encodes the text in the given charset, so a test can hand the parser EUC-KR bytes as well as
     * UTF-8. An existing file of that name is overwritten.
     */
    static File write(File folder, String name, String text, Charset charset) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes(charset));
        return file;
    }

    /**
     * The "?" sentinel is replaced only when the player writes the view after the seek, so a cue
     * left over from before the seek cannot pass. trim drops the trailing newlines that SRT cues
     * keep.
     */
    static String shownAt(VideoPlayerActivity player, int position) throws Exception {
        videoView(player).seekTo(position);
        TextView subtitles = player.findViewById(R.id.textSubtitles);
        subtitles.setText("?");
        waitFor(() -> !subtitles.getText().toString().equals("?"));
        return subtitles.getText().toString().trim();
    }

    /**
     * The order is sync, size, off; tests index [0] and [1] as sync and size.
     */
    static boolean[] enabled(VideoPlayerActivity player) {
        Menu menu = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
        return new boolean[]{menu.findItem(R.id.action_sync).isEnabled(), menu.findItem(R.id.action_size).isEnabled(),
                menu.findItem(R.id.action_subtitiles_off).isEnabled()};
    }

    @Test
    public void sidecarSubtitlesFollowThePositionAndEnableTheirMenuItems() throws Exception {
        // With both a.srt and a.smi beside the first video, the assertions below expect the SRT
        // cues ("First", not "Hello").
        write(mA.getParentFile(), "a.srt", SRT, StandardCharsets.UTF_8);
        write(mA.getParentFile(), "a.smi", SMI, StandardCharsets.UTF_8);
        write(mB.getParentFile(), "b.smi", SMI, StandardCharsets.UTF_8);
        VideoPlayerActivity player = play(0).get();
        prepare(player, 120000, 0, 0);
        assertEquals(3, countTrue(enabled(player)));
        // 1500 ms falls after the 1000 ms cue and before the 3000 ms one.
        assertEquals("First", shownAt(player, 1500));
        assertEquals("Second", shownAt(player, 3500));

        // The second video has only b.smi, so the SMI cues are shown.
        player.findViewById(R.id.btnNext).performClick();
        prepare(player, 120000, 0, 0);
        assertEquals("Hello", shownAt(player, 1500));
        // The br tag becomes a line break and the font tag leaves only its text.
        assertEquals("Red\nline", shownAt(player, 3500));
        assertEquals(3, countTrue(enabled(player)));

        // No subtitle file is written for the next item, so all three menu items are disabled and
        // the view is emptied.
        player.findViewById(R.id.btnNext).performClick();
        assertEquals(0, countTrue(enabled(player)));
        assertEquals("", text(player, R.id.textSubtitles));
    }

    /**
     * Returns 3 when every item from enabled is on.
     */
    static int countTrue(boolean[] values) {
        int count = 0;
        for (boolean value : values)
            count += value ? 1 : 0;
        return count;
    }

    @Test
    public void syncShiftsEveryCueSizeIsStoredAndSubtitlesTurnOff() throws Exception {
        write(mA.getParentFile(), "a.srt", SRT, StandardCharsets.UTF_8);
        VideoPlayerActivity player = play(0).get();
        prepare(player, 120000, 0, 0);
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_sync, 0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.layoutSync).getVisibility());
        assertOnScreen(player, R.id.btnMinus, R.id.editSubtitlesSync, R.id.btnPlus, R.id.btnCancel);

        // Five clicks give 0.5, so each click adds 0.1 s.
        for (int i = 0; i < 5; i++)
            player.findViewById(R.id.btnPlus).performClick();
        EditText sync = player.findViewById(R.id.editSubtitlesSync);
        assertEquals("0.5", sync.getText().toString());
        // A +0.5 s offset moves the "Second" cue from 3000 to 3500 ms, so "First" is still shown
        // at 3200.
        assertEquals("First", shownAt(player, 3200));
        sync.setText("x");
        // A non-numeric entry keeps the last valid offset: at 3300 ms, "Second" still waits until
        // 3500.
        assertEquals("First", shownAt(player, 3300));
        sync.setText("-1");
        // -1 s moves "Second" to 2000 ms, so it is shown at 3300.
        assertEquals("Second", shownAt(player, 3300));
        player.findViewById(R.id.btnMinus).performClick();
        // Minus subtracts the same 0.1 step from the typed value: -1 becomes -1.1.
        assertEquals("-1.1", sync.getText().toString());

        // Opening the size controls hides the sync bar.
        toolbar.getMenu().performIdentifierAction(R.id.action_size, 0);
        assertEquals(View.GONE, player.findViewById(R.id.layoutSync).getVisibility());
        assertOnScreen(player, R.id.seekBarSub, R.id.textSubSize, R.id.btnSubCancel);
        SeekBar size = player.findViewById(R.id.seekBarSub);
        // Calls the listener directly with 30 and then 9. The assertions below show that 9 leaves
        // the size at 30.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 30, true);
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 9, true);
        TextView subtitles = player.findViewById(R.id.textSubtitles);
        // Dividing the pixel size by scaledDensity gives the size in sp.
        assertEquals(30f, subtitles.getTextSize() / player.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals("30", text(player, R.id.textSubSize));
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(context()).getInt("SUBTITLES_SIZE", 0));

        // The off action toggles: the first call hides the view and disables sync and size, and
        // the second restores the view and all three items.
        toolbar.getMenu().performIdentifierAction(R.id.action_subtitiles_off, 0);
        assertEquals(View.INVISIBLE, subtitles.getVisibility());
        assertFalse(enabled(player)[0] || enabled(player)[1]);
        toolbar.getMenu().performIdentifierAction(R.id.action_subtitiles_off, 0);
        assertEquals(View.VISIBLE, subtitles.getVisibility());
        assertEquals(3, countTrue(enabled(player)));

        // The second player starts with the size stored under SUBTITLES_SIZE.
        mPlayers.get(0).pause().stop().destroy();
        VideoPlayerActivity next = play(1).get();
        assertEquals(30f, ((TextView) next.findViewById(R.id.textSubtitles)).getTextSize()
                / next.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    static List<String> rows(RecyclerView list) {
        // Idles first so the adapter has bound its rows. Only attached child views are read.
        Fixtures.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textFile)).getText().toString());
        return names;
    }

    static void tap(RecyclerView list, String name) {
        // A name not on screen gives index -1; getChildAt then returns null and performClick
        // throws.
        list.getChildAt(rows(list).indexOf(name)).performClick();
    }

    @Test
    public void theBrowserListsFoldersAndSubtitleFilesAndLoadsThePickedOne() throws Exception {
        File subs = new File(mA.getParentFile(), "subs");
        subs.mkdirs();
        write(subs, "x.srt", SRT, StandardCharsets.UTF_8);
        // A .txt file must not be listed, as the expected rows show.
        write(subs, "notes.txt", "notes", StandardCharsets.UTF_8);
        write(mA.getParentFile(), "z.smi", SMI, StandardCharsets.UTF_8);
        VideoPlayerActivity player = play(0).get();
        prepare(player, 120000, 0, 0);
        player.findViewById(R.id.btnPlay).performClick();

        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_subtitles_open, 0);
        // Opening the browser pauses the video that btnPlay started.
        assertFalse(videoView(player).isPlaying());
        ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.textPath);
        assertEquals(mA.getParent(), path.getText().toString());
        // "..." comes first, and the expected order puts the file z.smi ahead of the folder subs.
        assertEquals(List.of("...", "z.smi", "subs"), rows(list));

        // "..." climbs to the parent folder. Even at external storage a "..." row is still
        // offered.
        tap(list, "...");
        assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
        assertEquals(List.of("...", "Movies"), rows(list));
        tap(list, "Movies");
        tap(list, "subs");
        assertEquals(List.of("...", "x.srt"), rows(list));
        // Picking a file dismisses the dialog, resumes playback and loads x.srt, whose second cue
        // shows at 3500 ms.
        tap(list, "x.srt");

        assertTrue(dialog.hasBeenDismissed());
        assertTrue(videoView(player).isPlaying());
        assertEquals("Second", shownAt(player, 3500));
        assertEquals(3, countTrue(enabled(player)));
    }

    @Test
    public void theBrowserOpensAtAFolderThatIsGoneAndLeadsUpFromIt() throws Exception {
        VideoPlayerActivity player = play(0).get();
        // Removes the video's folder after the player opened it, so the browser starts at a path
        // that no longer exists.
        for (File file : mA.getParentFile().listFiles())
            file.delete();
        mA.getParentFile().delete();

        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_subtitles_open, 0);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // A missing folder lists only the way up.
        assertEquals(List.of("..."), rows(list));
        tap(list, "...");
        TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.textPath);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
    }

    @Test
    public void theParserReadsSmiAndSrtInTheirCharsets() throws Exception {
        File folder = Environment.getExternalStorageDirectory();
        List<SubTitlesData> smi = new SubTitles().parser(write(folder, "a.smi", SMI, StandardCharsets.UTF_8).getPath());
        // The &nbsp;-only cue still counts as a cue.
        assertEquals(3, smi.size());
        assertEquals(1000, smi.get(0).getTime());
        assertEquals("Hello", smi.get(0).getText());
        assertEquals(3000, smi.get(1).getTime());
        // Lines of one cue are joined without their newlines, the HTML is kept, and '#' is added
        // to the bare colour.
        assertEquals("<font color=\"#ff0000\">Red</font><br>line", smi.get(1).getText());
        String lastCue = "<SAMI>\n<BODY>\n<SYNC Start=1000><P Class=KRCC>\nHello\n<SYNC Start=3000><P Class=KRCC>\nWorld\n</BODY>\n</SAMI>\n";
        List<SubTitlesData> last = new SubTitles().parser(write(folder, "l.smi", lastCue, StandardCharsets.UTF_8).getPath());
        assertEquals("Hello", last.get(0).getText());
        // The cue before </BODY></SAMI> is checked only as rendered text, so leftover markup or
        // whitespace does not matter.
        assertEquals("World", Html.fromHtml(last.get(1).getText()).toString().trim());

        List<SubTitlesData> srt = new SubTitles().parser(write(folder, "a.srt", SRT, StandardCharsets.UTF_8).getPath());
        assertEquals(2, srt.size());
        assertEquals(1000, srt.get(0).getTime());
        // SRT cue text keeps its trailing newlines; the last cue has only the file's final
        // newline.
        assertEquals("First\n\n", srt.get(0).getText());
        assertEquals(3000, srt.get(1).getTime());
        assertEquals("Second\n", srt.get(1).getText());

        String korean = "안녕하세요. 오늘은 날씨가 정말 좋습니다. 우리 함께 공원에 산책하러 갑시다.";
        String text = SRT.replace("First", korean);
        assertEquals(korean + "\n\n", new SubTitles().parser(write(folder, "u.srt", text, StandardCharsets.UTF_8).getPath()).get(0).getText());
        // The same text stored as UTF-8 and as EUC-KR must decode identically, so the parser has
        // to recognise the charset.
        assertEquals(korean + "\n\n", new SubTitles().parser(write(folder, "k.srt", text, Charset.forName("EUC-KR")).getPath()).get(0).getText());

        // A missing file, an empty file and an unknown extension all give an empty list rather
        // than an exception.
        assertTrue(new SubTitles().parser(new File(folder, "missing.srt").getPath()).isEmpty());
        assertTrue(new SubTitles().parser(write(folder, "e.smi", "", StandardCharsets.UTF_8).getPath()).isEmpty());
        assertTrue(new SubTitles().parser(write(folder, "a.txt", SRT, StandardCharsets.UTF_8).getPath()).isEmpty());
    }
}
