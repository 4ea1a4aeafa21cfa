/*
 * Full-screen dialog that stays open until the presenter reports a sensor connection, offering a
 * support link and, on the presenter's request, an upload-recordings link. Clicks and lifecycle
 * events go to the presenter, which listens for connection state only between onResume and
 * onPause. On connection the dialog dismisses itself, and onDismiss then calls the registered
 * dismiss listeners before discarding them.
 */
package disconnected;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

import java.util.HashSet;

import app.base.BaseMvpDialogFragment;

public class DisconnectedFragment extends BaseMvpDialogFragment<DisconnectedPresenter> implements DisconnectedPresenter.DisconnectedView, View.OnClickListener {
	public View uploadRecordingsView;
	/**
	 * Set to null after the first dismissal, so each set of listeners is called at most once; null
	 * entries are skipped.
	 */
	public HashSet<DialogInterface.OnDismissListener> dismissListeners;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back presses go to MainActivity.handleBackPressed instead of closing the dialog; the
		// default close happens only when the fragment has no activity. A host that is not a
		// MainActivity makes the cast throw ClassCastException.
		return new FullScreenDialog(getActivity()) {
			@Override
			public void onBackPressed() {
				MainActivity activity = (MainActivity)DisconnectedFragment.this.getActivity();
				if (activity != null) {
					activity.handleBackPressed();
				} else {
					super.onBackPressed();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cyteria_disconnected, container, false);
		View supportView = view.findViewById(R.id.support);
		// This view gets its click handler only in showUploadRecordings, so clicking it does
		// nothing before the presenter calls that.
		uploadRecordingsView = view.findViewById(R.id.uploadRecordings);

		supportView.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.support) {
			presenter.openSupport();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListeners != null) {
			for (DialogInterface.OnDismissListener listener : dismissListeners) {
				if(listener != null) {
					listener.onDismiss(dialog);
				}
			}
		}
		dismissListeners = null;
	}

	@Override
	public void onPause() {
		// The presenter unregisters before the base onPause, and onResume registers after the base
		// call, so listening covers only the resumed period.
		if (presenter != null) {
			presenter.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (presenter != null) {
			presenter.resume();
		}
	}

	/**
	 * The device is back, so this dialog closes (on the UI thread; state callbacks may come from
	 * another one).
	 */
	@Override
	public void showConnected() {
		postToUi(this::dismissAllowingStateLoss);
	}

	@Override
	public void showUploadRecordings() {
		uploadRecordingsView.setVisibility(View.VISIBLE);
		uploadRecordingsView.setOnClickListener((v) -> presenter.uploadRecordings());
	}
}
