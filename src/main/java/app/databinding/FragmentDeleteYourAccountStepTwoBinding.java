package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * View binding of layout fragment_delete_your_account_step_two (written by hand: this build
 * generates no binding classes).
 */
public final class FragmentDeleteYourAccountStepTwoBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final Button cancelBtn;
    @NonNull
    public final TextView errorMsg;
    @NonNull
    public final TextView firstOptionSubtitle;
    @NonNull
    public final EditText fourthOptionEditText;
    @NonNull
    public final RadioButton fourthOptionTitle;
    @NonNull
    public final RadioGroup radioGroup2;
    @NonNull
    public final TextView secondOptionSubtitle;
    @NonNull
    public final TextView stepTwoTitle;
    @NonNull
    public final TextView thirdOptionSubtitle;

    public FragmentDeleteYourAccountStepTwoBinding(@NonNull FrameLayout rootView, @NonNull Button cancelBtn,
            @NonNull TextView errorMsg, @NonNull TextView firstOptionSubtitle,
            @NonNull EditText fourthOptionEditText, @NonNull RadioButton fourthOptionTitle,
            @NonNull RadioGroup radioGroup2, @NonNull TextView secondOptionSubtitle,
            @NonNull TextView stepTwoTitle, @NonNull TextView thirdOptionSubtitle) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.errorMsg = errorMsg;
        this.firstOptionSubtitle = firstOptionSubtitle;
        this.fourthOptionEditText = fourthOptionEditText;
        this.fourthOptionTitle = fourthOptionTitle;
        this.radioGroup2 = radioGroup2;
        this.secondOptionSubtitle = secondOptionSubtitle;
        this.stepTwoTitle = stepTwoTitle;
        this.thirdOptionSubtitle = thirdOptionSubtitle;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDeleteYourAccountStepTwoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDeleteYourAccountStepTwoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_delete_your_account_step_two, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDeleteYourAccountStepTwoBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.cancelBtn, R.id.errorMsg, R.id.firstOptionSubtitle, R.id.firstOptionTitle,
                R.id.fourthOptionEditText, R.id.fourthOptionTitle, R.id.radioGroup2, R.id.secondOptionSubtitle,
                R.id.secondOptionTitle, R.id.stepTwoTitle, R.id.thirdOptionSubtitle, R.id.thirdOptionTitle};
        for (int id : ids) {
            if (rootView.findViewById(id) == null) {
                String missingId = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        return new FragmentDeleteYourAccountStepTwoBinding((FrameLayout) rootView,
                (Button) rootView.findViewById(R.id.cancelBtn),
                (TextView) rootView.findViewById(R.id.errorMsg),
                (TextView) rootView.findViewById(R.id.firstOptionSubtitle),
                (EditText) rootView.findViewById(R.id.fourthOptionEditText),
                (RadioButton) rootView.findViewById(R.id.fourthOptionTitle),
                (RadioGroup) rootView.findViewById(R.id.radioGroup2),
                (TextView) rootView.findViewById(R.id.secondOptionSubtitle),
                (TextView) rootView.findViewById(R.id.stepTwoTitle),
                (TextView) rootView.findViewById(R.id.thirdOptionSubtitle));
    }
}
