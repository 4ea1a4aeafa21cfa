package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * View binding of layout fragment_delete_your_account, built by DeleteYourAccountFragment (written
 * by hand: this build generates no binding classes). Only the views the fragment reads are kept.
 */
public final class FragmentDeleteYourAccountBinding {
    private final FrameLayout rootView;
    public final Button cancelBtn;

    public FragmentDeleteYourAccountBinding(FrameLayout rootView, Button cancelBtn, View imageView,
            View stepOneSubtitle, View stepOneTitle) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
