/*
 * Full-screen dialog shown while the device is disconnected, driven by a
 * CyteriaDisconnectedPresenter. The fragment asks the presenter to start listening for a
 * connection in onResume and to stop in onPause. The presenter calls back dismissDialog to close
 * it, or enableUploadRecordingButton to reveal the upload button. A back press opens the host
 * activity's exit dialog instead of closing this one. Callers' dismiss listeners are notified when
 * it is dismissed and then discarded.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.walabotdisconnected;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPDialogFragment;

import java.util.HashSet;

/**
 * Dialog fragment shown while cyteria is disconnected.
 *
 * The layout is @{@link R.layout#fragment_cyteria_disconnected}
 */
public class CyteriaDisconnectedFragment
        extends MVPDialogFragment<CyteriaDisconnectedPresenter>
        implements CyteriaDisconnectedPresenter.CyteriaDisconnectedView, View.OnClickListener {

    /**
     * Created lazily on the first addOnDismissListener call, so it stays null when no caller
     * registers one.
     */
    private HashSet<DialogInterface.OnDismissListener> _dismissListeners;
    /**
     * Kept so enableUploadRecordingButton can show it and attach its handler later. It is null
     * until onCreateView has run.
     */
    private View _uploadRecordings;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cyteria_disconnected, container, false);

        final View supportButton = view.findViewById(R.id.support);
        _uploadRecordings = view.findViewById(R.id.uploadRecordings);
        // Only the support button goes through onClick. The upload button gets its own listener in
        // enableUploadRecordingButton.
        supportButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new FullScreenDialog(getActivity()) {
            @Override
            public void onBackPressed() {
                // The cast requires the host activity to be MainActivity. When the fragment has no
                // activity, the default back handling runs instead, which closes the dialog.
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).showExitDialog();
                }
                else {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.support) {
            getPresenter().getSupport();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is null-checked because it may not be attached yet. Listening starts after
        // super.onResume and stops before super.onPause, so it only runs while the screen is in
        // the foreground.
        if (getPresenter() != null) {
            getPresenter().startListeningForCyteriaConnection();
        }
    }

    @Override
    public void onPause() {
        if (getPresenter() != null) {
            getPresenter().stopListeningForCyteriaConnection();
        }
        super.onPause();
    }

    @Override
    public void dismissDialog() {
        // dismissAllowingStateLoss lets the presenter close the dialog even when its connection
        // callback arrives after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    public void enableUploadRecordingButton(){
        _uploadRecordings.setVisibility(View.VISIBLE);
        _uploadRecordings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().openRecordingsScreen();
            }
        });
    }

    public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (_dismissListeners == null) {
            _dismissListeners = new HashSet<>();
        }
        _dismissListeners.add(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (_dismissListeners != null) {
            for (DialogInterface.OnDismissListener listener: _dismissListeners) {
                // Null listeners are skipped, because addOnDismissListener does not reject them.
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        }
        _dismissListeners = null;
    }
}
