/*
 * Static what's-new page that only inflates its layout, with no animation or view state; its
 * presenter is attached by the pager adapter.
 */
package whatsnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpFragment;

public class PlasterIntroFragment extends BaseMvpFragment<WhatsNewFragmentContract> implements WhatsNewFragmentContract.WhatsNewFragmentView {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_whatsnew_plaster_1, container, false);
	}
}
