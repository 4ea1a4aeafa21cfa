/*
 * A welcome screen with two buttons. "Yes" calls `presenter.onWelcomeConfirmed` and "No" calls
 * `presenter.openReadMore`. Both rely on the presenter being set before a tap.
 */
package app.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseMvpFragment;

import com.cyteria.ixlanor.ai.plumbing.R;

public class WelcomeFragment extends BaseMvpFragment<WelcomeScreenActions> implements View.OnClickListener {
  public View btnYes;
  public View btnNo;

  @Override
  public final void onClick(final View v) {
    int id = v.getId();
    if (id == R.id.welcomeScreenBtnYes) {
      presenter.onWelcomeConfirmed();
    } else if (id == R.id.welcomeScreenBtnNo){
      presenter.openReadMore();
    }
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.welcome_fragment, container, false);
    btnNo = view.findViewById(R.id.welcomeScreenBtnNo);
    btnYes =  view.findViewById(R.id.welcomeScreenBtnYes);

    // Listeners are attached as soon as the views are found, so taps work as soon as the view is
    // shown.
    btnNo.setOnClickListener(this);
    btnYes.setOnClickListener(this);
    return view;
  }
}
