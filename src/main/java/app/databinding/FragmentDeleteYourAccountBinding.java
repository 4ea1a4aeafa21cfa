package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * View binding of layout fragment_delete_your_account (written by hand: this build generates no
 * binding classes).
 */
public final class FragmentDeleteYourAccountBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final Button cancelBtn;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView stepOneSubtitle;
    @NonNull
    public final TextView stepOneTitle;

    public FragmentDeleteYourAccountBinding(@NonNull FrameLayout rootView, @NonNull Button cancelBtn,
            @NonNull ImageView imageView, @NonNull TextView stepOneSubtitle, @NonNull TextView stepOneTitle) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.imageView = imageView;
        this.stepOneSubtitle = stepOneSubtitle;
        this.stepOneTitle = stepOneTitle;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDeleteYourAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDeleteYourAccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_delete_your_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDeleteYourAccountBinding bind(@NonNull View rootView) {
        int id = R.id.cancelBtn;
        Button cancelBtn = rootView.findViewById(id);
        if (cancelBtn != null) {
            id = R.id.imageView;
            ImageView imageView = rootView.findViewById(id);
            if (imageView != null) {
                id = R.id.stepOneSubtitle;
                TextView stepOneSubtitle = rootView.findViewById(id);
                if (stepOneSubtitle != null) {
                    id = R.id.stepOneTitle;
                    TextView stepOneTitle = rootView.findViewById(id);
                    if (stepOneTitle != null) {
                        return new FragmentDeleteYourAccountBinding((FrameLayout) rootView, cancelBtn, imageView,
                                stepOneSubtitle, stepOneTitle);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
