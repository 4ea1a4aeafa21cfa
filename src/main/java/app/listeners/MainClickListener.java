package app.listeners;

import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

/**
 * Only dismisses the activity's dialog. The connection state is not touched.
 */
public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.dismissDialog();
    }
}
