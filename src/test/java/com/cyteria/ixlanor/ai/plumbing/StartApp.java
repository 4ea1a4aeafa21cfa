package com.cyteria.ixlanor.ai.plumbing;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the app as a user would and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch(new Intent(Intent.ACTION_MAIN));
        System.out.println(host.describe());
    }
}
