package com.cyteria.ixlanor.ai.plumbing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.ICredentialManager;
import android.credentials.IGetCredentialCallback;
import android.os.ICancellationSignal;
import android.os.RemoteException;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import backend.BackendStandIn;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.ixlanor.ai.sdk.cyteria.Cyteria;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Does the host's part for the app under Robolectric: starts the launcher, starts each activity
 * the app asks for, hands results back to the caller, and tells what the screen shows.
 */
public final class AppHost {
    /**
     * The network the device is on: the app's REST backend, the Moosend mailing-list API and the
     * features service are reached at the local stand-in, so no run calls a real host.
     */
    public static final BackendStandIn backend = startBackend();

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The intents the app handed to other apps' activities (a mail app for "mailto:"), in order. */
    public final List<Intent> toOtherApps = new ArrayList<>();
    private static Context lastApplication;

    /**
     * Creates the content providers of the manifest, as Android does when the app's process starts
     * (WorkManager's and the process lifecycle's initializers among them).
     */
    public AppHost() {
        // Each Robolectric sandbox has its own stand-in; the settings follow the running test's.
        backend.useForApp();
        Context context = RuntimeEnvironment.getApplication();
        if (lastApplication == context) {
            return;
        }
        // A new application is a fresh process: the process-wide singletons that the initializers
        // set up start again for it.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // The device SDK of the last app's process goes with it (device disconnected, threads ended).
        if (Cyteria.getInstance() != null) {
            Cyteria.getInstance().cleanup();
        }
        // So does the last app's GL stand-in thread (libGDX's static pools are not shared safely).
        if (Gdx.app instanceof GdxActivityAdapter) {
            Application gl = ReflectionHelpers.getField(Gdx.app, "backend");
            if (gl != null) {
                gl.exit();
            }
        }
        // FileProvider keeps the folders it shares per authority; the new process has new ones.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        if (lastApplication != null) {
            lifecycle.removeObserver((LifecycleObserver) lastApplication);
        }
        lastApplication = context;
        // The app runs in its default process, named after the package (WorkManager schedules work
        // only there).
        if (context.getApplicationInfo().processName == null) {
            context.getApplicationInfo().processName = context.getPackageName();
        }
        // A new application is also a new install: the Firebase Auth stand-in (accounts and
        // signed-in user in memory) starts empty.
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        // The system's credential service (Credential Manager). No credential provider is
        // installed here, so, as on such a device, every request ends with "no credentials".
        ShadowServiceManager.addBinderService(Context.CREDENTIAL_SERVICE, ICredentialManager.class,
                ReflectionHelpers.createDelegatingProxy(ICredentialManager.class, new NoCredentialProviders()));
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        Object process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                ContentProvider instance = (ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance();
                instance.attachInfo(context, provider);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BackendStandIn startBackend() {
        try {
            return BackendStandIn.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The credential service's answer when no provider is enabled. */
    public static final class NoCredentialProviders {
        public ICancellationSignal executeGetCredential(GetCredentialRequest request, IGetCredentialCallback callback,
                String callingPackage) throws RemoteException {
            callback.onError(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available on this device.");
            return null;
        }
    }

    /**
     * Installs another app whose activity handles what the filter matches (a mail app: SENDTO
     * "mailto:"); the intents the app starts for it are kept in toOtherApps.
     */
    public void installApp(String packageName, IntentFilter filter) {
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(activity);
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    public MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        stack.add(controller);
        settle();
        return controller.get();
    }

    /**
     * Opens an intent from outside the app (a link the user taps), as Android does: a singleTask
     * activity of the app that is already running comes to the front, the activities above it
     * finish, and it gets the intent through onNewIntent; otherwise a new one starts.
     */
    @SuppressWarnings("unchecked")
    public void open(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            throw new IllegalStateException("no activity handles " + intent);
        }
        Intent delivered = new Intent(intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        for (int i = stack.size() - 1; i >= 0 && resolved.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK; i--) {
            if (!stack.get(i).get().getClass().getName().equals(resolved.activityInfo.name)) {
                continue;
            }
            boolean wasBelow = stack.size() > i + 1;
            while (stack.size() > i + 1) {
                ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                int requestCode = above.get().getIntent().getIntExtra("host.requestCode", -1);
                above.get().finish();
                above.pause().stop().destroy();
                if (requestCode >= 0) {
                    shadowOf(current()).receiveResult(above.get().getIntent(), Activity.RESULT_CANCELED, null);
                }
            }
            // A resumed activity is paused to take the intent, then resumed, as Android does.
            ActivityController<? extends Activity> target = stack.get(i);
            boolean resumed = ((LifecycleOwner) target.get()).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
            if (resumed) {
                target.pause();
            }
            target.newIntent(delivered);
            if (resumed || wasBelow) {
                target.resume();
            }
            settle();
            return;
        }
        try {
            // The activity on top goes to the background under the new one.
            stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(resolved.activityInfo.name), delivered).setup();
            stack.add(started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Runs what is queued on the main thread, starts the activities the top one asked for and hands
     * back the results of the ones that finished, until nothing changes.
     */
    @SuppressWarnings("unchecked")
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = current();
            ShadowActivity shadow = shadowOf(top);
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    // The activity that asked goes to the background under the new one.
                    stack.get(stack.size() - 1).pause();
                    ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next).setup();
                    if (forResult != null) {
                        started.get().getIntent().putExtra("host.requestCode", forResult.requestCode);
                    }
                    stack.add(started);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            if (next != null) {
                toOtherApps.add(next);
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
                ShadowActivity finishedShadow = shadowOf(finished.get());
                int requestCode = finished.get().getIntent().getIntExtra("host.requestCode", -1);
                finished.pause().stop().destroy();
                if (requestCode >= 0) {
                    shadowOf(current()).receiveResult(finished.get().getIntent(), finishedShadow.getResultCode(),
                            finishedShadow.getResultIntent());
                }
                // The activity below comes back to the foreground.
                if (!current().isFinishing()) {
                    stack.get(stack.size() - 1).resume();
                }
                continue;
            }
            return;
        }
    }

    /**
     * The activity, its visible fragments and the texts on screen.
     */
    public String describe() {
        Activity activity = current();
        StringBuilder out = new StringBuilder("activity: ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    out.append("\nfragment: ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            out.append("\ntext: ").append(text);
        }
        return out.toString();
    }

    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            texts.add("[web page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
