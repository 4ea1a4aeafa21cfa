/*
 * Contract between the purchases fragment and its presenter: going back, starting a purchase for
 * product details, and a LiveData stream of purchase state.
 */
package app.purchase;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.ProductDetails;

import app.base.Presenter;
import app.billing.Resource;

public interface MyPurchasesPresenter extends Presenter<Object> {
    void goBack();

    void purchase(FragmentActivity activity, ProductDetails productDetails);

    LiveData<Resource<MyPurchasesViewModel.PurchasesState>> observePurchases();
}
