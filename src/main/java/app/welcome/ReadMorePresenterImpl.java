/*
 * Holds the read-more fragment as its view and returns the given `PromoManager` unchanged.
 * `WelcomePresenter.openReadMore` creates it with the coordinator's `remoteConfig`.
 */
package app.welcome;

import app.base.BasePresenter;
import app.promo.PromoManager;

public final class ReadMorePresenterImpl extends BasePresenter implements ReadMorePresenter {
  public final PromoManager settings;

  public ReadMorePresenterImpl( final ReadMoreFragment view, final PromoManager settings) {
    super(view);
    this.settings = settings;
  }

  @Override
  public final PromoManager getSettings() {
    return this.settings;
  }
}
