/*
 * Binds the confirm_dialog layout by hand. inflate builds the layout and passes its root to bind.
 * bind looks up the four required views one after another and returns a binding holding them. If
 * any view is absent, it throws instead, naming the first missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * View binding of layout confirm_dialog, the last delete-account step (written by hand: this build
 * generates no binding classes).
 */
public final class ConfirmDialogBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final Button cancelBtn;
    @NonNull
    public final Button changeEmailButton;
    @NonNull
    public final Button sendAndLogoutButton;
    @NonNull
    public final TextView userEmail;

    public ConfirmDialogBinding(@NonNull View rootView, @NonNull Button cancelBtn, @NonNull Button changeEmailButton,
            @NonNull Button sendAndLogoutButton, @NonNull TextView userEmail) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.changeEmailButton = changeEmailButton;
        this.sendAndLogoutButton = sendAndLogoutButton;
        this.userEmail = userEmail;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller decides where
        // the returned root goes.
        return bind(inflater.inflate(R.layout.confirm_dialog, null, false));
    }

    @NonNull
    public static ConfirmDialogBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so after a failed lookup it names exactly the
        // missing view. For example, if cancelBtn is found but changeEmailButton is not, the
        // message names changeEmailButton.
        int id = R.id.cancelBtn;
        Button cancelBtn = rootView.findViewById(id);
        if (cancelBtn != null) {
            id = R.id.changeEmailButton;
            Button changeEmailButton = rootView.findViewById(id);
            if (changeEmailButton != null) {
                id = R.id.sendAndLogoutButton;
                Button sendAndLogoutButton = rootView.findViewById(id);
                if (sendAndLogoutButton != null) {
                    id = R.id.userEmail;
                    TextView userEmail = rootView.findViewById(id);
                    if (userEmail != null) {
                        return new ConfirmDialogBinding(rootView, cancelBtn, changeEmailButton, sendAndLogoutButton,
                                userEmail);
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. getResourceName turns that id into its
        // full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
