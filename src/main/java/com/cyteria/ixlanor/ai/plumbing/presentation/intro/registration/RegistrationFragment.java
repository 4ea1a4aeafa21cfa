/*
 * Shows the registration form in a full-screen dialog with name, email, repeat-email and
 * place-of-purchase fields. A shared TextWatcher enables the register button while all four are
 * non-empty. Pressing it runs validateFields, which shows inline errors, and calls
 * presenter.register only if every check passes. The place field is not typed into: a tap asks the
 * presenter to open the chooser, and the value comes back through updatePlaceOfPurchase or through
 * onResume reading the presenter's stored value. The presenter also drives the progress dialog,
 * the error alerts and the onboarding-or-support header through the view methods.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPDialogFragment;

import java.util.List;

/**
 * This Fragment display the Register form, if user push Register button then
 * presenter.send the user details to server
 */

public class RegistrationFragment extends MVPDialogFragment<RegistrationPresenter> implements RegistrationPresenter.RegistrationView, View.OnClickListener {

    private TextView _privacyTextView;
    /**
     * A TextView, not an EditText, so it only ever shows what the presenter sets.
     */
    private TextView _placeOfPurchaseEditText;
    private EditText _emailEditText;
    private EditText _repeatEmailEditText;
    private EditText _nameEditText;
    private View _skipButton;
    private Button _registerButton;
    private TextInputLayout _textInputLayoutEmail;
    private TextInputLayout _textInputLayoutRepeatEmail;
    private TextInputLayout _textInputLayoutName;
    private TextInputLayout _textInputLayoutPlaceOfPurchase;
    /**
     * Held so that dismissProgressDialog and onDestroy can close the dialog later. It is null when
     * no dialog is showing.
     */
    private ProgressDialog _progressDialogRegistration;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_registration_fragment, container, false);

        _nameEditText = (EditText) view.findViewById(R.id.editTextRegName);
        _emailEditText = (EditText) view.findViewById(R.id.editTextRegEmail);
        _repeatEmailEditText = (EditText) view.findViewById(R.id.editTextRegRepeatEmail);
        _placeOfPurchaseEditText = (TextView) view.findViewById(R.id.textViewRegPlaceOfPurchase);
        _textInputLayoutName = (TextInputLayout) view.findViewById(R.id.textInputLayoutName);
        _textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.textInputLayoutEmail);
        _textInputLayoutRepeatEmail = (TextInputLayout) view.findViewById(R.id.textInputLayoutRepeatEmail);
        _textInputLayoutPlaceOfPurchase = (TextInputLayout) view.findViewById(R.id.textInputLayoutPlaceOfPurchase);
        _skipButton = view.findViewById(R.id.btnRegSkip);
        _registerButton = (Button) view.findViewById(R.id.btnRegSend);
        _privacyTextView = (TextView) view.findViewById(R.id.textRegPrivacy);

        // The two spans use fixed character offsets (11–25 and 30–55) into this string resource.
        // The text must be at least 55 characters long, or setSpan throws
        // IndexOutOfBoundsException. If the wording changes, the offsets must move with it.
        SpannableString spannableLinks = new SpannableString(getString(R.string.registration_links));

        // Opens registration_advanced_url in whatever activity handles ACTION_VIEW.
        ClickableSpan clickableSpanPrivacyLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.registration_advanced_url)));
                PackageManager packageManager = getActivity().getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                // Checking queryIntentActivities first avoids ActivityNotFoundException from
                // startActivity. When no app can open the link, the tap does nothing.
                boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe) {
                    startActivity(intent);
                }
            }
        };

        ClickableSpan clickableSpanPrivacyInfo = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.registration_advanced_info_dialog, null);

                dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Because the dialog cannot be cancelled, back and outside taps are ignored and
                // only the OK button closes it.
                dialog.setCancelable(false);
                dialog.setContentView(dialogView);
                dialog.show();
            }
        };

        spannableLinks.setSpan(clickableSpanPrivacyLink, 11, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableLinks.setSpan(clickableSpanPrivacyInfo, 30, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        _privacyTextView.setText(spannableLinks);

        // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
        _privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The same listeners are set again in onActivityCreated, and the second call simply
        // replaces the first.
        view.findViewById(R.id.textViewRegPlaceOfPurchase).setOnClickListener(this);
        view.findViewById(R.id.btnSupportBack).setOnClickListener(this);
        _skipButton.setOnClickListener(this);
        _registerButton.setOnClickListener(this);

        // make Register button enabled only if all fields are full
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after any edit to any of the four fields, so clearing one field
                // disables the button again.
                _registerButton.setEnabled(isFormFull());
            }
        };

        _nameEditText.addTextChangedListener(textWatcher);
        _emailEditText.addTextChangedListener(textWatcher);
        _repeatEmailEditText.addTextChangedListener(textWatcher);
        // Watching the place field means that when the presenter sets its text, the button state
        // is re-evaluated too.
        _placeOfPurchaseEditText.addTextChangedListener(textWatcher);


        return view;
    }

    /**
     * Only checks lengths, so whitespace-only input counts as full here. validateFields and the
     * presenter apply the stricter rules.
     */
    private boolean isFormFull() {
        return  _nameEditText.getText().length() > 0
                && _emailEditText.getText().length() > 0
                && _repeatEmailEditText.getText().length() > 0
                && _placeOfPurchaseEditText.getText().length() > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new FullScreenDialog(getActivity());
        int color = ContextCompat.getColor(getActivity(), R.color.white);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        return dialog;
    }

    private boolean isNameValid() {
        // Not trimmed, so "  " passes here, but the presenter trims it to "" and shows the
        // missing-fields dialog.
        return !_nameEditText.getText().toString().isEmpty();
    }

    private boolean isEmailValid() {
        return Patterns.EMAIL_ADDRESS.matcher(_emailEditText.getText().toString().trim()).matches();
    }

    private boolean isRepeatEmailValid() {

        String registration_email = _emailEditText.getText().toString().trim();
        String registration_repeat_email = _repeatEmailEditText.getText().toString().trim();
        return registration_email.equals(registration_repeat_email) && !registration_repeat_email.isEmpty();
    }

    private boolean isPlaceOfPurchaseValid() {
        return !_placeOfPurchaseEditText.getText().toString().isEmpty();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _skipButton.setOnClickListener(this);
        _registerButton.setOnClickListener(this);
        _placeOfPurchaseEditText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPresenter() != null) {
            // Picks up a place chosen in PlaceOfPurchaseDialog while this screen was paused,
            // because the presenter keeps it. A null result means nothing has been chosen yet, and
            // the field is left as it is.
            String placeOfPurchase = getPresenter().getPlaceOfPurchase();
            if (placeOfPurchase != null) {
                _placeOfPurchaseEditText.setText(placeOfPurchase);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegSend:
                if (validateFields()) {
                    // The name is sent untrimmed and the email trimmed. The presenter trims all
                    // three again. The null means no promotions choice is sent from this form.
                    String name = _nameEditText.getText().toString();
                    String email = _emailEditText.getText().toString().trim();
                    String placeOfPurchase = _placeOfPurchaseEditText.getText().toString();
                    // The fourth argument is doNotSendPromotions, left null because this form has
                    // no such option.
                    getPresenter().register(name, email, placeOfPurchase, null);
                }
                break;
            case R.id.btnSupportBack:
                this.dismiss();
                break;
            case R.id.btnRegSkip:
                // The presenter records the skip and finishes the registration flow.
                getPresenter().skip();
                break;
            case R.id.textViewRegPlaceOfPurchase:
                getPresenter().choosePlaceOfPurchase();
                break;
            default:
                break;
        }
    }

    private boolean validateFields() {
        // All four checks always run, with no early return, so every invalid field shows its error
        // at once and fields that are now valid lose any earlier error.
        boolean valid = true;

        if (!isNameValid()) {
            _textInputLayoutName.setErrorEnabled(true);
            _textInputLayoutName.setError("Fill in your name");
            valid = false;
        } else {
            _textInputLayoutName.setErrorEnabled(false);
            _textInputLayoutName.setError(null);
        }

        if (!isEmailValid()) {
            _textInputLayoutEmail.setErrorEnabled(true);
            _textInputLayoutEmail.setError("Invalid email");
            valid = false;
        } else {
            _textInputLayoutEmail.setErrorEnabled(false);
            _textInputLayoutEmail.setError(null);
        }

        if (!isRepeatEmailValid()) {
            _textInputLayoutRepeatEmail.setErrorEnabled(true);
            _textInputLayoutRepeatEmail.setError("Emails don't correspond");
            valid = false;
        } else {
            _textInputLayoutRepeatEmail.setErrorEnabled(false);
            _textInputLayoutRepeatEmail.setError(null);
        }

        if (!isPlaceOfPurchaseValid()) {
            _textInputLayoutPlaceOfPurchase.setErrorEnabled(true);
            _textInputLayoutPlaceOfPurchase.setError("Please specify");
            valid = false;
        } else {
            _textInputLayoutPlaceOfPurchase.setErrorEnabled(false);
            _textInputLayoutPlaceOfPurchase.setError(null);
        }

        return valid;
    }

    @Override
    public void showMissingFieldsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.registration_missing_fields));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void showEmailInvalidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.registration_invalid_email));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void showProgressDialog() {
        // A new dialog replaces the reference on each call. It is not cancellable, so the user
        // cannot close it while the request is running.
        _progressDialogRegistration = new ProgressDialog(getActivity());
        _progressDialogRegistration.setCancelable(false);
        _progressDialogRegistration.setMessage("Signing up...");
        _progressDialogRegistration.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialogRegistration.setIndeterminate(true);
        _progressDialogRegistration.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Nulling the reference makes a second call do nothing. onDestroy relies on this to close
        // a dialog still showing when the fragment goes away.
        if (_progressDialogRegistration != null && _progressDialogRegistration.isShowing()) {
            _progressDialogRegistration.dismiss();
            _progressDialogRegistration = null;
        }
    }

    @Override
    public void updatePlaceOfPurchase(String placeOfPurchase) {
        if (placeOfPurchase != null) {
            _placeOfPurchaseEditText.setText(placeOfPurchase);
        }
    }

    @Override
    public void showOnboardingView(boolean isOnboarding) {

        View view = getView();

        // getView is null before the view exists, and then nothing changes. With onboarding on,
        // the layout's default header and skip button stay as they are.
        if (view != null && !isOnboarding) {
            view.findViewById(R.id.onboadring_register_header).setVisibility(View.GONE);
            view.findViewById(R.id.support_register_header).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnRegSkip).setVisibility(View.GONE);
            view.findViewById(R.id.btnSupportBack).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dismissProgressDialog();
    }
}
