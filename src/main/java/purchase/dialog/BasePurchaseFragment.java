/*
 * Base type for purchase dialog pages, which receive purchase data and a dismiss callback.
 */
package purchase.dialog;

import app.base.BaseFragment;

public abstract class BasePurchaseFragment extends BaseFragment {
    public LevelPurchaseDialog.DismissCallback listener;

    public abstract void setPurchaseData(PurchasePresenter.PurchaseData purchaseData);
}
