/*
 * Lists tutorial videos in a RecyclerView, one row per VideoDesc, showing the video's name string
 * and a thumbnail taken from the raw video resource itself. onCreateViewHolder inflates a row and
 * the view holder keeps its text and image views. onBindViewHolder fills those views for a
 * position and sets the thumbnail's click handler. Tapping a thumbnail hands the video's raw
 * resource id to the OnVideoSelectedListener given at construction.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.tutorials;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

public class TutorialVideosAdapter extends RecyclerView.Adapter<TutorialVideosAdapter.TutorialVideoItemViewHolder>{


    private final Context _context;
    private final TutorialsFragment.VideoDesc[] _videos;
    private final OnVideoSelectedListener _videoSelectedListener;

    /**
     * Callback that receives the raw resource id of the tapped video, not its list position.
     */
    interface OnVideoSelectedListener {
        void onVideoSelected(int videoRawResId);
    }

    TutorialVideosAdapter(Context context,
                          TutorialsFragment.VideoDesc[] video,
                          OnVideoSelectedListener videoSelectedListener) {
        _context = context;
        _videos = video;
        _videoSelectedListener = videoSelectedListener;
    }

    class TutorialVideoItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView _videoName;
        private final ImageView _videoThump;

        public TutorialVideoItemViewHolder(View itemView) {
            super(itemView);
            _videoName = (TextView) itemView.findViewById(R.id.textTutorialVideoName);
            _videoThump = (ImageView) itemView.findViewById(R.id.imageRutorialVideoPreview);
        }
    }

    @Override
    public TutorialVideosAdapter.TutorialVideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(_context);
        View rootView = layoutInflater.inflate(R.layout.tutorial_video_item, parent, false);
        return new TutorialVideosAdapter.TutorialVideoItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(TutorialVideosAdapter.TutorialVideoItemViewHolder holder, final int position) {
        holder._videoName.setText(_videos[position]._nameStrResId);

        Uri uri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + _videos[position]._vidRawResId);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bmp;
        try {
            retriever.setDataSource(_context, uri);
            // The time is in microseconds, so this asks for the sync frame at or before 0.1 s into
            // the video.
            bmp = retriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing more to free.
            }
        }
        BitmapDrawable thump = new BitmapDrawable(_context.getResources(), bmp);
        holder._videoThump.setImageDrawable(thump);
        holder._videoThump.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The listener is optional; with a null one, a thumbnail tap does nothing.
                if (_videoSelectedListener != null) {
                    _videoSelectedListener.onVideoSelected(_videos[position]._vidRawResId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return _videos.length;
    }
}
