/*
 * Places `BaseFragment` screens into `R.id.contentFrame`. `addFragment` stacks a fragment on top
 * and `navigateToFragment` replaces the current one. Both look up an existing instance under the
 * class's canonical name as tag and hand it the extras. Both call the subclass hook
 * `prepareTransaction` just before the add or replace. Each commits allowing state loss and
 * executes pending transactions at once, so the returned fragment is already placed. A tag held by
 * another live fragment gets "$n" suffixes. The activity also tracks whether it is resumed and
 * keeps one non-cancelable progress dialog, dismissed on destroy.
 */
package app.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyteria.ixlanor.ai.plumbing.R;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseFragmentActivity extends AppCompatActivity {
  public boolean resumed;
  public ProgressDialog progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The subclass layout must contain `R.id.contentFrame`, since both navigation methods target
    // it.
    setContentView(getLayoutId());
  }

  public abstract int getLayoutId();

  @Override
  public void onPause() {
    resumed = false;
    super.onPause();
  }

  /**
   * Any exception is printed and swallowed. The result is then whatever was assigned before the
   * failure, possibly null.
   */
  public BaseFragment addFragment(Class cls, BaseFragment targetFragment, boolean addToBackstack, Bundle extras){
    BaseFragment fragment = null;
    String tag= null;
    try {
      tag = cls.getCanonicalName();
      // An existing instance is reused only when the call adds to the back stack. Otherwise a new
      // instance is always created.
      if(addToBackstack){
        fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if(fragment != null && fragment.isRemoving()){
          fragment = null;
        }
      }
      if(fragment == null){
        fragment = (BaseFragment) cls.newInstance();
      }
      if(extras!= null){
        fragment.extras = extras;
      }
      if(targetFragment != null){
        fragment.setTargetFragment(targetFragment, 0);
      }
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
      // Nothing is added when `addToBackstack` is set and the top back stack entry already has
      // this tag. The empty transaction is still committed and the existing instance returned.
      if(!addToBackstack || getSupportFragmentManager().getBackStackEntryCount() <=0 || !getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(tag)) {
        int index = 1;
        // Fragments being removed don't hold a tag. The suffixes pile up: if "a.Foo" and "a.Foo$1"
        // are both live, the tag becomes "a.Foo$1$2".
        while (getSupportFragmentManager().findFragmentByTag(tag) != null && !getSupportFragmentManager().findFragmentByTag(tag).isRemoving()) {
          tag = tag + "$" + (index++);
        }
        prepareTransaction();
        fragmentTransaction.add(R.id.contentFrame, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.setBreadCrumbTitle(null);
        fragmentTransaction.setBreadCrumbShortTitle(null);
      }
      // Allowing state loss lets this run after state is saved. `executePendingTransactions` makes
      // the change take effect before returning.
      fragmentTransaction.commitAllowingStateLoss();
      getSupportFragmentManager().executePendingTransactions();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fragment;
  }

  /**
   * A new dialog is built only when none is showing. A call while one is visible keeps the first
   * title and message.
   */
  public final synchronized void showProgressDialog(final String title, final String text) {
    if (progressDialog == null || !progressDialog.isShowing()) {
      progressDialog = new ProgressDialog(this);
      if (title != null) {
        progressDialog.setTitle(title);
      }
      if (text != null) {
        progressDialog.setMessage(text);
      }
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }

  /**
   * Called only when a fragment is actually about to be added or replaced, before that operation
   * is queued.
   */
  public abstract void prepareTransaction();

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override
  public void onDestroy() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    super.onDestroy();
  }

  /**
   * Unchecked cast of the `navigateToFragment` result, passing no breadcrumb title.
   */
  public <T extends BaseFragment> T navigateTo(Class<T> cls, boolean addToBackstack, Bundle extras) {
    return (T) navigateToFragment(cls, addToBackstack, extras, null);
  }

  public BaseFragment navigateToFragment(Class cls, boolean addToBackstack, Bundle extras, String fragmentTitle) {
    BaseFragment fragment = null;
    String tag= null;
    try {
      boolean addFragment = true;
      tag = cls.getCanonicalName();
      fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
      if(fragment != null && fragment.isRemoving()){
        fragment = null;
      }
      if(fragment == null){
        fragment = (BaseFragment) cls.newInstance();
      }
      if(extras!= null){
        fragment.extras = (extras);
      }
      fragment.setHasOptionsMenu(true);
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
      // Only the first managed fragment of the same class is checked. If the top back stack
      // entry's name equals the plain class tag, the replace is skipped, so navigating to the
      // screen already on top does nothing.
      for(Fragment currentFragment: getSupportFragmentManager().getFragments()){
        if (currentFragment.getClass().equals(fragment.getClass())) {
          if(getSupportFragmentManager().getBackStackEntryCount() <=0 || !getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(tag)){
            //NOT LAST Fragment
          } else {
            //LAST Fragment
            addFragment=false;
          }
          break;
        }
      }
      if(addFragment) {
        int index = 1;
        // Unlike `addFragment`, the loop stops once the tag maps to this same instance, so a
        // reused fragment keeps its tag.
        while (getSupportFragmentManager().findFragmentByTag(tag) != null && getSupportFragmentManager().findFragmentByTag(tag) != fragment) {
          tag = tag + "$" + (index++);
        }
        prepareTransaction();
        fragmentTransaction.replace(R.id.contentFrame, fragment, tag);
        String currentTitle = null;
        // With no title given and more than one back stack entry, the top entry's breadcrumb title
        // and short title are copied forward. Both are cast to `String`.
        if(fragmentTitle == null && getSupportFragmentManager().getBackStackEntryCount() >1){
          fragmentTitle = (String) getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getBreadCrumbTitle();
          currentTitle = (String) getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getBreadCrumbShortTitle();
        }
        fragmentTransaction.setBreadCrumbTitle(fragmentTitle);
        fragmentTransaction.setBreadCrumbShortTitle(currentTitle);
        // Without a back stack entry, this replace can't be undone by Back, and
        // `getCurrentFragment` won't find it.
        if (addToBackstack) {
          fragmentTransaction.addToBackStack(tag);
        }
      }
      fragmentTransaction.commitAllowingStateLoss();
      getSupportFragmentManager().executePendingTransactions();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fragment;
  }

  /**
   * Looks up the fragment whose tag is the top back stack entry's name. Returns null when the
   * stack is empty.
   */
  public final BaseFragment getCurrentFragment() {
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      return (BaseFragment) getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
    }
    return null;
  }
}
