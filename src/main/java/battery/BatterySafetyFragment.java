package battery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseFragment;

/**
 * Battery safety instructions, opened from the settings menu and from the tip of the week.
 */
public class BatterySafetyFragment extends BaseFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_safety, container, false);
    }
}
