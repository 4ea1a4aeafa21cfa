/*
 * Carries out the welcome screen's actions through the intro coordinator. Confirming stores the
 * "WELCOME_SCREEN" flag in the coordinator's preferences and asks the coordinator to route onward.
 * "Read more" navigates the host `IntroActivity` to `ReadMoreFragment` on the back stack, then
 * gives that fragment its presenter.
 */
package app.welcome;

import app.base.BasePresenter;
import app.listeners.IntroPresenter;

import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;

public final class WelcomePresenter extends BasePresenter implements WelcomeScreenActions {
  public final IntroPresenter coordinator;

  public WelcomePresenter( final WelcomeFragment welcomeFragment, final IntroPresenter introPresenter) {
    super(welcomeFragment);
    this.coordinator = introPresenter;
  }

  @Override
  public final void onWelcomeConfirmed() {
    IntroPresenter coordinator = this.coordinator;

    // `apply` updates the in-memory preferences at once and writes to disk in the background, so
    // reads during `route()` already see true.
    coordinator.navigator.preferences.edit().putBoolean("WELCOME_SCREEN", true).apply();
    coordinator.route();
  }

  @Override
  public final void openReadMore() {
    IntroPresenter coordinator = this.coordinator;
    // Assumes `coordinator.activity` is an `IntroActivity`. `navigateTo` runs pending transactions
    // first, so `setPresenter` starts the presenter at once if the fragment's view already exists.
    ReadMoreFragment fragment = ((IntroActivity) coordinator.activity).navigateTo(ReadMoreFragment.class, true, null);
    fragment.setPresenter(new ReadMorePresenterImpl(fragment, coordinator.remoteConfig));
  }
}
