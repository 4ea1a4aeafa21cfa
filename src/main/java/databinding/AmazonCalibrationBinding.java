package databinding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the two Amazon calibration dialogs (layouts dialog_amazon_after_calibration, kind 0,
 * and dialog_amazon_incomplete_setup, kind 1), found by the dialogs themselves.
 */
public final class AmazonCalibrationBinding {
    public final ConstraintLayout root;
    public final ImageButton buttonClose;
    public final Button buttonContinue;
    public final Button buttonSendAQuestion;
    public final ImageView imageView4;
    public final int kind;

    public AmazonCalibrationBinding(ConstraintLayout root, ImageButton buttonClose, Button buttonContinue,
                                    Button buttonSendAQuestion, ImageView imageView4, int kind) {
        this.root = root;
        this.buttonClose = buttonClose;
        this.buttonContinue = buttonContinue;
        this.buttonSendAQuestion = buttonSendAQuestion;
        this.imageView4 = imageView4;
        this.kind = kind;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
