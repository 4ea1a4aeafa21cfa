/*
 * Screen before ID entry that offers entering the network name or choosing another device, plus a
 * back control on the toolbar. Views are found in onCreateView and click listeners attached in
 * onActivityCreated, which depends on those fields already being set. One onClick serves every
 * control by view id, forwarding the two choices to the presenter and back to the activity's own
 * back handling.
 */
package app.wifisetup2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseMvpFragment;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.MultilineInvisibleCenteredToolbar;

public class PreEnterSsidFragment extends BaseMvpFragment<PreEnterSsidActions>
                                  implements View.OnClickListener {

    ///region Members >>Fields
    public View chooseAnotherDeviceButton;
    public View enterNetworkNameButton;
    public MultilineInvisibleCenteredToolbar toolbar;
    ///endregion


    ///region Overrides >>BaseMvpFragment
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        enterNetworkNameButton.setOnClickListener(this);
        chooseAnotherDeviceButton.setOnClickListener(this);
        toolbar.setClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enter_network_name:
                presenter.openSsidEntry();
                break;
            case R.id.choose_another_device:
                presenter.chooseAnotherDevice();
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_pre_enter_ssid, viewGroup, false);

        enterNetworkNameButton = inflate.findViewById(R.id.enter_network_name);
        chooseAnotherDeviceButton = inflate.findViewById(R.id.choose_another_device);
        toolbar = inflate.findViewById(R.id.toolbar);

        return inflate;
    }
    ///endregion

}
