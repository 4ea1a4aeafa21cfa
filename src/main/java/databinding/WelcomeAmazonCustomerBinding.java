package databinding;

import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the layout dialog_welcome_amazon_customer, found by WelcomeAmazonCustomerDialog.
 */
public final class WelcomeAmazonCustomerBinding {
    public final ConstraintLayout root;
    public final Button buttonContinue;
    public final Button buttonSendAQuestion;
    public final ImageView imageView4;

    public WelcomeAmazonCustomerBinding(ConstraintLayout root, Button buttonContinue, Button buttonSendAQuestion,
                                        ImageView imageView4) {
        this.root = root;
        this.buttonContinue = buttonContinue;
        this.buttonSendAQuestion = buttonSendAQuestion;
        this.imageView4 = imageView4;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
