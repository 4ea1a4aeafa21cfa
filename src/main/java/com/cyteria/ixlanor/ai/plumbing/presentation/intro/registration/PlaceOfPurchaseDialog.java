/*
 * Shows a full-screen chooser for where the product was bought and sends the chosen value to the
 * registration presenter. Two radio groups act as one choice: checking a button in either group
 * clears the other group. The free-text field is enabled only while the second group is in use. On
 * save, onClick turns the current selection into a display string and passes it to
 * saveSelectedPlaceOfPurchase.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPDialogFragment;

public class PlaceOfPurchaseDialog extends MVPDialogFragment<RegistrationPresenter> implements RegistrationPresenter.RegistrationView, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText _editTextOther;
	private RadioGroup _placeContainer1;
	private RadioGroup _placeContainer2;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

		// The three views are cached here so that onActivityCreated and the listeners can use them
		// later.
		View view = inflater.inflate(R.layout.place_of_purchase, container, false);
        _placeContainer1 = (RadioGroup) view.findViewById(R.id.place_container_1);
        _placeContainer2 = (RadioGroup) view.findViewById(R.id.place_container_2);
        _editTextOther = (EditText) view.findViewById(R.id.place_other);

		view.findViewById(R.id.save).setOnClickListener(this);
		// With adjust-pan, the window slides up rather than resizing when the keyboard opens, so
		// the free-text field stays visible.
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before onCreateDialog builds the dialog, so it is called in onCreate.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults to the first button of group 1 and assumes that group has at least one child.
        // The listeners are attached only after these defaults are set, so setting them does not
        // call onCheckedChanged.
        _placeContainer1.check(_placeContainer1.getChildAt(0).getId());
        _placeContainer2.clearCheck();
        _editTextOther.setEnabled(false);
        _placeContainer1.setOnCheckedChangeListener(this);
        _placeContainer2.setOnCheckedChangeListener(this);
    }

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.save:
				String place = "";
				// An id in group 1 that is not one of the three cases leaves place as "". When
				// group 2 is in use, group 1 is cleared (-1), so the typed text is used whichever
				// group 2 button is checked.
				if (_placeContainer1.getCheckedRadioButtonId() != -1) {
					switch (_placeContainer1.getCheckedRadioButtonId()) {
						case R.id.reg_place_amazon:
							place = getString(R.string.registration_place_amazon);
							break;
						case R.id.reg_place_bh:
							place = getString(R.string.registration_place_bh);
							break;
						case R.id.reg_place_cyteria:
							place = getString(R.string.registration_place_cyteria);
							break;
					}
				} else {
                    place = _editTextOther.getText().toString();
                    // An empty field falls back to the generic registration_place_other string, so
                    // the presenter never receives "" from this branch.
                    if ("".equals(place)) {
                        place = getString(R.string.registration_place_other);
                    }
				}
				getPresenter().saveSelectedPlaceOfPurchase(place);
				break;
		}
	}
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
        switch (radioGroup.getId()) {
            case R.id.place_container_1:
                _editTextOther.setEnabled(false);
                // The other group's listener is removed before clearCheck. Without this,
                // clearCheck would call back here for that group, clear this group in turn and
                // flip the text field's enabled state.
                _placeContainer2.setOnCheckedChangeListener(null);
                _placeContainer2.clearCheck();
                _placeContainer2.setOnCheckedChangeListener(this);
                break;
                case R.id.place_container_2:
                _editTextOther.setEnabled(true);
                _placeContainer1.setOnCheckedChangeListener(null);
                _placeContainer1.clearCheck();
                _placeContainer1.setOnCheckedChangeListener(this);
                break;
        }
    }

    @Override
    public void showMissingFieldsDialog() {
    }

    @Override
    public void showEmailInvalidDialog() {
    }

    @Override
    public void showProgressDialog() {
    }

    @Override
    public void dismissProgressDialog() {
    }

    @Override
    public void updatePlaceOfPurchase(String placeOfPurchase) {
    }

    @Override
    public void showOnboardingView(boolean isOnboarding) {
    }
}
