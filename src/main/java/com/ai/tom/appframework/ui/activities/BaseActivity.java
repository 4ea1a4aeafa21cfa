package com.ai.tom.appframework.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.ai.tom.appframework.ui.fragments.BaseFragment;

/**
 * Base activity that inflates getLayoutId() and swaps BaseFragment subclasses in the
 * getContentFrameId() container. Every fragment is tagged, and its back-stack entry named, with
 * its class's simple name; lookups by tag rely on this.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Progress dialog object.
     */
    private ProgressDialog _progressDialog;

    private boolean _isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout here means subclasses can look up views as soon as super.onCreate
        // returns.
        setContentView(getLayoutId());
    }

    /**
     * Return the layout ID for this activity.
     *
     * @return Layout ID.
     */
    protected abstract int getLayoutId();

    /**
     * Return the frame layout ID of this activity for holding fragment.
     *
     * @return Frame Layout ID.
     */
    protected abstract int getContentFrameId();

    @Override
    protected void onResume() {
        super.onResume();
        // _isActive is true only between onResume and onPause.
        _isActive = true;
    }

    @Override
    protected void onPause() {
        _isActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    public boolean isActive() {
        return _isActive;
    }

    /***
     * Replaces current fragment with the one passed in parameter.
     *
     * @param fragmentClass Fragment type to replace the current one.
     * @param args          Arguments to pass on the new fragment.
     */
    public <T extends BaseFragment> T replaceFragmentContent(Class<T> fragmentClass, Bundle args) {
        // Defaults: reuse an existing instance, add to the back stack, no target and no bread
        // crumbs.
        return replaceFragmentContent(fragmentClass, null, true, true, args, null, null);
    }

    /***
     * Replaces current fragment with the one passed in parameter.
     *
     * @param fragmentClass Fragment type to replace the current one.
     * @param addToBackStack If to add to back stack.
     * @param args          Arguments to pass on the new fragment.
     */
    public <T extends BaseFragment> T replaceFragmentContent(Class<T> fragmentClass, boolean addToBackStack, Bundle args) {
        return replaceFragmentContent(fragmentClass, null, true, addToBackStack, args, null, null);
    }

    /***
     * Replaces current fragment with the one passed in parameter.
     *
     * @param fragmentClass Fragment type to replace the current one.
     * @param existing      Whether to return the existing fragment instance.
     * @param args          Arguments to pass on the new fragment.
     * @param breadCrumbShortTitle Bread crumb short title.
     * @param breadCrumbTitle Bread crumb title.
     */
    protected <T extends BaseFragment> T replaceFragmentContent(Class<T> fragmentClass,
                                                                boolean existing, boolean addToBackStack,
                                                                Bundle args, String breadCrumbTitle,
                                                                String breadCrumbShortTitle) {
        return replaceFragmentContent(fragmentClass, null, existing, addToBackStack, args, breadCrumbTitle, breadCrumbShortTitle);
    }


    /***
     * Replaces current fragment with the one passed in parameter.
     *
     * @param fragmentClass Fragment type to replace the current one.
     * @param target        Target Fragment.
     * @param existing      Whether to return the existing fragment instance.
     * @param args          Arguments to pass on the new fragment.
     * @param breadCrumbShortTitle Bread crumb short title.
     * @param breadCrumbTitle Bread crumb title.
     */
    protected <T extends BaseFragment> T replaceFragmentContent(Class<T> fragmentClass, Fragment target,
                                                                boolean existing, boolean addToBackStack,
                                                                Bundle args, String breadCrumbTitle,
                                                                String breadCrumbShortTitle) {
        // Stays null if instantiation fails. Exceptions are only printed, so callers must expect a
        // null return.
        T newFragment = null;

        try {
            //We fetch the existing fragment object (if config allows)
            if (existing) {
                @SuppressWarnings("unchecked")
                T existFragment = (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
                // A fragment that is being removed is not reused; a new instance is created
                // instead.
                if (existFragment != null && !existFragment.isRemoving())
                    newFragment = existFragment;
            }
            //In case the existing fragment object is null, we create a new instance.
            if (newFragment == null)
                newFragment = fragmentClass.newInstance();

            //We put the arguments in the fragment
            if (args != null)
                newFragment.setArgs(args);

            if (target != null) {
                newFragment.setTargetFragment(target, 0);
            }

            // This goes through the overridden setHasOptionsMenu, which delays the framework call
            // until the fragment is attached.
            newFragment.setHasOptionsMenu(true);

            //Now we perform the replacement (if config allows it)
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            // With reuse on, nothing is replaced when the top back-stack entry already has this
            // class's name, so the same screen is not stacked twice. The empty transaction is
            // still committed.
            if ((!existing) ||
                    (manager.getBackStackEntryCount() <= 0) ||
                    (!manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName().equals(newFragment.getClass().getSimpleName()))) {

                transaction.replace(getContentFrameId(), newFragment, newFragment.getClass().getSimpleName());

                // With no title given and more than one entry, the new entry copies the top
                // entry's bread crumbs. For example, with 3 entries the titles come from index 2.
                if (breadCrumbTitle == null &&
                        manager.getBackStackEntryCount() > 1) {
                    breadCrumbTitle = (String) manager.getBackStackEntryAt(manager.getBackStackEntryCount() -
                            1).getBreadCrumbTitle();
                    breadCrumbShortTitle = (String) manager.getBackStackEntryAt(manager.getBackStackEntryCount() -
                            1).getBreadCrumbShortTitle();
                }

                transaction.setBreadCrumbTitle(breadCrumbTitle);
                transaction.setBreadCrumbShortTitle(breadCrumbShortTitle);

                // Without a back-stack entry, Back cannot return to the replaced fragment.
                if (addToBackStack)
                    //Record this transaction in the back stack (so user can go back to the previous one)
                    transaction.addToBackStack(newFragment.getClass().getSimpleName());
            }

            //And now we make the changes permanent
            transaction.commitAllowingStateLoss();
            // The commit above is allowed after state is saved, but then the change may be lost on
            // restore. Running it synchronously means the returned fragment is attached before the
            // caller uses it.
            manager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newFragment;
    }

    /***
     * Adds a new fragment to current one.
     *
     * @param fragmentClass Fragment type to add to the current one.
     * @param existing      Whether to return the existing fragment instance.
     * @param args          Arguments to pass on the new fragment.
     */
    public <T extends BaseFragment> T addFragmentContent(Class<T> fragmentClass, boolean existing, Bundle args) {
        return addFragmentContent(fragmentClass, null, existing, args, null, null);
    }

    /***
     * Adds a new fragment to current one.
     *
     * @param fragmentClass Fragment to be added.
     * @param target        Target Fragment.
     * @param existing      Whether to return the existing fragment instance.
     * @param args          Arguments to pass on the new fragment.
     * @param breadCrumbTitle Bread crumb title.
     * @param breadCrumbShortTitle Bread crumb short title.
     */
    public <T extends BaseFragment> T addFragmentContent(Class<T> fragmentClass,
                                                         BaseFragment target,
                                                         boolean existing,
                                                         Bundle args,
                                                         String breadCrumbTitle,
                                                         String breadCrumbShortTitle) {
        // Held as BaseFragment and cast back to T on return.
        BaseFragment newFragment = null;

        try {
            //We fetch the existing fragment object (if config allows)
            if (existing) {
                @SuppressWarnings("unchecked")
                T existFragment = (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
                if (existFragment != null && !existFragment.isRemoving())
                    newFragment = existFragment;
            }
            //In case the existing fragment object is null, we create a new instance.
            if (newFragment == null)
                newFragment = fragmentClass.newInstance();

            //We put the arguments in the fragment
            if (args != null)
                newFragment.setArgs(args);

            if (target != null) {
                newFragment.setTargetFragment(target, 0);
            }

            //Now we add the fragment to the end of back stack
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Uses the open transition, unlike the replace path, so BaseFragment.onCreateAnimation
            // receives a transit.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if ((!existing) ||
                    (manager.getBackStackEntryCount() <= 0) ||
                    (!manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName().equals(newFragment.getClass().getSimpleName()))) {
                // add keeps the fragment underneath in the container, and every add is pushed to
                // the back stack. Pending transactions are not executed here, so the returned
                // fragment may not be attached yet.
                transaction.add(getContentFrameId(), newFragment, newFragment.getClass().getSimpleName())
                        .addToBackStack(newFragment.getClass().getSimpleName());
                transaction.setBreadCrumbTitle(breadCrumbTitle);
                transaction.setBreadCrumbShortTitle(breadCrumbShortTitle);
            }

            //And now we make the changes permanent
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        //noinspection unchecked
        return (T) newFragment;
    }

    /**
     * Get top fragment from stack.
     *
     * @return Fragment on top if any or <b>null</b>.
     */
    public Fragment fetchTopFragment() {
        // The entry name doubles as the fragment tag. Returns null when the back stack is empty,
        // even if fragments were added without one.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int lastIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(lastIndex);
            String tag = backStackEntry.getName();

            return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }
        return null;
    }

    /**
     * Called when fragment transition is done.
     */
    public void onFragmentTransitionEnd(BaseFragment baseFragment) {
    }

    /**
     * Show progress dialog.
     *
     * @param title Dialog title.
     * @param message   Dialog message.
     * @param cancelLabel  Cancel button label.
     * @param listener Cancel button listener.
     */
    public synchronized void showProgressDialog(String title, String message, String cancelLabel, DialogInterface.OnClickListener listener) {
        // Only one dialog at a time: while one is showing, further calls are ignored, including a
        // new title or message.
        if (_progressDialog == null ||
                (!_progressDialog.isShowing())) {
            _progressDialog = new ProgressDialog(this);

            if (title != null) {
                _progressDialog.setTitle(title);
            }

            if (message != null) {
                _progressDialog.setMessage(message);
            }

            // The negative button appears only when a label is given; the listener may be null.
            if (cancelLabel != null) {
                _progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelLabel, listener);
            }

            // Back and outside taps do not close it; only the button or dismissProgressDialog
            // does.
            _progressDialog.setCancelable(false);
            _progressDialog.show();
        }
    }

    /**
     * Show progress dialog.
     *
     * @param title Dialog title.
     * @param message Dialog message.
     */
    public synchronized void showProgressDialog(String title, String message) {
        showProgressDialog(title, message, null, null);
    }

    /**
     * Show progress dialog.
     */
    public synchronized void showProgressDialog() {
        showProgressDialog(getString(R.string.loading),
                getString(R.string.please_wait),
                null,
                null);
    }

    /**
     * Hide progress dialog.
     */
    public synchronized void dismissProgressDialog() {
        // Does nothing when no dialog exists. Clearing the field lets the next show call create a
        // fresh dialog.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }
}
