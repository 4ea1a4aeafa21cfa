package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * View binding of layout eula_dialog, built by EulaDialogFragment (written by hand: this build
 * generates no binding classes). Only the views the fragment reads are kept.
 */
public final class EulaDialogBinding {
    private final LinearLayout rootView;
    public final Button btnEulaAgree;
    public final LinearLayout contEulaAgree;
    public final WebView eulaWebView;

    public EulaDialogBinding(LinearLayout rootView, Button btnEulaAgree, LinearLayout contEulaAgree,
            WebView eulaWebView, View toolbarLogo) {
        this.rootView = rootView;
        this.btnEulaAgree = btnEulaAgree;
        this.contEulaAgree = contEulaAgree;
        this.eulaWebView = eulaWebView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
