/*
 * Builds the three tutorial lists and opens the video the user picks. onStart reads each video
 * link from a remote string key and uses the current device config to decide which how-to and
 * view-mode entries appear, then passes the lists to the view's showTutorials. openVideo records a
 * start time and pushes a YouTubeFragment onto the back stack with this presenter as its stop
 * listener. logTutorialExit then reports the time elapsed since that start in an analytics event.
 * startTime is shared between these two methods, so an exit is measured from the latest openVideo.
 */
package app.tutorials;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;
import app.scan.ScanMode2;
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModesManager;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.promo.PromoManager;
import settings.SettingsRouter;

import java.util.ArrayList;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public final class TutorialsPresenter extends BasePresenter<TutorialsView.TutorialsListener> implements
        TutorialsView, YouTubeFragment.VideoStopListener {
    private final SupportedModesManager supportedModes;
    private final PromoManager remoteConfig;
    private final AnalyticsLogger analytics;
    /**
     * Holds the router. The fragment passed to the constructor goes to the base class as the view
     * instead.
     */
    private final SettingsRouter host;

    /**
     * Set by openVideo and read by logTutorialExit. It is 0 until a video has been opened.
     */
    private long startTime;

    public TutorialsPresenter(TutorialsFragment host, SettingsRouter router, AnalyticsLogger analytics,
                       PromoManager remoteConfig, SupportedModesManager supportedModes) {
        super(host);
        this.host = router;
        this.analytics = analytics;
        this.remoteConfig = remoteConfig;
        this.supportedModes = supportedModes;
    }

    @Override
    public void onStart() {
        // The how-to list has exactly two entries: studs first, then pipes and wires.
        ArrayList<TutorialVideo> howToVideos = new ArrayList<>();
        howToVideos.add(
                new TutorialVideo(R.string.video_list_how_to_find_studs,
                        remoteConfig.getRemoteString("tutorial_video_link_studs")));
        String videoPipesAndWiresId;
        // A config with device type "vDIY2M" reads its pipes-and-wires link from the _2M key, and
        // any other config uses the plain key.
        if (supportedModes.getCurrentConfig().getDeviceTypes().contains("vDIY2M")) {
            videoPipesAndWiresId = "tutorial_video_link_pipes_and_wires_2M";
        } else {
            videoPipesAndWiresId = "tutorial_video_link_pipes_and_wires";
        }
        howToVideos.add(
                new TutorialVideo(R.string.video_list_how_to_find_pipes_and_wires,
                        remoteConfig.getRemoteString(videoPipesAndWiresId)));

        ArrayList<TutorialVideo> calibrationsVideos = new ArrayList<>();
        calibrationsVideos.add(
                new TutorialVideo(R.string.video_list_calibation_tutorial,
                        remoteConfig.getRemoteString("tutorial_video_link_calibration")));

        ArrayList<TutorialVideo> viewModesVideos = new ArrayList<>();

        // Each supported mode adds one entry, in the order pan, images, expert. The list can hold
        // 0 to 3 videos, and with no matching modes the view-modes tab is empty.
        Set<ScanMode2> modes = supportedModes.getCurrentConfig().getScanModes();
        if (modes.contains(ScanMode2.KNOCK_KNOCK)) {
            viewModesVideos.add(
                    new TutorialVideo(R.string.video_list_pan_mode,
                            remoteConfig.getRemoteString("tutorial_video_link_pan")));
        }

        if (modes.contains(ScanMode2.PIPES)) {
            viewModesVideos.add(
                    new TutorialVideo(R.string.video_list_images_mode,
                            remoteConfig.getRemoteString("tutorial_video_link_images")));
        }

        if (modes.contains(ScanMode2.JET)) {
            viewModesVideos.add(
                    new TutorialVideo(R.string.video_list_expert_mode,
                            remoteConfig.getRemoteString("tutorial_video_link_expert")));
        }

        view.showTutorials(howToVideos, viewModesVideos, calibrationsVideos);
    }

    @Override
    public void openVideo(String videoId, int name) {
        // Taken before the fragment transaction, so the measured time includes loading the video.
        startTime = System.currentTimeMillis();
        SettingsRouter router = host;
        YouTubeFragment videoFragment = new YouTubeFragment(router.sensorCallbacks);
        Bundle arguments = new Bundle();
        // The name is a string resource id and the link is the value read from remote config in
        // onStart.
        arguments.putInt("video_name", name);
        arguments.putString("video_link", videoId);
        // Lets the video fragment call logTutorialExit, the VideoStopListener method this
        // presenter provides.
        videoFragment.setStopListener(this);
        videoFragment.setArguments(arguments);
        FragmentManager fragmentManager = router.activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing the content frame and adding the transaction to the back stack means Back
        // brings the tutorials screen back.
        transaction.replace(R.id.contentFrame, videoFragment, null);
        transaction.addToBackStack(YouTubeFragment.class.getCanonicalName());
        transaction.commit();
    }

    @Override
    public void logTutorialExit(String name, int videoPercentage, float length) {
        // For example, a video opened at 10000 ms and exited at 73000 ms reports 63000.
        long totalTimeMilliSec = System.currentTimeMillis() - startTime;
        CyteriaEvent eventVideoExit = new CyteriaEvent.Builder().setName("onUITutorialsExit")
                .addExtra("total_time_mili_sec", totalTimeMilliSec)
                .addExtra("video_name", name)
                .addExtra("video_percentage", videoPercentage)
                .addExtra("tutorial_length", length)
                .build();
        analytics.handleEvent(eventVideoExit);
    }

}
