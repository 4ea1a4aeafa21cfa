package app.config;

import android.content.Context;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the source that texts and settings are read from: the application Context (kind 7), whose
 * resources give the messages shown for error codes, or the remote config (kind 8).
 */
public final class ConfigCache {
    public final Object source;

    public ConfigCache(Object source, int kind) {
        this.source = source;
    }

    /**
     * A remote config value (kind 8).
     */
    public String getString(String key) {
        return ((FirebaseRemoteConfig) source).getString(key);
    }

    /**
     * Text for a Google sign-in failure (kind 7): 22 no connection, anything else a general
     * failure.
     */
    public String getMessage(int code) {
        Context context = (Context) source;
        switch (code) {
            case 22:
                return context.getString(R.string.auth_error_network);
            default:
                return context.getString(R.string.login_error_google);
        }
    }

    /**
     * Text for an error of the email step (kind 7): 1 not a valid address, 2 the address already
     * has an account, 3 no account for the address, 4 the sign-in link could not be sent, 22 no
     * connection, anything else a general failure.
     */
    public String getEmailError(int code) {
        Context context = (Context) source;
        switch (code) {
            case 1:
                return context.getString(R.string.auth_error_invalid_email);
            case 2:
                return context.getString(R.string.auth_error_email_exists);
            case 3:
                return context.getString(R.string.auth_error_no_account);
            case 4:
                return context.getString(R.string.auth_error_link_not_sent);
            case 22:
                return context.getString(R.string.auth_error_network);
            default:
                return context.getString(R.string.auth_error_generic);
        }
    }

    /**
     * Text for an error of the password step (kind 7): 1 shorter than 6 characters, 2 too weak,
     * 3 wrong password, 4 the email was not accepted, 23 no account for the email, 22 no
     * connection, anything else a general failure.
     */
    public String getPasswordError(int code) {
        Context context = (Context) source;
        switch (code) {
            case 1:
                return context.getString(R.string.auth_error_password_short);
            case 2:
                return context.getString(R.string.auth_error_password_weak);
            case 3:
                return context.getString(R.string.auth_error_wrong_password);
            case 4:
                return context.getString(R.string.auth_error_invalid_email);
            case 23:
                return context.getString(R.string.auth_error_no_account);
            case 22:
                return context.getString(R.string.auth_error_network);
            default:
                return context.getString(R.string.auth_error_generic);
        }
    }

    /**
     * Text for a failed send of the sign-in link (kind 7): 2 too many links sent, 3 the link could
     * not be sent, 22 no connection, anything else a general failure.
     */
    public String getSendErrorMessage(int code) {
        Context context = (Context) source;
        switch (code) {
            case 2:
                return context.getString(R.string.auth_error_email_limit);
            case 3:
                return context.getString(R.string.auth_error_link_not_sent);
            case 22:
                return context.getString(R.string.auth_error_network);
            default:
                return context.getString(R.string.auth_error_generic);
        }
    }

    /**
     * Text for a failed sign-in with an email link (kind 7): 21 a general failure, 22 no
     * connection, 23 the link does not belong to a valid account. Other codes have no text here
     * (null); the caller gives code 1, an expired link, its own.
     */
    public String findMessage(int code) {
        Context context = (Context) source;
        switch (code) {
            case 21:
                return context.getString(R.string.auth_error_generic);
            case 22:
                return context.getString(R.string.auth_error_network);
            case 23:
                return context.getString(R.string.auth_error_link_user);
            default:
                return null;
        }
    }

    /**
     * Text for a password-reset request (kind 7): 0 sent (no text), 1 too many requests, 2 no
     * account for the email, 22 no connection, anything else a general failure.
     */
    public String getPasswordResetError(int code) {
        Context context = (Context) source;
        switch (code) {
            case 0:
                return null;
            case 1:
                return context.getString(R.string.forgot_password_limit_reached_text);
            case 2:
                return context.getString(R.string.auth_error_no_account);
            case 22:
                return context.getString(R.string.auth_error_network);
            default:
                return context.getString(R.string.auth_error_generic);
        }
    }
}
