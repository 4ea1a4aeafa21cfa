package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.CenteredErrorTextInputLayout;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.InvisibleCenteredToolbar;

/**
 * View binding of layout fragment_email_validation_screen (written by hand: this build generates
 * no binding classes). inputLayoutEmail, supportservices and supportservices_second must be in the
 * layout but are not kept.
 */
public final class ChangeEmailBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button nextButton;
    @NonNull
    public final TextInputEditText emailField;
    @NonNull
    public final ImageView gradientImage;
    @NonNull
    public final RelativeLayout mainLayout;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final RelativeLayout textGradient;
    @NonNull
    public final InvisibleCenteredToolbar toolbar;
    @NonNull
    public final TextView advancedSupport;
    @NonNull
    public final TextView privacyPolicy;

    public ChangeEmailBinding(@NonNull ConstraintLayout rootView, @NonNull Button nextButton,
            @NonNull TextInputEditText emailField, @NonNull ImageView gradientImage,
            @NonNull RelativeLayout mainLayout, @NonNull TextView subtitle,
            @NonNull RelativeLayout textGradient, @NonNull InvisibleCenteredToolbar toolbar,
            @NonNull TextView advancedSupport, @NonNull TextView privacyPolicy) {
        this.rootView = rootView;
        this.nextButton = nextButton;
        this.emailField = emailField;
        this.gradientImage = gradientImage;
        this.mainLayout = mainLayout;
        this.subtitle = subtitle;
        this.textGradient = textGradient;
        this.toolbar = toolbar;
        this.advancedSupport = advancedSupport;
        this.privacyPolicy = privacyPolicy;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_email_validation_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ChangeEmailBinding bind(@NonNull View rootView) {
        int id = R.id.btnNextRegistration;
        Button nextButton = rootView.findViewById(id);
        if (nextButton != null) {
            id = R.id.etEmail;
            TextInputEditText emailField = rootView.findViewById(id);
            if (emailField != null) {
                id = R.id.imgGradient;
                ImageView gradientImage = rootView.findViewById(id);
                if (gradientImage != null) {
                    id = R.id.inputLayoutEmail;
                    CenteredErrorTextInputLayout inputLayoutEmail = rootView.findViewById(id);
                    if (inputLayoutEmail != null) {
                        id = R.id.registrationMainLayout;
                        RelativeLayout mainLayout = rootView.findViewById(id);
                        if (mainLayout != null) {
                            id = R.id.subtitle;
                            TextView subtitle = rootView.findViewById(id);
                            if (subtitle != null) {
                                id = R.id.supportservices;
                                LinearLayout supportservices = rootView.findViewById(id);
                                if (supportservices != null) {
                                    id = R.id.supportservices_second;
                                    LinearLayout supportservicesSecond = rootView.findViewById(id);
                                    if (supportservicesSecond != null) {
                                        id = R.id.textGradient;
                                        RelativeLayout textGradient = rootView.findViewById(id);
                                        if (textGradient != null) {
                                            id = R.id.toolbar;
                                            InvisibleCenteredToolbar toolbar = rootView.findViewById(id);
                                            if (toolbar != null) {
                                                id = R.id.tvAdvancedSupport;
                                                TextView advancedSupport = rootView.findViewById(id);
                                                if (advancedSupport != null) {
                                                    id = R.id.tvPrivacyPolicy;
                                                    TextView privacyPolicy = rootView.findViewById(id);
                                                    if (privacyPolicy != null) {
                                                        return new ChangeEmailBinding((ConstraintLayout) rootView, nextButton,
                                                                emailField, gradientImage, mainLayout, subtitle, textGradient,
                                                                toolbar, advancedSupport, privacyPolicy);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
