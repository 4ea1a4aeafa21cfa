/*
 * Turns a connection error into text for the error screen and reads that error back from the
 * fragment's extras, where it is stored as a Serializable under "EXTRA_ERROR_CODE".
 * getErrorMessage picks a string resource for some codes and otherwise falls back to the SDK's
 * detailed error string.
 */
package app.connection;

import android.os.BaseBundle;

import app.base.BaseMvpFragment;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.cyteria.ixlanor.ai.plumbing.R;

public class ConnectionErrorFragment extends BaseMvpFragment<ConnectionView> {

    @Override
    public boolean isTransitionRunning() {
        return true;
    }

    /**
     * Codes -11, -13, -21 and -17 map to fixed string resources. Codes -9 and -22 use a generic
     * resource only when the native extended error is 0, and the detailed string otherwise. Every
     * other code, listed or not, returns getDetailedErrorString.
     */
    public final String getErrorMessage(CyteriaConnectionError error) {
        switch (error.getErrorCode()) {
            case -11:
                return getString(R.string.error_failed_to_extract_db);
            case -13:
                return getString(R.string.error_storgae_inaccessible);
            case -9:
                int nativeErrorCode = error.getNativeExtendedError();
                if (nativeErrorCode == 0) {
                    return getString(R.string.login_error_general);
                } else {
                    return error.getDetailedErrorString();
                }
            case -24:
            case -20:
            case -19:
            case -18:
            case -14:
                return error.getDetailedErrorString();
            case -22:
                nativeErrorCode = error.getNativeExtendedError();
                if (nativeErrorCode == 0) {
                    return getString(R.string.trigger_error);
                } else {
                    return error.getDetailedErrorString();
                }
            case -21:
                return getString(R.string.cyteria_is_connected_to_another_phone);
            case -17:
                return getString(R.string.error_connection_aborted);
            default:
                return error.getDetailedErrorString();
        }
    }

    public final CyteriaConnectionError getConnectionError() {
        BaseBundle extras = this.extras;

        // Returns null when there are no extras or the key is absent; the cast assumes the stored
        // value is a CyteriaConnectionError.
        if (extras != null && extras.containsKey("EXTRA_ERROR_CODE")) {
            return (CyteriaConnectionError) this.extras.getSerializable("EXTRA_ERROR_CODE");
        } else {
            return null;
        }
    }

}
