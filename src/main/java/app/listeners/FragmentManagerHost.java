/*
 * Contract for any type able to supply an AndroidX FragmentManager.
 */
package app.listeners;

import androidx.fragment.app.FragmentManager;

public interface FragmentManagerHost {
    FragmentManager getSupportFragmentManager();
}
