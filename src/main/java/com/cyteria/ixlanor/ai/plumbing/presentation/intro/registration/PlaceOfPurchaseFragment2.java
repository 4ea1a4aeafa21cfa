/*
 * Shows the place-of-purchase step as a radio group, a Done button and a separate other button.
 * Done is enabled only while one of the three named store buttons is checked. Tapping Done maps
 * the checked button to a label string and submits it through the presenter of the
 * RegistrationFragment held as the listener. The other button instead asks that presenter to open
 * a fragment. The soft keyboard is hidden whenever this page is marked visible while its view
 * exists.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;

import app.base.BaseFragment;
import app.listeners.ObserverAdapter;

import com.cyteria.ixlanor.ai.plumbing.R;

public class PlaceOfPurchaseFragment2 extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static final int PLACE_NO_FLAG;
    public Button nextButton;

    public RadioGroup placeRadioGroup;
    public View otherButton;

    /**
     * Fetched in onCreateView; setUserVisibleHint depends on it whenever a view exists.
     */
    public InputMethodManager inputMethodManager;

    /**
     * Must be a RegistrationFragment, because both click branches cast it to that type.
     */
    public PlaceOfPurchaseListener listener;

    static {
        PLACE_NO_FLAG = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nextButton.setOnClickListener(this);
        placeRadioGroup.setOnCheckedChangeListener(this);
        otherButton.setOnClickListener(this);

        RegistrationContract.View2 view = (RegistrationContract.View2) getParentFragment();
        view.showPlaceOfPurchase().observe(getViewLifecycleOwner(), new ObserverAdapter(this, 2));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id disables Done, including -1 when the group is cleared; for example,
        // checking the Amazon button enables it.
        nextButton.setEnabled(checkedId == R.id.cyteriaRadioButton
                || checkedId == R.id.amazonRadioButton
                || checkedId == R.id.walmartRadioButton);
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.btnDoneRegistration) {
            String purchaseStringPlace;
            final int checkedId = placeRadioGroup.getCheckedRadioButtonId();
            // The three store labels come from string resources; anything else, including no
            // selection, falls through to the fixed text.
            if (checkedId == R.id.cyteriaRadioButton)
                purchaseStringPlace = getString(R.string.registration_place_cyteria);
            else if (checkedId == R.id.amazonRadioButton)
                purchaseStringPlace = getString(R.string.registration_place_amazon);
            else if (checkedId == R.id.walmartRadioButton)
                purchaseStringPlace = getString(R.string.registration_place_walmart);
            else
                purchaseStringPlace = "Other";

            ((RegistrationFragment) listener).presenter.submitPlaceOfPurchase(purchaseStringPlace);
        } else if (id == R.id.otherButton) {
            // The same RegistrationFragment owns the presenter and is also the argument passed to
            // openFragment.
            RegistrationFragment registrationFragment = (RegistrationFragment) listener;
            registrationFragment.presenter.openFragment(registrationFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before contentView exists, so getView() is still null and the override below
        // returns before it touches inputMethodManager, which is not yet assigned.
        setUserVisibleHint(false);
        View contentView = inflater.inflate(R.layout.fragment_registration_place_of_purchase, container, false);
        nextButton = contentView.findViewById(R.id.btnDoneRegistration);

        placeRadioGroup = contentView.findViewById(R.id.placeOfPurchaseRadioGroup);
        otherButton = contentView.findViewById(R.id.otherButton);

        // getContext() is available here because onCreateView runs only while the fragment is
        // attached.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both checks matter: the keyboard is hidden only when the page becomes visible, and
        // without a view there is no window token to hide it from.
        if (isVisibleToUser && getView() != null)
            inputMethodManager.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 2);
    }

    /**
     * Declares no methods; the fragment reaches the presenter by casting its listener to
     * RegistrationFragment.
     */
    public interface PlaceOfPurchaseListener {
    }
}
