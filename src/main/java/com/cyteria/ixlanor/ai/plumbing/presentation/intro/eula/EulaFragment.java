/*
 * Shows the EULA in a WebView, loaded from a string resource or from the EULA_URL argument when
 * one is given. When the page finishes loading, the agree area is shown, unless
 * HIDE_AGREEMENT_OPTION is true, in which case it is hidden. Tapping the agree button hands off to
 * the presenter's onEulaAccepted. Links followed from inside the page open in another app through
 * an ACTION_VIEW intent rather than in the WebView.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.eula;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPFragment;

/**
 * Eula Fragment
 *
 * The caller may pass an argument to enable/disable the choice of agreeing to EULA,
 * to use this - pass HIDE_AGREEMENT_OPTION as argument.
 *
 * The caller can override the EULA url by passing a string under EULA_URL, this will override the default one inside the resources.
 */

public class EulaFragment extends MVPFragment<EulaPresenter>
        implements View.OnClickListener, EulaPresenter.EulaView {

    private WebView _eulaWebView;
    private View _agreeLayout;
    private View _agreeBtn;

    /**
     * Argument key: a boolean. When it is true, the agree area is hidden after the page loads.
     */
    public static final String HIDE_AGREEMENT_OPTION = "HIDE_AGREEMENT_OPTION";
    /**
     * Argument key: a string URL that replaces the eula_url_new_users resource.
     */
    public static final String EULA_URL = "EULA_URL";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.eula_dialog, container, false);

        _eulaWebView = (WebView) root.findViewById(R.id.eulaWebView);
        _agreeLayout = root.findViewById(R.id.contEulaAgree);
        _agreeBtn = root.findViewById(R.id.btnEulaAgree);
        _agreeBtn.setOnClickListener(this);

        final int SDK_INT = Build.VERSION.SDK_INT;
        // Overview mode together with a wide viewport fits the page to the screen width. Pinch
        // zoom is enabled, but the on-screen zoom buttons are hidden.
        _eulaWebView.getSettings().setLoadWithOverviewMode(true);
        _eulaWebView.getSettings().setUseWideViewPort(true);
        _eulaWebView.getSettings().setBuiltInZoomControls(true);
        _eulaWebView.getSettings().setDisplayZoomControls(false);
        // A fully transparent background lets the fragment's own background show behind the page.
        _eulaWebView.setBackgroundColor(0x00000000);
        _eulaWebView.getSettings().setJavaScriptEnabled(true);

        String eulaUrl = getString(R.string.eula_url_new_users);
        boolean hideAgreement = false;

        // Arguments are optional. Any missing key keeps its default: the resource URL and a
        // visible agree area.
        if(getArgs() != null) {
            if (getArgs().containsKey(HIDE_AGREEMENT_OPTION)) {
                hideAgreement = getArgs().getBoolean(HIDE_AGREEMENT_OPTION);
            }
            if (getArgs().containsKey(EULA_URL)) {
                eulaUrl = getArgs().getString(EULA_URL);
            }
        }

        // An effectively final copy is needed because the anonymous WebViewClient below reads it.
        final boolean finalHideAgreement = hideAgreement;

        _eulaWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The agree area changes visibility only when a page finishes loading. Until then,
                // its state comes from the layout.
                if(finalHideAgreement) {
                    _agreeLayout.setVisibility(View.GONE);
                } else {
                    _agreeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null) {
                    // Open links from the EULA page in an external app
                    Intent eulaItemContent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(eulaItemContent);
                    // Returning true stops the WebView from loading the link itself, once the
                    // intent has been sent.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        _eulaWebView.loadUrl(eulaUrl);

        return root;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnEulaAgree) {
            getPresenter().onEulaAccepted();
        }
    }
}
