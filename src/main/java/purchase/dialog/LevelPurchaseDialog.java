/*
 * Shows the purchase offers in a tooltip-style dialog. onCreateDialog builds the TooltipDialog at
 * tooltipX/tooltipY, onCreateView inflates a pager, progress bar and close button, and
 * onActivityCreated sizes the window and starts observing the presenter's purchase state. Each
 * update goes through showPurchaseState, which toggles loading, opens the error dialog on failure,
 * or feeds the pager pages. Callers must set the coordinate and bound fields before the dialog is
 * created, because they are read only in those callbacks. On dismissal it clears the host
 * activity's progress dialog and then forwards the event to dismissListener.
 */
package purchase.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragmentActivity;
import app.base.BaseMvpDialogFragment;
import app.billing.Resource;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.tooltip.TooltipDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;

import cyteria.tooltip.RevealAnimationListener;

public class LevelPurchaseDialog extends BaseMvpDialogFragment<PurchaseContract> implements View.OnClickListener {


    public static final int DEFAULT_VALUE = 0;
    /**
     * Tooltip anchor point, copied into the TooltipDialog's centre in onCreateDialog.
     */
    public int tooltipY;
    public int tooltipX;

    /**
     * Window bounds. onActivityCreated passes left and top with width right - left and height
     * bottom - top; for example, 10, 20, 110, 220 gives a 100 by 200 window.
     */
    public int top;
    public int left;
    public int bottom;
    public int right;

    /**
     * Optional; called after the activity's progress dialog has been cleared.
     */
    public DialogInterface.OnDismissListener dismissListener;

    public ViewPager pager;
    public View progressBar;
    public View closeButton;
    public TooltipDialog tooltipDialog;
    /**
     * Built once by showErrorDialog; while it is non-null, further calls to showErrorDialog do
     * nothing.
     */
    public HiddenBarsDialog errorDialog;

    /**
     * Marker type for a page's listener. It declares no methods, so pages reach the dialog only by
     * casting to PageCallback.
     */
    public interface DismissCallback {

    }

    /**
     * The callback each pager page gets; its target is this dialog.
     */
    public final class PageCallback implements DismissCallback {
        public final LevelPurchaseDialog target = LevelPurchaseDialog.this;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tooltipDialog.setWindowBounds(left, top, right - left, bottom - top);
        // The reveal listener fires on layout changes of the tooltip's content view.
        tooltipDialog.contentView.addOnLayoutChangeListener(new RevealAnimationListener(tooltipDialog));
        // With no presenter, state is never observed, so the pager and progress bar keep their
        // inflated visibility; observing with the view lifecycle owner stops updates once the view
        // is destroyed.
        if (presenter != null) {
            presenter.getPurchaseState().observe(getViewLifecycleOwner(), this::showPurchaseState);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Close dismisses the tooltip only while resumed; any other id is ignored.
        if (id == R.id.close && tooltipDialog != null && isResumed()) {
            tooltipDialog.dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is kept in tooltipDialog because onActivityCreated and both click handlers
        // use it later.
        this.tooltipDialog = new TooltipDialog(getContext());
        tooltipDialog.setCanceledOnTouchOutside(true);
        this.tooltipDialog.setCancelable(true);
        TooltipDialog dialog = this.tooltipDialog;
        int tooltipX = this.tooltipX;
        int tooltipY = this.tooltipY;
        dialog.centerX = tooltipX;
        dialog.centerY = tooltipY;
        setCancelable(true);
        return this.tooltipDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_level_purchase, null);
        this.pager = (ViewPager) inflate.findViewById(R.id.purchases_pager);
        this.progressBar = inflate.findViewById(R.id.progressBar);
        this.closeButton = inflate.findViewById(R.id.close);
        this.closeButton.setOnClickListener(this);
        return inflate;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host must be a BaseFragmentActivity, or this cast throws. Locking on it keeps the
        // null check and the clearing together for any code that syncs on the same activity.
        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
        synchronized (baseFragmentActivity) {
            if (baseFragmentActivity.progressDialog != null) {
                baseFragmentActivity.progressDialog.dismiss();
                baseFragmentActivity.progressDialog = null;
            }
        }
        DialogInterface.OnDismissListener onDismissListener = this.dismissListener;

        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Shows the progress bar while pending and the error dialog on failure. A success builds the
     * pager on the first result and hands later results to the pages already built.
     */
    public final void showPurchaseState(Resource<PurchasePresenter.PurchaseData> resource) {
        // Runs for every state, so a finished load brings the pager back before the error or data
        // branch.
        setLoading(resource.pending);
        if (resource.pending) {
            return;
        }
        if (resource.error != null) {
            showErrorDialog();
            return;
        }
        if (this.pager.getAdapter() == null) {
            this.pager.setAdapter(new PurchasePagerAdapter(getChildFragmentManager(), resource.value));
        } else {
            // Later successes reach only pages that already exist as child fragments; a page
            // created afterwards gets the adapter's first data.
            for (Fragment page : getChildFragmentManager().getFragments()) {
                if (page instanceof BasePurchaseFragment) {
                    ((BasePurchaseFragment) page).setPurchaseData(resource.value);
                }
            }
        }
    }

    public final void showErrorDialog() {
        if (this.errorDialog == null) {
            View inflate = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.dialog_purchase_error, null);
            this.errorDialog = new HiddenBarsDialog(getActivity(), inflate, R.style.NoTitleDialogWithDim);
            ((TextView) inflate.findViewById(R.id.title)).setText(R.string.purchase_error_title_general);
            ((TextView) inflate.findViewById(R.id.msg)).setText(R.string.purchase_error_text_general);
            // Close dismisses this dialog and the tooltip; support asks the presenter for the
            // purchase request dialog.
            inflate.findViewById(R.id.close).setOnClickListener(new DismissClickListener(this));
            inflate.findViewById(R.id.support).setOnClickListener(new SupportClickListener(this));
            // Back and outside touches are ignored, so the close button is the way out.
            this.errorDialog.setCancelable(false);
            this.errorDialog.setCanceledOnTouchOutside(false);
            this.errorDialog.show();
        }
    }

    /**
     * Pager and progress bar always show opposite states: loading true shows only the progress
     * bar.
     */
    public final void setLoading(boolean loading) {
        this.pager.setVisibility(loading ? View.GONE : View.VISIBLE);
        this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Page list for the pager; getItem creates each class by reflection and gives it the first
     * data and a PageCallback.
     */
    public final class PurchasePagerAdapter extends FragmentPagerAdapter {


        public final PurchasePresenter.PurchaseData purchaseData;

        /**
         * One entry gives one page; each class needs a public no-arg constructor for newInstance.
         */
        public final Class[] fragmentClasses = new Class[]{WarrantyFragment.class};

        public PurchasePagerAdapter(FragmentManager fm, PurchasePresenter.PurchaseData purchaseData) {
            // 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen reaches the
            // resumed state.
            super(fm, 1);
            this.purchaseData = purchaseData;
        }

        // Number of pages.
        @Override
        public final int getCount() {
            return fragmentClasses.length;
        }

        // Creates the page fragment for the given position.
        @Override
        public final Fragment getItem(int position) {
            try {
                BasePurchaseFragment basePurchaseFragment = (BasePurchaseFragment) fragmentClasses[position].newInstance();
                basePurchaseFragment.setPurchaseData(this.purchaseData);
                // WarrantyFragment.startPurchase casts this back to PageCallback and reads its
                // target as this dialog, so this type must stay.
                basePurchaseFragment.listener = new PageCallback();
                return basePurchaseFragment;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
