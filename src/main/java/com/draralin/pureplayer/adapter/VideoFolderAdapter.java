/*
 * Shows one RecyclerView row per Folder, with its display name and directory path. Both texts turn
 * blue for the folder holding the file stored under "VIDEO_PATH", if that file still exists.
 * Tapping a row opens VideoActivity with the folder's path and name. The more button hands the
 * folder path to the OnMenu listener, which must be registered through setOnMenuListener before
 * any more button is tapped.
 */
package com.draralin.pureplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.pureplayer.R;
import com.draralin.pureplayer.activity.VideoActivity;
import com.draralin.pureplayer.model.Folder;

import java.io.File;
import java.util.ArrayList;

public class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.HolderView> {

    private ArrayList<Folder> mArrayList;
    private Context mContext;

    /**
     * Null until setOnMenuListener is called; a more-button tap before that throws
     * NullPointerException.
     */
    private OnMenu mOnMenu;

    public VideoFolderAdapter(Context context, ArrayList<Folder> arrayList) {
        mArrayList = arrayList;
        mContext = context;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(HolderView holder, final int position) {

        holder.mTextFolder.setText(mArrayList.get(position).getBucketDisplayName());
        holder.mTextData.setText(mArrayList.get(position).getData());

        String videoPath = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("VIDEO_PATH", null);

        // Both texts get a colour in every branch so recycled rows do not keep the blue of another
        // folder.
        if (videoPath != null) {
            if (new File(videoPath).isFile()) {
                // Folder paths end in "/", as getFolder builds them, so the stored file path is
                // cut to its directory plus "/": "/sdcard/Movies/a.mp4" gives "/sdcard/Movies/".
                if (mArrayList.get(position).getData().equals(videoPath.substring(0, videoPath.lastIndexOf("/")) + "/")) {
                    holder.mTextFolder.setTextColor(Color.BLUE);
                    holder.mTextData.setTextColor(Color.BLUE);
                } else {
                    holder.mTextFolder.setTextColor(Color.BLACK);
                    holder.mTextData.setTextColor(Color.BLACK);
                }
            } else {
                holder.mTextFolder.setTextColor(Color.BLACK);
                holder.mTextData.setTextColor(Color.BLACK);
            }
        } else {
            holder.mTextFolder.setTextColor(Color.BLACK);
            holder.mTextData.setTextColor(Color.BLACK);

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoActivity.class);

                intent.putExtra("data", mArrayList.get(position).getData());
                intent.putExtra("folder", mArrayList.get(position).getBucketDisplayName());

                // Needed because starting an activity from a non-Activity context requires a new
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        holder.mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the item at the position captured at bind time.
                mOnMenu.onMenu(mArrayList.get(position).getData());

            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    protected class HolderView extends RecyclerView.ViewHolder {

        private TextView mTextFolder;
        private TextView mTextData;
        private ImageButton mBtnMore;

        public HolderView(View view) {
            super(view);

            mTextFolder = view.findViewById(R.id.textFolder);
            mTextData = view.findViewById(R.id.textData);
            mBtnMore = view.findViewById(R.id.btnMore);
        }
    }

    public void setOnMenuListener(OnMenu onMenuListener) {
        mOnMenu = onMenuListener;
    }

    /**
     * Receives the folder path, including its trailing "/".
     */
    public interface OnMenu {
        void onMenu(String folder);
    }
}
