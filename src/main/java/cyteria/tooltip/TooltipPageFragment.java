/*
 * Displays one tooltip page: a looping muted video on a TextureView, a placeholder image, a title,
 * a description and start-scan and tutorials buttons, with texts chosen from the presenter's scan
 * type, wall type and page flag. onCreateView binds the views, and onActivityCreated fills them
 * and hands the TextureView to VideoSurfaceListener, which creates mediaPlayer and sets
 * videoReady. Playback then follows the pager's visibility hint and the fragment lifecycle: it
 * starts only when the video is ready and the page is visible, pauses on pause or when hidden, and
 * the player is released on destroy.
 */
package cyteria.tooltip;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpFragment;

public class TooltipPageFragment extends BaseMvpFragment<TooltipPageView> implements View.OnClickListener {
    /**
     * Created and replaced by VideoSurfaceListener; null until the surface first becomes available
     * and again after onDestroy.
     */
    public MediaPlayer mediaPlayer;
    public AppCompatTextView startScanButton;
    public View tutorialsButton;
    public TextView titleView;
    public ImageView placeholderImage;
    public TextureView videoView;
    public TextView descriptionView;
    /**
     * Set once the player is prepared; guards every start call below.
     */
    public boolean videoReady;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int title;
        int description;
        int placeholder;
        // Cases follow the declaration order of the scan modes
        switch (presenter.getScanType().ordinal()) {
            case 0:
                title = R.string.tooltip_images_title;
                description = R.string.tooltip_images_desc;
                placeholder = R.drawable.tooltip_normal_placeholder;
                break;
            case 1:
                title = R.string.tooltip_expert_title;
                if (presenter.getWallType() == WallTypes.LATH_AND_PLASTER) {
                    description = R.string.tooltip_expert_plaster_desc;
                    placeholder = R.drawable.tooltip_expert_plaster_placeholder;
                } else {
                    description = R.string.tooltip_expert_normal_desc;
                    placeholder = R.drawable.tooltip_normal_placeholder;
                }
                break;
            case 3:
                title = R.string.tooltip_pan_title;
                description = R.string.tooltip_pan_desc;
                placeholder = R.drawable.tooltip_normal_placeholder;
                break;
            case 5:
                title = R.string.tooltip_level_title;
                description = presenter.isFirstPage() ? R.string.tooltip_level_setup_desc : R.string.tooltip_level_how_to_desc;
                placeholder = R.drawable.tooltip_normal_placeholder;
                break;
            default:
                placeholder = 0;
                title = 0;
                description = 0;
        }
        // Pages without a video skip all setup and keep their inflated views; since
        // getTooltipResId also returns 0 for other modes, getString is not reached with a zero
        // title there.
        if (presenter.getVideoResId() != 0) {
            videoView.setSurfaceTextureListener(new VideoSurfaceListener(this));
            placeholderImage.setImageResource(placeholder);
            descriptionView.setText(description);
            String titleValue = getString(title);
            // With a chosen wall type the title gets a plaster or drywall suffix and the button
            // names that scan; otherwise the generic start label is used.
            if (presenter.isWallTypeSelected()) {
                if (presenter.getWallType() == WallTypes.LATH_AND_PLASTER) {
                    titleValue += getString(R.string.tooltip_title_suffix_plaster);
                    startScanButton.setText(R.string.start_plaster_scan);
                } else {
                    titleValue += getString(R.string.tooltip_title_suffix_drywall);
                    startScanButton.setText(R.string.start_drywall_scan);
                }
            } else {
                startScanButton.setText(R.string.start_scan);
            }
            titleView.setText(titleValue);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.startScan) {
            presenter.startScan();
        } else if (id == R.id.tutorials) {
            presenter.openTutorials();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tooltip_page, container, false);
        titleView = root.findViewById(R.id.tooltip_title);
        descriptionView = root.findViewById(R.id.tooltip_description);
        startScanButton = root.findViewById(R.id.startScan);
        startScanButton.setOnClickListener(this);
        tutorialsButton = root.findViewById(R.id.tutorials);
        tutorialsButton.setOnClickListener(this);
        videoView = root.findViewById(R.id.tooltipVideo);
        placeholderImage = root.findViewById(R.id.tooltipVideoPlaceHolder);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pausing and resetting before release stops playback; nulling the field makes the null
        // checks in later lifecycle callbacks skip the released player.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a prepared player on the page the pager marks visible, so off-screen pages
        // stay paused.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && videoReady && getUserVisibleHint()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying() && videoReady) {
                mediaPlayer.start();
            }
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
