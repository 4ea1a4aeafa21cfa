/*
 * Exposes the child fragment manager and resumed state to dependent code.
 */
package app.ui.fragment;

import androidx.fragment.app.FragmentManager;

public interface ChildFragmentHost {
    FragmentManager getChildFragmentManager();
    boolean isResumed();
}
