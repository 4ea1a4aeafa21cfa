/*
 * Presenter operations the purchase dialog needs: observe purchase state, buy a product through
 * billing, and open the purchase request dialog.
 */
package purchase.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import app.base.Presenter;
import app.billing.Resource;

import com.android.billingclient.api.ProductDetails;

public interface PurchaseContract extends Presenter<Object> {
    LiveData<Resource<PurchasePresenter.PurchaseData>> getPurchaseState();

    void purchase(FragmentActivity fragment, ProductDetails productDetails);

    void showPurchaseRequest();
}
