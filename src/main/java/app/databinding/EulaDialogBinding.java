package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * View binding of layout eula_dialog (written by hand: this build generates no binding classes).
 */
public final class EulaDialogBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnEulaAgree;
    @NonNull
    public final LinearLayout contEulaAgree;
    @NonNull
    public final WebView eulaWebView;
    @NonNull
    public final ImageView toolbarLogo;

    public EulaDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnEulaAgree,
            @NonNull LinearLayout contEulaAgree, @NonNull WebView eulaWebView, @NonNull ImageView toolbarLogo) {
        this.rootView = rootView;
        this.btnEulaAgree = btnEulaAgree;
        this.contEulaAgree = contEulaAgree;
        this.eulaWebView = eulaWebView;
        this.toolbarLogo = toolbarLogo;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EulaDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EulaDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.eula_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static EulaDialogBinding bind(@NonNull View rootView) {
        int id = R.id.btnEulaAgree;
        Button btnEulaAgree = rootView.findViewById(id);
        if (btnEulaAgree != null) {
            id = R.id.contEulaAgree;
            LinearLayout contEulaAgree = rootView.findViewById(id);
            if (contEulaAgree != null) {
                id = R.id.eulaWebView;
                WebView eulaWebView = rootView.findViewById(id);
                if (eulaWebView != null) {
                    id = R.id.toolbarLogo;
                    ImageView toolbarLogo = rootView.findViewById(id);
                    if (toolbarLogo != null) {
                        return new EulaDialogBinding((LinearLayout) rootView, btnEulaAgree, contEulaAgree, eulaWebView, toolbarLogo);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
