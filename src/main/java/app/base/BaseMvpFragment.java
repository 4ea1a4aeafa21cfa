/*
 * Gives `BaseFragment` the same presenter wiring as the dialog variant: start on view creation or
 * late set, stop on view destruction, first presenter kept. It differs in `postToUi`, which
 * prefers the view's queue over the activity's `runOnUiThread`.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class BaseMvpFragment<T extends Presenter> extends BaseFragment implements MvpView<T>{

  public T presenter;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if(presenter != null) {
      presenter.onStart();
    }
  }

  @Override
  public final void onDestroyView() {
    if(presenter != null) {
      presenter.onStop();
    }
    super.onDestroyView();
  }

  public void setPresenter(T presenter) {
    // A later call is ignored once a presenter is held.
    if(this.presenter == null) {
      this.presenter = presenter;
      if(getView() != null) {
        this.presenter.onStart();
      }
    }
  }

  @Override
  public final void postToUi(Runnable runnable){
    Activity activity = getActivity();
    View view = getView();
    // `view.post` queues the runnable even when already on the UI thread. When both view and
    // activity are null, the runnable is dropped.
    if(view != null){
      view.post(runnable);
    }else if(activity != null){
      activity.runOnUiThread(runnable);
    }
  }
}
