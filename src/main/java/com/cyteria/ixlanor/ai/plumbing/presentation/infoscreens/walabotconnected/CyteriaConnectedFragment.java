/*
 * Shows a full-screen dialog with a transparent window background and closes it by itself 2000 ms
 * after its view is created. onViewCreated posts a delayed runnable on the view. If the fragment
 * is resumed when the runnable fires, it dismisses at once. Otherwise it records the expiry in an
 * AtomicBoolean, and onResume performs the dismissal. On dismissal, each listener registered
 * through addOnDismissListener is called with the dialog, and then the set is dropped.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.walabotconnected;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment for showing to user when he connected to cyteria.
 * This fragment removes itself after <code>CYTERIA_CONNECTED_SCREEN_TIME_MILLIS</code> millis.
 */

public class CyteriaConnectedFragment extends DialogFragment {

    /* Time the screen is displayed */
    private static final long CYTERIA_CONNECTED_SCREEN_TIME_MILLIS = 2000;


    /**
     * A HashSet, so adding the same listener twice registers it only once, and the order in which
     * listeners are notified is not defined.
     */
    private Set<DialogInterface.OnDismissListener> _onDismissListeners = new HashSet<>();

    private Runnable _dismissRunnable = null;
    private AtomicBoolean _timerExpired;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cyteria_connected, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check stops a repeated onViewCreated, such as after the view is recreated, from
        // posting a second timer while one is pending. onDismiss clears the runnable.
        if (_dismissRunnable == null) {
            _timerExpired = new AtomicBoolean(false);
            _dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        dismissAllowingStateLoss();
                    } else {
                        // When the timer fires while the fragment is paused or stopped, the
                        // dismissal is deferred to the next onResume through this flag.
                        _timerExpired.set(true);
                    }
                }
            };
            view.postDelayed(_dismissRunnable, CYTERIA_CONNECTED_SCREEN_TIME_MILLIS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // _timerExpired stays null until onViewCreated has run, so the check also covers a resume
        // that happens before any timer exists.
        if (_timerExpired != null && _timerExpired.get()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new FullScreenDialog(getActivity());
        // The transparent window background lets the layout's own background show through the
        // full-screen dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
        _onDismissListeners.add(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        _dismissRunnable = null;
        if (_onDismissListeners != null) {
            for (DialogInterface.OnDismissListener listener : _onDismissListeners) {
                listener.onDismiss(dialog);
            }
        }
        // Dropping the set after notifying releases the listeners, so they fire at most once for
        // this instance.
        _onDismissListeners = null;
    }
}
