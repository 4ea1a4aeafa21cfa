/*
 * A dialog fragment whose presenter follows the view's life. The presenter is started when the
 * view is created, or at once if it is set after the view exists, and stopped when the view is
 * destroyed. Only the first presenter set is kept. `postToUi` prefers the activity's UI thread,
 * falls back to `view.post`, and drops the runnable when neither is available.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public class BaseMvpDialogFragment<T extends Presenter> extends DialogFragment implements MvpView<T>{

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

  public final void setPresenter(T presenter) {
    if(this.presenter == null) {
      this.presenter = presenter;
      if(getView() != null) {//if onViewCreated(View view, Bundle savedInstanceState) was already called before setting the presenter
        this.presenter.onStart();
      }
    }
  }

  @Override
  public final void postToUi(Runnable runnable){
    Activity activity = getActivity();
    View view = getView();
    if(activity != null){
      activity.runOnUiThread(runnable);
    } else    if(view != null){
      view.post(runnable);
    }
  }
}
