package setup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.io.IOException;

import app.base.BaseMvpFragment;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Third setup page: loops the cable-connection animation while the presenter waits for a Cyteria.
 * GIF part 1 plays, text 1 cross-fades to text 2 (firstAnimatorSet), GIF part 2 plays, text 2
 * cross-fades back (secondAnimatorSet), and the cycle starts over.
 */
public class ConnectionFragment extends BaseMvpFragment<SetupPresenter> implements View.OnClickListener {

    public AnimatorSet firstAnimatorSet;
    public AnimatorSet secondAnimatorSet;
    public TextView connectionText1;
    public TextView connectionText2;
    public GifImageView gifImage;
    public GifDrawable firstGif;
    public GifDrawable secondGif;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_page_3, container, false);
        root.findViewById(R.id.support).setOnClickListener(this);
        connectionText1 = root.findViewById(R.id.connection_text_1);
        connectionText2 = root.findViewById(R.id.connection_text_2);
        gifImage = root.findViewById(R.id.connect_gif);

        // Each text fades out over 650 ms, then the other fades in over 650 ms.
        ObjectAnimator text1FadeOut = ObjectAnimator.ofFloat(connectionText1, "alpha", 1f, 0f).setDuration(650);
        ObjectAnimator text2FadeIn = ObjectAnimator.ofFloat(connectionText2, "alpha", 0f, 1f).setDuration(650);
        firstAnimatorSet = new AnimatorSet();
        firstAnimatorSet.playSequentially(text1FadeOut, text2FadeIn);
        // When the first cross-fade ends, GIF part 2 is loaded.
        firstAnimatorSet.addListener(new GifStartListener(this));

        ObjectAnimator text2FadeOut = ObjectAnimator.ofFloat(connectionText2, "alpha", 1f, 0f).setDuration(650);
        ObjectAnimator text1FadeIn = ObjectAnimator.ofFloat(connectionText1, "alpha", 0f, 1f).setDuration(650);
        secondAnimatorSet = new AnimatorSet();
        secondAnimatorSet.playSequentially(text2FadeOut, text1FadeIn);
        // When the second cross-fade ends, the cycle starts again from GIF part 1.
        secondAnimatorSet.addListener(new CycleCompleteListener(this));

        // A page already visible when its view is created starts here; later visibility changes
        // come in through setUserVisibleHint.
        if (getUserVisibleHint()) {
            startGifAnimation();
        }
        return root;
    }

    /**
     * Loads GIF part 1 at eight times its speed. When it completes a loop, GifForwardListener
     * starts firstAnimatorSet. If the GIF fails to load, the error is only logged.
     */
    public void startGifAnimation() {
        if (gifImage == null) {
            return;
        }
        try {
            firstGif = new GifDrawable(getResources(), R.drawable.cyteria_cable_connection_part_1);
            firstGif.setSpeed(8f);
            gifImage.setImageDrawable(firstGif);
            firstGif.addAnimationListener(new GifForwardListener(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startGifAnimation();
            final SetupPresenter presenter = getParentFragment() instanceof SetupPagerFragment ?
                    ((SetupPagerFragment) getParentFragment()).presenter : null;
            if (presenter != null) {
                presenter.trackScreen(getClass().getCanonicalName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The support button opens the connection help.
        if (v.getId() == R.id.support && presenter != null) {
            presenter.stopCyteria();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstAnimatorSet != null && firstAnimatorSet.isRunning()) {
            firstAnimatorSet.cancel();
        }
        if (secondAnimatorSet != null && secondAnimatorSet.isRunning()) {
            secondAnimatorSet.cancel();
        }
        if (firstGif != null && firstGif.isRunning()) {
            firstGif.stop();
        }
        if (secondGif != null && secondGif.isRunning()) {
            secondGif.stop();
        }
        // The listeners check these for null, so the loop stops here.
        firstAnimatorSet = null;
        secondAnimatorSet = null;
        firstGif = null;
        secondGif = null;
    }
}
