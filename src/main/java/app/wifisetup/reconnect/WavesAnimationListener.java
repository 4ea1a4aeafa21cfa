/*
 * Chains the fragment's intro animations. The waves view is made visible as its fade-in starts.
 * When the fade-in ends, the Lottie view slides up with a CyteriaAnimationListener, which loads
 * the setup animation and loops it.
 */
package app.wifisetup.reconnect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.AnimationUtils2;

public final class WavesAnimationListener extends AnimatorListenerAdapter {
  public final WifiReconnectSetupFragment fragment;

  public WavesAnimationListener(final WifiReconnectSetupFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onAnimationEnd(final Animator animator) {
    super.onAnimationEnd(animator);
    AnimationUtils2.slideUp(this.fragment.cyteriaAnimationView, new CyteriaAnimationListener(this.fragment));
  }

  @Override
  public final void onAnimationStart(final Animator animator) {
    super.onAnimationStart(animator);
    this.fragment.animationWavesView.setVisibility(0);
  }
}
