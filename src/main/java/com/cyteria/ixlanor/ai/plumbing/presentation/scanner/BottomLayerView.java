/*
 * A custom bottom strip for the scanner screen that inflates its own layout and shows a
 * target-type label, a "centered" marker and a details area. Callers push state into it through
 * setters. setObjectTypeClassification stores the latest classification, recolours the label, and
 * resizes the marker through one of two shared weight-based layout params. setValue reads the
 * stored units and classification to decide whether to clear the label. Height and horizontal
 * placement are set directly on this view's own layout params.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.scanner.ResultsFragment;
import app.scanner.TargetClassification;

import java.text.DecimalFormat;

import app.util.PermissionUtil;

import com.cyteria.ixlanor.ai.plumbing.settings.Units;

public class BottomLayerView extends LinearLayout {
    /**
     * Both params use a height of 0, so in a vertical LinearLayout parent the weight alone decides
     * the size. Weight 1 lets the view fill the leftover space and weight 0 leaves it no height.
     * The same two objects are reused on every classification change.
     */
    public final LayoutParams collapsedLayoutParams;
    public final LayoutParams expandedLayoutParams;
    public View detailsLayout;
    public TextView objectTypeView;
    public Units units;
    public TextView centeredView;
    /**
     * Kept so setValue can check for NoTarget after the classification was set.
     */
    public TargetClassification objectTypeClassification;

    public final void setDetailsVisible(boolean visible) {
        // GONE removes the details area from layout entirely, so the rest of the strip takes its
        // space.
        detailsLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // The children only exist here because the constructor inflated the layout into this view,
        // and XML inflation calls onFinishInflate after the constructor.
        detailsLayout = findViewById(R.id.detailsLayout);
        objectTypeView = (TextView) findViewById(R.id.objectType);
        centeredView = (TextView) findViewById(R.id.centered);
    }

    public BottomLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the layout's views become children of this LinearLayout rather
        // than being returned separately.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_layer, this, true);
        DecimalFormat decFormat = new DecimalFormat();
        decFormat.setDecimalSeparatorAlwaysShown(false);
        decFormat.setMaximumFractionDigits(1);
        decFormat.setMinimumFractionDigits(0);
        decFormat.setGroupingUsed(false);
        context.getString(R.string.scale_cm);

        expandedLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        collapsedLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
    }

    public void setCentered(boolean centered) {
        // INVISIBLE keeps the marker's space, so showing or hiding it does not shift the label.
        centeredView.setVisibility(centered ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Before the view is attached there are no layout params to edit, so the height is held in the
     * listener and applied on the first global layout pass.
     */
    public void setHeight(final int height) {
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
            requestLayout();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the height is applied once and later
                    // layout passes do not reset it.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    getLayoutParams().height = height;
                    requestLayout();
                }
            });
        }
    }

    public void setObjectTypeClassification(TargetClassification classification) {
        objectTypeClassification = classification;

        objectTypeView.setText(ResultsFragment.classificationText(classification));
        objectTypeView.setVisibility(View.VISIBLE);
        // NoTarget dims the label to half-transparent white; every other classification, including
        // null, uses plain white.
        if (this.objectTypeClassification == TargetClassification.NoTarget)
            objectTypeView.setTextColor(PermissionUtil.getColor(getContext(), R.color.white_half_transparent));
        else objectTypeView.setTextColor(PermissionUtil.getColor(getContext(), R.color.white));
        // For Nearby the marker collapses to zero height and the label gets two lines to fill that
        // room; any other value restores weight 1 and a single line.
        boolean nearby = classification == TargetClassification.Nearby;
        centeredView.setLayoutParams(nearby ? collapsedLayoutParams : expandedLayoutParams);
        objectTypeView.setLines(nearby ? 2 : 1);
    }

    public void setUnits(Units units) {
        this.units = units;
        getContext().getString(units._textResId);
    }

    /**
     * Nothing happens until setUnits has been called.
     */
    public void setValue(float value) {
        if (units == null) {
            return;
        }
        // The label is cleared only for a value of zero or below when the classification is not
        // NoTarget. For example, 0 with Nearby clears the text, while 2.5 with Nearby, or 0 with
        // NoTarget, leaves it unchanged.
        if (value > 0 || objectTypeClassification == TargetClassification.NoTarget) {
            return;
        }
        objectTypeView.setText(null);
    }

    /**
     * The older scanner screen's forms (NewScannerFragment): the value with or without the type
     * label, the strip's width and left edge, and the type label by string id (-1 for none).
     */
    public void setValue(float value, boolean showType) {
        // INVISIBLE rather than GONE, so hiding the label keeps the strip's layout unchanged.
        objectTypeView.setVisibility(showType ? View.VISIBLE : View.INVISIBLE);
        setValue(value);
    }

    /**
     * Unlike setHeight there is no deferred path, so this must only be called once layout params
     * exist. setX places the strip at the given left edge within its parent.
     */
    public void setHorizontalLocations(int width, int left) {
        getLayoutParams().width = width;
        setX(left);
        requestLayout();
    }

    public void setObjectTypeStringResId(int resId) {
        // -1 is the no-label value and blanks the text; any other value must be a valid string
        // resource id.
        objectTypeView.setText(resId == -1 ? "" : getContext().getString(resId));
    }
}
