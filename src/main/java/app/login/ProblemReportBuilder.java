/*
 * Builds a plain-text support report from session, device and account details, one labelled line
 * per field. The order is description, opening time, app and OS versions, phone, and ids, then the
 * optional account and screen sections, then email, error, Firebase error, pseudo id and carrier.
 * A missing email or error value prints as Unavailable.
 */
package app.login;

import android.os.Build;

import account.AuthSession;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.text.SimpleDateFormat;

public final class ProblemReportBuilder {

    public final SimpleDateFormat dateFormat;

    public ProblemReportBuilder() {
        // Month, day and four-digit year with a 12-hour clock and an AM/PM marker, in the default
        // locale and time zone. format takes the start time as epoch milliseconds.
        this.dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
    }

    public final String buildReport(
            long appStartTime,
            String firebaseId,
            String advertisingId,
            String appVersion,
            String versionCode,
            String description,
            String verificationEmail,
            String errorMessage,
            String firebaseLoginError,
            String screenName,
            UserService.UserState userState,
            String pseudoId,
            String carrierInfo) {

        StringBuilder reportBuilder = new StringBuilder();

        // Append description to report
        reportBuilder.append("Problem Description: ")
                .append(description).append('\n').append('\n');

        // Append app opening time
        reportBuilder.append("App Opening Time: ")
                .append(this.dateFormat.format(appStartTime)).append('\n');

        // Append app version details
        String[] parts = appVersion.split("_");
        // appVersion must contain an underscore. For 3.4.1_beta_2 the name is 3.4.1 and the sub
        // version is beta_2, everything after the first underscore. Without an underscore, the
        // substring start goes past the end and throws.
        String appVersionName = parts[0];
        String appSubVersion = appVersion.substring(appVersionName.length() + 1);

        reportBuilder.append("App Version: ").append(appVersionName).append('\n')
                .append("App Sub Version: ").append(appSubVersion).append('\n')
                .append("Version Code: ").append(versionCode).append('\n');

        // Append OS version details
        reportBuilder.append("OS Version: ")
                .append(Build.VERSION.RELEASE).append('\n')
                .append("OS Version Int: ")
                .append(Build.VERSION.SDK_INT).append('\n');

        // Append phone details
        reportBuilder.append("Phone Brand: ")
                .append(Build.MANUFACTURER).append('\n')
                .append("Phone Model: ")
                .append(Build.MODEL).append('\n');

        // Append Firebase ID and Advertising ID
        reportBuilder.append("FireBaseId: ").append(firebaseId)
                .append('\n').append("Advertising Id: ")
                .append(advertisingId).append('\n');

        // The account section appears only when a user state is given. The login presenter passes
        // null, so its reports skip this section.
        if (userState != null) {
            // Append user account details
            reportBuilder.append("UID: ")
                    .append(userState.getUserId()).append('\n')
                    .append("Account Email: ")
                    .append(userState.getEmail()).append('\n');

            String provider = null;
            // Only the first provider is reported. A null or empty list leaves out the Provider
            // line, while Verified is still written.
            if (userState.getProviders() != null && !userState.getProviders().isEmpty()) {
                provider = (String) userState.getProviders().get(0);
            }

            if (provider != null) {
                reportBuilder.append("Provider: ").append(provider).append('\n');
            }
            reportBuilder.append("Verified: ");

            // Determine if email is verified
            AuthSession authUser = userState.authUser;
            // Verified is false when there is no auth session; otherwise it is the session user's
            // email-verified flag.
            boolean isVerified = authUser != null && authUser.user.isEmailVerified();
            reportBuilder.append(isVerified).append('\n');
        }

        // The Screen Name line appears only for a non-null value.
        if (screenName != null) {
            reportBuilder.append("Screen Name: ")
                    .append(screenName).append('\n');
        }

        // Append verification email details
        reportBuilder.append("Email: ")
                .append(verificationEmail != null ? verificationEmail : "Unavailable")
                .append("\nError message: ")
                .append(errorMessage != null ? errorMessage : "Unavailable")
                .append("\nFirebase Login Error: ")
                .append(firebaseLoginError != null ? firebaseLoginError : "Unavailable")
                .append("\nPseudo Id: ")
                .append(pseudoId).append("\nCarrier: ")
                .append(carrierInfo);

        // Return the final report as a string
        return reportBuilder.toString();
    }

}
