/*
 * Builds and immediately shows an alert with the no-network title and message, with only a cancel
 * button.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * Tells the user that the action needs a network connection.
 */
public class NoNetworkDialogDisplayer {
    public void show(Activity activity) {
        // The builder needs the activity's context to show the window, so show must be called
        // while that activity is still alive.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_network)
                .setMessage(R.string.no_network_msg)
                .setNegativeButton(activity.getString(R.string.cancel), new DismissDialogListener())
                .show();
    }
}
