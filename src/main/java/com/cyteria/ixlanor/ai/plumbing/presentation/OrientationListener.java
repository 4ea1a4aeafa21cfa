/*
 * Turns device-orientation readings into a rotation delta relative to the last accepted
 * orientation and passes each accepted change to a RotateListener. Only exact readings of 0, 90,
 * 180 and 270 degrees are mapped; any other reading leaves the sentinel value -1 in place and is
 * dropped. The starting orientation is taken from whether the current configuration is landscape.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {

    private RotateListener _rotateListener;
    /**
     * Last accepted reading in degrees, or ORIENTATION_UNKNOWN before one has been accepted; it
     * changes only when a rotation is emitted.
     */
    private int _lastOrientation;
    private Context _context;

    public OrientationListener(Context context, RotateListener rotateListener) {
        super(context);
        _context = context;
        _rotateListener = rotateListener;

        // A landscape start is treated as 270 degrees, so the first reading of 0 yields -90
        // instead of 0.
        if(_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            _lastOrientation = 270;
        }else{
            _lastOrientation = ORIENTATION_UNKNOWN;
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Readings the sensor cannot resolve, for example when the device lies nearly flat, are
        // skipped.
        if (orientation == ORIENTATION_UNKNOWN)
            return;

        // Repeated readings of the accepted orientation produce no callback.
        if(_lastOrientation != orientation) {
            // Rotation to apply for the transition; -1 means the transition is ignored
            float rotation = -1;
            // The sensor reports any degree from 0 to 359, but only these four exact values match
            // a case; for example, 45 keeps rotation at -1.
            switch (orientation){
                case 0:
                    // Example: going from 270 to 0 gives -90, and going from 90 to 0 gives 90.
                    switch (_lastOrientation){
                        case ORIENTATION_UNKNOWN: rotation = 0; break;
                        case 90: rotation = 90; break;
                        case 270: rotation = -90; break;
                        case 180: rotation = 180; break;
                    }
                    break;
                case 90:
                    switch (_lastOrientation){
                        case ORIENTATION_UNKNOWN:
                        case 0:
                            rotation = -90; break;
                        case 180: rotation = 90; break;
                        case 270: rotation = 180; break;
                    }
                    break;
                case 180:
                    switch (_lastOrientation){
                        case ORIENTATION_UNKNOWN:
                        case 0:
                            rotation = -180; break;
                        case 90: rotation = -90; break;
                        case 270: rotation = 90; break;
                    }
                    break;
                case 270:
                    switch (_lastOrientation){
                        case ORIENTATION_UNKNOWN:
                        case 0:
                            rotation = 90; break;
                        case 90: rotation = 180; break;
                        case 180: rotation = -90; break;
                    }
                    break;
            }

            // State is updated only for a mapped transition; when _rotateListener is null the
            // state still advances but nothing is notified.
            if(rotation != -1){
                _lastOrientation = orientation;
                if(_rotateListener != null) {
                    _rotateListener.rotateBy(rotation, orientation);
                }
            }
        }

    }

    /**
     * Receives the rotation in degrees to apply and the reading that is now the current
     * orientation.
     */
    public interface RotateListener {
        void rotateBy(float rotation, int newOrientation);
    }
}
