/*
 * Shows a dialog for browsing the file system so the user can pick a .smi or .srt subtitle file.
 * Browsing starts at the given path, or at the external storage directory when that path is null
 * or empty. mPath holds the directory being shown and is shared by every step: getAbsolutePath
 * derives the next path from it, getFileList shows it in mTextPath, fileList2Array rebuilds
 * mArFile from it, and FileAdapter draws mArFile. Picking a subtitle passes its full path to
 * OnItemClick.onView and closes the dialog, while any other row moves into that folder or up one
 * level.
 */
package com.draralin.pureplayer.info;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralin.pureplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SMIOpenDialog extends AlertDialog {
    private TextView mTextPath;
    private RecyclerView mRecyclerView;
    private ArrayList<FileType> mArFile;
    private String mRoot = "", mPath = "";
    /**
     * Receives the chosen subtitle's path, built as the current directory, a slash and the file
     * name.
     */
    public interface OnItemClick {
        void onView(String path);
    }
    private OnItemClick mOnItemClick;

    public SMIOpenDialog(Context context, String path, OnItemClick onItemClick) {
        super(context);
        mOnItemClick = onItemClick;
        mRoot = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent window background leaves only the layout drawn, and a dimAmount of 0
        // keeps the screen behind the dialog from darkening.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_smi);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.0f;
        getWindow().setAttributes(lpWindow);


        setTitle("자막열기");
        mTextPath = findViewById(R.id.textPath);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if(mRoot == null || mRoot.equals(""))
            mRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // getFileList writes to mTextPath, so it has to run after the view lookups above. mPath,
        // which fileList2Array reads, starts at mRoot, so "..." leads up even from a start that
        // is no directory or cannot be listed.
        mPath = mRoot;
        // The returned names are only logged. The list shown comes from fileList2Array, which
        // lists mPath again.
        String[] arFile = getFileList(mRoot);
        for(int i=0; arFile != null && i<arFile.length; i++) {
            Log.d("tag", arFile[i]);
        }
        mArFile = new ArrayList<>();
        fileList2Array();
        mRecyclerView.setAdapter(new FileAdapter());
    }

    /**
     * "..." moves up one level from mPath, and any other name moves down into that folder. For
     * example, "/storage/emulated" with "..." gives "/storage", and "/storage" has a single slash,
     * so it gives "/". "/" stays "/", "/" with "a" gives "/a", and "/storage" with "a" gives
     * "/storage/a". The result is not checked for existence.
     */
    public String getAbsolutePath(String folder) {
        String path = "/";
        if(folder == "...") {
            int slashCount = 0;
            for(int i=0; i<mPath.length(); i++) {
                if(mPath.charAt(i) == '/')
                    slashCount++;
            }
            if(!mPath.equals("/")) {
                if(slashCount != 1) {
                    int l = mPath.lastIndexOf("/");
                    path = mPath.substring(0, l);
                }
            } else {
                path = mPath;
            }
        } else {
            if(mPath.equals("/"))
                path = mPath + folder;
            else
                path = mPath + "/" + folder;
        }
        return path;
    }
    public boolean isSdCard() {
        String ext = Environment.getExternalStorageState();
        if( !ext.equals(Environment.MEDIA_MOUNTED))
            return false;
        return true;
    }
    /**
     * A path that is not a directory returns null and leaves mPath and the header text unchanged.
     * A directory becomes the new mPath, yet file.list can still return null if it cannot be read.
     */
    public String[] getFileList(String str) {
        File file = new File(str);
        if(!file.isDirectory())
            return null;
        mPath = str;
        mTextPath.setText(mPath);
        return file.list();
    }
    /**
     * The "..." row is left out only at "/". Directories and names ending in .smi or .srt are
     * kept, and other files are skipped. The suffix check is case-sensitive. When mPath cannot be
     * listed, listFiles gives null and only "..." remains.
     */
    public void fileList2Array() {
        mArFile.clear();
        if(!mPath.equals("/")) {
            String folder = "...";
            mArFile.add(new FileType(R.drawable.arrow_180, folder));
        }
        File file = new File(mPath);
        try {
            File[] files = file.listFiles();
            for(int i=0; files != null && i<files.length; i++) {
                if(files != null) {
                    if(files[i].isDirectory())
                        mArFile.add(new FileType(R.drawable.folder_horizontal, files[i].getName()));
                    else if(files[i].getName().endsWith(".smi"))
                        mArFile.add(new FileType(R.drawable.document, files[i].getName()));
                    else if(files[i].getName().endsWith(".srt"))
                        mArFile.add(new FileType(R.drawable.document, files[i].getName()));
                }
            }
            // Rows are ordered by icon resource id, which groups them by icon. The sort is stable,
            // so rows with the same icon keep the order that listFiles returned.
            Collections.sort(mArFile, new Comparator<FileType>() {
                @Override
                public int compare(FileType file1, FileType file2) {
                    return (file1.mType < file2.mType) ? -1 : (file1.mType > file2.mType) ? 1 : 0;
                }
            });
        } catch (Exception e) { }
    }

    class FileAdapter extends RecyclerView.Adapter<FileAdapter.HolderView> {
        @Override
        public HolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_file, parent, false);

            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HolderView holderView, int position) {
            holderView.mTextFolder.setText(mArFile.get(position).getName());
            // A type of 0 means no icon, so the image view is hidden.
            if(mArFile.get(position).getType() == 0)
                holderView.mImageIcon.setVisibility(View.INVISIBLE);
            else
                holderView.mImageIcon.setImageResource(mArFile.get(position).getType());
            holderView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subtitle rows are matched by suffix. Every other row is a folder or "...",
                    // so it is treated as navigation.
                    if(mArFile.get(position).getName().endsWith(".smi") || mArFile.get(position).getName().endsWith(".srt")) {
                        mOnItemClick.onView(mPath + "/" + mArFile.get(position).getName());
                        dismiss();
                    } else {
                        // mPath changes before getFileList checks it, so when the target is not a
                        // directory, fileList2Array still lists the new path and shows only "...".
                        mPath = getAbsolutePath(mArFile.get(position).getName());
                        getFileList(mPath);
                        fileList2Array();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArFile.size();
        }

        class HolderView extends RecyclerView.ViewHolder {
            private TextView mTextFolder;
            private ImageView mImageIcon;

            public HolderView(@NonNull View itemView) {
                super(itemView);
                mTextFolder = itemView.findViewById(R.id.textFile);
                mImageIcon = itemView.findViewById(R.id.imageIcon);
            }
        }
    }
    /**
     * One browser row. mType is a drawable resource id that serves both as the icon and as the
     * sort key, with 0 for no icon.
     */
    class FileType {
        private int mType = 0;
        private String mName;

        public FileType(int type, String name) {
            mName = name;
            mType = type;
        }

        public int getType() {
            return mType;
        }
        public String getName() {
            return mName;
        }
    }
}
