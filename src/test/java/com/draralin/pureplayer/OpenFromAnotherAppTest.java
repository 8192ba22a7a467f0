package com.draralin.pureplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OpenFromAnotherAppTest {

    @Test
    public void viewIntentPlaysThatUriAloneAndStoresNothing() {
        Uri uri = Uri.fromFile(new File("/storage/Download/clip.mp4"));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPlayer).getVisibility());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals(uri.toString(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());

        controller.pause().stop().destroy();
        Cursor cursor = DBAdapter.getDBadapter(activity).getReadableDatabase()
                .rawQuery("select * from TB_VIDEO", null);
        assertEquals(0, cursor.getCount());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("VIDEO_PATH", null));
    }
}
