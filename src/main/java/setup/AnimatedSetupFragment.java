/*
 * Builds and loops a two-part animation over three images once the page has been laid out, because
 * every target x position depends on measured view sizes. The forward set moves the magnet onto
 * the Cyteria image, slides all three images toward the images layout's center, then rocks the
 * device. The return set slides them back to their starting x positions and then moves the magnet
 * off. SecondSetStarter starts returnSet when forwardSet ends, and ReturnAnimationListener starts
 * forwardSet again when returnSet ends, so the two sets chain into a loop through these public
 * fields. The loop is started by whichever comes second: the layout callback or the page becoming
 * visible.
 */
package setup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpFragment;

/**
 * Second setup page: a looping animation that moves the magnet onto the Cyteria, brings the images
 * to the center, rocks the device, then returns.
 */
public class AnimatedSetupFragment extends BaseMvpFragment<SetupPresenter> {

    /**
     * Null until the first layout callback builds it and again after onDestroy; the listeners read
     * this field and check it for null before starting the set.
     */
    public AnimatorSet forwardSet;
    public AnimatorSet returnSet;
    public View cyteriaImage;
    public View magnetImage;
    public View deviceImage;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.setup_page_2, container, false);
        cyteriaImage = root.findViewById(R.id.setup_step2_cyteria);
        magnetImage = root.findViewById(R.id.setup_step2_magnet);
        deviceImage = root.findViewById(R.id.setup_step2_device);
        // Runs after the first layout pass, when getLeft and getWidth return real values; before
        // that they are zero and every computed position would be wrong.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once because global layout fires on every layout pass, and each run
                // would build new sets and might start another loop.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Centers the magnet on the point at 0.53110045 of the Cyteria width; e.g. left
                // 100, width 200, magnet 40 gives 100 + 106.2 - 20 = 186.2.
                final float centeredMagnetStartX =
                        cyteriaImage.getLeft() + (cyteriaImage.getWidth() * 0.53110045f)
                                - (magnetImage.getWidth() / 2);
                // Midpoint of the images layout, the point the images gather around; e.g. left 0,
                // width 600 gives 300.
                final View imagesLayout = root.findViewById(R.id.step2_img_layout);
                final float imagesLayoutCenterX =
                        imagesLayout.getLeft() + (imagesLayout.getWidth() / 2f);
                // Puts the point at 0.47306398 of the device width on the center; e.g. center 300,
                // width 300 gives 300 - 141.9 = 158.1.
                final float deviceImageEndX =
                        imagesLayoutCenterX - (deviceImage.getWidth() * 0.47306398f);
                // Uses the same fraction as the magnet's start position, so the magnet still sits
                // on the same spot of the Cyteria image once both have moved.
                final float cyteriaImageEndX =
                        imagesLayoutCenterX - (cyteriaImage.getWidth() * 0.53110045f);
                // Integer division on the magnet width; e.g. width 41 gives 20, so center 300
                // gives 280.
                final float centeredMagnetEndX =
                        imagesLayoutCenterX - (magnetImage.getWidth() / 2);
                // Captured before any animator runs, while x still equals the layout left, so the
                // return set can restore these exact positions.
                float originalMagnetStartX = magnetImage.getLeft();
                float originalDeviceImageStartX = deviceImage.getLeft();
                float originalCyteriaImageStartX = cyteriaImage.getLeft();

                // Bring the magnet onto the Cyteria
                final ObjectAnimator magnetToCyteria =
                        ObjectAnimator.ofFloat(magnetImage, "x", centeredMagnetStartX);
                // The 250 ms delay applies to the first run only, because ReturnAnimationListener
                // raises it to 1500 ms before each later loop.
                magnetToCyteria.setStartDelay(250);
                magnetToCyteria.setDuration(750);

                // Move the images together towards the layout's center
                final ObjectAnimator deviceAnimation =
                        ObjectAnimator.ofFloat(deviceImage, "x", deviceImageEndX);
                deviceAnimation.setDuration(1500);
                final ObjectAnimator magnetAnimation =
                        ObjectAnimator.ofFloat(magnetImage, "x", centeredMagnetEndX);
                magnetAnimation.setDuration(1500);
                final ObjectAnimator cyteriaAnimation =
                        ObjectAnimator.ofFloat(cyteriaImage, "x", cyteriaImageEndX);
                cyteriaAnimation.setDuration(1500);
                final AnimatorSet movementImageAnimations = new AnimatorSet();
                // Because this set plays after magnetToCyteria, the 1000 ms delay counts from the
                // end of the magnet's move.
                movementImageAnimations.setStartDelay(1000);
                movementImageAnimations
                        .playTogether(deviceAnimation, magnetAnimation, cyteriaAnimation);

                // Rotate the device after it finished moving
                final ObjectAnimator rotateCyteriaAnimation =
                        ObjectAnimator.ofFloat(deviceImage, "rotation", -10f);
                // A single target of -10 turns the device from its current rotation; reverse with
                // one repeat brings it back, 250 ms each way after a 1000 ms delay.
                rotateCyteriaAnimation.setRepeatMode(ObjectAnimator.REVERSE);
                rotateCyteriaAnimation.setRepeatCount(1);
                rotateCyteriaAnimation.setStartDelay(1000);
                rotateCyteriaAnimation.setDuration(250);

                forwardSet = new AnimatorSet();
                forwardSet.addListener(new SecondSetStarter(AnimatedSetupFragment.this));
                // Order is magnetToCyteria, then the three-image move, then the rock; the first
                // loop lasts 250 + 750 + 1000 + 1500 + 1000 + 500 = 5000 ms.
                forwardSet.play(movementImageAnimations).after(magnetToCyteria)
                        .before(rotateCyteriaAnimation);

                // Return Animation
                final ObjectAnimator deviceToStartAnimation =
                        ObjectAnimator.ofFloat(deviceImage, "x", originalDeviceImageStartX);
                deviceToStartAnimation.setDuration(1500);
                final ObjectAnimator magnetToCenterAnimation =
                        ObjectAnimator.ofFloat(magnetImage, "x", centeredMagnetStartX);
                magnetToCenterAnimation.setDuration(1500);
                final ObjectAnimator cyteriaToStartAnimation =
                        ObjectAnimator.ofFloat(cyteriaImage, "x", originalCyteriaImageStartX);
                cyteriaToStartAnimation.setDuration(1500);
                final ObjectAnimator magnetOriginalAnimator =
                        ObjectAnimator.ofFloat(magnetImage, "x", originalMagnetStartX);
                // After the three images are back, the magnet waits 1000 ms and then moves off in
                // 750 ms; the return set lasts 1500 + 1000 + 750 = 3250 ms.
                magnetOriginalAnimator.setStartDelay(1000);
                magnetOriginalAnimator.setDuration(750);

                returnSet = new AnimatorSet();
                // Gets magnetToCyteria so it can lengthen that animator's delay for later loops.
                returnSet.addListener(new ReturnAnimationListener(AnimatedSetupFragment.this, magnetToCyteria));
                returnSet.play(deviceToStartAnimation).with(magnetToCenterAnimation)
                        .with(cyteriaToStartAnimation).before(magnetOriginalAnimator);
                // Covers the case where the page became visible before layout: setUserVisibleHint
                // then found null sets and started nothing, so the start happens here.
                if (AnimatedSetupFragment.this.getUserVisibleHint() && forwardSet != null && !forwardSet.isStarted() && returnSet != null && !returnSet.isStarted()) {
                    forwardSet.start();
                }
            }
        });


        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running set and then clears both fields, so that listener callbacks arriving
        // later find null and start nothing.
        if (forwardSet != null && forwardSet.isRunning()) {
            forwardSet.cancel();
        }
        if (returnSet != null && returnSet.isRunning()) {
            returnSet.cancel();
        }
        forwardSet = null;
        returnSet = null;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Both sets must be idle, so showing the page again during a loop does not restart it;
            // hiding the page does not stop the loop.
            if (forwardSet != null && !forwardSet.isStarted() && returnSet != null && !returnSet.isStarted()) {
                forwardSet.start();
            }
            // The presenter is read from the parent pager fragment, which is cast to
            // SetupPagerFragment; without a parent, tracking is skipped.
            final SetupPresenter presenter = getParentFragment() != null ?
                    ((SetupPagerFragment) getParentFragment()).presenter : null;
            if (presenter != null) {
                // Logs a screen view under the canonical class name each time the page becomes
                // visible.
                presenter.trackScreen(getClass().getCanonicalName());
            }
        }
    }
}
