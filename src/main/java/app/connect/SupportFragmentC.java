package app.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;

import setup.ConnectionFragment;

/**
 * How-to-connect screen of setup: the cable-connection animation of the third setup page, shown on
 * its own. It waits for a Cyteria while resumed; recorders also get a link to their recordings.
 */
public class SupportFragmentC extends ConnectionFragment {

    public View uploadRecordings;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        uploadRecordings = root.findViewById(R.id.uploadRecordings);
        uploadRecordings.setOnClickListener(this);
        return root;
    }

    public void showUploadRecordings() {
        uploadRecordings.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.uploadRecordings) {
            ((HowToConnectPresenter) presenter).openRecordings();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.unregister();
        }
    }
}
