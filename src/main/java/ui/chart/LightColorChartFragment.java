/*
 * A fragment that only inflates its layout.
 */
package ui.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseFragment;

public class LightColorChartFragment extends BaseFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_light_color_chart, container, false);
    }
}
