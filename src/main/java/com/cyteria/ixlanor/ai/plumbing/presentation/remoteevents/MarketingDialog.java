/*
 * Shows a full-screen dialog with a locally stored HTML page from the marketing event in a
 * WebView, and logs analytics for show, back press and order. onCreate loads the page from
 * getIndexPath, or dismisses if there is none. The WebView client catches every navigation and
 * calls openOrderPage when the page navigates to the order pseudo URL. openOrderPage marks the
 * campaign done, appends UTM parameters to the configured URL, opens it in a browser and
 * dismisses. logEvent tags each event with the campaign id and two remote config values.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.analytics.AnalyticsLogger;
import app.heap.PrefsUtil;
import app.listeners.BrowserLauncher;
import app.promo.MarketingEvent;

import java.net.URI;

public class MarketingDialog extends Dialog {

    public final WebView webView;
    public final MarketingEvent marketing;
    public final AnalyticsLogger eventLogger;
    public final Context context;

    public MarketingDialog(final Context context,
                           MarketingEvent marketingEvent,
                           AnalyticsLogger eventLogger) {
        super(context, R.style.FullscreenTheme);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_marketing, null);
        this.context = context;
        webView = view.findViewById(R.id.marketingWebView);
        setContentView(view);
        marketing = marketingEvent;
        this.eventLogger = eventLogger;
    }

    public static void openOrderPage(MarketingDialog dialog) {
        // Done is set before the URL is built, so even a malformed URL still marks the campaign
        // done.
        dialog.marketing.state.done = true;
        dialog.logEvent("Marketing_PositiveButtonClicked");
        String orderUrl = dialog.marketing.remoteConfig.getString("marketing_url");
        try {
            final URI uri = new URI(orderUrl);
            String query = uri.getQuery();
            if (query == null) {
                query = dialog.marketing.getUtmParams();
            } else {
                query += "&" + dialog.marketing.getUtmParams();
            }
            orderUrl = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), query, uri.getFragment()).toString();
        } catch (final Exception e) {
            PrefsUtil.logError("Invalid URL syntax\n", orderUrl, "MarketingDialog");
        }
        BrowserLauncher.openUrl(dialog.context, orderUrl);
        dialog.dismiss();
    }

    public final void logEvent(final String eventName) {
        final CyteriaEvent.Builder eventBuilder = new CyteriaEvent.Builder();
        eventBuilder.setName(eventName);
        eventBuilder.addExtra("marketing_campaign_id", marketing.state.campaignId);
        eventBuilder.addExtra("marketing_url", marketing.remoteConfig.getString("marketing_url"));
        eventBuilder.addExtra("marketing_zip_file_path", marketing.remoteConfig.getString("marketing_zip_file_path"));
        eventLogger.handleEvent(eventBuilder.build());
    }

    @Override
    public final void onBackPressed() {
        logEvent("Marketing_NegativeButtonClicked");
        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These settings are applied before the page load below, so the local page runs with
        // JavaScript and file access on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);

        String url = marketing.getIndexPath();
        if (url == null) {
            // Without a local page the dialog closes at once and no show event is logged.
            dismiss();
        } else {
            webView.loadUrl("file:///" + url);
            logEvent("Marketing_ShowingDialog");
            // The page signals an order request by navigating to this pseudo URL
            webView.setWebViewClient(new WebViewClient() {
                // Both overloads are handled: the String form is used by older Android versions,
                // the WebResourceRequest form by newer ones.
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    if (!TextUtils.isEmpty(url) && url.equals("http://order_now/")) {
                        openOrderPage(MarketingDialog.this);
                    }
                    // Returning true blocks every navigation inside the WebView, so page links
                    // never load there; only the order URL triggers an action.
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                    if (request.getUrl() != null && request.getUrl().toString().equals("http://order_now/")) {
                        openOrderPage(MarketingDialog.this);
                    }
                    return true;
                }
            });
        }
    }
}
