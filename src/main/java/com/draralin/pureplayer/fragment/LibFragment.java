/*
 * Shows the video folder list in a vertical RecyclerView. The adapter is built once in
 * onCreateView from VideoUtils.getFolder, and onResume asks it to redraw each time the fragment
 * comes back to the foreground.
 */
package com.draralin.pureplayer.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralin.pureplayer.R;
import com.draralin.pureplayer.adapter.VideoFolderAdapter;
import com.draralin.pureplayer.data.VideoUtils;

public class LibFragment extends Fragment {
    private VideoFolderAdapter mVideoFolderAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lib, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // The folder list is fetched only here, and later refreshes reuse this adapter and the
        // list it was given.
        mVideoFolderAdapter = new VideoFolderAdapter(getActivity(), VideoUtils.getFolder(getActivity()));
        mRecyclerView.setAdapter(mVideoFolderAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("jsYun", "onstart");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("jsYun", "resume");
        // onCreateView has already run by this point in the fragment lifecycle, so the adapter is
        // set. This redraws the rows without fetching the folders again.
        mVideoFolderAdapter.notifyDataSetChanged();
    }
}
