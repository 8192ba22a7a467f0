/*
 * Full-screen video player that plays one entry of a video list passed in the launch intent, or a
 * single URI from a VIEW intent. It shows subtitles parsed from a matching .srt or .smi file, and
 * it keeps playback positions in a database keyed by path. getPath loads a list entry and resets
 * subtitle and resume state. The prepared listener then seeks and starts playback according to the
 * "resumeCheck" preference, and the completion listener picks the next entry according to
 * "repeat". A VideoThread posts a message about every 100 ms to mHandler, which on the UI thread
 * refreshes the subtitle line, the time label, the seek bar and the play icon, and counts
 * mHidePlayerUI down to hide the controls. Horizontal swipes seek; vertical swipes change the
 * music volume on the right half and the window brightness on the left half.
 */
package com.draralin.pureplayer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.draralin.pureplayer.R;
import com.draralin.pureplayer.data.Videos;
import com.draralin.pureplayer.db.DBItem;
import com.draralin.pureplayer.db.DBUtils;
import com.draralin.pureplayer.info.DataTime;
import com.draralin.pureplayer.info.SMIOpenDialog;
import com.draralin.pureplayer.info.SubTitles;
import com.draralin.pureplayer.info.SubTitlesData;
import com.draralin.pureplayer.player.IUserMethods;
import com.draralin.pureplayer.player.OnSwipeTouchListener;
import com.draralin.pureplayer.player.utility.Util;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayerActivity extends AppCompatActivity implements IUserMethods {

    private SharedPreferences mSharedPreferences;
    /**
     * Preference key for window brightness in percent, 0 to 100. onCreate reads it with a default
     * of 20, and left-half vertical swipes write it.
     */
    private static final String BETTER_VIDEO_PLAYER_BRIGHTNESS = "BETTER_VIDEO_PLAYER_BRIGHTNESS";
    /**
     * Preference key that onPause writes the current path under; for a VIEW-intent launch that
     * path is null.
     */
    private static final String VIDEO_PATH = "VIDEO_PATH";

    /**
     * Preference key for the subtitle text size. It defaults to 25, and the size seek bar writes
     * only values above 9.
     */
    private static final String SUBTITLES_SIZE = "SUBTITLES_SIZE";

    private Toolbar mToolbar;

    private Display mDisplay;

    /**
     * Display rotation as returned by Display.getOrientation. When it is 0, btnSwitch requests
     * landscape and updateSwitchButton shows the fullscreen icon.
     */
    private int mOrientation = 0;

    /**
     * Videos from the "list" extra, indexed by mVideoPosition. It is null for a VIEW-intent
     * launch, and every list action checks for that.
     */
    private ArrayList<Videos> mArrayList;

    /**
     * Parsed cues of the current video, which getSyncIndex's binary search treats as ordered by
     * start time. When it is null or empty, the sync, size and off menu items are disabled.
     */
    private ArrayList<SubTitlesData> mArraySubTitles;

    /**
     * Milliseconds the controls stay up. While playing, the handler subtracts 100 per tick, so
     * 2500 lasts 25 ticks, about 2.5 s.
     */
    private final static int mClearHideUiTime = 2500;

    private AudioManager mAudioManager;

    private LinearLayout mLayoutPlayer;

    private LinearLayout mLayoutSync;

    private LinearLayout mLayoutSubSize;

    private RelativeLayout mLayoutUi;

    private AppBarLayout mLayoutAppbar;

    private ImageButton mBtnSwitch;

    private ImageButton mBtnPlay;

    private ImageButton mBtnNext;

    private ImageButton mBtnPrev;

    private ImageButton mBtnUnLock;

    private ImageButton mBtnLock;

    private ImageButton mBtnPlus;

    private ImageButton mBtnMinus;

    private ImageButton mBtnCancel;

    private ImageButton mBtnSubCancel;

    private EditText mEditSubtitlesSync;

    private SeekBar mSeekbar;

    private SeekBar mSeekbarSub;

    private TextView mTextTime;

    private TextView mTextDuration;

    private TextView mTextSubTitles;

    private TextView mTextCenterTime;

    private TextView mTextSubSize;

    private TextView mTextTitleSize;

    private TextView mTextTitleSync;

    private VideoView mVideoView;

    /**
     * Start time in ms for the loaded video. getPath and onPrepared set it from the database,
     * onPause stores the current position in it, and the resume dialog seeks to it.
     */
    private int mResumePosition = 0;

    /**
     * Countdown in ms until the controls hide; 0 means hidden. Most user actions reset it to
     * mClearHideUiTime.
     */
    private int mHidePlayerUI = mClearHideUiTime;

    /**
     * Index of the current entry in mArrayList. Next, previous and completion keep it within 0 to
     * size - 1.
     */
    private int mVideoPosition = 0;

    /**
     * Path or URL of the current entry, used as the database key. It stays null for a VIEW-intent
     * launch, which skips position saving.
     */
    private String mPath;

    /**
     * Subtitle file in use, or null when none was found or subtitle lookup is turned off.
     */
    private String mSmiPath;

    /**
     * Subtitle offset in seconds, added to every cue time. For example, 0.5 shifts cues 500 ms
     * later. getPath resets it to 0 for each video.
     */
    private double mSubtitleSync = 0.0;

    /**
     * Last result of getSyncIndex, where -1 means no cue is shown.
     */
    private int mSubtitleIndex;

    /**
     * Written on the UI thread and read by VideoThread's loop; volatile so the loop sees onPause
     * clearing it.
     */
    private volatile boolean mIsThread = false;

    /**
     * The current tick loop. Older VideoThread instances compare themselves with it and stop once
     * replaced.
     */
    private volatile VideoThread mVideoThread;

    /**
     * Lock mode. While it is set, swipes and back presses are ignored and only the unlock button
     * is shown.
     */
    private boolean mLockFlag = false;

    /**
     * Play state captured when a horizontal swipe starts, so onAfterMove restarts only a video
     * that was playing.
     */
    private boolean mWasPlaying = false;

    /**
     * Set when the play button pauses, or when the handler first sees playback stopped with the
     * controls hidden. In that second case it restarts the countdown once, so the controls
     * reappear and then stay, because the countdown runs only while playing.
     */
    private boolean mVideoEndFlag = false;

    /**
     * True while the options menu is open. It stops the countdown so the controls do not hide
     * under the menu.
     */
    private boolean mMenuFlag = false;

    /**
     * Screen size in pixels, captured once in onCreate. Swipe distances are scaled by these
     * values.
     */
    private int mInitialTextureWidth;
    private int mInitialTextureHeight;

    /**
     * Gate for all swipe callbacks. onCreate and enableSwipeGestures set it.
     */
    private boolean mSwipeEnabled = false;

    /**
     * Window whose brightness is read when a vertical swipe starts; it is filled on first use.
     */
    private Window mWindow;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Subtitle file chooser, rebuilt by each getPath for the video's folder. It stays null for a
     * VIEW launch, so the open-subtitles action does nothing there.
     */
    private SMIOpenDialog mSmiOpenDialog;

    private MenuItem mMenuSync;
    private MenuItem mMenuSize;
    private MenuItem mMenuRepeat;
    private MenuItem mMenuAllRepeat;
    private MenuItem mMenuOnOff;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen window that stays on for the whole playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_videoplayer);

        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
        // Converts the stored percent to the window's 0 to 1 scale; the default 20 gives 0.2.
        layoutpars.screenBrightness = mSharedPreferences.getInt(BETTER_VIDEO_PLAYER_BRIGHTNESS, 20) / (float) 100;
        getWindow().setAttributes(layoutpars);

        mDisplayMetrics = new DisplayMetrics();
        // These metrics become mInitialTextureWidth and mInitialTextureHeight below.
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        this.mToolbar = findViewById(R.id.toolbar);

        this.mVideoView = findViewById(R.id.videoView);

        this.mEditSubtitlesSync = findViewById(R.id.editSubtitlesSync);
        this.mTextTime = findViewById(R.id.textTime);
        this.mTextDuration = findViewById(R.id.textDuration);
        this.mTextSubTitles = findViewById(R.id.textSubtitles);
        this.mTextCenterTime = findViewById(R.id.textCenterTime);

        this.mTextSubSize = findViewById(R.id.textSubSize);
        this.mTextTitleSize = findViewById(R.id.textTitleSize);
        this.mTextTitleSync = findViewById(R.id.textTitleSync);

        this.mLayoutSync = findViewById(R.id.layoutSync);
        this.mLayoutSubSize = findViewById(R.id.layoutSubSize);

        this.mLayoutPlayer = findViewById(R.id.layoutPlayer);
        this.mLayoutUi = findViewById(R.id.layoutUi);
        this.mLayoutAppbar = findViewById(R.id.layoutToolbar);

        this.mSeekbar = findViewById(R.id.seekBar);
        this.mSeekbarSub = findViewById(R.id.seekBarSub);

        // Listeners are registered before any source is set, so the first video loaded below
        // already reports prepare and completion here.
        this.mVideoView.setOnPreparedListener(mOnPreparedListener);
        this.mVideoView.setOnCompletionListener(mOnCompletionListener);

        this.mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation at start, used by btnSwitch to decide which orientation to request.
        this.mOrientation = mDisplay.getOrientation();

        this.mBtnSwitch = findViewById(R.id.btnSwitch);
        this.mBtnPlay = findViewById(R.id.btnPlay);
        this.mBtnNext = findViewById(R.id.btnNext);
        this.mBtnPrev = findViewById(R.id.btnPriv);
        this.mBtnUnLock = findViewById(R.id.btnUnLock);
        this.mBtnLock = findViewById(R.id.btnLock);
        this.mBtnPlus = findViewById(R.id.btnPlus);
        this.mBtnMinus = findViewById(R.id.btnMinus);
        this.mBtnCancel = findViewById(R.id.btnCancel);
        this.mBtnSubCancel = findViewById(R.id.btnSubCancel);

        // All ten buttons share one listener that dispatches on the view id.
        this.mBtnSwitch.setOnClickListener(mOnClickListener);
        this.mBtnPlay.setOnClickListener(mOnClickListener);
        this.mBtnNext.setOnClickListener(mOnClickListener);
        this.mBtnPrev.setOnClickListener(mOnClickListener);
        this.mBtnUnLock.setOnClickListener(mOnClickListener);
        this.mBtnLock.setOnClickListener(mOnClickListener);
        this.mBtnPlus.setOnClickListener(mOnClickListener);
        this.mBtnMinus.setOnClickListener(mOnClickListener);
        this.mBtnCancel.setOnClickListener(mOnClickListener);
        this.mBtnSubCancel.setOnClickListener(mOnClickListener);

        this.mSeekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        this.mSeekbarSub.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // Taps and swipes are caught on the overlay layout above the video.
        this.mLayoutUi.setOnTouchListener(clickFrameSwipeListener);

        // Restores the saved subtitle size on a 0 to 50 bar and shows it as two digits, so 25
        // appears as "25" and 9 as "09".
        int subtitlesSize = this.mSharedPreferences.getInt(SUBTITLES_SIZE, 25);
        this.mSeekbarSub.setMax(50);
        this.mSeekbarSub.setProgress(subtitlesSize);
        this.mTextSubSize.setText(String.format("%02d", subtitlesSize));
        this.mTextSubTitles.setTextSize(subtitlesSize);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A VIEW intent with a type plays just its URI. There is no list and mPath stays null, so
        // next, previous, repeat-all, the subtitle browser and position saving are skipped. Any
        // other launch needs the "list" and "position" extras.
        if (Intent.ACTION_VIEW.equals(action) && type != null) {
            handleViewIntent(getIntent());
        } else {
            this.mArrayList = getIntent().getExtras().getParcelableArrayList("list");
            this.mVideoPosition = getIntent().getExtras().getInt("position");
            // Loads the entry's source; once it is prepared, mOnPreparedListener seeks and starts
            // playback.
            getPath(mVideoPosition);
        }

        setSupportActionBar(this.mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeEnabled = true;
        // Swipe math uses the full screen size measured above.
        mInitialTextureWidth = mDisplayMetrics.widthPixels;
        mInitialTextureHeight = mDisplayMetrics.heightPixels;

        this.mEditSubtitlesSync.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Text set by btnPlus and btnMinus is parsed back here, so mSubtitleSync takes
                    // the one-decimal value shown. For example, three steps of 0.1 give
                    // 0.30000000000000004, which is shown as "0.3" and read back as 0.3.
                    mSubtitleSync = Double.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    // keep the previous sync value while the text is not a number
                }
            }
        });

        this.mTextTitleSync.setText(getString(R.string.subtitles) + " " + getString(R.string.sync));
        this.mTextTitleSize.setText(getString(R.string.subtitles) + " " + getString(R.string.size));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive sticky mode hides the status and navigation bars each time the screen comes
        // back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Only one VideoThread runs at a time. onPause clears the flag, which ends its loop after
        // at most one more 100 ms sleep; a loop that a newer VideoThread has replaced ends too.
        if (!this.mIsThread) {
            // The flag is set before the thread starts, so the new loop's first check passes.
            this.mIsThread = true;
            this.mVideoThread = new VideoThread();
            new Thread(this.mVideoThread).start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the tick loop, so no handler updates run while the screen is paused.
        this.mIsThread = false;
        // Captured before pausing, while the player still reports the live position.
        this.mResumePosition = this.mVideoView.getCurrentPosition();
        this.mVideoView.pause();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
        editor.putString(VIDEO_PATH, mPath).apply();
        if (mPath != null) {
            // Writes the current position to the database row for mPath, inserting a row if there
            // is none.
            saveCurrentPosition();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the rotation so the next btnSwitch press requests the other orientation.
        this.mOrientation = mDisplay.getOrientation();
        int orientation = newConfig.orientation;

        // The icon follows the new configuration: fullscreen in portrait, exit-fullscreen
        // otherwise.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.mBtnSwitch.setImageResource(R.drawable.ic_fullscreen);
        } else {
            this.mBtnSwitch.setImageResource(R.drawable.ic_fullscreen_exit);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_videoplayer, menu);
        // These items are kept so getPath and the subtitle chooser can enable or disable them
        // later. getPath may run before the menu exists, so those paths check for null.
        this.mMenuSync = menu.findItem(R.id.action_sync);
        this.mMenuSize = menu.findItem(R.id.action_size);
        this.mMenuRepeat = menu.findItem(R.id.action_repeat);
        this.mMenuAllRepeat = menu.findItem(R.id.action_allrepeat);
        this.mMenuOnOff = menu.findItem(R.id.action_subtitiles_off);

        // Sync, size and the on/off toggle work only when cues are loaded.
        if (this.mArraySubTitles != null && this.mArraySubTitles.size() != 0) {
            this.mMenuSync.setEnabled(true);
            this.mMenuSize.setEnabled(true);
            this.mMenuOnOff.setEnabled(true);
        } else {
            this.mMenuSync.setEnabled(false);
            this.mMenuSize.setEnabled(false);
            this.mMenuOnOff.setEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // "repeat" is 0 for none, 1 for the current video and 2 for the whole list, and
            // onCompletion reads it. Checking one repeat item unchecks the other, and unchecking
            // either writes 0.
            case R.id.action_repeat:
                if (item.isChecked()) {
                    item.setChecked(false);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("repeat", 0).apply();
                } else {
                    if (this.mMenuAllRepeat.isChecked()) {
                        this.mMenuAllRepeat.setChecked(false);
                    }
                    item.setChecked(true);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("repeat", 1).apply();
                }
                break;
            case R.id.action_allrepeat:
                if (item.isChecked()) {
                    item.setChecked(false);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("repeat", 0).apply();
                } else {
                    if (this.mMenuRepeat.isChecked()) {
                        this.mMenuRepeat.setChecked(false);
                    }
                    item.setChecked(true);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("repeat", 2).apply();
                }
                break;

            case R.id.action_subtitles_open:
                // The chooser exists only after getPath has run for a list entry.
                if (this.mSmiOpenDialog == null) {
                    break;
                }
                this.mSmiOpenDialog.show();
                // Playback pauses while a file is chosen; the chooser's onView starts it again.
                this.mVideoView.pause();
                break;
            case R.id.action_subtitiles_off:
                // Checked means subtitles are hidden, and size and sync are disabled while they
                // are hidden.
                if (item.isChecked()) {
                    item.setChecked(false);
                    this.mTextSubTitles.setVisibility(View.VISIBLE);
                    this.mMenuSize.setEnabled(true);
                    this.mMenuSync.setEnabled(true);
                } else {
                    item.setChecked(true);
                    this.mTextSubTitles.setVisibility(View.INVISIBLE);
                    this.mMenuSize.setEnabled(false);
                    this.mMenuSync.setEnabled(false);
                }
                break;
            case R.id.action_sync:
                // The sync and size panels are shown one at a time.
                if (this.mLayoutSubSize.getVisibility() == View.VISIBLE) {
                    this.mLayoutSubSize.setVisibility(View.GONE);
                }
                this.mLayoutSync.setVisibility(View.VISIBLE);
                break;
            case R.id.action_size:
                if (this.mLayoutSync.getVisibility() == View.VISIBLE) {
                    this.mLayoutSync.setVisibility(View.GONE);
                }
                this.mLayoutSubSize.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
        // Clearing the flag lets the countdown run again, and the immersive flags are applied
        // again after the menu closes.
        this.mMenuFlag = false;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        this.mMenuFlag = true;
        // Gives the controls a full countdown, so they are still visible when the menu closes.
        this.mHidePlayerUI = mClearHideUiTime;
        return super.onMenuOpened(featureId, menu);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLock:
                    // With the lock set, the handler hides the controls and shows only the unlock
                    // button.
                    mLockFlag = true;
                    mHidePlayerUI = mClearHideUiTime;
                    break;
                case R.id.btnUnLock:
                    mLockFlag = false;
                    mHidePlayerUI = mClearHideUiTime;
                    break;
                case R.id.btnPlus:
                    // Steps of 0.1 s. Setting the text also runs the TextWatcher, which parses the
                    // shown value back into mSubtitleSync.
                    mSubtitleSync = mSubtitleSync + 0.1;
                    mEditSubtitlesSync.setText(String.format("%.1f", mSubtitleSync));
                    break;
                case R.id.btnMinus:
                    mSubtitleSync = mSubtitleSync - 0.1;
                    mEditSubtitlesSync.setText(String.format("%.1f", mSubtitleSync));
                    break;
                case R.id.btnCancel:
                    mLayoutSync.setVisibility(View.GONE);
                    break;
                case R.id.btnSubCancel:
                    mLayoutSubSize.setVisibility(View.GONE);
                    break;
                case R.id.btnSwitch:
                    // Chooses by the rotation last read. Until onConfigurationChanged updates
                    // mOrientation, updateSwitchButton shows the icon for the old rotation.
                    if (mOrientation == 0) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    updateSwitchButton();
                    mHidePlayerUI = mClearHideUiTime;
                    break;
                case R.id.btnPriv:
                    mHidePlayerUI = mClearHideUiTime;
                    if (mArrayList != null) {
                        // At index 0 the index stays 0 and nothing reloads. Otherwise the old
                        // video's position is saved while mPath still names it, and only then does
                        // getPath switch to the new entry.
                        mVideoPosition = mVideoPosition - 1;
                        if (mVideoPosition < 0) {
                            mVideoPosition = 0;
                        } else {
                            mResumePosition = 0;
                            saveCurrentPosition();
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            getPath(mVideoPosition);
                        }
                    }
                    mVideoEndFlag = false;
                    break;
                case R.id.btnNext:
                    mHidePlayerUI = mClearHideUiTime;
                    if (mArrayList != null) {
                        // Past the last entry the index is stepped back and nothing changes. For
                        // example, with 3 videos at index 2 it goes to 3, fails the size test, and
                        // returns to 2.
                        mVideoPosition = mVideoPosition + 1;
                        if (mArrayList.size() > mVideoPosition) {
                            mResumePosition = 0;
                            saveCurrentPosition();
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            getPath(mVideoPosition);
                        } else {
                            mVideoPosition = mVideoPosition - 1;
                        }
                    }
                    mVideoEndFlag = false;
                    break;
                case R.id.btnPlay:
                    mHidePlayerUI = mClearHideUiTime;
                    // Pausing sets mVideoEndFlag so the handler does not restart the countdown for
                    // this pause; starting clears it.
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        mVideoEndFlag = true;
                    } else {
                        mVideoView.start();
                        if (mVideoEndFlag) {
                            mVideoEndFlag = false;
                        }
                    }
                    // Resets the subtitle search, so the next tick searches the whole cue list.
                    subtitlesClear();
                    updatePlayButton();
                    break;
            }
        }
    };

    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // New media, so the subtitle search starts over from the first cue.
            subtitlesClear();
            Cursor c;
            int playTime = 0;
            // When several rows match the path, the last one's play time wins. For a VIEW launch
            // playTime stays 0.
            if (mPath != null) {
                c = DBUtils.getDBUtils(getApplicationContext()).select(mPath, null);
                while (c.moveToNext()) {
                    int index = c.getColumnIndex(DBItem.TABLE_PLAYTIME);
                    playTime = c.getInt(index);
                }
                c.close();
            }
            // Replaces the value getPath set, using the database time read just above.
            mResumePosition = playTime;


            mp.seekTo(mResumePosition);
            // The seek bar's maximum is the duration in ms, so its progress is a position in ms.
            mSeekbar.setMax(mp.getDuration());
            mSeekbar.setProgress(mResumePosition);

            // resumeCheck 0 resumes at the saved time and 1 starts from 0. The default 2 starts
            // here only when there is no saved time; for example, with 42000 saved, playback waits
            // for the resume dialog that getPath showed.
            if (getResume() == 0) {
                mp.seekTo(mResumePosition);
                mp.start();

            } else if (getResume() == 1) {
                mResumePosition = 0;
                mp.seekTo(mResumePosition);
                mp.start();
            } else if (mResumePosition == 0) {
                mp.start();
            }

            // With the "orientation" preference on (the default), a video wider than tall, such as
            // 1920x1080, requests landscape; a taller or square one requests portrait.
            boolean isOrientation = mSharedPreferences.getBoolean("orientation", true);

            int h = mp.getVideoHeight();
            int w = mp.getVideoWidth();

            if (isOrientation) {
                if (h < w) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    mBtnSwitch.setImageResource(R.drawable.ic_fullscreen_exit);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mBtnSwitch.setImageResource(R.drawable.ic_fullscreen);
                }
            }

            updateSwitchButton();
            // DataTime formats the ms values for the duration and the current time labels.
            mTextDuration.setText(new DataTime().getTime(mp.getDuration()));
            mTextTime.setText(new DataTime().getTime(mSeekbar.getProgress()));
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            boolean autoPlay = mSharedPreferences.getBoolean("autoplay", true);
            // The finished video's database row is removed, so its saved resume point is gone. The
            // row is found through the TABLE_DATA value of the last row matching mPath.
            Cursor c = DBUtils.getDBUtils(getApplicationContext()).select(mPath, null);
            String data = null;
            if (c != null) {
                while (c.moveToNext()) {
                    data = c.getString(c.getColumnIndex(DBItem.TABLE_DATA));
                }
                c.close();
            }
            if (data != null) {
                DBUtils.getDBUtils(getApplicationContext()).delete(data);
            }
            // Mode 0 plays the next entry only when "autoplay" is on (the default) and one exists;
            // at the last entry the index is stepped back and playback stays stopped.
            switch (mSharedPreferences.getInt("repeat", 0)) {
                case 0:
                    if (autoPlay) {
                        mVideoPosition = mVideoPosition + 1;
                        if (mArrayList != null) {
                            if (mArrayList.size() > mVideoPosition) {
                                getPath(mVideoPosition);
                            } else {
                                mVideoPosition = mVideoPosition - 1;
                            }
                        }
                        mHidePlayerUI = mClearHideUiTime;
                    }
                    break;
                // Starting a completed player plays the same video again from the beginning.
                case 1:
                    subtitlesClear();
                    mp.start();
                    mHidePlayerUI = mClearHideUiTime;
                    break;
                // Wraps to the first entry: with 3 videos at index 2, the index goes to 3, which
                // is not below the size, so it becomes 0.
                case 2:
                    mVideoPosition = mVideoPosition + 1;
                    if (mArrayList != null && mArrayList.size() <= mVideoPosition) {
                        mVideoPosition = 0;
                    }
                    if (mArrayList != null) {
                        getPath(mVideoPosition);
                    }
                    mHidePlayerUI = mClearHideUiTime;
                    break;
            }

        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags act. The handler's own setProgress calls arrive with fromUser false
            // and do not seek.
            if (fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seekBar:
                        mVideoView.seekTo(progress);
                        mHidePlayerUI = mClearHideUiTime;
                        subtitlesClear();
                        break;
                    case R.id.seekBarSub:
                        // Values 0 to 9 are ignored, so the text size never drops below 10; for
                        // example, dragging to 7 leaves the previous size in place.
                        if (progress > 9) {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(SUBTITLES_SIZE, progress).apply();
                            mTextSubSize.setText(String.format("%02d", progress));
                            mTextSubTitles.setTextSize(progress);
                        }
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void updatePlayButton() {
        // Shows the pause icon while playing and the play icon otherwise.
        if (mVideoView.isPlaying()) {
            mBtnPlay.setImageResource(R.drawable.ic_pause);
        } else {
            mBtnPlay.setImageResource(R.drawable.ic_play);
        }
    }

    private void updateSwitchButton() {
        // Uses mOrientation, the last read rotation, not the orientation that was requested.
        if (mOrientation == 0) {
            mBtnSwitch.setImageResource(R.drawable.ic_fullscreen);
        } else {
            mBtnSwitch.setImageResource(R.drawable.ic_fullscreen_exit);
        }
    }

    /**
     * Drives the UI about every 100 ms. The loop stops once mIsThread is cleared or a newer
     * VideoThread has replaced this one.
     */
    class VideoThread implements Runnable {

        @Override
        public void run() {
            while (mIsThread && mVideoThread == this) {
                // The message carries no data; the handler treats every message as one tick.
                mHandler.sendMessage(mHandler.obtainMessage());
                try {
                    // An interrupt only prints the trace, and the loop keeps going while its
                    // condition holds.
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Runs on the thread that created the activity, so each tick can touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The subtitle view is updated only when cues are loaded; a -1 index blanks it.
            if (mArraySubTitles != null && mArraySubTitles.size() > 0) {
                mSubtitleIndex = getSyncIndex(mVideoView.getCurrentPosition());
                if (mSubtitleIndex == -1) {
                    mTextSubTitles.setText("");
                } else {
                    // Cue text is rendered as HTML, so tags inside it format the line.
                    mTextSubTitles.setText(Html.fromHtml(mArraySubTitles.get(mSubtitleIndex).getText()));
                }
            }
            mTextTime.setText(new DataTime().getTime(mVideoView.getCurrentPosition()));
            // The seek bar follows the video only while it plays.
            if (mVideoView.isPlaying()) {
                mSeekbar.setProgress(mVideoView.getCurrentPosition());
            } else {
                // When playback has stopped and the controls are hidden, the countdown restarts
                // once, so the controls come back.
                if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
                    if (!mVideoEndFlag) {
                        mHidePlayerUI = mClearHideUiTime;
                        mVideoEndFlag = true;
                    }
                }

            }
            updatePlayButton();

            // At 0 the app bar, the player controls and the unlock button all hide; the check
            // avoids repeating this once they are gone.
            if (mHidePlayerUI == 0) {
                if (mLayoutPlayer.getVisibility() == View.VISIBLE || mBtnUnLock.getVisibility() == View.VISIBLE) {
                    mLayoutPlayer.setVisibility(View.GONE);
                    mLayoutAppbar.setVisibility(View.GONE);
                    mBtnUnLock.setVisibility(View.GONE);
                }
            } else {
                // Unlocked, hidden controls slide back in; locked, only the unlock button is
                // shown.
                if (!mLockFlag) {
                    if (mLayoutPlayer.getVisibility() == View.GONE) {
                        mLayoutAppbar.setAnimation(getAnimation(R.anim.anim_down_show));
                        mLayoutPlayer.setAnimation(getAnimation(R.anim.anim_up_show));
                        mLayoutPlayer.setVisibility(View.VISIBLE);
                        mLayoutAppbar.setVisibility(View.VISIBLE);
                        mBtnUnLock.setVisibility(View.GONE);
                    }
                } else {
                    if (mBtnUnLock.getVisibility() == View.GONE) {
                        mBtnUnLock.setVisibility(View.VISIBLE);
                        mLayoutPlayer.setVisibility(View.GONE);
                        mLayoutAppbar.setVisibility(View.GONE);
                    }
                }
            }
            // The countdown runs only while playing, with the menu closed and the "interface"
            // preference on (the default). With 2500 this hides the controls after 25 ticks.
            if (!mMenuFlag && mSharedPreferences.getBoolean("interface", true)) {
                if (mVideoView.isPlaying()) {
                    if (mHidePlayerUI > 0) {
                        mHidePlayerUI -= 100;
                    }
                }
            }

        }

    };

    private Animation getAnimation(int id) {
        return AnimationUtils.loadAnimation(getApplicationContext(), id);
    }

    /**
     * Lower bound of the binary search, kept between calls so forward playback starts searching
     * from the last position. Because it only moves up, any backward jump needs subtitlesClear to
     * reset it.
     */
    int mSyncLow = 0;
    /**
     * Last cue index found, or -1 for none; getSyncIndex returns it when no cue matches.
     */
    int mSyncIndex = -1;

    // binary search for the subtitle shown at the given position, resuming from the last lower bound
    private int getSyncIndex(long nowPosition) {
        int nowIndex;
        // Example with offset 0, cues at 1000, 3000 and 5000 ms, position 3500 and mSyncLow 0:
        // high is 2 and mid is 1. 3500 > 3000 moves low to 2, and because 3000 < 3500 < 5000,
        // index 1 is returned.
        int syncHigh = this.mArraySubTitles.size() - 1;

        while (this.mSyncLow <= syncHigh) {
            nowIndex = (this.mSyncLow + syncHigh) / 2;

            // Each cue time is shifted by mSubtitleSync seconds converted to ms; an offset of 0.3
            // adds 300.
            if (nowPosition > this.mArraySubTitles.get(nowIndex).getTime() + ((long) (mSubtitleSync * 1000)))
                this.mSyncLow = nowIndex + 1;
            else
                syncHigh = nowIndex - 1;

            // Index i is chosen only when cue i starts before nowPosition and cue i+1, if there is
            // one, starts after it. When the loop ends without a match, the previous mSyncIndex is
            // returned, so a line stays on screen until the next match or a reset to -1.
            if ((this.mArraySubTitles.get(nowIndex).getTime() + ((long) (mSubtitleSync * 1000))) < nowPosition)
                if ((nowIndex + 1) == this.mArraySubTitles.size()
                        || nowPosition < this.mArraySubTitles.get(nowIndex + 1).getTime() + ((long) (mSubtitleSync * 1000))) {
                        this.mSyncIndex = nowIndex;
                        break;
                    }
        }

        return this.mSyncIndex;
    }

    /**
     * Loads the list entry at videoPosition. It resets the sync offset and subtitles, looks for a
     * .srt file and then a .smi file with the same base name as the video, updates the menu, title
     * and resume state, and sets the video source.
     */
    private void getPath(int videoPosition) {
        // Each video starts with no offset, and the sync field shows it with one decimal.
        this.mSubtitleSync = 0;

        this.mEditSubtitlesSync.setText(String.format("%.1f", this.mSubtitleSync));

        mPath = null;

        mSmiPath = null;
        mArraySubTitles = null;
        mTextSubTitles.setText("");

        // Tries the .srt and then the .smi name made by replacing the extension; for example,
        // "/movies/a.mp4" gives "/movies/a.srt" and then "/movies/a.smi".
        mPath = this.mArrayList.get(videoPosition).getData();
        if (this.mSharedPreferences.getBoolean("subtitlesopen", true)) {
            mSmiPath = mPath.substring(0, mPath.lastIndexOf(".")) + ".srt";
            if (!new File(mSmiPath).isFile()) {
                mSmiPath = mPath.substring(0, mPath.lastIndexOf(".")) + ".smi";
                if (!new File(mSmiPath).isFile()) {
                    mSmiPath = null;
                }
            }
            if (mSmiPath != null) {
                // The lookup runs only when the "subtitlesopen" preference is on, which is the
                // default.
                this.mArraySubTitles = new SubTitles().parser(mSmiPath);
            }
        }
        subtitlesClear();
        // If the menu is not created yet, onCreateOptionsMenu applies the same rule when it is.
        if (mMenuSync != null && mMenuOnOff != null) {
            if (this.mArraySubTitles == null || this.mArraySubTitles.size() == 0) {
                this.mMenuSync.setEnabled(false);
                this.mMenuSize.setEnabled(false);
                this.mMenuOnOff.setEnabled(false);
            } else {
                this.mMenuSync.setEnabled(true);
                this.mMenuSize.setEnabled(true);
                this.mMenuOnOff.setEnabled(true);
            }
        }
        int videoProgress = 0;
        // Everything after the last "/" is the file name used as the title. The folder that holds
        // the file, without a trailing "/", is given to SMIOpenDialog.
        String folder = mPath.substring(0, mPath.lastIndexOf("/")) + "/";
        // Example: "/movies/a.mp4" gives the folder "/movies/" and the title "a.mp4".
        final String fileName = mPath.replace(folder, "");
        mToolbar.setTitle(fileName);
        // Built again for each video, so the chooser works in the current video's folder.
        mSmiOpenDialog = new SMIOpenDialog(this, new File(mPath).getParent(), new SMIOpenDialog.OnItemClick() {
            @Override
            public void onView(String value) {
                // A chosen file replaces the cues, resets the search and restarts the playback
                // that the menu action paused.
                mSmiPath = value;
                mArraySubTitles = new SubTitles().parser(mSmiPath);
                subtitlesClear();
                if (mMenuSync != null && mMenuOnOff != null) {
                    if (mArraySubTitles == null || mArraySubTitles.size() == 0) {
                        mMenuSync.setEnabled(false);
                        mMenuSize.setEnabled(false);
                        mMenuOnOff.setEnabled(false);
                    } else {
                        mMenuSync.setEnabled(true);
                        mMenuSize.setEnabled(true);
                        mMenuOnOff.setEnabled(true);
                    }
                }
                mTextSubTitles.setText("");
                mVideoView.start();
            }
        });


        // Takes the play time of the last row that matches the path.
        Cursor c = DBUtils.getDBUtils(getApplicationContext()).select(mPath, null);

        while (c.moveToNext()) {
            videoProgress = c.getInt(c.getColumnIndex(DBItem.TABLE_PLAYTIME));
        }
        c.close();
        mResumePosition = 0;
        // Mode 2 shows the resume dialog only when a nonzero time is saved; the builder it returns
        // is not used.
        switch (getResume()) {
            case 0:
                mResumePosition = videoProgress;
                break;
            case 1:
                mResumePosition = 0;
                break;
            case 2:
                if (videoProgress != 0) {
                    resumeDlg(fileName);
                }
                break;
        }

        // Restores immersive mode after the chooser closes.
        this.mSmiOpenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });

        // Sources starting with "http" are streamed by URI. A local file is set only if it exists;
        // otherwise the previous source stays.
        if (mPath.startsWith("http")) {
            this.mVideoView.setVideoURI(Uri.parse(mPath));
        } else {
            File file = new File(mArrayList.get(mVideoPosition).getData());
            if (file.isFile()) {
                this.mVideoView.setVideoPath(this.mArrayList.get(mVideoPosition).getData());
            }
        }
        this.mVideoView.seekTo(0);
    }

    private void handleViewIntent(Intent intent) {
        // Plays only the intent's data URI; no list, path or subtitles are set up.
        this.mVideoView.setVideoURI(intent.getData());
    }

    /**
     * Dialog titled with the file name. Resume seeks to mResumePosition and "from the beginning"
     * seeks to 0; both start playback and reset the subtitle search.
     */
    private AlertDialog.Builder resumeDlg(String messageStr) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View alertView = inflater.inflate(R.layout.dlg_resume, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final CheckBox checkbox = alertView.findViewById(R.id.checkbox);

        builder.setMessage(getString(R.string.resume_message)).setView(alertView).setTitle(messageStr);
        builder.setPositiveButton(getString(R.string.resume), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mVideoView.seekTo(mResumePosition);
                mVideoView.start();
                subtitlesClear();
                dialog.dismiss();
                // With the box checked, the choice is stored in "resumeCheck" as 0 (resume) or 1
                // (from the beginning), and later videos skip the dialog.
                if (checkbox.isChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("resumeCheck", 0).apply();
                }
            }
        }).setNegativeButton(getString(R.string.from_the_beginning), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mResumePosition = 0;
                mVideoView.seekTo(mResumePosition);
                mVideoView.start();
                subtitlesClear();
                dialog.dismiss();
                if (checkbox.isChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("resumeCheck", 1).apply();
                }
            }
        });
        builder.create().show();
        return builder;
    }

    /**
     * Returns 0 to resume, 1 to start from the beginning, or 2, the default, to ask.
     */
    private int getResume() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("resumeCheck", 2);
    }

    /**
     * Inserts or updates the row for mPath with the live player position, so it must run before
     * the source changes.
     */
    private void saveCurrentPosition() {
        Cursor c = DBUtils.getDBUtils(getApplicationContext()).select(mPath, null);
        String data = null;
        int favorites = 0;

        while (c.moveToNext()) {
            int dataIndex = c.getColumnIndex(DBItem.TABLE_DATA);
            int favoritesIndex = c.getColumnIndex(DBItem.TABLE_FAVORITES);
            data = c.getString(dataIndex);
            favorites = c.getInt(favoritesIndex);
        }
        c.close();
        // No row yet: insert one with the path, its folder ending in "/", and the current
        // position. Otherwise update the position and keep the row's favorites value.
        if (data == null) {
            DBUtils.getDBUtils(getApplication()).insert(mPath, mPath.substring(0, mPath.lastIndexOf("/")) + "/", mVideoView.getCurrentPosition(), 0);
        } else {
            DBUtils.getDBUtils(getApplicationContext()).update(mPath, mVideoView.getCurrentPosition(), favorites);
        }
    }

    /**
     * Gesture state lives between callbacks: onBeforeMove captures the start values, onMove
     * computes targets, and onAfterMove applies a seek. A negative finalTime means no seek is
     * pending.
     */
    private OnSwipeTouchListener clickFrameSwipeListener = new OnSwipeTouchListener() {
        // Target seek time in ms, or -1 when a vertical swipe is in progress.
        float diffTime = -1F;
        float finalTime = -1F;
        int startBrightness, maxBrightness;
        int startVolume, maxVolume;

        @Override
        public void onMove(Direction direction, float distance) {

            // only if swiping is enabled
            if (!mSwipeEnabled)
                return;

            if (mLockFlag) {
                return;
            }
            if (direction == Direction.LEFT || direction == Direction.RIGHT) {
                // seek if left/right swipe
                if (mVideoView.getDuration() <= 60 * 1000) {
                    // Horizontal swipes seek. A swipe across the whole initial width covers 60 s,
                    // or the whole duration when it is 60 s or less. Example: width 1080,
                    // distance 540 gives 60000 * 540 / 1080 = 30000 ms.
                    diffTime = ((float) mVideoView.getDuration() * distance) / mInitialTextureWidth;
                } else {
                    diffTime = (((float) 60 * 1000) * distance) / mInitialTextureWidth;
                }
                // A left swipe seeks backward.
                if (direction == Direction.LEFT)
                    diffTime *= -1;
                // Clamped to the video: at 10000 ms, a -30000 ms swipe gives -20000, which is
                // clipped to 0, and diffTime is recomputed as the 10000 ms actually moved for the
                // label.
                finalTime = mVideoView.getCurrentPosition() + diffTime;
                // if final time is before start of video, clip it to the beginning
                if (finalTime < 0)
                    finalTime = 0;
                    // if final time is after end of video, clip it to the end
                else if (finalTime > mVideoView.getDuration())
                    finalTime = mVideoView.getDuration();
                // The label shows the target time and the signed, clipped jump.
                diffTime = finalTime - mVideoView.getCurrentPosition();
                String text = Util.getDurationString((long) finalTime, false) + "\n["
                        + ((direction == Direction.LEFT) ? "-" : "+")
                        + Util.getDurationString((long) Math.abs(diffTime), false) + "]";
                mTextCenterTime.setText(text);
                subtitlesClear();
            } else {

                // reset final time indicator
                finalTime = -1;


                // Half the screen height of swipe spans the full range. Setting finalTime to -1
                // above keeps onAfterMove from seeking after a vertical swipe.
                if (initialX >= mInitialTextureWidth / 2) {
                    // change device volume if swiping on the right half
                    float diffVolume = (maxVolume * distance) / (mInitialTextureHeight / 2.0F);
                    if (direction == Direction.DOWN)
                        diffVolume *= -1;
                    // Example with max volume 15 on a 1920-pixel-high screen: a 480-pixel upward
                    // swipe gives 15 * 480 / 960 = 7.5, so 7 is added, and the result is clamped
                    // to 0 to 15.
                    int finalVolume = startVolume + (int) diffVolume;
                    if (finalVolume < 0)
                        finalVolume = 0;
                    else if (finalVolume > maxVolume)
                        finalVolume = maxVolume;
                    String forText = String.format(getResources().getString(R.string.volume), finalVolume);
                    mTextCenterTime.setText(forText + "/" + maxVolume);
                    // Flags 0 set the music volume without showing the system volume panel.
                    mAudioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            finalVolume,
                            0);

                } else if (initialX < mInitialTextureWidth / 2) {
                    // change window brightness if swiping on the left half
                    float diffBrightness = (maxBrightness * distance) / (mInitialTextureHeight / 2.0F);
                    if (direction == Direction.DOWN)
                        diffBrightness *= -1;
                    // Same scaling on 0 to 100: a 480-pixel swipe on a 1920-pixel screen moves
                    // brightness by 50 points before clamping.
                    int finalBrightness = startBrightness + (int) diffBrightness;
                    if (finalBrightness < 0)
                        finalBrightness = 0;
                    else if (finalBrightness > maxBrightness)
                        finalBrightness = maxBrightness;
                    String forText = String.format(getResources().getString(R.string.brightness), finalBrightness);
                    mTextCenterTime.setText(forText);
                    WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
                    // Applies the percent to the window on the 0 to 1 scale.
                    layoutpars.screenBrightness = finalBrightness / (float) 100;
                    getWindow().setAttributes(layoutpars);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    // Saved so onCreate restores the same brightness next time.
                    editor.putInt(BETTER_VIDEO_PLAYER_BRIGHTNESS, finalBrightness).apply();

                }
            }
        }

        @Override
        public void onClick() {
            // toggleControls does nothing. The tap flips the countdown instead: hidden controls
            // get 2500 ms and show on the next tick, and visible ones get 0 and hide.
            toggleControls();
            if (mHidePlayerUI == 0) {
                mHidePlayerUI = mClearHideUiTime;
            } else {
                mHidePlayerUI = 0;
            }
        }

        @Override
        public void onAfterMove() {
            if (mLockFlag) {
                return;
            }
            // Only a horizontal swipe leaves finalTime at 0 or above, so vertical swipes end
            // without seeking.
            if (finalTime >= 0 && mSwipeEnabled) {
                seekTo((int) finalTime);

                // start video playback if it was playing before moved (or drag initialized)
                if (mWasPlaying)
                    mVideoView.start();
            }

            // hide forward/backward/brightness/volume indicator
            mTextCenterTime.setVisibility(View.GONE);

        }

        @Override
        public void onBeforeMove(Direction direction) {
            if (!mSwipeEnabled)
                return;

            if (mLockFlag) {
                return;
            }

            // The video is paused during a seek drag, and onAfterMove restarts it if it was
            // playing.
            if (direction == Direction.LEFT || direction == Direction.RIGHT) {
                // remember play state on seek start (drag initialization)
                mWasPlaying = mVideoView.isPlaying();
                // pause video
                mVideoView.pause();
                mTextCenterTime.setVisibility(View.VISIBLE);
            } else {
                // remember brightness and volume at the start of the swipe
                maxBrightness = 100;
                if (mWindow == null)
                    mWindow = getWindow();
                // Brightness as a percent: 0.2 gives 20. onCreate always sets a window value from
                // the preference first.
                startBrightness = (int) (mWindow.getAttributes().screenBrightness * 100);
                // Volume range and start value of the music stream, used by onMove's scaling.
                maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                startVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mTextCenterTime.setVisibility(View.VISIBLE);

            }
        }
    };

    @Override
    public void toggleControls() {
        // for now does nothing
    }

    @Override
    public void showControls() {
        // for now does nothing
    }

    @Override
    public void hideControls() {
        // for now does nothing
    }

    @Override
    public void enableControls() {

    }

    @Override
    public void enableSwipeGestures() {
        // Turns on the swipe callbacks.
        mSwipeEnabled = true;
    }

    @Override
    public void enableSwipeGestures(Window window) {
        mSwipeEnabled = true;
        // Stores this activity's own window for brightness reads; the argument is not used.
        mWindow = getWindow();
    }

    @Override
    public void disableSwipeGestures() {
        mSwipeEnabled = false;
        mWindow = null;
    }

    @Override
    public void disableControls() {

    }

    @Override
    public void setInitialPosition(int i) {

    }

    @Override
    public void setAutoPlay(boolean b) {

    }

    @Override
    public void seekTo(int i) {
        // Used by onAfterMove. Both the video and the seek bar move to i ms.
        if (mVideoView == null) {
            return;
        }

        // The seek bar is set in code, so its listener sees fromUser false and does not seek
        // again.
        mVideoView.seekTo(i);

        // set progress bar indicator to the new time
        mSeekbar.setProgress(i);
    }

    @Override
    public void setVolume(float v, float v1) {

    }

    @Override
    public void setHideControlsOnPlay(boolean b) {

    }

    @Override
    public void setBottomProgressBarVisibility(boolean b) {

    }

    @Override
    public void onBackPressed() {
        // While locked, back does nothing; only the unlock button ends the lock.
        if (mLockFlag) {
            return;
        }
        super.onBackPressed();
    }

    private void subtitlesClear() {
        // Hides the current cue and restarts the search from the first cue. This is needed after
        // seeks and source changes, because mSyncLow only moves forward.
        mSyncIndex = -1;
        mSyncLow = 0;
    }

}
