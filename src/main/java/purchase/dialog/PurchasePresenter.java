/*
 * Presenter behind the purchase dialog. It merges the billing manager's product details map with
 * the warranty state into one LiveData of PurchaseData. It also logs analytics when the menu
 * starts and on each purchase attempt, and launches the billing flow. The icon, animation and
 * autoOpen strings are used only as analytics extras in onStart.
 */
package purchase.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.billing.Resource;
import app.billing.WarrantyEntry;
import app.billing.WarrantyViewModel;
import app.listeners.MainFlowController;

import com.android.billingclient.api.ProductDetails;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public final class PurchasePresenter extends BasePresenter<Object> implements PurchaseContract {
    public final MainFlowController navigator;
    public final WarrantyViewModel purchaseManager;
    public final AnalyticsLogger analytics;
    public final String autoOpen;
    public final String animation;
    public final String icon;
    /**
     * Built in the constructor. productDetailsBySku is taken from each purchase snapshot and
     * deduplicated, so an unchanged map does not rebuild anything; each new map switches to a
     * fresh mapping of warrantyState and drops the previous one.
     */
    public final LiveData<Resource<PurchaseData>> purchaseState;

    public PurchasePresenter(LevelPurchaseDialog view, WarrantyViewModel cyteriaPurchaseManager, String icon, String animation, String autoOpen, MainFlowController navigator, AnalyticsLogger analytics) {
        super(view);
        this.navigator = navigator;
        this.purchaseManager = cyteriaPurchaseManager;
        this.analytics = analytics;
        this.icon = icon;
        this.animation = animation;
        this.autoOpen = autoOpen;
        // This is built once from purchaseLiveData, so every getPurchaseState caller shares this
        // one LiveData.
        this.purchaseState = Transformations.switchMap(Transformations.distinctUntilChanged(Transformations.map(this.purchaseManager.purchaseLiveData, snapshot -> snapshot.productDetailsBySku)), productsById -> Transformations.map(this.purchaseManager.warrantyState, resource -> {
            // A success pairs the warranty entries with the products, a pending result stays
            // pending, and a failure keeps only its error.
            if (resource.isSuccess()) {
                // Uses the int constructor because the no-arg one throws.
                PurchaseData purchaseData = new PurchaseData(0);
                purchaseData.items = resource.value;
                purchaseData.productsById = productsById;
                return Resource.success(purchaseData);
            } else if (resource.pending) {
                return new Resource<>();
            }
            // Copies the error across so the dialog's error branch can see it.
            Resource<PurchaseData> failed = new Resource<>(0);
            failed.error = resource.error;
            return failed;
        }));
    }

    @Override
    public final LiveData<Resource<PurchaseData>> getPurchaseState() {
        return this.purchaseState;
    }

    @Override
    public final void purchase(FragmentActivity activity, ProductDetails perk) {
        // Logs the attempt with the product's title and id before starting billing, so the event
        // is sent even if launching the flow throws.
        CyteriaEvent event = new CyteriaEvent.Builder().setName("onPurchaseAttempt")
                .addExtra("name", perk.getTitle()).addExtra("productId", perk.getProductId()).build();
        this.analytics.handleEvent(event);
        this.purchaseManager.launchBillingFlow(activity, perk);
    }

    @Override
    public final void showPurchaseRequest() {
        this.navigator.showInfoDialog(null, "PurchaseRequest Dialog");
    }

    @Override
    public final void onStart() {
        // Reports the menu opening with a fixed source of Scanner plus the three strings given at
        // construction.
        CyteriaEvent event = new CyteriaEvent.Builder().setName("onPurchaseMenu").addExtra("source", "Scanner")
                .addExtra("PurchaseMenu_Icon", this.icon)
                .addExtra("PurchaseMenu_Animation", this.animation)
                .addExtra("PurchaseMenu_AutoOpen", this.autoOpen).build();
        this.analytics.handleEvent(event);
    }

    /**
     * Holds the warranty entries and the products keyed by product id; WarrantyFragment looks up
     * the gold and silver ids here.
     */
    public final class PurchaseData implements Serializable {
        public List<WarrantyEntry> items;
        public Map<String, ProductDetails> productsById;

        // Always throws; instances are created through the int constructor.
        public PurchaseData() {
            throw null;
        }

        public PurchaseData(int i) {}
    }
}
