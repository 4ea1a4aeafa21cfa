/*
 * Shows a single-choice list of purchase places, plus a free-text "other" entry, and returns the
 * chosen text to the fragment that opened it. Views and the keyboard service are looked up in
 * onCreateView. The radio listener is attached afterwards in onActivityCreated, so every field it
 * uses is already set. Pressing done maps the checked button to a string, hands it to the target
 * fragment through onActivityResult, and then goes back.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.base.BaseMvpFragment;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.InvisibleCenteredToolbar;

public class PlaceOfPurchaseFragment extends BaseMvpFragment<RegistrationContract> implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	public RadioGroup radioGroup;
	public EditText otherEditText;
	public Button doneButton;
	public TextView otherCounterView;
	public InputMethodManager inputMethodManager;

	/**
	 * Intent extra key that carries the chosen place back to the target fragment. Prefixing it
	 * with the class name keeps it apart from other extras.
	 */
	public static final String EXTRA_PLACE_OF_PURCHASE = PlaceOfPurchaseFragment.class.getName() + ".place_of_purchase";

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Picking "other" enables the text field and allows done only when the trimmed text is not
		// blank. It also focuses the field and asks for the keyboard. Any other choice disables
		// the field and always allows done.
		if (group.getCheckedRadioButtonId() == R.id.reg_place_other) {
			otherEditText.setEnabled(true);
			if (otherEditText.getText().toString().trim().length() > 0) {
				doneButton.setEnabled(true);
			} else {
				doneButton.setEnabled(false);
			}
			otherEditText.requestFocus();
			inputMethodManager.showSoftInput(otherEditText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			otherEditText.setEnabled(false);
			doneButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDonePurchasePlace) {
			final String result;
			int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
			// Each fixed choice returns its string resource, while "other" returns the trimmed
			// typed text. With nothing checked the result is an empty string, which is still
			// delivered.
			if (checkedRadioButtonId == R.id.reg_place_cyteria) {
				result = getString(R.string.registration_place_cyteria);
			} else if (checkedRadioButtonId == R.id.reg_place_amazon) {
				result = getString(R.string.registration_place_amazon);
			} else if (checkedRadioButtonId == R.id.reg_place_walmart) {
				result = getString(R.string.registration_place_walmart);
			} else if (checkedRadioButtonId == R.id.reg_place_qvc) {
				result = getString(R.string.registration_place_qvc);
			} else if (checkedRadioButtonId == R.id.reg_place_ebay) {
				result = getString(R.string.registration_place_ebay);
			} else if (checkedRadioButtonId == R.id.reg_place_bh) {
				result = getString(R.string.registration_place_bh);
			} else if (checkedRadioButtonId == R.id.reg_place_other) {
				result = otherEditText.getText().toString().trim();
			} else {
				result = "";
			}
			Fragment fragment = getTargetFragment();
			if (fragment != null) {
				Intent data = new Intent();
				data.putExtra(EXTRA_PLACE_OF_PURCHASE, result);
				// Request code 14 and RESULT_OK are what the target fragment receives; with no
				// target set, nothing is delivered but the screen still closes.
				fragment.onActivityResult(14, Activity.RESULT_OK, data);
			}
			getActivity().onBackPressed();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.new_place_of_purchase, container, false);
		// Pan mode is set on the whole activity window, not just this fragment, so the focused
		// field scrolls into view above the keyboard.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		radioGroup = root.findViewById(R.id.purchase_place_radio_group);
		doneButton = root.findViewById(R.id.btnDonePurchasePlace);
		doneButton.setOnClickListener(this);
		otherEditText = root.findViewById(R.id.purchase_place_other);
		otherCounterView = root.findViewById(R.id.otherCounter);
		final InvisibleCenteredToolbar toolbar = root.findViewById(R.id.placeOfPurchaseToolbar);
		otherEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs on every edit whichever radio is checked. Done follows only whether
				// the trimmed text is blank: "  Shop " enables it, while "   " disables it.
				doneButton.setEnabled(!otherEditText.getText().toString().trim().isEmpty());
			// The counter shows the raw length including spaces ("  Shop " counts 7) against the
			// limit from the integer resource.
			otherCounterView.setText(getString(R.string.purchase_place_other_counter, s.length(),
					getResources().getInteger(R.integer.purchase_place_other_store_count)));
			}
		});
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return root;
	}
}
