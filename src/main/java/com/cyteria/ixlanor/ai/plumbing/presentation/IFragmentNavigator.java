package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.ai.tom.appframework.ui.fragments.BaseFragment;

/**
 * Package-private contract for a host that swaps BaseFragment screens into its content area and
 * exposes its fragment manager and whether it is active. Each replace or add method takes a
 * fragment class and returns the placed fragment typed as T, so the caller can configure it right
 * afterwards, as IntroNavigator does when it gives EulaFragment a presenter. The overloads differ
 * in back-stack use, removing the top fragment and animation options passed as strings.
 */
interface IFragmentNavigator
{
    <T extends BaseFragment> T replaceFragmentContent(Class<T> fragmentClass,
                                                      boolean addToBackStack,
                                                      Bundle args);

    <T extends BaseFragment> T addFragmentContent(Class<T> fragmentClass,
                                               boolean addToBackStack,
                                               Bundle args);

    <T extends BaseFragment> T replaceFragmentContent(Class<T> fragmentClass,
                                                      boolean addToBackStack,
                                                      boolean removeTopFragment,
                                                      Bundle args,
                                                      String enterExitAnimation,
                                                      String animateOnlyTopFragment);

    <T extends BaseFragment> T replaceFragmentContent(Class<T> fragmentClass,
                                                      Bundle args);

    void popBackStack();

    FragmentManager getSupportFragmentManager();

    boolean isActive();
}
