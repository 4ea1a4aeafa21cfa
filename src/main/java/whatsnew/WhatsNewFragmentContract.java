/*
 * Presenters of the what's-new pages finish the flow and expose their callback, so the pager can
 * pass it on to its child page presenters.
 */
package whatsnew;

import app.base.MvpView;
import app.base.Presenter;

public interface WhatsNewFragmentContract extends Presenter<WhatsNewFragmentContract.WhatsNewFragmentView> {
	void finishWhatsNew();
	WhatsNewCallback getPresenter2();

	interface WhatsNewFragmentView extends MvpView<WhatsNewFragmentContract> {
	}
}
