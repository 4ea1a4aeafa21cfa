package app.listeners;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseFragment;
import app.base.BaseMvpFragment;
import app.verify.VerifyEmailFragment;

public final class AddFragmentRunnable implements Runnable {
    public final FragmentManager fragmentManager;
    public final VerifyEmailFragment onFinished;
    public final Handler handler;
    public final IntroPresenter host;
    public final BaseFragment fragment;

    public AddFragmentRunnable(IntroPresenter arg1, FragmentManager arg2, BaseMvpFragment arg3, Handler arg4, VerifyEmailFragment arg5) {
        super();
        this.host = arg1;
        this.fragmentManager = arg2;
        this.fragment = arg3;
        this.handler = arg4;
        this.onFinished = arg5;
    }

    /**
     * The follow-up, which puts onFinished on top the same way, is posted to the handler rather
     * than run inline, so it runs only after this method has returned.
     */
    @Override
    public void run() {
        IntroPresenter s = this.host;
        show(s, this.fragment);
        this.handler.post(() -> show(s, this.onFinished));
    }

    /**
     * The fragment's canonical class name is both its tag and its back stack entry.
     */
    private void show(IntroPresenter s, Fragment fragment) {
        FragmentTransaction v3 = this.fragmentManager.beginTransaction();
        v3.replace(R.id.contentFrame, fragment, fragment.getClass().getCanonicalName());
        v3.addToBackStack(fragment.getClass().getCanonicalName());
        v3.commit();
        s.activity.getSupportFragmentManager().executePendingTransactions();
    }
}
