/*
 * Runs the Lottie part of the screen's intro once the slide-up starts and ends. At the start, the
 * view is stopped, rewound, loaded with the second setup animation and made visible. At the end,
 * playback begins.
 */
package app.wifisetup.reconnect;

import android.view.animation.Animation;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class CyteriaAnimationListener implements Animation.AnimationListener {
  public final WifiReconnectSetupFragment fragment;

  public CyteriaAnimationListener(final WifiReconnectSetupFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onAnimationEnd(final Animation animation) {
    this.fragment.cyteriaAnimationView.playAnimation();
  }

  @Override
  public final void onAnimationRepeat(final Animation animation) {
  }

  @Override
  public final void onAnimationStart(final Animation animation) {
    this.fragment.cyteriaAnimationView.cancelAnimation();
    // A repeat count of -1 makes Lottie loop the animation without end until it is cancelled.
    this.fragment.cyteriaAnimationView.setRepeatCount(-1);
    this.fragment.cyteriaAnimationView.setProgress(0.0f);
    this.fragment.cyteriaAnimationView.setAnimation(R.raw.wireless_setup_2_animation);
    this.fragment.cyteriaAnimationView.setVisibility(0);
  }
}
