package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertTrue;

import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;

import app.main.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main flow after the intro: setup, connection, pairing and device events. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
    private final AppHost host = new AppHost();

    private static ServiceLocator services() {
        return ((CyteriaApplication) RuntimeEnvironment.getApplication()).getAppContainer();
    }

    @Test
    public void firstUsbSetupReachesTheScanner() {
        MainFlowSteps.startToScanner(host);
        assertTrue(host.describe(), host.describe().contains("text: Connected"));
        assertTrue(services().scanOrchestrator.isDeviceConnected());
        // The next start skips the setup pages.
        assertTrue(services().sessionPrefs.preferences.getBoolean("FINISHED_SETUP", false));
    }
}
