/*
 * Moves the registration pager in response to the parent's Boolean LiveData, using the kind chosen
 * at construction. Kind 0 moves to page 1 only when the value is true. Any other kind sends true
 * to page 0 and false to page 2, and every move uses smooth scrolling.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

public final class PagerNavigationObserver implements Observer {

    // Selects which of the parent's LiveData values this observer reacts to
    public final int kind;

    public final RegistrationFragment owner;

    public PagerNavigationObserver(RegistrationFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onChanged(Object o) {

        switch (kind) {
            case 0: {
                Boolean showEmailOfPurchase = (Boolean) o;
                final int changedFlag = RegistrationFragment.DEFAULT_PAGE;

                if (showEmailOfPurchase)
                    owner.pager.setCurrentItem(1, true);
            }
            break;
            default: {
                Boolean showPage = (Boolean) o;
                final int changedFlag = RegistrationFragment.DEFAULT_PAGE;

                // For example, a false value jumps straight from page 0 to page 2 and skips page
                // 1.
                if (showPage)
                    owner.pager.setCurrentItem(0, true);
                else
                    owner.pager.setCurrentItem(2, true);
            }
            break;
        }
    }
}
