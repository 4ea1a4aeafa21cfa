package databinding;

import android.view.View;
import android.widget.Button;

/**
 * Views of the layout dialog_welcome_amazon_customer, found by WelcomeAmazonCustomerDialog; only the
 * buttons it reads are kept.
 */
public final class WelcomeAmazonCustomerBinding {
    public final Button buttonContinue;
    public final Button buttonSendAQuestion;

    public WelcomeAmazonCustomerBinding(View root, Button buttonContinue, Button buttonSendAQuestion,
                                        View imageView4) {
        this.buttonContinue = buttonContinue;
        this.buttonSendAQuestion = buttonSendAQuestion;
    }
}
