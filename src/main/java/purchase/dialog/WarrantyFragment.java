/*
 * Single pager page offering gold and silver warranties. setPurchaseData picks out the entries for
 * the gold and silver product ids and refreshes the UI if the view exists. onActivityCreated does
 * the same refresh when the data arrived before the view. updateUi shows the purchased layout for
 * an owned warranty, with gold taking priority, or else both offer layouts with prices. Clicking
 * an offer calls startPurchase, which disables both buttons, hands the product to the dialog's
 * presenter and re-enables the buttons 500 ms later through DeferredAction.
 */
package purchase.dialog;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.billing.WarrantyEntry;

import com.android.billingclient.api.ProductDetails;
import com.cyteria.ixlanor.ai.plumbing.R;

public class WarrantyFragment extends BasePurchaseFragment implements View.OnClickListener {
    /**
     * Offer buttons; updateUi enables each only while its warranty is not owned, and startPurchase
     * disables both briefly.
     */
    public View goldButton;
    public View silverButton;
    public PurchasePresenter.PurchaseData purchaseData;
    /**
     * Set by setPurchaseData when an entry's productId matches; null means no such entry has been
     * seen.
     */
    public WarrantyEntry goldWarranty;
    public WarrantyEntry silverWarranty;

    public View goldenUnpurchasedLayout;
    public TextView goldenUnpurchasedTitle;

    public View purchasedLayout;
    public TextView purchasedTitle;
    public TextView purchasedSubtitle;
    public TextView purchasedSerial;

    public View silverUnpurchasedLayout;
    public TextView silverUnpurchasedTitle;

    public final void startPurchase(ProductDetails perk) {
        // Without a listener the click does nothing, so a page not built by the dialog's pager
        // adapter cannot purchase.
        if (this.listener != null) {
            this.goldButton.setEnabled(false);
            this.silverButton.setEnabled(false);
            // listener must be the PageCallback set by LevelPurchaseDialog's pager adapter, with
            // that dialog as target.
            LevelPurchaseDialog dialog = ((LevelPurchaseDialog.PageCallback) this.listener).target;
            {
                dialog.presenter.purchase(dialog.getActivity(), perk);
            }
            // DeferredAction 0 re-enables both buttons after 500 ms on the UI thread; disabled
            // buttons ignore taps until then.
            this.goldButton.postDelayed(new DeferredAction(this, 0), 500);
        }
    }

    public final void updateUi() {
        this.goldButton.setEnabled(this.goldWarranty == null);
        this.silverButton.setEnabled(this.silverWarranty == null);
        // Gold wins when both are owned; the silver branch runs only when gold is absent.
        if (this.goldWarranty != null) {
            this.purchasedLayout.setVisibility(View.VISIBLE);
            this.goldenUnpurchasedLayout.setVisibility(View.GONE);
            this.silverUnpurchasedLayout.setVisibility(View.GONE);
            this.purchasedTitle.setText(getString(R.string.warranty_golden));
            // The timestamp is read as epoch milliseconds and shown in the device's short date
            // format.
            this.purchasedSubtitle.setText(getString(R.string.level_tooltip_purchased, DateFormat.getDateFormat(getContext()).format(Long.valueOf(this.goldWarranty.timestamp))));
            TextView textView = this.purchasedSerial;
            int serialFormat = R.string.level_tooltip_purchased_serial;
            Object[] formatArgs = new Object[1];
            String serialNumber = this.goldWarranty.serialNumber;
            // A missing serial shows as N/A.
            formatArgs[0] = serialNumber != null ? serialNumber : "N/A";
            textView.setText(getString(serialFormat, formatArgs));
        } else if (this.silverWarranty != null) {
            this.purchasedLayout.setVisibility(View.VISIBLE);
            this.goldenUnpurchasedLayout.setVisibility(View.GONE);
            this.silverUnpurchasedLayout.setVisibility(View.GONE);
            this.purchasedTitle.setText(getString(R.string.warranty_silver));
            this.purchasedSubtitle.setText(getString(R.string.level_tooltip_purchased, DateFormat.getDateFormat(getContext()).format(Long.valueOf(this.silverWarranty.timestamp))));
            TextView textView2 = this.purchasedSerial;
            int serialFormat2 = R.string.level_tooltip_purchased_serial;
            Object[] formatArgs2 = new Object[1];
            String serialNumber2 = this.silverWarranty.serialNumber;
            formatArgs2[0] = serialNumber2 != null ? serialNumber2 : "N/A";
            textView2.setText(getString(serialFormat2, formatArgs2));
        } else {
            this.purchasedLayout.setVisibility(View.GONE);
            this.silverUnpurchasedLayout.setVisibility(View.VISIBLE);
            this.goldenUnpurchasedLayout.setVisibility(View.VISIBLE);
            ProductDetails productDetails = this.purchaseData.productsById.get("cyteria.inwall.warranty.gold");
            if (productDetails != null) {
                // Without one-time offer details, the price text falls back to $.
                String formattedPrice = productDetails.getOneTimePurchaseOfferDetails() != null ? productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() : "$";
                this.goldenUnpurchasedTitle.setText(getString(R.string.warranty_gold_title, formattedPrice));
            }
            ProductDetails productDetails2 = this.purchaseData.productsById.get("cyteria.inwall.warranty.silver");
            if (productDetails2 != null) {
                String formattedPrice2 = productDetails2.getOneTimePurchaseOfferDetails() != null ? productDetails2.getOneTimePurchaseOfferDetails().getFormattedPrice() : "$";
                this.silverUnpurchasedTitle.setText(getString(R.string.warranty_silver_title, formattedPrice2));
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Covers data that arrived before the view existed, when setPurchaseData skipped updateUi.
        super.onActivityCreated(savedInstanceState);
        if (this.purchaseData != null) {
            updateUi();
        }
    }

    @Override
    public final void onClick(View view) {
        // Each button looks up its own product id in the current data.
        int id = view.getId();
        if (id == R.id.imageUnpurchasedBgGold) {
            startPurchase(this.purchaseData.productsById.get("cyteria.inwall.warranty.gold"));
        } else if (id == R.id.imageUnpurchasedBgSilver) {
            startPurchase(this.purchaseData.productsById.get("cyteria.inwall.warranty.silver"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here; the fragment manager attaches the view.
        View inflate = inflater.inflate(R.layout.purchase_dialog_warranty_fragment, container, false);
        this.purchasedLayout = inflate.findViewById(R.id.purchasedLayout);
        this.purchasedTitle = (TextView) inflate.findViewById(R.id.purchasedTitle);
        this.purchasedSubtitle = (TextView) inflate.findViewById(R.id.purchasedSubtitle);
        this.purchasedSerial = (TextView) inflate.findViewById(R.id.purchasedSerialNumber);
        this.silverUnpurchasedLayout = inflate.findViewById(R.id.silverUnpurchasedLayout);
        this.silverUnpurchasedTitle = (TextView) inflate.findViewById(R.id.silverUnpurchasedTitle);
        this.goldenUnpurchasedLayout = inflate.findViewById(R.id.goldenUnpurchasedLayout);
        this.goldenUnpurchasedTitle = (TextView) inflate.findViewById(R.id.goldenUnpurchasedTitle);
        this.silverButton = inflate.findViewById(R.id.imageUnpurchasedBgSilver);
        this.silverButton.setOnClickListener(this);
        this.goldButton = inflate.findViewById(R.id.imageUnpurchasedBgGold);
        this.goldButton.setOnClickListener(this);
        return inflate;
    }

    @Override
    public final void setPurchaseData(PurchasePresenter.PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
        // Entries with other ids are ignored; when an id repeats, the last entry wins.
        for (WarrantyEntry warrantyEntry : purchaseData.items) {
            if (warrantyEntry.productId.equals("cyteria.inwall.warranty.gold")) {
                this.goldWarranty = warrantyEntry;
            } else if (warrantyEntry.productId.equals("cyteria.inwall.warranty.silver")) {
                this.silverWarranty = warrantyEntry;
            }
        }
        // Before onCreateView the views are null, so the UI update waits for onActivityCreated.
        if (getView() != null) {
            updateUi();
        }
    }
}
