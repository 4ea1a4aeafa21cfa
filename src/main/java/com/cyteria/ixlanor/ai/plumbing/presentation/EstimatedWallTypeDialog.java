/*
 * Full-screen dialog with a message above one button for each WallTypes value, each button
 * labelled with that type's friendly name. A click dismisses the dialog and then reports that wall
 * type to the listener, if one is set.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

public class EstimatedWallTypeDialog extends FullScreenDialog {

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            event.getX();
            event.getY();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Called with the wall type the user picks.
     */
    public interface OnWallTypeSelectedListener {
        void onWallTypeSelected(WallTypes wallType);
    }

    /**
     * Filled through setMessage and empty until then.
     */
    private TextView _message;
    private OnWallTypeSelectedListener _onWallTypeSelectedListener;

    /**
     * A message and one button per wall type.
     */
    public EstimatedWallTypeDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        _message = new TextView(context);
        root.addView(_message);
        // Buttons follow the order of WallTypes.values(), so adding a constant adds a button with
        // no other change here.
        for (final WallTypes wallType : WallTypes.values()) {
            Button button = new Button(context);
            button.setText(wallType.getFriendlyName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after construction;
                    // with none set, a click only closes the dialog.
                    dismiss();
                    if (_onWallTypeSelectedListener != null) {
                        _onWallTypeSelectedListener.onWallTypeSelected(wallType);
                    }
                }
            });
            root.addView(button);
        }
        setContentView(root);
    }

    /**
     * Takes a string resource id, as TextView.setText(int) does, not a literal number.
     */
    public void setMessage(int message) {
        _message.setText(message);
    }

    public void setOnWallTypeSelectedListener(OnWallTypeSelectedListener listener) {
        _onWallTypeSelectedListener = listener;
    }

    protected EstimatedWallTypeDialog() {
        super(null);
    }
}
