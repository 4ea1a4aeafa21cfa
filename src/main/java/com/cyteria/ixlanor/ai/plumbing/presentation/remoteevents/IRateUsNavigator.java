/*
 * Lets the rate-us dialog open the support screen through its host.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents;

public interface IRateUsNavigator {

    void openSupportScreenFromRateUsDialog();
}
