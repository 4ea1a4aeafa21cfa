package com.cyteria.ixlanor.ai.plumbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;

import app.tutorials.TutorialsFragment;
import app.tutorials.YouTubeFragment;
import settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings → Tutorials: a video opens in the YouTube player with its link from Remote Config. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final AppHost host = new AppHost();
    private final AuthSteps steps = new AuthSteps(host);

    /** The list item whose title is the text. */
    private static View item(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTutorialOpensItsVideoInTheYouTubePlayer() throws Exception {
        // The link Remote Config serves (the stand-in reads its values from this file).
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), FirebaseRemoteConfig.FILE_NAME);
        Files.write(config.toPath(), "{\"tutorial_video_link_studs\": \"https://www.youtube.com/watch?v=studs123\"}"
                .getBytes(StandardCharsets.UTF_8));
        SettingsSteps.startToSettings(steps);
        SettingsSteps.click(steps, SettingsFragment.class, R.id.settingsTutorials);
        TutorialsFragment tutorials = steps.shown(TutorialsFragment.class);
        assertNotNull(host.describe(), tutorials);
        View studs = item(tutorials.requireView(), host.current().getString(R.string.video_list_how_to_find_studs));
        assertNotNull(host.describe(), studs);
        studs.findViewById(R.id.imageRutorialVideoPreview).performClick();
        SettingsSteps.run(steps);
        YouTubeFragment video = steps.shown(YouTubeFragment.class);
        assertNotNull(host.describe(), video);
        assertEquals("https://www.youtube.com/watch?v=studs123", video.getVideoLink());
        // The player is set up for the link: no "can't be played" dialog.
        assertNull(video.getErrorDialog());
        // Turning the phone builds the settings screen again from its state; the video is not brought back.
        Bundle state = new Bundle();
        Activity before = host.current();
        host.stack.remove(host.stack.size() - 1).saveInstanceState(state).pause().stop().destroy();
        host.stack.add(Robolectric.buildActivity(SettingsActivity.class, before.getIntent()).setup(state));
        SettingsSteps.run(steps);
        assertNotNull(host.describe(), steps.shown(SettingsFragment.class));
        assertNull(host.describe(), steps.shown(YouTubeFragment.class));
    }
}
