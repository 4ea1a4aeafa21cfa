/*
 * Presenter contract for the read-more screen. Its `PromoManager` config cache supplies the store
 * URL.
 */
package app.welcome;

import app.base.Presenter;
import app.promo.PromoManager;

public interface ReadMorePresenter extends Presenter {
  PromoManager getSettings();
}
