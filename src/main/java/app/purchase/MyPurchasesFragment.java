/*
 * Screen that shows two warranty tiers, gold and silver, each either as purchase details or as a
 * tappable offer. onCreateView caches the views. The presenter's purchases LiveData is observed
 * from setPresenter when a view already exists, or from onActivityCreated when a presenter was set
 * earlier, and every emission goes to showPurchases. showPurchases toggles the spinner, opens the
 * error dialog on failure, or fills both items through showWarranty and then posts a
 * ResizeTextRunnable to give their labels one size. The error dialog is built once and kept in
 * errorDialog, where its two button listeners dismiss it.
 */
package app.purchase;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.auth.ui.ActionClickListener;
import app.base.BaseMvpFragment;
import app.billing.Resource;
import app.billing.WarrantyEntry;

public class MyPurchasesFragment extends BaseMvpFragment<MyPurchasesPresenter> {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Root of the inflated layout. It is also used to post the text-size pass.
     */
    public View rootView;
    public View goldWarrantyItem;
    public View silverWarrantyItem;
    public View goldPurchaseLayout;
    public View silverPurchaseLayout;
    public View productsLayout;
    public View progressBar;
    /**
     * Null until the first error. Only showPurchaseError assigns it, so the dialog is built at
     * most once per fragment instance.
     */
    public Dialog errorDialog;

    @Override
    public final void setPresenter(MyPurchasesPresenter presenter) {
        super.setPresenter(presenter);
        // Before the view exists there is no view lifecycle owner, so onActivityCreated subscribes
        // in that case instead.
        if (this.getView() != null) {
            this.presenter.observePurchases().observe(this.getViewLifecycleOwner(), this::showPurchases);
        }
    }

    /**
     * Switches an item to its purchased layout. A null name hides the name and validity row. A
     * missing serial number or order id shows as N/A, and the purchase date is the entry's
     * timestamp, read as epoch milliseconds and formatted with the device's date format.
     */
    public final void showPurchasedItem(View view, WarrantyEntry purchase, String name, String validity) {
        view.findViewById(R.id.not_purchased_item_layout).setVisibility(View.GONE);
        view.findViewById(R.id.purchased_item_layout).setVisibility(View.VISIBLE);
        if (name != null) {
            view.findViewById(R.id.purchased_item_name_container).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.purchased_item_name)).setText(name);
            ((TextView) view.findViewById(R.id.purchased_item_validity)).setText(validity);
        } else {
            view.findViewById(R.id.purchased_item_name_container).setVisibility(View.GONE);
        }


        ((TextView) view.findViewById(R.id.purchased_item_serial_number_val))
                .setText(purchase.serialNumber == null ? "N/A" : purchase.serialNumber);

        ((TextView) view.findViewById(R.id.purchased_item_purchase_date_val))
                .setText(DateFormat.getDateFormat(this.getContext())
                        .format((Long.valueOf(purchase.timestamp))));

        ((TextView) view.findViewById(R.id.purchased_item_purchase_order_id_val))
                .setText(purchase.orderId == null ? "N/A" : purchase.orderId);

        // Clears any listener left by an earlier showNotPurchasedItem on this item, so the hidden
        // offer layout cannot start a purchase.
        view.findViewById(R.id.not_purchased_item_layout).setOnClickListener(null);
    }

    /**
     * Switches an item to its offer layout and makes it tappable. subtitle is a string resource
     * id, while title is text that is already formatted. details, which may be null, is handed to
     * an ActionClickListener built with the code 2.
     */
    public final void showNotPurchasedItem(View view, int subtitle, String title, ProductDetails details) {

        view.findViewById(R.id.not_purchased_item_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.purchased_item_layout).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.purchaseItemTitle)).setText(title);
        ((TextView) view.findViewById(R.id.purchaseItemSubtitle)).setText(subtitle);

        view.findViewById(R.id.not_purchased_item_layout)
                .setOnClickListener(new ActionClickListener(2, this, details));
    }

    /**
     * Title and message are string resource ids. Once the dialog exists, later calls do nothing,
     * even after it has been dismissed. The dialog cannot be cancelled by back press or by an
     * outside touch, so its close and support buttons are the only ways out.
     */
    public final void showPurchaseError(int title, int message) {
        if (this.errorDialog == null) {
            // getActivity() is dereferenced here, so the fragment must be attached when an error
            // arrives.
            final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
            final View inflate = layoutInflater.inflate(R.layout.dialog_purchase_error, (ViewGroup) null);
            (this.errorDialog = new Dialog(getActivity(), R.style.NoTitleDialogWithDim)).setContentView(inflate);
            ((TextView) inflate.findViewById(R.id.title)).setText(title);
            ((TextView) inflate.findViewById(R.id.msg)).setText(message);
            inflate.findViewById(R.id.close).setOnClickListener(new DismissAndBackListener(this));
            inflate.findViewById(R.id.support).setOnClickListener(new DismissAndContactListener(this));
            this.errorDialog.setContentView(inflate);
            this.errorDialog.setCancelable(false);
            this.errorDialog.setCanceledOnTouchOutside(false);
            this.errorDialog.show();
        }
    }

    /**
     * Shows the progress bar while pending and the error dialog on failure. Otherwise each tier
     * shows as purchased when an entry for it exists, else as purchasable, and the labels of both
     * items are then set to one text size.
     */
    public final void showPurchases(Resource<MyPurchasesViewModel.PurchasesState> resource) {
        // This runs before the early returns, so the spinner is hidden again as soon as a
        // non-pending result arrives.
        showLoading(resource.pending);
        if (resource.pending) {
            return;
        }
        // Error is checked only after pending, so a pending resource never opens the dialog.
        if (resource.error != null) {
            showPurchaseError(R.string.purchase_error_title_general, R.string.purchase_error_text_general);
            return;
        }
        MyPurchasesViewModel.PurchasesState state = resource.value;
        showWarranty(goldWarrantyItem, state, "cyteria.inwall.warranty.gold", R.string.warranty_golden,
                R.string.warranty_gold_title, R.string.my_purchases_warranty_gold_subtitle);
        showWarranty(silverWarrantyItem, state, "cyteria.inwall.warranty.silver", R.string.warranty_silver,
                R.string.warranty_silver_title, R.string.my_purchases_warranty_silver_subtitle);
        // Posted to the root view's message queue, so the resize runs after both items have been
        // filled rather than in the middle of the update.
        rootView.post(new ResizeTextRunnable(this));
    }

    /**
     * A later entry with the same product id replaces an earlier one. Status 2 (pending) shows as
     * pending, any other as active. A purchasable item without product details shows the tier
     * name, and tapping it does nothing.
     */
    public final void showWarranty(View view, MyPurchasesViewModel.PurchasesState state, String productId, int name, int title, int subtitle) {
        WarrantyEntry purchase = null;
        for (WarrantyEntry entry : state.items) {
            // equals is called on entry.productId, so every entry needs a non-null product id.
            if (entry.productId.equals(productId)) {
                purchase = entry;
            }
        }
        if (purchase != null) {
            // Example: a pending gold entry shows the gold tier name with the pending text, and an
            // entry with any other status shows it with the active text.
            showPurchasedItem(view, purchase, getString(name),
                    getString(purchase.status == 2 ? R.string.my_purchases_warranty_pending : R.string.my_purchases_warranty_active));
            return;
        }
        // The map is keyed by product id. A missing key still shows the offer, titled with just
        // the tier name.
        ProductDetails details = state.productDetails.get(productId);
        if (details == null) {
            showNotPurchasedItem(view, subtitle, getString(name), null);
            return;
        }
        // Without one-time offer details, the price falls back to a bare dollar sign. The price is
        // then formatted into the title resource as its argument.
        String price = details.getOneTimePurchaseOfferDetails() != null ? details.getOneTimePurchaseOfferDetails().getFormattedPrice() : "$";
        showNotPurchasedItem(view, subtitle, getString(title, price), details);
    }

    /**
     * true shows the spinner and hides the products; false does the reverse.
     */
    public final void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        productsLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        // This covers a presenter that was set before the view existed. The view lifecycle owner
        // is available at this point.
        super.onActivityCreated(bundle);
        if (presenter != null) {
            presenter.observePurchases().observe(this.getViewLifecycleOwner(), this::showPurchases);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_my_purchases, container, false);
        goldWarrantyItem = rootView.findViewById(R.id.item_warranty_gold);
        silverWarrantyItem = rootView.findViewById(R.id.item_warranty_silver);
        // Both items share one item layout, so the same id is looked up under each item's parent.
        goldPurchaseLayout = goldWarrantyItem.findViewById(R.id.not_purchased_item_layout);
        silverPurchaseLayout = silverWarrantyItem.findViewById(R.id.not_purchased_item_layout);
        productsLayout = rootView.findViewById(R.id.productsLayout);
        progressBar = rootView.findViewById(R.id.progressBar);

        return rootView;
    }
}
