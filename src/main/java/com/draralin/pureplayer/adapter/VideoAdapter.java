/*
 * Binds a list of Videos to RecyclerView rows. Each row shows the file name after the path's last
 * "/", a formatted size and duration, badges for a same-named .smi or .srt file beside the video,
 * and a thumbnail loaded by Glide. The title turns blue when the path equals the "VIDEO_PATH"
 * string in default shared preferences and that file still exists. Tapping a row starts
 * VideoPlayerActivity with the bound position and the whole list. The more button opens a popup
 * whose delete action removes the file and, if it is gone, drops the item from the shared list and
 * redraws every row.
 */
package com.draralin.pureplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draralin.pureplayer.R;
import com.draralin.pureplayer.activity.VideoPlayerActivity;
import com.draralin.pureplayer.data.Videos;
import com.draralin.pureplayer.info.DataSize;
import com.draralin.pureplayer.info.DataTime;
import com.draralin.pureplayer.info.FileDelete;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.HolderView> {

    /**
     * Held by reference, so the removal in the delete action also shrinks the caller's list;
     * getItemCount reads its size.
     */
    private ArrayList<Videos> mArrayList;

    private Context mContext;

    public VideoAdapter(Context context, ArrayList<Videos> arrayList) {
        mArrayList = arrayList;
        mContext = context;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);

        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {

        final Videos videos = mArrayList.get(position);

        final DataSize dataSize = new DataSize(videos.getSize());
        // Removes the directory prefix up to and including the last "/", e.g.
        // "/sdcard/Movies/a.mp4" gives "a.mp4"; the path must contain a "/" or substring(0, -1)
        // throws.
        final String titleName = videos.getData().replace(videos.getData()
                .substring(0, videos.getData().lastIndexOf("/")) + "/", "");
        holder.mTextTitle.setText(titleName);
        holder.mTextSize.setText(dataSize.getDataSize());

        holder.mTextDuration.setText(new DataTime().getTime(videos.getDuration()));

        // Swaps the extension after the last "." for the subtitle one, e.g. "/m/a.mp4" gives
        // "/m/a.smi" and "/m/a.srt"; the path must contain a ".".
        final String smiPath = videos.getData().substring(0, videos.getData().lastIndexOf(".")) + ".smi";
        final String srtPath = videos.getData().substring(0, videos.getData().lastIndexOf(".")) + ".srt";

        // Each badge is set in both branches because a recycled holder keeps the previous row's
        // visibility.
        if (new File(smiPath).isFile()) {
            holder.mTextSMI.setText("SMI");
            holder.mTextSMI.setVisibility(View.VISIBLE);
        } else {
            holder.mTextSMI.setVisibility(View.GONE);
        }
        if (new File(srtPath).isFile()) {
            holder.mTextSRT.setText("SRT");
            holder.mTextSRT.setVisibility(View.VISIBLE);
        } else {
            holder.mTextSRT.setVisibility(View.GONE);
        }

        // Null when no path has been stored yet.
        String videoPath = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("VIDEO_PATH", null);

        // Every branch sets a colour so that a recycled row does not keep the blue of another
        // item.
        if (videoPath != null) {
            if (new File(videoPath).isFile()) {
                if (videos.getData().equals(videoPath)) {
                    holder.mTextTitle.setTextColor(Color.BLUE);
                } else {
                    holder.mTextTitle.setTextColor(Color.BLACK);
                }
            } else {
                holder.mTextTitle.setTextColor(Color.BLACK);
            }
        } else {
            holder.mTextTitle.setTextColor(Color.BLACK);
        }

        Glide.with(mContext)
                .load(videos.getData())
                .into(holder.mImageThumbnail);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, VideoPlayerActivity.class);

                // The position is the one captured at bind time; the full list goes along so the
                // player can reach the other items.
                intent.putExtra("position", position);
                intent.putExtra("list", mArrayList);

                // Needed because starting an activity from a non-Activity context requires a new
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });

        holder.mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_item, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.action_delete) {

                            // Success is judged afterwards by whether the file still exists; if it
                            // remains, the list is left unchanged.
                            FileDelete.get().delete(mContext, mArrayList.get(position).getData());

                            if (!new File(mArrayList.get(position).getData()).isFile()) {
                                mArrayList.remove(position);
                                // Rebinding every row also refreshes the positions captured by the
                                // click listeners, which would otherwise point past the removed
                                // item.
                                notifyDataSetChanged();
                            }
                            popupMenu.dismiss();
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Looks up the row's views once when it is inflated, so binding only sets their contents.
     */
    protected class HolderView extends RecyclerView.ViewHolder {

        private TextView mTextTitle;
        private TextView mTextSize;
        private TextView mTextDuration;
        private TextView mTextSMI;
        private TextView mTextSRT;

        private ImageView mImageThumbnail;
        private ImageButton mBtnMore;

        public HolderView(View view) {
            super(view);

            mTextTitle = view.findViewById(R.id.textTitle);
            mTextSize = view.findViewById(R.id.textSize);
            mTextDuration = view.findViewById(R.id.textDuration);
            mTextSMI = view.findViewById(R.id.textSMI);
            mTextSRT = view.findViewById(R.id.textSRT);

            mImageThumbnail = view.findViewById(R.id.imageThumbnail);
            mBtnMore = view.findViewById(R.id.btnMore);
        }
    }
}
