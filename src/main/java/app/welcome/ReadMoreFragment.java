/*
 * A screen with a store button and a toolbar. The store button opens a URL read from the
 * presenter's settings config cache. If that value is null or empty, it falls back to a string
 * resource. The toolbar's back item sends the activity back.
 */
package app.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseMvpFragment;
import app.listeners.BrowserLauncher;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.MultilineInvisibleCenteredToolbar;

public class ReadMoreFragment extends BaseMvpFragment<ReadMorePresenter> implements View.OnClickListener {

    public View storeButton;
    public MultilineInvisibleCenteredToolbar toolbar;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_read_more, container, false);
        this.storeButton = view.findViewById(R.id.store_button);
        this.toolbar = view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.storeButton.setOnClickListener(this);
        // The toolbar's clicks also arrive in `onClick`, where `R.id.back` is handled.
        this.toolbar.setClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.store_button) {
            // Requires `presenter` to be set by the time the button is tapped.
            // `WelcomePresenter.openReadMore` sets it right after navigating here.
            String store_link = this.presenter.getSettings().configCache.getString("WelcomeScreen_store_url");
            if (store_link == null || store_link.isEmpty()) {
                store_link = getString(R.string.buy_cyteria_diy_link);
            }
            BrowserLauncher.openUrl(this.getActivity(), store_link);
        } else if (id == R.id.back) {
            this.getActivity().onBackPressed();
        }
    }
}
