/*
 * Presenter for the purchases screen, backed by a warranty repository. The constructor builds a
 * single LiveData from the repository's purchase data and warranty state, and the fragment reads
 * it through observePurchases. purchase logs an attempt event and then launches the billing flow.
 * goBack routes through the settings router, and onStart logs that the menu was opened.
 */
package app.purchase;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.ProductDetails;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.billing.Resource;
import app.billing.WarrantyEntry;
import app.billing.WarrantyViewModel;

import settings.SettingsRouter;

public final class MyPurchasesViewModel extends BasePresenter<Object> implements MyPurchasesPresenter {
    public final AnalyticsLogger analytics;
    public final SettingsRouter navigator;
    public final WarrantyViewModel repository;

    /**
     * Built once in the constructor, so every caller of observePurchases shares the same chain.
     */
    public final LiveData<Resource<PurchasesState>> purchases;

    /**
     * Snapshot handed to the fragment: the warranty entries, plus product details keyed by product
     * id. Because it is a non-static inner class, each instance keeps a reference to its view
     * model.
     */
    public final class PurchasesState implements Serializable {
        public Map<String, ProductDetails> productDetails;
        public List<WarrantyEntry> items;

        public PurchasesState() {
            throw null;
        }

        /**
         * The only constructor used in this code. The int is ignored, and both fields stay null
         * until the mapper sets them.
         */
        public PurchasesState(int ignored) {
        }
    }

    @Override
    public final LiveData<Resource<MyPurchasesViewModel.PurchasesState>> observePurchases() {
        return purchases;
    }

    public MyPurchasesViewModel(MyPurchasesFragment fragment, WarrantyViewModel repository, SettingsRouter navigator,
                                AnalyticsLogger analytics) {
        super(fragment);
        this.navigator = navigator;
        this.repository = repository;
        this.analytics = analytics;
        // Maps purchaseLiveData to its product details, drops consecutive equal maps, then
        // switches to a new inner source per map, discarding the previous one. Runs only while
        // observed.
        this.purchases = Transformations.switchMap(
                Transformations.distinctUntilChanged(
                        Transformations.map(
                                repository.purchaseLiveData,
                                snapshot -> snapshot.productDetailsBySku)),
                productDetails -> Transformations.map(repository.warrantyState, resource -> {
                    // A success pairs the warranty entries with the product details, a pending
                    // result stays pending, and a failure keeps only its error.
                    if (resource.isSuccess()) {
                        PurchasesState purchasesState = new PurchasesState(0);
                        purchasesState.items = resource.value;
                        // This map comes from the enclosing switchMap step, so every state built
                        // under one map shares that same instance.
                        purchasesState.productDetails = productDetails;
                        return Resource.success(purchasesState);
                    } else if (resource.pending) {
                        return new Resource<>();
                    }
                    Resource<PurchasesState> failed = new Resource<>(0);
                    failed.error = resource.error;
                    return failed;
                }));
    }

    @Override
    public void purchase(FragmentActivity activity, ProductDetails product) {
        // The event carries the product's title and id as extras. It is sent before the billing
        // flow starts, so the attempt is logged even if launching throws.
        final CyteriaEvent event = new CyteriaEvent.Builder().setName("onPurchaseAttempt").addExtra("name", product.getTitle())
                .addExtra("productId", product.getProductId()).build();
        this.analytics.handleEvent(event);
        this.repository.launchBillingFlow(activity, product);
    }

    @Override
    public void goBack() {
        // Delegates to the router, with null as the first argument and this screen's label as the
        // second.
        navigator.showScreen(null, "My Purchases");
    }

    @Override
    public void onStart() {
        // Logged on every start, naming this screen as the source.
        CyteriaEvent onPurchaseMenu = new CyteriaEvent.Builder().setName("onPurchaseMenu").addExtra("source", "MyPurchases").build();
        analytics.handleEvent(onPurchaseMenu);
    }
}
