/*
 * Exposes email check results as LiveData for a view to observe.
 */
package app.auth.ui;

import androidx.lifecycle.LiveData;

public interface EmailResultProvider {
    LiveData<EmailResult> getLoginState();
}
