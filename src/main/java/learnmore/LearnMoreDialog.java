/*
 * A full-screen, non-cancelable dialog fragment that shows a muted, looping video and two buttons.
 * One button closes the dialog; the other opens a store URL from remote config, or shows an error
 * alert when that URL is empty. After the first layout, the video surface is resized to the clip's
 * aspect ratio at the surface's current height. VideoSurfaceCallback creates the MediaPlayer into
 * mediaPlayer once the surface exists. onDismiss then releases the player and forwards the
 * dismissal to the listener given at construction.
 */
package learnmore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.promo.PromoManager;
import app.recording.DismissDispatcher;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.DismissDialogListener;

import java.io.IOException;

public final class LearnMoreDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The DismissDispatcher passed in, which is both set on the Dialog and called from onDismiss.
     */
    public final DialogInterface.OnDismissListener dismissListener;
    public final PromoManager remoteConfig;
    /**
     * Shared with VideoSurfaceCallback, which replaces it each time a surface is created; it is
     * null once released.
     */
    public MediaPlayer mediaPlayer;
    public SurfaceView videoView;

    public LearnMoreDialog(PromoManager promoManager, DismissDispatcher dismissDispatcher) {
        this.dismissListener = dismissDispatcher;
        this.remoteConfig = promoManager;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.exit) {
            dismiss();
        } else if (view.getId() == R.id.purchaseButton) {
            // An empty string leads to the error alert instead of a VIEW intent.
            String string = this.remoteConfig.remoteConfig.getString("DIYPLUS_LearnMore_store_url");
            if (!string.isEmpty()) {
                getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(string)));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.connection_error_title);
                builder.setMessage(R.string.connection_error_body);
                builder.setCancelable(false);
                builder.setNeutralButton(getContext().getString(R.string.ok), new DismissDialogListener());
                builder.show();
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Back presses call dismiss() directly, because setCancelable(false) below would otherwise
        // make the back key do nothing.
        Dialog dialog = new FullScreenDialog(getActivity()) {
            @Override
            public void onBackPressed() {
                LearnMoreDialog.this.dismiss();
            }
        };
        dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(this.dismissListener);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.walls_education_learn_more, viewGroup);
        View exitButton = inflate.findViewById(R.id.exit);
        View purchaseButton = inflate.findViewById(R.id.purchaseButton);
        exitButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        this.videoView = (SurfaceView) inflate.findViewById(R.id.diyPlusVideo);
        this.videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The listener is removed on its first call so the resize runs once; setting new
                // layout params triggers another layout, which would otherwise run it again.
                LearnMoreDialog.this.videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = LearnMoreDialog.this.videoView.getHeight();
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                AssetFileDescriptor openRawResourceFd = LearnMoreDialog.this.getContext().getResources().openRawResourceFd(R.raw.diy_plus);
                mediaMetadataRetriever.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                // The two extracted metadata strings are parsed and used as the clip's width and
                // height.
                int videoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(18));
                int videoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(19));
                try {
                    mediaMetadataRetriever.release();
                    openRawResourceFd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The width scales with the surface's laid-out height. For example, a 1920 by 1080
                // clip in a view 540 px tall gives a view of 960 px by 540 px.
                LearnMoreDialog.this.videoView.setLayoutParams(new FrameLayout.LayoutParams((int) ((((float) videoWidth) / ((float) videoHeight)) * ((float) height)), height));
            }
        });
        this.videoView.getHolder().addCallback(new VideoSurfaceCallback(this));
        return inflate;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialogInterface);
        }
        // The player is paused, reset and released, then set to null so VideoSurfaceCallback finds
        // no player to release again.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
