package app.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.MultilineInvisibleCenteredToolbar;

import app.base.BaseMvpFragment;

/**
 * Choose-Cyteria screen of setup: the user picks a USB or a Wi-Fi Cyteria. Shown at the start of
 * setup and when switching to another Cyteria.
 */
public class ConnectionInfoFragment extends BaseMvpFragment<SwitchCyteriaPresenter> implements View.OnClickListener {
    public View usbCyteriaButton;
    public View wifiCyteriaButton;
    public MultilineInvisibleCenteredToolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_info, container, false);
        usbCyteriaButton = view.findViewById(R.id.usbCyteria);
        wifiCyteriaButton = view.findViewById(R.id.wifiCyteria);
        toolbar = view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        usbCyteriaButton.setOnClickListener(this);
        wifiCyteriaButton.setOnClickListener(this);
        // The toolbar's back control arrives here with id R.id.back.
        toolbar.setClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.usbCyteria) {
            presenter.chooseUsbCyteria();
        } else if (id == R.id.wifiCyteria) {
            presenter.chooseWifiCyteria();
        } else if (id == R.id.back) {
            getActivity().onBackPressed();
        }
    }
}
