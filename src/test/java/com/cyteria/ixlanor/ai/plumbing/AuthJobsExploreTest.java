package com.cyteria.ixlanor.ai.plumbing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AuthJobsExploreTest {
    private final AppHost host = new AppHost();

    private void acceptEula() {
        WebView web = host.current().findViewById(R.id.eulaWebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        host.current().findViewById(R.id.btnEulaAgree).performClick();
        host.settle();
    }

    private void tapSpan(int id) {
        TextView view = host.current().findViewById(id);
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        spans[0].onClick(view);
        host.settle();
    }

    private void step(String name) {
        System.out.println("=== " + name + "\n" + host.describe());
    }

    @Test
    public void createAccount() {
        ShadowLog.stream = System.out;
        host.launch(new Intent(Intent.ACTION_MAIN));
        acceptEula();
        host.current().findViewById(R.id.welcomeScreenBtnYes).performClick();
        host.settle();
        step("after welcome");
        tapSpan(R.id.continueWithOther);
        step("create account");
        ((EditText) host.current().findViewById(R.id.etEmail)).setText("ann@example.com");
        host.current().findViewById(R.id.verifyEmail).performClick();
        host.settle();
        step("after verify email");
    }
}
