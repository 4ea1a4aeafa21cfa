package app.listeners;

import android.os.Handler;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseFragment;
import app.base.BaseMvpFragment;
import app.verify.VerifyEmailFragment;
import runnables.FragmentCommitRunnable;

public final class AddFragmentRunnable implements Runnable {
    public final androidx.fragment.app.y_2 fragmentManager;
    public final VerifyEmailFragment onFinished;
    public final Handler handler;
    public final IntroPresenter host;
    public final BaseFragment fragment;

    public AddFragmentRunnable(IntroPresenter arg1, androidx.fragment.app.y_2 arg2, BaseMvpFragment arg3, Handler arg4, VerifyEmailFragment arg5) {
        super();
        this.host = arg1;
        this.fragmentManager = arg2;
        this.fragment = arg3;
        this.handler = arg4;
        this.onFinished = arg5;
    }

    /**
     * The fragment's canonical class name is passed to both calls below. The follow-up
     * FragmentCommitRunnable is posted to the handler rather than run inline, so it runs only
     * after this method has returned.
     */
    @Override
    public void run() {
        IntroPresenter s = this.host;
        androidx.fragment.app.y_2 v1 = this.fragmentManager;
        androidx.fragment.app.a_2 v3 = new androidx.fragment.app.a_2(v1);
        v3.g(R.id.contentFrame, this.fragment, this.fragment.getClass().getCanonicalName());
        v3.e(this.fragment.getClass().getCanonicalName());
        v3.i(false);
        s.activity.getSupportFragmentManager().A();
        this.handler.post(new FragmentCommitRunnable(s, 5, this.fragmentManager, this.onFinished));
    }
}
