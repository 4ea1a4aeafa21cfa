/*
 * Click listener that forwards every click to handleClick on the MainActivity given at
 * construction; the clicked view is not passed on.
 */
package app.listeners;

import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public MainActivityClickListener(final MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.handleClick();
    }
}
