/*
 * What's-new page that fades its zoom image from transparent to opaque over one second each time
 * the page becomes visible and sets it back to transparent when hidden. The animator is created
 * with the view, so visibility hints arriving before onCreateView are ignored. On destroy it is
 * cancelled if running, stripped of listeners and dropped.
 */
package whatsnew;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpFragment;

public class PlasterZoomFragment extends BaseMvpFragment<WhatsNewFragmentContract> implements WhatsNewFragmentContract.WhatsNewFragmentView {
	public View zoomImage;
	public ObjectAnimator zoomAnimator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_whatsnew_plaster_2, container, false);
		zoomImage = view.findViewById(R.id.ivWhatsNewPlasterZoom);
		zoomAnimator = ObjectAnimator.ofFloat(zoomImage, "alpha", 0f, 1f).setDuration(1000);

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (zoomAnimator != null) {
			if (isVisibleToUser) {
				zoomAnimator.start();
			} else {
				// Alpha is set to zero only when the page is hidden; the next visible hint replays
				// the fade from zero.
				zoomImage.setAlpha(0);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (zoomAnimator != null) {
			if (zoomAnimator.isRunning()) {
				zoomAnimator.cancel();
			}
			zoomAnimator.removeAllListeners();
			zoomAnimator  = null;
		}
	}
}
