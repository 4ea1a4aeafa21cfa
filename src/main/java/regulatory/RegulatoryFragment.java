/*
 * Shows the FCC ID and IC number lines of the regulatory screen. onCreateView inflates the layout
 * and keeps the two text views. showRegulatoryIds, which RegulatoryPresenter calls from onStart,
 * fills in and reveals each line whose value is non-null.
 */
package regulatory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpFragment;

/**
 * Regulatory information of the connected wireless scanner: its FCC ID and IC number.
 */
public class RegulatoryFragment extends BaseMvpFragment<RegulatoryPresenter> {
    public TextView fccIdText;
    public TextView icText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_regulatory, container, false);
        fccIdText = view.findViewById(R.id.regulatoryFccId);
        // Both fields stay null until this method runs, so showRegulatoryIds must only be called
        // afterwards.
        icText = view.findViewById(R.id.regulatoryIc);
        return view;
    }

    /**
     * A null value leaves the line hidden.
     */
    public void showRegulatoryIds(String fccId, String ic) {
        // Each value is formatted into its string resource's placeholder before the line is made
        // visible. The two lines are handled independently, so one can appear without the other.
        if (fccId != null) {
            fccIdText.setText(getString(R.string.regulatory_fcc_id, fccId));
            fccIdText.setVisibility(View.VISIBLE);
        }
        if (ic != null) {
            icText.setText(getString(R.string.regulatory_ic, ic));
            icText.setVisibility(View.VISIBLE);
        }
    }
}
