/*
 * Shows a list of TutorialVideo items as RecyclerView rows, each with a title text and a preview
 * image. Every bind attaches a new ItemClickListener that holds this adapter and the row position,
 * and that listener reads the public items and listener fields when clicked. ItemClickCallback
 * declares no methods and only types the object that ItemClickListener casts to the pager adapter.
 */
package app.tutorials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.List;

public final class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    public interface ItemClickCallback {
    }

    /**
     * These fields are public because ItemClickListener reads both of them directly.
     */
    public final List<TutorialVideo> items;
    public final ItemClickCallback listener;

    private final Context context;

    public VideoListAdapter(@NonNull FragmentActivity context, @NonNull List<TutorialVideo> items,
                     @NonNull ItemClickCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public VideoListAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed so the row gets layout params, but the row is not attached, because
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.tutorial_video_item, parent,
                false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).titleRes);
        // A fresh listener on every bind keeps the captured position in step with a recycled
        // holder. Only the preview image responds to taps.
        ItemClickListener clickListener = new ItemClickListener(this, position);
        holder.previewView.setOnClickListener(clickListener);
    }

    public final class VideoViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final ImageView previewView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textTutorialVideoName);
            previewView = itemView.findViewById(R.id.imageRutorialVideoPreview);
        }
    }
}
