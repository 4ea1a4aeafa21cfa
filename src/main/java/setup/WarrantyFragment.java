/*
 * Inflates the warranty setup layout and registers this fragment as the click listener of its
 * continue button. A click on that button goes to the presenter, which records the screen as seen
 * and then opens the scanner.
 */
package setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseMvpFragment;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * One-time screen after setup telling that an extended warranty is available; Continue goes on to
 * the scanner.
 */
public class WarrantyFragment extends BaseMvpFragment<WarrantyPresenter> implements View.OnClickListener {
    /**
     * Assigned only in onCreateView, so it stays null until the view has been created.
     */
    public View continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warranty_setup, container, false);
        continueButton = view.findViewById(R.id.warrantyContinue);
        continueButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A click that arrives while no presenter is attached is dropped.
        if (view.getId() == R.id.warrantyContinue && presenter != null) {
            presenter.onContinueClicked();
        }
    }
}
