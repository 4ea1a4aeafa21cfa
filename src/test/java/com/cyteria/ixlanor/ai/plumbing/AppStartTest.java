/*
 * Checks the app's start under Robolectric: launching MainActivity through AppHost, the EULA shown
 * before Welcome and skipped on a second launch, and Welcome's read-more button. It also checks
 * the background work that the process lifecycle enqueues and cancels, and that this work
 * disconnects a device joined over its wireless access point. Every test launches with ACTION_MAIN
 * and reads the screen from the host's top activity.
 */
package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaWirelessWorker;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionContinuationCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionFlowCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.device.CyteriaManager2;
import app.device.CyteriaStateAdapter;
import app.eula.EulaDialogFragment;
import app.welcome.ReadMoreFragment;
import app.welcome.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app's start: the launcher, the EULA and Welcome screens, and the process lifecycle jobs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A fresh host per test resets WorkManager's singletons and the process lifecycle counters for
     * a new application. That lets the background tests expect exactly one tagged work item.
     */
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /**
     * Returns the first visible fragment of the top activity, or null when none is visible. It
     * assumes that activity is a FragmentActivity.
     */
    private Fragment shown() {
        for (Fragment fragment : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void firstStartShowsEulaAndAcceptingItOpensWelcome() throws Exception {
        host.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(shown() instanceof EulaDialogFragment);
        WebView web = host.current().findViewById(R.id.eulaWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The EULA is loaded from an asset URL. Stripping the asset prefix leaves the relative
        // path that AssetManager opens.
        try (InputStream page = host.current().getAssets().open(url.replace("file:///android_asset/", ""))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("End User License Agreement"));
        }
        View agree = host.current().findViewById(R.id.btnEulaAgree);
        // isShown is false when the button or any of its ancestors is not visible.
        assertFalse(agree.isShown());

        steps.acceptEula();

        assertTrue(shown() instanceof WelcomeFragment);
        assertTrue(host.describe().contains("Welcome to Cyteria"));
    }

    @Test
    public void secondStartSkipsEula() {
        host.launch(new Intent(Intent.ACTION_MAIN));
        steps.acceptEula();

        // The user leaves the app and starts it again.
        for (int i = host.stack.size() - 1; i >= 0; i--) {
            // Activities are destroyed from the top down, and the stack is emptied so that launch
            // starts a fresh one.
            host.stack.remove(i).pause().stop().destroy();
        }
        host.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(shown() instanceof WelcomeFragment);
    }

    @Test
    public void welcomeReadMoreOpensItsScreen() {
        host.launch(new Intent(Intent.ACTION_MAIN));
        steps.acceptEula();
        host.current().findViewById(R.id.welcomeScreenBtnNo).performClick();
        host.settle();
        assertTrue(shown() instanceof ReadMoreFragment);
    }

    /**
     * The disconnect work is found by its tag, not its id, because the app enqueues it itself.
     */
    private List<WorkInfo> disconnectWork() throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("stopWifiWork").get();
    }

    /**
     * Stopping every activity lets the process lifecycle see no started activity. It dispatches
     * its stop only after a short delay, so the main looper is idled for a second to let that
     * event reach the app.
     */
    private void toBackground() {
        // The activities below the top one are paused already.
        host.stack.get(host.stack.size() - 1).pause();
        for (int i = host.stack.size() - 1; i >= 0; i--) {
            host.stack.get(i).stop();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backgroundEnqueuesDisconnectWorkAndForegroundCancelsIt() throws Exception {
        host.launch(new Intent(Intent.ACTION_MAIN));
        toBackground();
        // get(0) assumes exactly one work item with that tag exists in this fresh process.
        assertEquals(WorkInfo.State.ENQUEUED, disconnectWork().get(0).getState());

        // Starting and resuming the top activity brings the process back to the foreground, which
        // must cancel the pending work.
        host.stack.get(host.stack.size() - 1).start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(WorkInfo.State.CANCELLED, disconnectWork().get(0).getState());
    }

    @Test
    public void disconnectWorkerDisconnectsWirelessCyteria() throws Exception {
        host.launch(new Intent(Intent.ACTION_MAIN));
        CyteriaManager2 manager = ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer().scanOrchestrator;
        List<String> flow = new ArrayList<>();
        // add throws if more than four disconnect events arrive before the test polls.
        BlockingQueue<SensorType> disconnected = new ArrayBlockingQueue<>(4);
        manager.addStateListener(new CyteriaStateAdapter() {
            @Override public void onCyteriaDisconnected(SensorType sensorType) { disconnected.add(sensorType); }
        });
        // Only the connected and failed steps are recorded, so "[wifi]" means the access point was
        // joined with no failure.
        Cyteria.getInstance().connectCyteriaPro("Cyteria_123456789", new WirelessConnectionFlowCallback() {
            @Override public void onConnectingToWifi() { }
            @Override public void onWifiConnected(CyteriaAPNetwork network) { flow.add("wifi"); }
            @Override public void onConnectingToWifiFailed(CyteriaConnectionError error) { flow.add("failed"); }
            @Override public void onConnectingToCyteria() { }
            @Override public void onUpdatingCyteriaFirmware() { }
            @Override public void onNewCyteriaFirmwareUpdateFound(WirelessConnectionContinuationCallback callback) { }
        });
        // The phone joins the Cyteria's access point.
        ConnectivityManager connectivity = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network callback registered so far is told a network is available. The Network
        // object is made through its int constructor, since it is not built by the test's own
        // code.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ReflectionHelpers.callConstructor(Network.class, ReflectionHelpers.ClassParameter.from(int.class, 101)));
        }
        // Idling runs what the callbacks posted to the main thread before the connection state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[wifi]", flow.toString());
        assertTrue(manager.isDeviceConnected());
        assertEquals(SensorType.WIRELESS, manager.getDeviceDescriptor2().getSensorType());

        // The work the app enqueues on going to the background, run at once.
        OneTimeWorkRequest work = OneTimeWorkRequest.from(CyteriaWirelessWorker.class);
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        workManager.enqueue(work);
        // Waits at most 100 rounds of 50 ms (about five seconds) for the work to succeed. The main
        // looper is idled each round so anything the worker posts there can run.
        for (int i = 0; i < 100 && workManager.getWorkInfoById(work.getId()).get().getState() != WorkInfo.State.SUCCEEDED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.getId()).get().getState());
        // The disconnect event is awaited with a five-second timeout rather than read at once,
        // since it may arrive after the work has succeeded.
        assertEquals(SensorType.WIRELESS, disconnected.poll(5, TimeUnit.SECONDS));
        assertFalse(manager.isDeviceConnected());
    }
}
