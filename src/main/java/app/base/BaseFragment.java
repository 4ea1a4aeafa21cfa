/*
 * A base fragment that the host activity's fragment helpers build on. It turns the options menu on
 * once the activity exists, unless a subclass has switched it off earlier. When no animation
 * resource is supplied, an exit gets a default fade. Any transition animation blocks touches on
 * the activity window while it runs. The host activity fills `extras` before it adds the fragment.
 */
package app.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment{

  /**
   * Read at construction from the runtime class, so each subclass gets its own simple name.
   */
  public final String simpleName = getClass().getSimpleName();
  public boolean optionsMenuEnabled = true;
  public boolean transitionRunning;
  public Bundle extras;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // `optionsMenuEnabled` starts as true. A subclass that calls `setHasOptionsMenu(false)` before
    // this point keeps the menu off.
    if(optionsMenuEnabled){
      super.setHasOptionsMenu(true);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setHasOptionsMenu(boolean hasMenu) {
    // Acts only when the value changes. With no activity yet, only the flag is stored, and
    // `onActivityCreated` applies it later.
    if(optionsMenuEnabled != hasMenu){
      if(getActivity() != null){
        super.setHasOptionsMenu(hasMenu);
      }
      optionsMenuEnabled = hasMenu;
    }
  }

  @Override
  public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
    Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
    // A positive `nextAnim` is a resource id, loaded here when super returned nothing. With no
    // resource, an exit gets a 250 ms fade (2 * 125) and an enter returns null, with no listener.
    if (nextAnim > 0) {
      if (anim == null) {
        anim = AnimationUtils.loadAnimation(this.getActivity(), nextAnim);
      }
    } else if (!enter) {
      AlphaAnimation aa = new AlphaAnimation(1f, 0f);
      aa.setDuration(2 * 125);
      anim = aa;
    }
    if (anim != null) {
      anim.setAnimationListener(new Animation.AnimationListener() {
        public FragmentActivity activity;
        @Override
        public void onAnimationStart(Animation animation) {
          // The activity is captured at start so that `onAnimationEnd` clears the flag on the same
          // window even if the fragment has detached by then.
          this.activity = BaseFragment.this.getActivity();
          if (this.activity != null) {
            // block touches while the transition runs
            this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
          transitionRunning = false;
          if (this.activity != null) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
          }
        }
      });
    }
    return anim;
  }

  public void onEnterScreen() {

  }

  public boolean isTransitionRunning() {
    return transitionRunning;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Setting a click listener, even a null one, makes the root view clickable. Taps on its empty
    // areas are then consumed and don't reach fragments stacked beneath it by `add`.
    view.setOnClickListener(null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
