/*
 * Exposes password error updates as LiveData for a view to observe.
 */
package app.auth.ui;

import androidx.lifecycle.LiveData;

public interface PasswordErrorProvider {
    LiveData<PasswordError> getPasswordErrorState();
}
