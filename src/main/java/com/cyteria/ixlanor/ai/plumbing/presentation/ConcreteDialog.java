/*
 * Shows a styled dialog whose buttons let the user pick a scan type, then reports the pick to a
 * registered listener. The constructor inflates the layout, makes the dialog itself the click
 * handler of all three buttons, and then sets the layout as content. onClick maps the expert
 * button to JET and the images button to PIPES, hands the value to the listener and closes; the
 * exit button only closes. Set the listener before showing the dialog, because without one the two
 * choice buttons do nothing.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;

public class ConcreteDialog extends Dialog implements View.OnClickListener
{
    public interface OnScanTypeSelectedListener
    {
        void onScanTypeSelected(ScanTypes scanType);
    }

    private OnScanTypeSelectedListener _onScanTypeSelectedListener;

    public ConcreteDialog(@NonNull Context context)
    {
        super(context, R.style.InfoDialog);

        // The layout is inflated with a null parent, and setContentView then places it in the
        // dialog window.
        View root = LayoutInflater.from(context).inflate(R.layout.popup_concrete_dialog, null, false);
        root.findViewById(R.id.expertButton).setOnClickListener(this);
        root.findViewById(R.id.imagesButton).setOnClickListener(this);
        root.findViewById(R.id.exitButton).setOnClickListener(this);

        setContentView(root);
    }

    public void setOnScanTypeSelectedListener(OnScanTypeSelectedListener onScanTypeSelectedListener)
    {
        _onScanTypeSelectedListener = onScanTypeSelectedListener;
    }

    @Override
    public void onClick(View v)
    {
        ScanTypes selectedScanType = null;

        switch(v.getId())
        {
            case R.id.exitButton:
                dismiss();
                break;

            case R.id.expertButton:
                selectedScanType = ScanTypes.JET;
                break;

            case R.id.imagesButton:
                selectedScanType = ScanTypes.PIPES;
                break;
        }

        // Both checks are needed. An exit click leaves selectedScanType null and so skips this
        // block, having already dismissed. With no listener, a choice click leaves the dialog
        // open.
        if (_onScanTypeSelectedListener != null && selectedScanType != null)
        {
            _onScanTypeSelectedListener.onScanTypeSelected(selectedScanType);
            dismiss();
        }
    }
}
