/*
 * Shows the legal screen with three tappable entries and routes each tap by view id. The fragment
 * sets itself as the click listener for all three views when it inflates its layout. Two entries
 * open a web link from string resources in a browser, and the EULA entry is handed to the
 * presenter, which opens it inside the app.
 */
package app.legal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpFragment;
import app.listeners.BrowserLauncher;

public class LegalFragment extends BaseMvpFragment<LegalView> implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.terms) {
            BrowserLauncher.openUrl(getActivity(), getString(R.string.open_sources_link));
        } else if (viewId == R.id.eula) {
            presenter.showEula();
        } else if (viewId == R.id.privacyPolicy) {
            BrowserLauncher.openUrl(getActivity(), getString(R.string.privacy_policy_link));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_legal, container, false);
        root.findViewById(R.id.terms).setOnClickListener(this);
        root.findViewById(R.id.eula).setOnClickListener(this);
        root.findViewById(R.id.privacyPolicy).setOnClickListener(this);
        return root;
    }
}
