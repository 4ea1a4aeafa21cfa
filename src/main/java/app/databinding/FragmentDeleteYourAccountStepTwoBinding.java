/*
 * Gathers the step-two screen's views into final fields once, at construction. stepTwoTitle is
 * taken as a parameter but not stored, and getRoot hands back the FrameLayout that was passed in
 * as the root.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * View binding of layout fragment_delete_your_account_step_two, built by DeleteAccountStepTwoFragment
 * (written by hand: this build generates no binding classes). Only the views the fragment reads are
 * kept.
 */
public final class FragmentDeleteYourAccountStepTwoBinding {
    /**
     * Private, so callers reach the root only through getRoot.
     */
    private final FrameLayout rootView;
    public final Button cancelBtn;
    public final TextView errorMsg;
    public final TextView firstOptionSubtitle;
    public final EditText fourthOptionEditText;
    public final RadioButton fourthOptionTitle;
    public final RadioGroup radioGroup2;
    public final TextView secondOptionSubtitle;
    public final TextView thirdOptionSubtitle;

    /**
     * Each argument is stored as given, with no null checks.
     */
    public FragmentDeleteYourAccountStepTwoBinding(FrameLayout rootView, Button cancelBtn, TextView errorMsg,
            TextView firstOptionSubtitle, EditText fourthOptionEditText, RadioButton fourthOptionTitle,
            RadioGroup radioGroup2, TextView secondOptionSubtitle, View stepTwoTitle,
            TextView thirdOptionSubtitle) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.errorMsg = errorMsg;
        this.firstOptionSubtitle = firstOptionSubtitle;
        this.fourthOptionEditText = fourthOptionEditText;
        this.fourthOptionTitle = fourthOptionTitle;
        this.radioGroup2 = radioGroup2;
        this.secondOptionSubtitle = secondOptionSubtitle;
        this.thirdOptionSubtitle = thirdOptionSubtitle;
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
