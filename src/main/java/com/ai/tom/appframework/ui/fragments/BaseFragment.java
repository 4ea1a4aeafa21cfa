/*
 * Base for the app's fragments. It keeps an argument bundle that BaseActivity fills through
 * setArgs before committing the fragment, and hides the soft keyboard whenever the fragment
 * pauses. It also wraps each transition animation so the activity's window ignores touches while
 * the animation runs. When the animation ends, touches are restored and a BaseActivity host is
 * told through onFragmentTransitionEnd. The options-menu flag is stored locally and handed to the
 * framework only once an activity is attached.
 */
package com.ai.tom.appframework.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.ai.tom.appframework.ui.activities.BaseActivity;

public abstract class BaseFragment extends app.base.BaseFragment {

    protected String TAG = this.getClass().getSimpleName();

    /**
     * Starts true, so the setHasOptionsMenu(true) call BaseActivity makes on each fragment changes
     * nothing here, and onActivityCreated then enables the menu.
     */
    private boolean _hasOptionsMenu = true;

    /**
     * Arguments passed to this fragment.
     */
    private Bundle _args;

    /**
     * Value onBackPressed reports; it is reset to false whenever a transition animation ends.
     */
    private boolean _handleBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only a change is acted on. Before attachment (getActivity() null) the value is just stored:
     * setHasOptionsMenu(false) on a detached fragment makes onActivityCreated skip enabling the
     * menu.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        if (_hasOptionsMenu != hasMenu) {
            if (getActivity() != null) {
                super.setHasOptionsMenu(hasMenu);
            }
            _hasOptionsMenu = hasMenu;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();
        // Without a view of its own, the window's decor view supplies the token, so the keyboard
        // is still hidden.
        if (view == null) {
            view = getActivity().getWindow().getDecorView();
        }

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        super.onPause();
    }

    /**
     * Returns the bundle last given to setArgs, or null if none was given.
     */
    public Bundle getArgs() {
        return _args;
    }

    public void setArgs(Bundle args) {
        this._args = args;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies a menu flag that was stored while the fragment was detached.
        if (_hasOptionsMenu) {
            super.setHasOptionsMenu(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setting a click listener, even a null one, makes the view clickable, so it consumes
        // taps. This matters because addFragmentContent stacks fragments in the same frame.
        super.onViewCreated(view, savedInstanceState);
        //to block clicks on parent
        view.setOnClickListener(null);
    }

    /**
     * Handle the back click event.
     */
    public boolean onBackPressed() {
        return _handleBack;
    }

    /**
     * A positive nextAnim is an animation resource, loaded only if the superclass returned none.
     * Without one, an exiting fragment fades out over 250 ms. An entering fragment keeps whatever
     * the superclass returned; if that is null, no listener is attached and onFragmentAnimationEnd
     * is not called.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

        if (nextAnim > 0) {
            if (animation == null)
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        } else {
            if (!enter) {
                animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(250);
            }
        }

        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                                               // Captured when the animation starts, so the flag is
                                               // cleared on that same window even if the fragment
                                               // has detached by the end.
                                               public FragmentActivity activity;

                                               @Override
                                               public void onAnimationStart(Animation animation) {
                                                   activity = BaseFragment.this.getActivity();
                                                   if (activity != null) {
                                                       // The whole window ignores touches until
                                                       // onAnimationEnd clears this flag.
                                                       activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                               WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                   }
                                               }

                                               @Override
                                               public void onAnimationRepeat(Animation animation) {

                                               }

                                               @Override
                                               public void onAnimationEnd(Animation animation) {
                                                   _handleBack = false;
                                                   if (activity != null) {
                                                       activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                   }
                                                   // Runs after touches are restored.
                                                   onFragmentAnimationEnd();
                                               }
                                           }
            );
        }
        return animation;
    }

    protected void onFragmentAnimationEnd() {
        // Hosts that are not a BaseActivity are skipped without error.
        if (getActivity() != null && BaseActivity.class.isAssignableFrom(getActivity().getClass())) {
            ((BaseActivity) getActivity()).onFragmentTransitionEnd(this);
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onBackToFront() {

    }
}
