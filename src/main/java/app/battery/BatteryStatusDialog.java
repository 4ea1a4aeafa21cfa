/*
 * Shows the battery status as a tooltip-style dialog and redraws it whenever the presenter calls
 * refresh. onCreateDialog builds the TooltipDialog and stores it in the dialog field. onCreateView
 * inflates the layout and binds the text, image and close-button views. onActivityCreated then
 * places the window and wires the close button, so it depends on both earlier steps having run.
 * Dismissal, whether by the close button or by touching outside, notifies the optional
 * dismissListener.
 */
package app.battery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseMvpDialogFragment;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.tooltip.TooltipDialog;

import cyteria.tooltip.TooltipDialogFragment;

/**
 * Dialog fragment associated with {@link BatteryStatusPresenter}
 */
public class BatteryStatusDialog extends BaseMvpDialogFragment<BatteryStatusView>
        implements BatteryStatusView.Callback, View.OnClickListener {

    /**
     * Optional hook run on every dismissal, before the fragment's own dismiss handling.
     */
    @Nullable
    public TooltipDialogFragment.DismissCallback dismissListener;

    public TextView batteryPercentText;
    public TextView statusMessageText;
    public ImageView chargingImage;
    public View closeButton;
    public TooltipDialog dialog;

    /**
     * Window width used for placement. Zero or less leaves the dialog's default size and position,
     * and the two offsets are then ignored.
     */
    public int dialogWidth;
    public int offsetX;
    public int offsetY;

    @Override
    public final void refresh() {
        final BatteryStatusPresenter.BatteryState batteryState = this.presenter.getBatteryState();
        // The empty flag outranks charging: an empty battery that is charging still shows the low
        // image and the needs-charging message.
        final boolean needToCharge = batteryState.empty;

        this.batteryPercentText.setText(this.getString(R.string.cyteria_battery_percent, batteryState.percent));
        // Selected state is on only when the presenter reports the lowest level, which includes
        // the case where no battery info is available.
        this.batteryPercentText.setSelected(this.presenter.isLowBattery());
        this.chargingImage.setImageResource(needToCharge ?
                R.drawable.cyteria_charging_img_low : R.drawable.cyteria_charging_img);

        final boolean isCharging = this.presenter.isCharging();
        final int statusMessage = needToCharge ?
                R.string.battery_status_needs_charging :
                isCharging ? R.string.battery_status_charging : R.string.battery_status_not_charging;
        this.statusMessageText.setText(statusMessage);
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                                   @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_battery_status, container, false);

        this.batteryPercentText = view.findViewById(R.id.battery_status);
        this.statusMessageText = view.findViewById(R.id.battery_status_msg);
        this.chargingImage = view.findViewById(R.id.charging_img);
        this.closeButton = view.findViewById(R.id.closeButton);

        // Shows 0% until the first refresh fills in the real value.
        this.batteryPercentText.setText(this.getString(R.string.cyteria_battery_percent, 0));

        return view;
    }

    @Override
    public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Position the dialog only when a width has been set
        Window window = this.dialog.getWindow();
        if (window!=null && this.dialogWidth>0) {
            WindowManager.LayoutParams windowLayoutParam = window.getAttributes();

            // Top-start gravity makes x and y pixel offsets from the top-start corner instead of
            // from the centre.
            windowLayoutParam.gravity = Gravity.TOP | Gravity.START;
            windowLayoutParam.width = this.dialogWidth;
            windowLayoutParam.x = this.offsetX;
            windowLayoutParam.y = this.offsetY;
            windowLayoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowLayoutParam);
        }
        this.closeButton.setOnClickListener(this);
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Kept in the field because onActivityCreated reads its window. Canceling by back or by an
        // outside touch also leads to onDismiss.
        dialog = new TooltipDialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.closeButton) {
            dismiss();
        }
    }
}
