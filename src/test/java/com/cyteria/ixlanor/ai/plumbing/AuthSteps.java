package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterEmailFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.auth.ui.CreateAccountFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What the user does in the intro (taps, typing) and the accounts that exist before a test starts
 * (in the Firebase Auth stand-in and the backend stand-in). The host's part stays in AppHost.
 */
final class AuthSteps {
    final AppHost host;

    AuthSteps(AppHost host) {
        this.host = host;
    }

    /** Starts the app, accepts the EULA and answers yes on Welcome: the login screen shows. */
    void startToLogin() {
        host.launch(new Intent(Intent.ACTION_MAIN));
        acceptEula();
        host.current().findViewById(R.id.welcomeScreenBtnYes).performClick();
        host.settle();
    }

    /** Shows the EULA page as the WebView would once it has loaded, then accepts it. */
    void acceptEula() {
        WebView web = host.current().findViewById(R.id.eulaWebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        host.current().findViewById(R.id.btnEulaAgree).performClick();
        host.settle();
    }

    /** From the create-account screen: "Already have an account? Sign in", the email, Next. */
    void signInWithEmail(String email) {
        tapLink(view(CreateAccountFragment.class, R.id.haveAccount));
        type(EnterEmailFragment.class, R.id.etEmail, email);
        click(EnterEmailFragment.class, R.id.next);
    }

    /** A mail app is installed (it takes SENDTO "mailto:"). */
    void installMailApp() {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataScheme("mailto");
        host.installApp("com.example.mail", mail);
    }

    /** The first visible fragment of the type, child fragments included. */
    <T extends Fragment> T shown(Class<T> type) {
        if (!(host.current() instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) host.current()).getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (!fragment.isVisible()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    <T extends View> T view(Class<? extends Fragment> screen, int id) {
        Fragment fragment = shown(screen);
        assertNotNull(screen.getSimpleName() + " is not shown:\n" + host.describe(), fragment);
        return fragment.requireView().findViewById(id);
    }

    void type(Class<? extends Fragment> screen, int id, String text) {
        EditText field = view(screen, id);
        field.setText(text);
        host.settle();
    }

    void click(Class<? extends Fragment> screen, int id) {
        view(screen, id).performClick();
        host.settle();
    }

    /** Taps the link (clickable span) in a text. */
    void tapLink(TextView text) {
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        assertTrue("no link in " + text.getText(), spans.length > 0);
        spans[0].onClick(text);
        host.settle();
    }

    /** Taps the link whose text is the given phrase. */
    void tapLink(TextView text, String phrase) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(phrase)) {
                span.onClick(text);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no link \"" + phrase + "\" in " + spanned);
    }

    /** Lets the main thread and the network (the backend stand-in) run until the condition holds. */
    void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            host.settle();
        }
        assertTrue("still waiting; the screen:\n" + host.describe(), condition.getAsBoolean());
    }

    /** The dialog on screen, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The links the Auth stand-in "mailed" to the address, oldest first. */
    static List<String> mails(String email) {
        List<String> links = new ArrayList<>();
        String prefix = "email to " + email + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuthStandIn")) {
            if (item.msg.startsWith(prefix)) {
                links.add(item.msg.substring(prefix.length()));
            }
        }
        return links;
    }

    /** An ID token as Google signs it (the stand-in reads only its payload). */
    static String googleIdToken(String email, String name) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"email\":\"" + email + "\",\"name\":\"" + name + "\",\"email_verified\":true}";
        return base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".signature";
    }

    /** An account made earlier with email and password; nobody is signed in. */
    static FirebaseUser passwordAccount(String email, String password) {
        FirebaseUser user = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).getResult().getUser();
        FirebaseAuth.getInstance().signOut();
        return user;
    }

    /** An account made earlier with Google sign-in; nobody is signed in. */
    static FirebaseUser googleAccount(String email, String name) {
        FirebaseUser user = FirebaseAuth.getInstance()
                .signInWithCredential(GoogleAuthProvider.getCredential(googleIdToken(email, name), null)).getResult().getUser();
        FirebaseAuth.getInstance().signOut();
        return user;
    }

    /** The user registered earlier: the backend holds the user's profile with registration data. */
    static void registered(FirebaseUser user, String name) throws IOException {
        String body = "{\"uid\":\"" + user.getUid() + "\",\"email\":\"" + user.getEmail() + "\",\"name\":\"" + name
                + "\",\"creationTimestampMillis\":" + System.currentTimeMillis() + ",\"registrationData\":{\"fullName\":\""
                + name + "\",\"contactEmail\":\"" + user.getEmail() + "\",\"placeOfPurchase\":\"Amazon\",\"allowInfoUsage\":true}}";
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.backend.functionsUrl() + "/users/" + user.getUid()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + user.getUid());
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() == 200);
        connection.disconnect();
    }
}
