package com.draralin.pureplayer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralin.pureplayer.R;
import com.draralin.pureplayer.adapter.VideoAdapter;
import com.draralin.pureplayer.data.VideoUtils;
import com.draralin.pureplayer.data.Videos;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the videos directly in one folder. Extras: "data", the folder path with its trailing "/",
 * and "folder", its bucket name, shown as the title.
 */
public class VideoActivity extends AppCompatActivity {
    private VideoAdapter mVideoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lib);
        setTitle(getIntent().getStringExtra("folder"));

        String folder = getIntent().getStringExtra("data");
        ArrayList<Videos> list = new ArrayList<>();
        for (Videos videos : VideoUtils.getAllVideos(this, null)) {
            if ((new File(videos.getData()).getParent() + "/").equals(folder))
                list.add(videos);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mVideoAdapter = new VideoAdapter(this, list);
        recyclerView.setAdapter(mVideoAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last played video may have changed while the player was open.
        mVideoAdapter.notifyDataSetChanged();
    }
}
