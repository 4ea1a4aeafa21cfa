package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Views of the two Amazon calibration dialogs (layouts dialog_amazon_after_calibration, kind 0,
 * and dialog_amazon_incomplete_setup, kind 1), found by the dialogs themselves; only the buttons
 * they read are kept.
 */
public final class AmazonCalibrationBinding {
    public final ImageButton buttonClose;
    public final Button buttonContinue;
    public final Button buttonSendAQuestion;

    public AmazonCalibrationBinding(View root, ImageButton buttonClose, Button buttonContinue,
                                    Button buttonSendAQuestion, View imageView4, int kind) {
        this.buttonClose = buttonClose;
        this.buttonContinue = buttonContinue;
        this.buttonSendAQuestion = buttonSendAQuestion;
    }
}
